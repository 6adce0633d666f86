/*
 * Drives the photo flow under Robolectric. Home's first list item leads to folder selection, then
 * photo choice, then the preview, whose print button sends a job to a StandInPrinter on 127.0.0.1.
 * Tests write real JPEG files with ImageIO, move between screens by taking the next started intent
 * from the current activity's shadow and building that activity, and wait with Host.waitFor for
 * work the app does on other threads. The printer choice and the print settings are stored
 * beforehand through DeviceInfo and the setting classes, which the screens read when they are
 * created.
 */
package com.neusoft.quickprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.quickprint.activity.HomeActivity;
import com.neusoft.quickprint.activity.PhotoChoiceActivity;
import com.neusoft.quickprint.activity.PhotoPreviewActivity;
import com.neusoft.quickprint.activity.PhotoSelectActivity;
import com.neusoft.quickprint.activity.PhotoSettingActivity;
import com.neusoft.quickprint.activity.PrinterActivity;
import com.neusoft.quickprint.print.DeviceInfo;
import com.neusoft.quickprint.setting.HomeSetting;
import com.neusoft.quickprint.setting.PrintPreviewSetting;
import com.neusoft.quickprint.stub.StandInPrinter;
import com.neusoft.quickprint.widget.PreviewGallery;
import com.neusoft.quickprint.widget.PrintPageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Photo: choose photos, preview and print them, a shared JPEG, the photo print settings. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    /**
     * Gives each test its own folder, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a blank RGB image of the given size as a JPEG; mkdirs creates folders such as
     * DCIM/Camera first.
     */
    static File jpeg(File folder, String name, int width, int height) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * Checks which activity the current one started, then builds that activity from the same
     * intent so its extras arrive. The shadow hands each started intent out once.
     */
    private static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static String pageText(Activity preview) {
        // The page label is expected to read like "1/2", the current page over the total.
        return ((TextView) preview.findViewById(R.id.print_preview_page)).getText().toString();
    }

    private static void click(AdapterView<?> view, int position) {
        // The item's view comes from the adapter, and both the position and the id are given as
        // the position.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    @Test
    public void chooseTwoOfFourPhotosAndPrintThem() throws Exception {
        // Four files go into one folder, including a .jpeg and a name with extra dots, and the
        // folder count "(4)" shows that all of them are listed.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        jpeg(camera, "a.jpg", 40, 30);
        jpeg(camera, "b.jpg", 40, 30);
        jpeg(camera, "c.jpeg", 40, 30);
        jpeg(camera, "IMG.2026.12.16.jpg", 40, 30);
        // The chosen printer of Home; the preview copies it into "preview_device".
        DeviceInfo.saveDeviceInfo(PrintJobTest.device("127.0.0.1", 3, 0), 1, "device");
        Host.wifiConnected(RuntimeEnvironment.getApplication());
        // Received jobs are saved under the temp root; false means the printer answers no Bonjour
        // queries.
        StandInPrinter printer = PrintJobTest.startPrinter(tmp.getRoot(), "RPCS,PCL 6", "SP C250DN", false);
        try {
            HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
            click(home.findViewById(R.id.home_list_view), 0);
            PhotoSelectActivity select = startNext(home, PhotoSelectActivity.class);
            ListView folders = select.findViewById(R.id.photo_search_list_view);
            Host.waitFor("the photo folder", 10, () -> folders.getAdapter().getCount() == 1);
            TextView number = folders.getAdapter().getView(0, null, folders).findViewById(R.id.photo_search_item_fold_number);
            assertEquals("(4)", number.getText().toString());

            // Tapping the only folder opens the photo choice screen for it.
            click(folders, 0);
            PhotoChoiceActivity choice = startNext(select, PhotoChoiceActivity.class);
            AdapterView<?> grid = choice.findViewById(R.id.photo_choice_grid_view);
            Host.waitFor("the photos", 10, () -> grid.getAdapter().getCount() == 4);
            // Photos 0 and 2 are chosen, so the preview is expected to start at "1/2", one page
            // per chosen photo.
            click(grid, 0);
            click(grid, 2);
            choice.findViewById(R.id.photo_choice_bottom_select_button).performClick();
            // The select button closes the folder screen as well as the choice screen.
            assertTrue(choice.isFinishing());
            assertTrue(select.isFinishing());

            PhotoPreviewActivity preview = startNext(choice, PhotoPreviewActivity.class);
            Host.waitFor("the preview", 10, () -> pageText(preview).startsWith("1/2"));
            preview.findViewById(R.id.print_preview_bottom_print_button).performClick();
            Host.waitFor("the printing dialog", 10, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && preview.getString(R.string.PROMPT_PRINTING).equals(
                            String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            // Splitting on "ENTER LANGUAGE" yields three parts when it occurs twice, once per
            // photo, all in one received file.
            Host.waitFor("two converted photos", 20, () -> printer.received().length == 1 && new String(
                    readAll(printer.received()[0]), StandardCharsets.ISO_8859_1).split("ENTER LANGUAGE").length == 3);
            // Waits until the print has released its wake lock and closed its printing dialog.
            Host.printEnds();
        } finally {
            // Stopping in finally frees the printer's ports even when an assertion fails.
            printer.stop();
        }
        // Opened without a folder's photos, the choice screen closes its loading dialog.
        Robolectric.setupActivity(PhotoChoiceActivity.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            // A file still being written may not be readable yet; returning no bytes lets the wait
            // poll again instead of throwing.
            return new byte[0];
        }
    }

    @Test
    public void printButtonNeedsWifiAndAPrinter() throws Exception {
        // A single JPEG is opened with ACTION_VIEW and a file Uri, and no printer is stored.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(jpeg(tmp.getRoot(), "a.jpg", 40, 30)));
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        preview.findViewById(R.id.print_preview_bottom_print_button).performClick();
        // Without Wi-Fi, printing is refused with the Wi-Fi prompt.
        assertTrue(Host.alertShows(preview.getString(R.string.PROMPT_ERROR_WIFI)));

        // With Wi-Fi but no stored printer, the same button opens the printer list instead.
        Host.wifiConnected(preview);
        preview.findViewById(R.id.print_preview_bottom_print_button).performClick();
        assertEquals(PrinterActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the activity that the manifest gives the intent of another app. */
    static <T extends Activity> T startShared(Intent shared, Class<T> expected) {
        // Resolving against the manifest proves that its intent filter routes the shared intent to
        // the expected activity; setClassName then makes the intent explicit so it can be built.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(shared, 0);
        assertEquals(expected.getName(), info.activityInfo.name);
        shared.setClassName(RuntimeEnvironment.getApplication(), info.activityInfo.name);
        return Robolectric.buildActivity(expected, shared).setup().get();
    }

    @Test
    public void sharedJpegOpensItsPreview() throws Exception {
        // Another app shares the photo through ACTION_SEND with the file Uri in EXTRA_STREAM.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(jpeg(tmp.getRoot(), "shared.jpg", 40, 30)));
        Activity preview = startShared(intent, PhotoPreviewActivity.class);
        Host.waitFor("the preview", 10, () -> pageText(preview).startsWith("1/1"));

        // A file-sharing provider's address is read through the provider, though its path ends in .jpg.
        Uri content = Uri.parse("content://org.example.files/shared/a.jpg");
        File photo = jpeg(tmp.getRoot(), "b.jpg", 40, 30);
        // The shadow content resolver hands out the photo's bytes for that content Uri.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(content,
                new ByteArrayInputStream(Files.readAllBytes(photo.toPath())));
        Activity fromProvider = startShared(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, content), PhotoPreviewActivity.class);
        Host.waitFor("the preview", 10, () -> pageText(fromProvider).startsWith("1/1"));
        // The provider's photo is copied to clip_temp/Img.jpg in the app's external files folder;
        // an equal length shows the whole file was copied.
        assertEquals(photo.length(), new File(fromProvider.getExternalFilesDir(null), "clip_temp/Img.jpg").length());
    }

    @Test
    public void settingsShowTheStoredValuesAndHidePaperTypeForGj0() {
        // Stores a previewed printer with gj 0, which the settings screen reads when created.
        DeviceInfo.saveDeviceInfo(PrintJobTest.device("127.0.0.1", 3, 0), 1, "preview_device");
        new PrintPreviewSetting().setPrintColor("1");
        PhotoSettingActivity settings = Robolectric.setupActivity(PhotoSettingActivity.class);
        // Stored color "1" is expected to show as Black and white.
        assertEquals("Black and white", settings.findPreference("color").getSummary().toString());
        // findPreference returns null because the screen has removed the paper type entry.
        assertNull(settings.findPreference("paperType"));
    }

    @Test
    public void previewFollowsPaperOrientationAndRedrawsAfterSettings() throws Exception {
        // The image is 40 by 30, wider than tall, yet with paper size "0" the page is expected to
        // be drawn taller than wide.
        new HomeSetting().setPaperSize("0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(jpeg(tmp.getRoot(), "a.jpg", 40, 30)));
        // Left while the first pages load and come back to, the screen loads them again.
        ActivityController<PhotoPreviewActivity> controller = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup();
        // Going through pause, stop and back while the first pages load checks that the screen
        // loads them again.
        controller.pause().stop().restart().start().resume();
        PhotoPreviewActivity preview = controller.get();
        PreviewGallery gallery = preview.findViewById(R.id.print_preview_image_gallery);
        Host.waitFor("the preview", 10, () -> gallery.getChildCount() > 0);
        // The loading dialog must be closed once pages have appeared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        PrintPageView page = (PrintPageView) gallery.getChildAt(0);
        assertTrue(page.getImageHeight() > page.getImageWidth());

        preview.findViewById(R.id.btn_title_print_setting).performClick();
        // The settings screen is started for a result, so its intent is taken from the results
        // queue.
        Intent settings = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(PhotoSettingActivity.class.getName(), settings.getComponent().getClassName());
        // Landscape is stored before the result arrives, so the redraw that the result triggers
        // uses it.
        new PrintPreviewSetting().setOrientation("1");
        // Delivers RESULT_OK to the preview as if the settings screen had finished.
        shadowOf(preview).receiveResult(settings, Activity.RESULT_OK, null);
        Host.waitFor("the landscape preview", 10, () -> gallery.getChildCount() > 0
                && ((PrintPageView) gallery.getChildAt(0)).getImageWidth() > ((PrintPageView) gallery.getChildAt(0)).getImageHeight());
    }
}
