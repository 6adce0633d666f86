package com.neusoft.quickprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.neusoft.quickprint.print.DeviceInfo;
import com.neusoft.quickprint.print.JobAttributes;
import com.neusoft.quickprint.print.PrintJob;
import com.neusoft.quickprint.print.PrintManager;
import com.neusoft.quickprint.setting.HomeSetting;
import com.neusoft.quickprint.setting.PrintPreviewSetting;
import com.neusoft.quickprint.stub.StandInPrinter;
import com.neusoft.quickprint.widget.PdfInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** The three print jobs, through PrintManager, the converter stand-in and the printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrintJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInPrinter printer;
    /**
     * Touched only on the main thread, by the handler and by the waits that idle the main looper.
     */
    private final List<Message> messages = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Android recycles a message once handleMessage returns, so a copy is kept.
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void startPrinter() throws Exception {
        // The list includes Adobe PDF, so PDF jobs can be sent straight to this printer.
        printer = startPrinter(tmp.newFolder("received"), "RPCS,PCL 6,Adobe PDF", "SP C250DN", false);
    }

    @After
    public void stopPrinter() throws Exception {
        printer.stop();
    }

    /**
     * The settings go to StandInPrinter as properties; PrinterActivityTest expects the "2F"
     * location back from a search.
     */
    static StandInPrinter startPrinter(File folder, String pdl, String model, boolean bonjour) throws Exception {
        Properties settings = new Properties();
        settings.setProperty("folder", folder.getPath());
        settings.setProperty("pdl", pdl);
        settings.setProperty("model", model);
        settings.setProperty("location", "2F");
        settings.setProperty("bonjour", String.valueOf(bonjour));
        StandInPrinter printer = new StandInPrinter(settings);
        printer.start();
        return printer;
    }

    /**
     * pdf is always 1 and the name is fixed; only the address, pdl and gj vary.
     */
    static DeviceInfo device(String ip, int pdl, int gj) {
        DeviceInfo info = new DeviceInfo();
        info.ip = ip;
        info.name = "SP C250DN";
        info.pdl = pdl;
        info.pdf = 1;
        info.gj = gj;
        return info;
    }

    private void run(JobAttributes attributes, DeviceInfo info) {
        PrintManager manager = PrintManager.getInstance();
        // The manager is shared, so the handler is set before every job to receive that job's
        // messages.
        manager.setHandler(handler);
        manager.startJob(manager.createJob(attributes, info));
        Host.waitFor("the job's end", 20, () -> messages.stream().anyMatch(m -> m.what == 3 || m.what == 4));
    }

    private String received(int count) throws Exception {
        // The count is a running total, because files of earlier jobs in the same test stay in the
        // folder.
        Host.waitFor(count + " received files", 10, () -> printer.received().length >= count);
        StringBuilder all = new StringBuilder();
        for (File file : printer.received()) {
            all.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
        }
        return all.toString();
    }

    private static int count(String text, String part) {
        // A limit of -1 keeps trailing empty parts, so a match at the very end still counts;
        // "xAyA" split on "A" gives three parts, which is two matches.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private String image(String name) throws Exception {
        File file = tmp.newFile(name);
        // The file holds text rather than an image, so the tests can find its bytes in the data
        // sent.
        Files.write(file.toPath(), ("image data of " + name).getBytes(StandardCharsets.ISO_8859_1));
        return file.getPath();
    }

    @Test
    public void pdfDirectJobSendsStartCommandSettingsPdfAndEnd() throws Exception {
        PrintPreviewSetting preview = new PrintPreviewSetting();
        // Pages 2 to 3 are expected as PRINTPAGES="2-3".
        preview.setFromForPage("2");
        preview.setToForPage("3");
        // Job type "1" with a stored user and password is expected to add USERID and JOBPASSWORD.
        preview.setJobType("1");
        HomeSetting home = new HomeSetting();
        home.setUser("alice");
        home.setPassword("secret1");
        File pdf = tmp.newFile("doc.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 body".getBytes(StandardCharsets.ISO_8859_1));
        PdfInfo info = new PdfInfo();
        info.setOrientation(1);

        run(new JobAttributes(PrintJob.TYPE_PDF, new String[] {pdf.getPath()}, info), device("127.0.0.1", 0, 0));

        // The first message the handler gets has what 1, and this job ends with 4.
        assertEquals(1, messages.get(0).what);
        assertEquals(4, messages.get(messages.size() - 1).what);
        String data = received(1);
        // The data starts with the escape sequence followed by @PJL.
        assertTrue(data.startsWith("\u001b%-12345X@PJL\r\n"));
        assertTrue(data.contains("@PJL SET PRINTPAGES=\"2-3\"\r\n"));
        assertTrue(data.contains("@PJL SET USERID=\"alice\"\r\n@PJL SET JOBPASSWORD=\"secret1\"\r\n"));
        // The PDF bytes are followed at once by the same escape and @PJL EOJ.
        assertTrue(data.contains("%PDF-1.4 body\u001b%-12345X@PJL EOJ"));

        // A normal job carries no user and password. A job of two files finishes once.
        preview.setJobType("0");
        messages.clear();
        run(new JobAttributes(PrintJob.TYPE_PDF, new String[] {pdf.getPath(), pdf.getPath()}, info),
                device("127.0.0.1", 0, 0));
        // One file from the first job plus one per file of the second job gives 3.
        received(3);
        // Index 1 is the first file sent by the second job.
        String second = new String(Files.readAllBytes(printer.received()[1].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(second.contains("@PJL SET JOBTYPE=0"));
        assertFalse(second.contains("USERID"));
        // The pause leaves time for a second end message to arrive before the test checks that
        // there is exactly one.
        Thread.sleep(300);
        assertEquals(1, messages.stream().filter(m -> m.what == 4).count());
    }

    @Test
    public void photoJobConvertsAndSendsEachImage() throws Exception {
        run(new JobAttributes(PrintJob.TYPE_PIC, new String[] {image("a.jpg"), image("b.jpg")}, null),
                device("127.0.0.1", 3, 0));

        assertEquals(4, messages.get(messages.size() - 1).what);
        String data = received(1);
        // Both images go into one received file, each after its own ENTER LANGUAGE=RAW.
        assertEquals(2, count(data, "@PJL ENTER LANGUAGE=RAW"));
        assertTrue(data.contains("image data of a.jpg") && data.contains("image data of b.jpg"));
    }

    @Test
    public void photoJobOfAMissingFileStopsWithError() throws Exception {
        run(new JobAttributes(PrintJob.TYPE_PIC, new String[] {tmp.getRoot() + "/missing.jpg"}, null),
                device("127.0.0.1", 3, 0));

        Message last = messages.get(messages.size() - 1);
        // A file that does not exist ends the job with what 3 and the ERROR code.
        assertEquals(3, last.what);
        assertEquals(PrintJob.ERROR, last.arg1);
    }

    @Test
    public void photoAndRpcsRasterJobsSizeThePrintAreaByPaperAndQuality() throws Exception {
        PrintPreviewSetting preview = new PrintPreviewSetting();
        preview.setPrintQuality("1");
        // Paper 4 (B5) and 5 (half letter) at quality 1: one and a half times their quality 0 size.
        String[][] cases = {{"4", "printWidth=2152", "printHeight=3040"}, {"5", "printWidth=1650", "printHeight=2552"}};
        // files counts every job across both loops, so there are four jobs. Names run p1 to p4,
        // and received waits for that total.
        int files = 0;
        for (int gj = 0; gj <= 1; gj++) {
            for (String[] c : cases) {
                preview.setPaperSize(c[0]);
                messages.clear();
                run(new JobAttributes(PrintJob.TYPE_PIC, new String[] {image("p" + ++files + ".jpg")}, null),
                        device("127.0.0.1", gj == 1 ? 1 : 3, gj));
                received(files);
                String data = new String(Files.readAllBytes(printer.received()[files - 1].toPath()), StandardCharsets.ISO_8859_1);
                // The width line must be followed directly by the height line.
                assertTrue(c[0] + " gj " + gj, data.contains(c[1] + "\r\n@PJL SET " + c[2] + "\r\n"));
            }
        }
    }

    @Test
    public void rpcsRasterJobResendsTheDataForCopies() throws Exception {
        // Two copies are expected to send the image data twice in one file.
        new PrintPreviewSetting().setCopies("2");

        run(new JobAttributes(PrintJob.TYPE_PIC, new String[] {image("a.jpg")}, null), device("127.0.0.1", 1, 1));

        assertEquals(4, messages.get(messages.size() - 1).what);
        assertEquals(2, count(received(1), "image data of a.jpg"));
    }

    @Test
    public void unreachablePrinterStopsWithDisconnectAndSendsNothing() throws Exception {
        // A loopback broadcast address: nothing answers there and nothing leaves this machine.
        run(new JobAttributes(PrintJob.TYPE_PIC, new String[] {image("a.jpg")}, null),
                device("127.255.255.255", 3, 0));

        Message last = messages.get(messages.size() - 1);
        assertEquals(3, last.what);
        // An address nobody answers ends the job with IP_DISCONNECT_ERROR.
        assertEquals(PrintJob.IP_DISCONNECT_ERROR, last.arg1);
        Thread.sleep(300);
        // The pause gives any late send time to show; none may arrive.
        assertEquals(0, printer.received().length);

        // Reachable, but nothing takes the raw port: the photo and RPCS raster jobs stop with an error.
        printer.stop();
        for (int gj = 0; gj <= 1; gj++) {
            messages.clear();
            run(new JobAttributes(PrintJob.TYPE_PIC, new String[] {image("b" + gj + ".jpg")}, null),
                    device("127.0.0.1", gj == 1 ? 1 : 3, gj));
            last = messages.get(messages.size() - 1);
            assertEquals(3, last.what);
            assertEquals(PrintJob.ERROR, last.arg1);
        }
    }
}
