/*
 * Shows the photo print settings screen, backed by the "previewPrefs" shared preferences, and
 * writes each entry's current value from PrintPreviewSetting into its summary. onResume rebuilds
 * the screen from R.xml.photo_setting on every visit, so the summaries reflect values changed
 * elsewhere. The printer summary falls back from the preview printer to the HomeSetting printer,
 * and then to an empty-printer label. The paper type entry stays only when the chosen default
 * device reports a nonzero gj.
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

public class PhotoSettingActivity extends BasePreferenceActivity {

	private static final String TAG = "#SDP PhotoSettingActivity#";
	private PreferenceManager prefManager;
    private PreferenceScreen pfs;
    private PrintPreviewSetting preSetting;
	private EditTextPreferenceForPrintSetting copyPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate(Bundle) --> Enter");  
		preSetting = new PrintPreviewSetting();
		prefManager = getPreferenceManager();
        // Set before onResume adds any preference, so the entries read and write that file.
        prefManager.setSharedPreferencesName("previewPrefs");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume() --> Enter");
		// The old entries are removed before the XML is inflated again, so each resume starts from
		// the XML alone.
		pfs = (PreferenceScreen) prefManager.findPreference("photo");
        if (pfs != null) {
        	pfs.removeAll();
        }
        addPreferencesFromResource(R.xml.photo_setting);
        // Looked up again after inflation. On the first resume, the lookup above finds nothing.
        pfs = (PreferenceScreen) prefManager.findPreference("photo");
        
		// The value is read once. Either localized "unregistered" label clears the stored printer
		// and this value, so the summary below falls back as for an empty printer.
		String prePrinter = preSetting.getPrinter();  
        Log.d(TAG, "onResume() --> prePrinter : " + prePrinter);
        if (getString(R.string.UNREGISTERED_EN).equalsIgnoreCase(prePrinter) || getString(R.string.UNREGISTERED_JA).equalsIgnoreCase(prePrinter)) {
            preSetting.setPrinter("");
            prePrinter = "";
        }
        if ("".equals(prePrinter)) {    // if no printer on print preview settings then use the one on device settings   
            String homePrinter = new HomeSetting().getPrinter();
            if ("".equals(homePrinter)) {   // if no printer on device settings
            	prefManager.findPreference("printer").setSummary(getText(R.string.PREF_SCN_PRINTER_EMPTY));
            } else {
            	prefManager.findPreference("printer").setSummary(homePrinter);
            }
        } else {
        	prefManager.findPreference("printer").setSummary(prePrinter);
        }

        prefManager.findPreference("color").setSummary(preSetting.getPropertyText(R.array.print_setting_print_color));
    	prefManager.findPreference("paperSize").setSummary(preSetting.getPropertyText(R.array.print_setting_paper_size));
    	prefManager.findPreference("orientation").setSummary(preSetting.getPropertyText(R.array.print_setting_orientation));
    	prefManager.findPreference("duplex").setSummary(preSetting.getPropertyText(R.array.print_setting_duplex));
    	prefManager.findPreference("tray").setSummary(preSetting.getPropertyText(R.array.print_setting_tray));
    	// Device data under "preview_device" is used when present, otherwise "device". A missing
    	// device counts as 0, which hides paper type.
    	int supportGj = 0;
		if (DeviceInfo.hasDataForPreviewDeviceTab()) {
			DeviceInfo devInfo = DeviceInfo.loadDefaultDevice("preview_device");
			supportGj = (devInfo != null ? devInfo.gj : 0);
		} else {
			DeviceInfo devInfo = DeviceInfo.loadDefaultDevice("device");
			supportGj = (devInfo != null ? devInfo.gj : 0);
		}
		Preference paperTypePref = prefManager.findPreference("paperType");
		// A removed entry comes back on the next resume, because the screen is rebuilt from the
		// XML.
		if (supportGj == 0) {
			pfs.removePreference(paperTypePref);
		} else {
			paperTypePref.setSummary(preSetting.getPropertyText(R.array.print_setting_paper_type));
		}
		prefManager.findPreference("jobType").setSummary(preSetting.getPropertyText(R.array.print_setting_job_type));
		
		copyPref = (EditTextPreferenceForPrintSetting) prefManager.findPreference("copies");
		// The int count becomes summary text: 3 shows "3".
		copyPref.setSummary(preSetting.getCopies()+"");

		// Selects the whole current count when the entry is clicked, so typing replaces it instead
		// of appending to it.
		copyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				copyPref.getEditText().selectAll();
				return true;
			}
		});
	}


}
