/*
 * Shows the clipboard print settings and rebuilds its preference screen on every resume. onCreate
 * must run first: it creates the PrintPreviewSetting and points the preference manager at the
 * "previewPrefs" store. onResume inflates the "clipboard" screen again and fills each summary from
 * PrintPreviewSetting, using HomeSetting's printer when the preview printer is blank. It removes
 * the paper type entry unless the default device reports a nonzero gj. The font size entry is
 * enabled only through the "fontSizeState" intent extra.
 */
package com.neusoft.quickprint.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.neusoft.quickprint.R;
import com.neusoft.quickprint.print.DeviceInfo;
import com.neusoft.quickprint.setting.EditTextPreferenceForPrintSetting;
import com.neusoft.quickprint.setting.HomeSetting;
import com.neusoft.quickprint.setting.PrintPreviewSetting;

public class ClipBoardSettingActivity extends BasePreferenceActivity {

    private static final String TAG = "#SDP ClipBoardSettingActivity#";

    private PreferenceScreen pfs;

    private PreferenceManager prefManager;
    
    private EditTextPreferenceForPrintSetting copyPref;
    
    private Preference fontSizePref;

    private PrintPreviewSetting preSetting;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(Bundle) --> Enter.");

        preSetting = new PrintPreviewSetting();

        prefManager = getPreferenceManager();

        // The store name must be set before addPreferencesFromResource runs in onResume, so that
        // the inflated preferences read and write "previewPrefs".
        prefManager.setSharedPreferencesName("previewPrefs");

        Log.d(TAG, "onCreate(Bundle) --> Leave.");
    }

    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume() --> Enter.");

        pfs = (PreferenceScreen) prefManager.findPreference("clipboard");
        // The screen is cleared before it is inflated again, so repeated resumes do not stack
        // duplicate entries.
        if (null != pfs) {
            pfs.removeAll();
        }

        addPreferencesFromResource(R.xml.clip_board_setting);
        // The screen is looked up again after inflation because the first lookup finds nothing on
        // the first resume.
        pfs = (PreferenceScreen) prefManager.findPreference("clipboard");

        // printer
        String prePrinter = preSetting.getPrinter();
        Log.d(TAG, "onResume() --> prePrinter : " + prePrinter);

        // Both placeholder strings are matched case-insensitively. A match is wiped from storage
        // and locally, so the code below falls back to the home printer.
        if (getString(R.string.UNREGISTERED_EN).equalsIgnoreCase(prePrinter)
                || getString(R.string.UNREGISTERED_JA).equalsIgnoreCase(prePrinter)) {
            // clear the stored "unregistered" placeholder text
            preSetting.setPrinter("");
            prePrinter = "";
        }
        // If the preview printer is "" and the home printer is "X", the summary is "X". If both
        // are "", the empty-printer text is shown.
        if ("".equals(prePrinter)) {
            String homePrinter = new HomeSetting().getPrinter();
            if ("".equals(homePrinter)) {
                prefManager.findPreference("printer").setSummary(
                        getText(R.string.PREF_SCN_PRINTER_EMPTY));
            } else {
                prefManager.findPreference("printer").setSummary(
                        homePrinter);
            }
        } else {
            prefManager.findPreference("printer").setSummary(prePrinter);
        }
        

        // color
        prefManager.findPreference("color").setSummary(
                preSetting.getPropertyText(R.array.print_setting_print_color));

        // paper size
        prefManager.findPreference("paperSize").setSummary(
                preSetting.getPropertyText(R.array.print_setting_paper_size));

        // orientation
        prefManager.findPreference("orientation").setSummary(
                preSetting.getPropertyText(R.array.print_setting_orientation));

        // duplex
        prefManager.findPreference("duplex").setSummary(
                preSetting.getPropertyText(R.array.print_setting_duplex));

        // tray
        prefManager.findPreference("tray").setSummary(
                preSetting.getPropertyText(R.array.print_setting_tray));
        
        // show the paper type option only when the device supports it
        int supportGj = 0;
        // The "preview_device" record wins when it exists, otherwise "device" is used. If no
        // record loads, supportGj stays 0 and paper type is hidden.
        if(DeviceInfo.hasDataForPreviewDeviceTab()){
            DeviceInfo info = DeviceInfo.loadDefaultDevice("preview_device");
            if (null != info) {
                supportGj = info.gj;
            }
        }else{
            DeviceInfo info = DeviceInfo.loadDefaultDevice("device");
            if (null != info) {
                supportGj = info.gj;
            }
        }
    
        Preference paperType = prefManager.findPreference("paperType");
        if (0 == supportGj) {
            pfs.removePreference(paperType);
        } else {
            // paperType
            paperType.setSummary(preSetting.getPropertyText(R.array.print_setting_paper_type));
        }

        // job type
        prefManager.findPreference("jobType").setSummary(
                preSetting.getPropertyText(R.array.print_setting_job_type));

        // font size
        fontSizePref = prefManager.findPreference("fontSize");
        fontSizePref.setSummary(preSetting.getPropertyText(R.array.print_setting_font_size));
        // When the extra is absent it defaults to false, which leaves font size disabled.
        fontSizePref.setEnabled(getIntent().getBooleanExtra("fontSizeState", false));


        // copies
        copyPref = (EditTextPreferenceForPrintSetting) prefManager.findPreference("copies");
        // The copy count is shown as plain text, for example 3 becomes "3".
        copyPref.setSummary(String.valueOf(preSetting.getCopies()));
        
        copyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            
            public boolean onPreferenceClick(Preference preference) {
                // All text in the field is selected so that typing replaces the current count.
                // Returning true reports the click as handled.
                copyPref.getEditText().selectAll();
                
                return true;
            }
        });
    }
}
