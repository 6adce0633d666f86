/*
 * Checks the Home settings screen and how the screens react to the state of external storage, all
 * under Robolectric. Each test first stores values through HomeSetting and only then opens the
 * screen, because the screen reads stored values when it is created. A new HomeSetting afterwards
 * reads the stored result back. Entries are typed through Host.enter, and refusals are checked
 * against the latest alert dialog with Host.alertShows. Storage tests broadcast media intents to
 * the application and run the main looper so the receivers act before the assertions.
 */
package com.neusoft.quickprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import com.neusoft.quickprint.activity.AboutActivity;
import com.neusoft.quickprint.activity.HomeActivity;
import com.neusoft.quickprint.activity.HomeSettingActivity;
import com.neusoft.quickprint.setting.HomeSetting;
import com.neusoft.quickprint.util.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Print settings of Home, the locked print's user and password, and the storage state. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingTest {

    /**
     * setupActivity takes the activity through create, start and resume, so the preference
     * summaries are already filled from storage when it returns.
     */
    private static HomeSettingActivity open() {
        return Robolectric.setupActivity(HomeSettingActivity.class);
    }

    @Test
    public void summariesShowTheStoredValuesAndMaskThePassword() {
        // Values are stored before open() so that the newly created screen shows them.
        HomeSetting home = new HomeSetting();
        home.setPaperSize("6");
        home.setJobType("1");
        home.setCopies("3");
        home.setUser("alice");
        home.setPassword("secret1");
        HomeSettingActivity settings = open();
        // The stored codes are expected to show as labels: paper size "6" as Letter and job type
        // "1" as Locked print.
        assertEquals("Letter", settings.findPreference("paperSize").getSummary().toString());
        assertEquals("Locked print", settings.findPreference("jobType").getSummary().toString());
        assertEquals("3", settings.findPreference("copies").getSummary().toString());
        assertEquals("alice", settings.findPreference("user").getSummary().toString());
        // "secret1" has seven characters and the summary is seven asterisks, one per character, so
        // the length shows but the text does not.
        assertEquals("*******", settings.findPreference("password").getSummary().toString());
    }

    @Test
    public void emptyCopiesPutsTheOldValueBack() {
        // A fresh install: no copies stored yet.
        HomeSettingActivity settings = open();
        // An empty copies entry is refused with the copies prompt, and the stored value stays at
        // 1, which is what a fresh install holds.
        Host.enter(settings.getPreferenceScreen(), "copies", "");
        assertTrue(Host.alertShows(settings.getString(R.string.PROMPT_ERROR_COPIES)));
        assertEquals(1, new HomeSetting().getCopies());
        // A second, newly created screen reads its summary from storage, which proves the stored
        // value was put back and not only the old widget text.
        assertEquals("1", open().findPreference("copies").getSummary().toString());
    }

    @Test
    public void passwordOutsideFourToEightCharactersIsCleared() {
        new HomeSetting().setUser("alice");
        HomeSettingActivity settings = open();
        PreferenceScreen screen = settings.getPreferenceScreen();
        // "abc" is three characters, one below the minimum of 4, so the stored password is emptied
        // rather than kept, and the prompt shows.
        Host.enter(screen, "password", "abc");
        assertEquals("", new HomeSetting().getPassword());
        assertTrue(Host.alertShows(settings.getString(R.string.PROMPT_ERROR_PWD)));
        // "abcdefghi" is nine characters, one above the maximum of 8.
        Host.enter(screen, "password", "abcdefghi");
        assertEquals("", new HomeSetting().getPassword());
        // "abcd" is exactly four characters, so the lower bound is accepted.
        Host.enter(screen, "password", "abcd");
        assertEquals("abcd", new HomeSetting().getPassword());
    }

    @Test
    public void backIsRefusedUntilUserAndPasswordAgreeWithTheJobType() {
        // job type, user, password, the refusal or null where Back leaves
        Object[][] cases = {{"1", "", "", R.string.PROMPT_ERROR_ID}, {"1", "alice", "", R.string.PROMPT_ERROR_PWD},
                {"1", "", "abcd", R.string.PROMPT_ERROR_USER}, {"0", "alice", "", R.string.PROMPT_ERROR_PWD},
                {"0", "", "abcd", R.string.PROMPT_ERROR_USER}, {"1", "alice", "abcd", null}, {"0", "", "", null}};
        // With job type "1", both user and password must be set, and both empty gives the ID
        // prompt. With "0", a user without a password, or a password without a user, is still
        // refused, while both empty lets Back leave.
        for (Object[] c : cases) {
            HomeSetting home = new HomeSetting();
            home.setJobType((String) c[0]);
            home.setUser((String) c[1]);
            home.setPassword((String) c[2]);
            // Each row gets a new screen, because a refused Back leaves the earlier one open with
            // its dialog.
            HomeSettingActivity settings = open();
            settings.onBackPressed();
            if (c[3] == null) {
                assertTrue(settings.isFinishing());
            } else {
                assertFalse(settings.isFinishing());
                // The prompt id sits in the Object row as a boxed Integer, so it is cast back
                // before getString.
                assertTrue(Host.alertShows(settings.getString((Integer) c[3])));
            }
        }
    }

    /** Robolectric registers the manifest's receiver without its data scheme, so the intent has no file: Uri. */
    private static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        // Receivers run on the main looper, so idling it makes them handle the intent before the
        // test looks for the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storageSharedShowsTheDialogAndMountedDismissesIt() {
        // AboutActivity is open when the broadcast comes, which shows that a screen other than
        // Home also raises the storage dialog.
        AboutActivity screen = Robolectric.setupActivity(AboutActivity.class);
        broadcast(Intent.ACTION_MEDIA_SHARED);
        assertTrue(Host.alertShows(screen.getString(R.string.USB_CONN)));
        broadcast(Intent.ACTION_MEDIA_MOUNTED);
        // No other dialog opens in between, so the latest alert is still the storage dialog, and
        // the mounted broadcast must have dismissed it.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backInTheStorageDialogClosesTheOpenScreens() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        try {
            broadcast(Intent.ACTION_MEDIA_SHARED);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The Back key goes straight to the dialog rather than to an activity, so the dialog's
            // own key handling has to close both screens.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(home.isFinishing());
            assertTrue(about.isFinishing());
        } finally {
            // DataManager is one shared instance whose state outlives this test, so the mounted
            // flag is set back even when an assertion fails.
            DataManager.getInstance().setSdCardMounted(true);
        }
    }

    @Test
    public void homeTellsOfRemovedAndReadOnlyStorage() {
        // Each row pairs a storage state with the name of the message Home should show for it.
        String[][] cases = {{Environment.MEDIA_REMOVED, "NO_SDCARD"}, {Environment.MEDIA_MOUNTED_READ_ONLY, "READONLY_SDCARD"}};
        for (String[] c : cases) {
            // The state is set before setupActivity because Home checks it while being created.
            ShadowEnvironment.setExternalStorageState(c[0]);
            HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
            // Turns the row's message name into its string resource id.
            int message = c[1].equals("NO_SDCARD") ? R.string.NO_SDCARD : R.string.READONLY_SDCARD;
            assertTrue(Host.alertShows(home.getString(message)));
        }
    }
}
