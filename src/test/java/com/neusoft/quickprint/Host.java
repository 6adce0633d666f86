/*
 * Helpers shared by the Robolectric tests: they report Wi-Fi as connected, read the latest alert
 * dialog, drive an EditTextPreference's dialog, and run the main looper while the app's threads
 * finish. waitFor is the loop the others rely on. It idles the main looper between checks, so
 * results that background threads post are handled, and it fails the test once the deadline
 * passes. printEnds and the tests' waits for lists, dialogs and received files all hand their
 * condition to it.
 */
package com.neusoft.quickprint;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

/** The host's part for the tests: the network state and waiting on the app's threads. */
public final class Host {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Host() {
    }

    /** Robolectric reports Wi-Fi as disconnected; a phone on a printer's network has it. */
    public static void wifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, network type Wi-Fi, subtype 0, available, and the
        // plain state, all of them connected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Both the active network and the lookup by type are set, so code that asks either way
        // sees Wi-Fi connected.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    /** Whether the latest alert dialog is showing the given message. */
    public static boolean alertShows(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that has been dismissed does not count, even with the same text. The
        // CharSequence message is compared as a string.
        return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    /** Runs the main looper until the condition holds, failing after the given seconds. */
    public static void waitFor(String what, int seconds, BooleanSupplier condition) {
        // Multiplying by 1000L makes the product a long; for example, 10 seconds gives a deadline
        // 10000 ms ahead.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so a condition that already holds
            // returns at once without idling.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Sleeping 20 ms gives background threads time to run; a 10-second wait allows
                // roughly 500 rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until a print has let go of its wake lock and closed its printing dialog. */
    public static void printEnds() {
        waitFor("the wake lock's release and the printing dialog's close", 5,
                () -> !ShadowPowerManager.getLatestWakeLock().isHeld() && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Enters the value in the preference's dialog and presses OK. */
    public static void enter(PreferenceScreen screen, String key, String value) {
        // The preference is clicked through the screen's adapter as a user would do it, which
        // creates its dialog; getDialog is used only after that.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (key.equals(((Preference) screen.getRootAdapter().getItem(i)).getKey())) {
                screen.onItemClick(null, null, i, i);
            }
        }
        EditTextPreference preference = (EditTextPreference) screen.findPreference(key);
        // The text goes into the dialog's EditText, and the OK button makes the preference take it
        // as its value.
        preference.getEditText().setText(value);
        ((AlertDialog) preference.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work and alerts that the change listeners posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
