/*
 * Shows the default print settings stored in the "homePrefs" shared preferences and checks the
 * user and password pair before the screen can be left. onCreate selects that file and inflates
 * the screen once. onResume refreshes every summary from a HomeSetting, showing the password as
 * asterisks. onBackPressed shows an alert and stays on the screen when the user and password do
 * not fit the job type.
 */
package com.neusoft.quickprint.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;

import com.neusoft.quickprint.R;
import com.neusoft.quickprint.setting.EditTextPreferenceForPrintSetting;
import com.neusoft.quickprint.setting.HomeSetting;

/**
 * Show the default settings of home screen
 */
public class HomeSettingActivity extends BasePreferenceActivity {
    private static final String TAG = "#SDP HomeSettingActivity#";

    private HomeSetting hSetting;

    private PreferenceManager prefManager;
    
    private Preference pwdPref;
    
    private Preference userPref;
    
    private String jobType;
    private EditTextPreferenceForPrintSetting copyPref;
    private AlertDialog.Builder bulider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(Bundle) --> Enter.");
        hSetting = new HomeSetting();
        prefManager = getPreferenceManager();
        // This is set before inflating, so the preferences bind to homePrefs.
        prefManager.setSharedPreferencesName("homePrefs");
        addPreferencesFromResource(R.xml.home_setting);
        
        
    }

    @Override
    protected void onResume() {
        // Summaries are refreshed on every resume, so they show the values hSetting holds now.
        super.onResume();
        Log.d(TAG, "onResume() --> Enter.");

        // Set summary for preferences.
        prefManager.findPreference("color").setSummary(
                hSetting.getPropertyText(R.array.print_setting_print_color));
        prefManager.findPreference("paperSize").setSummary(
                hSetting.getPropertyText(R.array.print_setting_paper_size));
        prefManager.findPreference("orientation").setSummary(
                hSetting.getPropertyText(R.array.print_setting_orientation));
        prefManager.findPreference("duplex").setSummary(
                hSetting.getPropertyText(R.array.print_setting_duplex));
        prefManager.findPreference("tray").setSummary(
                hSetting.getPropertyText(R.array.print_setting_tray));
        prefManager.findPreference("paperType").setSummary(
                hSetting.getPropertyText(R.array.print_setting_paper_type));
        copyPref = (EditTextPreferenceForPrintSetting) prefManager
                .findPreference("copies");
        copyPref.setSummary(hSetting.getCopies() + "");
        copyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Select all when getting focus
                copyPref.getEditText().selectAll();
                return true;
            }
        });
        createJobTypePreference();
    }
    
    private void createJobTypePreference() {
    	Log.d(TAG, "onResume() --> Enter.");
    	
    	// The job type text and the user and password summaries are set together, because leaving
    	// the screen depends on all three.
    	Preference jobTypePref = prefManager.findPreference("jobType");
    	jobType = hSetting.getPropertyText(R.array.print_setting_job_type);
    	
    	jobTypePref.setSummary(jobType);
    	userPref = prefManager.findPreference("user");
    	pwdPref = prefManager.findPreference("password");
    	
    	userPref.setSummary(hSetting.getUser());
    	pwdPref.setSummary(this.summaryForPWD());
    	

	}
    
    /**
     * This returns one asterisk per password character, so the length shows but not the text.
     * Example: "abc" gives "***"; a null or empty password gives "".
     */
    private String summaryForPWD() {
        Log.d(TAG, "summaryForPWD() --> Enter.");
        
        int len = 0;
        String text = hSetting.getPassword();
        if (text != null && (!"".equals(text))) {
            len = text.length();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append("*");
        }
        return sb.toString();
    }
    
    @Override
    public void onBackPressed() {
    	Log.d(TAG, "onBackPressed() --> Enter.");
    	// Job type 1 needs both values. Example: both empty gives PROMPT_ERROR_ID; user "u" with
    	// an empty password gives PROMPT_ERROR_PWD.
    	if (1 == hSetting.getJobType())
    	{
			if ("".equals(hSetting.getPassword()) && "".equals(hSetting.getUser())) {
				this.createAlertDialog(R.string.PROMPT_ERROR_ID);
				return;
			}
			
			if ("".equals(hSetting.getPassword()))
			{
				this.createAlertDialog(R.string.PROMPT_ERROR_PWD);
				return;
			}
		
			if ("".equals(hSetting.getUser()))
			{
				this.createAlertDialog(R.string.PROMPT_ERROR_USER);
				return;
			}

    	}
    	else
    	{
			// For other job types, both empty or both filled is accepted. Example: user "" with
			// password "p" gives PROMPT_ERROR_USER.
			if (!"".equals(hSetting.getUser()) && "".equals(hSetting.getPassword()))
			{
				this.createAlertDialog(R.string.PROMPT_ERROR_PWD);
				return;
			}
		
			if (!"".equals(hSetting.getPassword()) && "".equals(hSetting.getUser()))
			{
				this.createAlertDialog(R.string.PROMPT_ERROR_USER);
				return;
			}
    	}
    	// This is reached only when no check above has returned, so the screen closes only with a
    	// valid pair.
    	super.onBackPressed();
    }	

	/**
	 * A new builder is made on each call. OK only dismisses the alert, so the user stays on the
	 * screen to correct the values.
	 */
	private		void	createAlertDialog(int promptId) {
    	    	   bulider = new AlertDialog.Builder(this);
    	 bulider.setMessage(this.getResources().getString(promptId))
           .setPositiveButton(R.string.BTN_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
	               dialog.dismiss();
                }
            }).show();
	}

}
