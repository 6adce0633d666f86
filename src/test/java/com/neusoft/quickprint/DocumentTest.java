/*
 * Tests the document flow under Robolectric with PDFs made by PDFBox. It covers the browse screen
 * opening a folder and then a file, and the print screen reading the page count and orientation
 * into the preview settings and sending the PDF to a StandInPrinter. It also covers refusals for
 * printers without PDF support or for locked jobs, shared PDFs, handing the file to another app,
 * and the page range checks of the settings screen. State is shared through DeviceInfo tables and
 * settings, so each test writes what it needs first.
 */
package com.neusoft.quickprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.quickprint.activity.DocumentBrowseActivity;
import com.neusoft.quickprint.activity.DocumentPrintActivity;
import com.neusoft.quickprint.activity.DocumentSettingActivity;
import com.neusoft.quickprint.print.DeviceInfo;
import com.neusoft.quickprint.setting.HomeSetting;
import com.neusoft.quickprint.setting.PrintPreviewSetting;
import com.neusoft.quickprint.stub.StandInPrinter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Document: browse to a PDF, read it, print it by PDF direct; a shared PDF; other apps; settings. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a PDF of blank pages of the given size; try-with-resources closes the document after
     * saving.
     */
    static File pdf(File file, int pages, PDRectangle size) throws Exception {
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage(size));
            }
            document.save(file);
        }
        return file;
    }

    private static DocumentPrintActivity open(File file) {
        // The print screen takes the file to show from the documentPath extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentPrintActivity.class)
                .putExtra("documentPath", file.getPath());
        return Robolectric.buildActivity(DocumentPrintActivity.class, intent).setup().get();
    }

    private static void click(ListView list, int position) {
        // Builds the row view and passes it with position and id both set to the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void browseIntoAFolderUnderMntAndOpenItsPdf() throws Exception {
        // The name is made unique by nanoTime, so reruns never meet an old folder.
        File folder = new File("/mnt/quickprint-test-" + System.nanoTime());
        try {
            folder.mkdirs();
            pdf(new File(folder, "doc.pdf"), 1, PDRectangle.A4);
            DocumentBrowseActivity browse = Robolectric.setupActivity(DocumentBrowseActivity.class);
            ListView list = browse.findViewById(R.id.document_browse_list_view);
            int row = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.document_item_title);
                // Remembers the row whose title is the folder name; row stays -1 if no title
                // matches.
                row = folder.getName().equals(title.getText().toString()) ? i : row;
            }
            click(list, row);
            assertEquals(folder.getPath(), ((TextView) browse.findViewById(R.id.docBrowsePath)).getText().toString());
            // The new folder holds only doc.pdf, so it is the single entry.
            assertEquals(1, list.getAdapter().getCount());
            click(list, 0);
            Intent next = shadowOf(browse).getNextStartedActivity();
            assertEquals(DocumentPrintActivity.class.getName(), next.getComponent().getClassName());
            // The browse screen passes the file's full path on.
            assertEquals(new File(folder, "doc.pdf").getPath(), next.getStringExtra("documentPath"));
            browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals("/mnt", ((TextView) browse.findViewById(R.id.docBrowsePath)).getText().toString());
        } finally {
            // The file is deleted first, because File.delete removes only an empty folder.
            new File(folder, "doc.pdf").delete();
            folder.delete();
        }
    }

    /** Reads the PDF on its screen, prints it to the stand-in and returns what the printer got. */
    private String readAndPrint(File file, StandInPrinter printer, int expectedPages) throws Exception {
        DocumentPrintActivity screen = open(file);
        // The end page reaches the preview settings only after the screen has read the PDF, so the
        // test waits for it before checking the start page.
        Host.waitFor("the page count", 10, () -> String.valueOf(expectedPages).equals(new PrintPreviewSetting().getToForPage()));
        assertEquals("1", new PrintPreviewSetting().getFromForPage());
        // Counting the files first lets one printer serve several prints in a single test.
        int before = printer.received().length;
        screen.findViewById(R.id.doc_print_btn).performClick();
        Host.waitFor("the printed PDF", 20, () -> printer.received().length == before + 1);
        Host.printEnds();
        // ISO-8859-1 maps each byte to one char, so the PDF's bytes can be searched for inside the
        // print data.
        return new String(Files.readAllBytes(printer.received()[before].toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void readPagesAndOrientationThenPrintByPdfDirect() throws Exception {
        DeviceInfo.saveDeviceInfo(PrintJobTest.device("127.0.0.1", 0, 0), 1, "device");
        // Duplex 1 is the setting the BINDING lines below are checked against.
        new HomeSetting().setDuplex("1");
        Host.wifiConnected(RuntimeEnvironment.getApplication());
        StandInPrinter printer = PrintJobTest.startPrinter(tmp.newFolder(), "RPCS,Adobe PDF", "SP C250DN", false);
        try {
            File portrait = pdf(tmp.newFile("portrait.pdf"), 3, PDRectangle.A4);
            String data = readAndPrint(portrait, printer, 3);
            assertTrue(data.startsWith("\u001b%-12345X@PJL\r\n"));
            // Pages 1 to 3 come from the range the screen stored for a three-page file.
            assertTrue(data.contains("@PJL SET PRINTPAGES=\"1-3\"\r\n"));
            // Portrait keeps long-edge binding for duplex 1; landscape turns it to short edge.
            assertTrue(data.contains("@PJL SET BINDING=0\r\n"));
            // The whole PDF file appears unchanged inside the print data.
            assertTrue(data.contains(new String(Files.readAllBytes(portrait.toPath()), StandardCharsets.ISO_8859_1)));

            // 842 x 595 points is wider than tall, so the page counts as landscape.
            File landscape = pdf(tmp.newFile("landscape.pdf"), 1, new PDRectangle(842, 595));
            assertTrue(readAndPrint(landscape, printer, 1).contains("@PJL SET BINDING=2\r\n"));
        } finally {
            printer.stop();
        }
    }

    @Test
    public void printIsRefusedWithoutPdfDirectOrLockedCredentials() throws Exception {
        DeviceInfo noPdf = PrintJobTest.device("127.0.0.1", 3, 0);
        // pdf 0 marks the printer as lacking PDF direct, which the first click must report.
        noPdf.pdf = 0;
        DeviceInfo.saveDeviceInfo(noPdf, 1, "device");
        Host.wifiConnected(RuntimeEnvironment.getApplication());
        DocumentPrintActivity screen = open(pdf(tmp.newFile("a.pdf"), 1, PDRectangle.A4));
        screen.findViewById(R.id.doc_print_btn).performClick();
        assertTrue(Host.alertShows(screen.getString(R.string.PROMPT_PDFDIRECT_DISSUPPORT)));

        // The print screen checks the preview table and settings, so the printer and job type are
        // changed there, and the same screen now refuses the job as locked.
        DeviceInfo.updateDeviceInfo(PrintJobTest.device("127.0.0.1", 3, 0), 1, "preview_device");
        new PrintPreviewSetting().setJobType("1");
        screen.findViewById(R.id.doc_print_btn).performClick();
        assertTrue(Host.alertShows(screen.getString(R.string.PROMPT_LOCKED)));
    }

    @Test
    public void sharedPdfOpensThePrintScreen() throws Exception {
        Uri uri = Uri.fromFile(pdf(tmp.newFile("shared.pdf"), 1, PDRectangle.A4));
        // Both the view form with data and the send form with EXTRA_STREAM are tried.
        Intent[] shares = {new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf"),
                new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri)};
        for (Intent share : shares) {
            DocumentPrintActivity screen = PhotoTest.startShared(share, DocumentPrintActivity.class);
            // The name shown is the file name taken from the URI.
            assertEquals("shared.pdf", ((TextView) screen.findViewById(R.id.docNameTxt)).getText().toString());
        }
    }

    @Test
    public void openWithOtherAppListsTheViewersAndStartsTheOneTapped() throws Exception {
        File file = pdf(tmp.newFile("a.pdf"), 1, PDRectangle.A4);
        // No viewer is registered yet, so the screen reports that there is no other app.
        DocumentPrintActivity alone = open(file);
        alone.findViewById(R.id.openByOtherApp).performClick();
        assertTrue(Host.alertShows(alone.getString(R.string.NO_OTHERAPP)));

        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "org.example.viewer";
        viewer.activityInfo.name = "org.example.viewer.ViewerActivity";
        viewer.nonLocalizedLabel = "Viewer";
        // Registers one activity for viewing PDFs, matched by action, default category and MIME
        // type.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT).setType("application/pdf"), viewer);
        DocumentPrintActivity screen = open(file);
        screen.findViewById(R.id.openByOtherApp).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView apps = dialog.findViewById(R.id.listview_other_app);
        assertEquals(1, apps.getAdapter().getCount());
        View row = apps.getAdapter().getView(0, null, apps);
        assertEquals("Viewer", ((TextView) row.findViewById(R.id.text_other_app)).getText().toString());
        // Tapping the row starts that activity with the file's URI as data.
        apps.performItemClick(row, 0, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("org.example.viewer.ViewerActivity", started.getComponent().getClassName());
        assertEquals(Uri.fromFile(file), started.getData());
    }

    @Test
    public void settingsEnablePagesForAPdfAndKeepTheRangeValid() {
        DeviceInfo.saveDeviceInfo(PrintJobTest.device("127.0.0.1", 3, 0), 1, "preview_device");
        PrintPreviewSetting preview = new PrintPreviewSetting();
        preview.setFromForPage("1");
        preview.setToForPage("2");
        // A static page count that the settings screen checks the end page against, as the 1 ~ 3
        // prompt below shows.
        DocumentPrintActivity.OriginalToValue = 3;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentSettingActivity.class)
                .putExtra("documentType", "pdf");
        DocumentSettingActivity settings = Robolectric.buildActivity(DocumentSettingActivity.class, intent).setup().get();
        PreferenceScreen pages = (PreferenceScreen) settings.findPreference("pages");
        assertEquals("from 1 to 2", pages.getSummary().toString());
        assertTrue(pages.isEnabled() && settings.findPreference("layout").isEnabled());

        // A start page after the stored end page 2 is refused, and the old value is kept.
        Host.enter(pages, "from", "3");
        assertEquals("1", preview.getFromForPage());
        assertTrue(Host.alertShows(String.format(settings.getString(R.string.PROMPT_ERROR_PAGE1), "1", "~", "2")));

        // An end page beyond the document's 3 pages is refused.
        Host.enter(pages, "to", "5");
        assertEquals("2", preview.getToForPage());
        assertTrue(Host.alertShows(String.format(settings.getString(R.string.PROMPT_ERROR_PAGE2), "1", "~", "3")));

        // An end page equal to the page count is accepted.
        Host.enter(pages, "to", "3");
        assertEquals("3", preview.getToForPage());

        // With no end page stored yet, an end page is taken.
        preview.setToForPage("");
        Host.enter(pages, "to", "2");
        assertEquals("2", preview.getToForPage());
    }
}
