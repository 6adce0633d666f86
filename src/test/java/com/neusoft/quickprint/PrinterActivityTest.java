/*
 * Exercises PrinterActivity's search and choice of printers, and SnmpUtil's queries, against
 * StandInPrinter instances on 127.0.0.1. Opened from Home, a search fills the screen's list and
 * saves what it finds through DeviceInfo in the "device" table, which the tests read back with
 * loadDeviceInfos. Opened without the "fromActivity" extra, the screen works on "preview_device"
 * and PrintPreviewSetting instead. Searches finish off the main thread, so tests wait for the list
 * or the error alert with Host.waitFor.
 */
package com.neusoft.quickprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.quickprint.activity.ClipBoardSettingActivity;
import com.neusoft.quickprint.activity.DocumentSettingActivity;
import com.neusoft.quickprint.activity.PhotoSettingActivity;
import com.neusoft.quickprint.activity.PrinterActivity;
import com.neusoft.quickprint.discovery.SnmpUtil;
import com.neusoft.quickprint.print.DeviceInfo;
import com.neusoft.quickprint.setting.HomeSetting;
import com.neusoft.quickprint.setting.PrintPreviewSetting;
import com.neusoft.quickprint.stub.StandInPrinter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Properties;

/** Printers: finding printers by IP and Bonjour against the printer stand-in, and choosing one. */
@RunWith(RobolectricTestRunner.class)
public class PrinterActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static PrinterActivity open(boolean fromHome) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrinterActivity.class);
        if (fromHome) {
            // This extra marks Home as the caller, which makes the screen use the "device" table
            // and HomeSetting.
            intent.putExtra("fromActivity", "HomeActivity");
        }
        return Robolectric.buildActivity(PrinterActivity.class, intent).setup().get();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.printer_list_list_view);
    }

    /**
     * Opens the search panel, types the address and presses the chosen search button, either by IP
     * or by Bonjour.
     */
    private static void search(PrinterActivity activity, int button, String ip) {
        activity.findViewById(R.id.printer_list_bottom_search_btn).performClick();
        ((EditText) activity.findViewById(R.id.printer_search_ip_address_edit)).setText(ip);
        activity.findViewById(button).performClick();
    }

    /**
     * With PCL 6 and Adobe PDF both listed, pdl 3 and pdf 1 are expected. The location is the one
     * startPrinter sets, and selectState 1 means the found printer became the chosen one.
     */
    private static void assertFound(List<DeviceInfo> saved) {
        assertEquals(1, saved.size());
        DeviceInfo info = saved.get(0);
        assertEquals("127.0.0.1", info.ip);
        assertEquals("SP C250DN", info.name);
        assertEquals("2F", info.location);
        assertEquals(3, info.pdl);
        assertEquals(1, info.pdf);
        assertEquals(0, info.gj);
        assertEquals(1, info.selectState);
    }

    /** Searches the stand-in printer from Home and checks what was saved in "device". */
    private void searchSaves(int button, String ip, boolean bonjour) throws Exception {
        StandInPrinter printer = PrintJobTest.startPrinter(tmp.getRoot(), "RPCS,PCL 6,Adobe PDF", "SP C250DN", bonjour);
        try {
            PrinterActivity activity = open(true);
            search(activity, button, ip);
            // The list may not exist yet while the search runs, hence the null check; the long
            // limit covers a slow search.
            Host.waitFor("the found printer", 40, () -> list(activity) != null && list(activity).getAdapter().getCount() == 1);
        } finally {
            // The printer stops in finally, and the saved table is checked after it has stopped.
            printer.stop();
        }
        assertFound(DeviceInfo.loadDeviceInfos("device"));
    }

    @Test
    public void searchByIpSavesAndChoosesTheFirstPrinter() throws Exception {
        searchSaves(R.id.printer_search_search_btn, "127.0.0.1", false);
        // A search by IP also makes the found printer Home's printer.
        assertEquals("SP C250DN", new HomeSetting().getPrinter());
    }

    @Test
    public void searchByBonjourSavesThePrinter() throws Exception {
        // No address is typed; the printer answers Bonjour because its flag is true.
        searchSaves(R.id.printer_search_bonjour_search_btn, "", true);
    }

    @Test
    public void searchWhereNoPrinterAnswersShowsTheErrorAndSavesNothing() {
        PrinterActivity activity = open(true);
        // A loopback address where nothing listens: the stand-in printer binds 127.0.0.1 only.
        search(activity, R.id.printer_search_search_btn, "127.0.0.2");
        // The search error prompt appears once the query for that address goes unanswered.
        Host.waitFor("the search error", 30, () -> Host.alertShows(activity.getString(R.string.PROMPT_ERROR_SEARCH)));
        // A failed search leaves the table empty.
        assertTrue(DeviceInfo.loadDeviceInfos("device").isEmpty());
    }

    @Test
    public void tappingAPrinterMakesItTheOnlyChosenOne() {
        // Each table is tried, and the screen is opened from Home only for "device".
        for (String table : new String[] {"device", "preview_device"}) {
            DeviceInfo first = PrintJobTest.device("127.0.0.1", 3, 0);
            DeviceInfo second = PrintJobTest.device("127.0.0.3", 0, 0);
            second.name = "SG3110DN";
            // The first printer is stored as chosen (1) and the second as not chosen (0).
            DeviceInfo.saveDeviceInfo(first, 1, table);
            DeviceInfo.saveDeviceInfo(second, 0, table);
            PrinterActivity activity = open(table.equals("device"));
            ListView list = list(activity);
            // Tapping row 1 moves the choice: row 0 drops to 0, row 1 becomes 1, and its name is
            // stored as the printer of the matching setting.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

            List<DeviceInfo> saved = DeviceInfo.loadDeviceInfos(table);
            assertEquals(0, saved.get(0).selectState);
            assertEquals(1, saved.get(1).selectState);
            assertEquals("SG3110DN", table.equals("device") ? new HomeSetting().getPrinter()
                    : new PrintPreviewSetting().getPrinter());
        }
    }

    @Test
    public void snmpPdlRulesOnTheStandInsAnswers() throws Exception {
        // Each row gives the printer's pdl list and model, then the expected getPdl, isGJDevice
        // and isSupportPdf results. For example, "RPCS RASTER" on SG3110DN gives 1, 1 and 0.
        String[][] cases = {{"RPCS RASTER", "SG3110DN", "1", "1", "0"}, {"RPCS,PCL 6", "SP C250DN", "3", "0", "0"},
                {"RPCS,Adobe PDF", "SP C250DN", "0", "0", "1"}};
        for (String[] c : cases) {
            // A new folder per row keeps each printer's received files apart.
            StandInPrinter printer = PrintJobTest.startPrinter(tmp.newFolder(), c[0], c[1], false);
            try {
                assertTrue(SnmpUtil.isRicohDevice("127.0.0.1"));
                String pdlList = SnmpUtil.getPdlList("127.0.0.1");
                String name = SnmpUtil.getDeviceName("127.0.0.1");
                assertEquals(c[0], pdlList);
                assertEquals(c[1], name);
                assertEquals(Integer.parseInt(c[2]), SnmpUtil.getPdl(pdlList, name));
                assertEquals(Integer.parseInt(c[3]), SnmpUtil.isGJDevice(pdlList));
                assertEquals(Integer.parseInt(c[4]), SnmpUtil.isSupportPdf(pdlList));
            } finally {
                printer.stop();
            }
        }
        // A printer that answers SNMPv2c only is found after both SNMPv1 queries go unanswered.
        Properties settings = new Properties();
        settings.setProperty("folder", tmp.newFolder().getPath());
        settings.setProperty("bonjour", "false");
        // With no model or pdl property set, this printer is expected to report SP C250DN and
        // "RPCS,PCL 6".
        settings.setProperty("snmp", "v2c");
        StandInPrinter printer = new StandInPrinter(settings);
        printer.start();
        try {
            assertTrue(SnmpUtil.isRicohDevice("127.0.0.1"));
            assertEquals("SP C250DN", SnmpUtil.getDeviceName("127.0.0.1"));
            assertEquals("RPCS,PCL 6", SnmpUtil.getPdlList("127.0.0.1"));
        } finally {
            printer.stop();
        }
    }

    @Test
    public void printerEntryOfEachSettingsScreenOpensPrinters() {
        // The "printer" entry of each print settings screen must carry an intent that opens
        // PrinterActivity.
        for (Class<? extends PreferenceActivity> screen : List.of(PhotoSettingActivity.class,
                DocumentSettingActivity.class, ClipBoardSettingActivity.class)) {
            PreferenceActivity settings = Robolectric.setupActivity(screen);
            assertEquals(PrinterActivity.class.getName(),
                    settings.findPreference("printer").getIntent().getComponent().getClassName());
        }
    }
}
