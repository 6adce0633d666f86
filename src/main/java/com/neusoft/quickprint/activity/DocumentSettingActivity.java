/*
 * Shows the print settings for one document preview, stored in the "previewPrefs" shared
 * preferences, and fills each setting's summary from a PrintPreviewSetting. onCreate only selects
 * that preference file. onResume rebuilds the whole screen from the XML resource every time and
 * then sets the summaries. The printer summary falls back first to the home printer, then to an
 * empty-printer text. Layout, pages and paper type depend on whether the "documentType" extra is
 * "pdf" and on the pdf and gj values of the loaded device profile.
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

public class DocumentSettingActivity extends BasePreferenceActivity {
	private static final String TAG = "#SDP DocumentSettingActivity#";
	private PrintPreviewSetting preSetting;
    private PreferenceManager prefManager;
    private PreferenceScreen pfs;
    private EditTextPreferenceForPrintSetting copyPref;
    private Preference prefPage;
    private Preference prefLayout;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate(Bundle) --> Enter.");
		preSetting = new PrintPreviewSetting();
		prefManager = getPreferenceManager();
		// This must run before the screen is inflated in onResume, so the preferences read and
		// write previewPrefs rather than the default file.
		prefManager.setSharedPreferencesName("previewPrefs");
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume() --> Enter.");
		// addPreferencesFromResource adds to the current hierarchy, so the old children are
		// removed first. Without this, each resume would stack another copy of every preference,
		// and a paper type row removed earlier could not come back.
		pfs = (PreferenceScreen) prefManager.findPreference("document");
		if (pfs != null) {
		    pfs.removeAll();
		}
		
		addPreferencesFromResource(R.xml.document_setting);
		
		// The screen is looked up again after inflating, so pfs is the screen that holds the new
		// preferences; paper type is removed from it below.
		pfs = (PreferenceScreen) prefManager.findPreference("document");
		
		String prePrinter = preSetting.getPrinter();
		Log.d(TAG, "onResume() --> prePrinter : " + prePrinter);
        // An "unregistered" label in either language is cleared to "", in the stored setting and
        // here, so the summary falls back as for an empty printer.
        if (getString(R.string.UNREGISTERED_EN).equalsIgnoreCase(prePrinter) ||
        		getString(R.string.UNREGISTERED_JA).equalsIgnoreCase(prePrinter)
                ) {
        	preSetting.setPrinter("");
        	prePrinter = "";
        } 
	            
        // The preview printer wins when set. Example: preview printer "" and home printer "" give
        // the PREF_SCN_PRINTER_EMPTY text; preview "" and home "P1" give "P1".
        if ("".equals(prePrinter)) {
            HomeSetting hSetting = new HomeSetting();
            String printerText = hSetting.getPrinter();
            if ("".equals(printerText)) {
                prefManager.findPreference("printer").setSummary(getText(R.string.PREF_SCN_PRINTER_EMPTY));
            } else {
            	prefManager.findPreference("printer").setSummary(printerText);
            }
        } else {
            prefManager.findPreference("printer").setSummary(prePrinter);
        }
        prefManager.findPreference("color").setSummary(preSetting.getPropertyText(R.array.print_setting_print_color));
        prefManager.findPreference("paperSize").setSummary(preSetting.getPropertyText(R.array.print_setting_paper_size));
        prefManager.findPreference("duplex").setSummary(preSetting.getPropertyText(R.array.print_setting_duplex));
        prefLayout = prefManager.findPreference("layout");
        prefLayout.setSummary(preSetting.getPropertyText(R.array.print_setting_layout));
        // Layout and pages start disabled on every resume; only the pdf branch below turns them
        // on.
        prefLayout.setEnabled(false);
        
        prefPage = prefManager.findPreference("pages");
        // Example: pages 1 to 5 show "from 1 to 5".
        prefPage.setSummary("from " + preSetting.getFromForPage() + " to " + preSetting.getToForPage());
        prefPage.setEnabled(false);
        
        // Both stay 0 for a non-pdf document or when no profile loads, which leaves layout
        // disabled and removes the paper type row.
        int displayGJ = 0;
        int isPDFSupported = 0;
        String documentType = getIntent().getStringExtra("documentType");
        // The type is lower-cased first, so "PDF" also matches.
        if (documentType != null && "pdf".equals(documentType.toLowerCase())) {
		    // The preview device table is used when it holds data; otherwise the "device" profile
		    // is loaded.
		    if (DeviceInfo.hasDataForPreviewDeviceTab()) {
		        // load device profile information.
		        DeviceInfo currentPrinter = DeviceInfo.loadDefaultDevice("preview_device");
		        if (currentPrinter != null) {
		        	// 1 is supported; 0 is unsupported.
		        	isPDFSupported = currentPrinter.pdf;
                    displayGJ = currentPrinter.gj;
		        }
		    }else {
                // load device profile information.
                DeviceInfo currentPrinter = DeviceInfo.loadDefaultDevice("device");
                if (currentPrinter != null) {
                	isPDFSupported = currentPrinter.pdf;
                	displayGJ = currentPrinter.gj;
                }
            }
		    
            // Layout is enabled only when pdf equals 1. The pages line after it sits outside this
            // if, so pages is enabled for every pdf document.
            if (isPDFSupported == 1) {
            	prefLayout.setEnabled(true);
                } 
                prefPage.setEnabled(true);
        }
        
        prefManager.findPreference("tray").setSummary(preSetting.getPropertyText(R.array.print_setting_tray));
     
        Preference prefPaper = prefManager.findPreference("paperType");
        // A gj of 0 removes paper type for this resume only; the next onResume inflates it again.
        if (displayGJ != 0) {
        	prefPaper.setSummary(preSetting.getPropertyText(R.array.print_setting_paper_type));
        	
        }else{
        	pfs.removePreference(prefPaper);
        }
        prefManager.findPreference("jobType").setSummary(preSetting.getPropertyText(R.array.print_setting_job_type));
        copyPref = (EditTextPreferenceForPrintSetting) prefManager
                .findPreference("copies");
        copyPref.setSummary(preSetting.getCopies() + "");
        // copies
        copyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Select all when getting focus
                copyPref.getEditText().selectAll();
                return true;
            }
        });
	}
	
	
}
