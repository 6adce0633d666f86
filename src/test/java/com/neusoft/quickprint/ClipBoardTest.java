/*
 * Drives the clipboard screen under Robolectric. Text put on the system clipboard is laid out into
 * pages, counted from the page label, and printed to a StandInPrinter whose received file is
 * checked. Other tests check that the font size setting changes the page count, that printing is
 * refused with no text or for a locked job, and that the settings screen enables font size from an
 * intent extra.
 */
package com.neusoft.quickprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.widget.TextView;

import com.neusoft.quickprint.activity.ClipBoardActivity;
import com.neusoft.quickprint.activity.ClipBoardSettingActivity;
import com.neusoft.quickprint.print.DeviceInfo;
import com.neusoft.quickprint.setting.HomeSetting;
import com.neusoft.quickprint.stub.StandInPrinter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Clipboard: the clipboard's text laid out in pages, previewed and printed; its settings. */
@RunWith(RobolectricTestRunner.class)
public class ClipBoardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String text(int sentences) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < sentences; i++) {
            text.append("The quick brown fox jumps over the lazy dog, sentence ").append(i).append(". ");
        }
        return text.toString();
    }

    /** Opens the screen on the clipboard text and returns it once its pages are shown. */
    private static ClipBoardActivity open(String clip) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).setText(clip);
        ClipBoardActivity screen = Robolectric.setupActivity(ClipBoardActivity.class);
        // The label starts with 1/ only once the pages are laid out.
        Host.waitFor("the pages", 10, () -> pageText(screen).startsWith("1/"));
        return screen;
    }

    private static String pageText(ClipBoardActivity screen) {
        return ((TextView) screen.findViewById(R.id.clip_board_preview_page)).getText().toString();
    }

    private static int pages(ClipBoardActivity screen) {
        // Keeps the total from a label such as 1/3, giving 3; parseInt throws if the label has any
        // other form.
        return Integer.parseInt(pageText(screen).replaceAll("^1/(\\d+).*", "$1"));
    }

    @Test
    public void textOfThreePagesPrintsThreeConvertedPages() throws Exception {
        // Stores a chosen printer (state 1) in the home table and reports Wi-Fi as connected, so
        // the print button can proceed.
        DeviceInfo.saveDeviceInfo(PrintJobTest.device("127.0.0.1", 3, 0), 1, "device");
        Host.wifiConnected(RuntimeEnvironment.getApplication());
        StandInPrinter printer = PrintJobTest.startPrinter(tmp.getRoot(), "RPCS,PCL 6", "SP C250DN", false);
        try {
            ClipBoardActivity screen = open(text(55));
            assertEquals(3, pages(screen));
            assertTrue(screen.findViewById(R.id.clip_board_bottom_print_button).isEnabled());
            screen.findViewById(R.id.btn_title_print_setting).performClick();
            Intent settings = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
            assertEquals(ClipBoardSettingActivity.class.getName(), settings.getComponent().getClassName());
            // The settings screen is opened with fontSizeState true once the text has loaded.
            assertTrue(settings.getBooleanExtra("fontSizeState", false));
            screen.findViewById(R.id.clip_board_bottom_print_button).performClick();
            // Three occurrences of ENTER LANGUAGE split the data into four pieces, one occurrence
            // per page.
            Host.waitFor("three converted pages", 20, () -> printer.received().length == 1 && read(printer).split("ENTER LANGUAGE").length == 4);
            Host.printEnds();
        } finally {
            // Stops the printer even when an assertion fails.
            printer.stop();
        }
    }

    private static String read(StandInPrinter printer) {
        try {
            return new String(Files.readAllBytes(printer.received()[0].toPath()), StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            // An unreadable file gives an empty string, so the waiting condition stays false
            // instead of throwing.
            return "";
        }
    }

    @Test
    public void largerFontGivesMorePages() {
        HomeSetting home = new HomeSetting();
        // Font sizes are stored as strings, and each open reads the current value.
        home.setFontSize("0");
        int small = pages(open(text(55)));
        home.setFontSize("2");
        int large = pages(open(text(55)));
        // If the check fails, the message shows both counts.
        assertTrue(small + " < " + large, small < large);
    }

    @Test
    public void printNeedsTextAndLockedCredentials() {
        ClipBoardActivity empty = Robolectric.setupActivity(ClipBoardActivity.class);
        // With an empty clipboard no page label appears, so the test waits for the gallery's
        // layout instead.
        Host.waitFor("the layout", 10, () -> empty.findViewById(R.id.clip_board_image_gallery).getWidth() > 0);
        assertFalse(empty.findViewById(R.id.clip_board_bottom_print_button).isEnabled());

        DeviceInfo.saveDeviceInfo(PrintJobTest.device("127.0.0.1", 3, 0), 1, "device");
        Host.wifiConnected(RuntimeEnvironment.getApplication());
        // Job type 1 is the case the print button refuses with PROMPT_LOCKED.
        new HomeSetting().setJobType("1");
        ClipBoardActivity screen = open("Hello");
        screen.findViewById(R.id.clip_board_bottom_print_button).performClick();
        assertTrue(Host.alertShows(screen.getString(R.string.PROMPT_LOCKED)));
    }

    @Test
    public void fontSizeIsEnabledOnlyAfterTheTextWasLoaded() {
        // Both values of the extra are tried, each on a fresh settings screen.
        for (boolean loaded : new boolean[] {true, false}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipBoardSettingActivity.class)
                    .putExtra("fontSizeState", loaded);
            ClipBoardSettingActivity settings = Robolectric.buildActivity(ClipBoardSettingActivity.class, intent).setup().get();
            assertEquals(loaded, settings.findPreference("fontSize").isEnabled());
        }
    }
}
