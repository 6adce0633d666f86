/*
 * Shows the about screen: it sets the title, fills the version label from the installed package's
 * versionName, and makes the support and contact labels open links when tapped. Stack registration
 * and the SD card handling come from BaseActivity.
 */
package com.neusoft.quickprint.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.neusoft.quickprint.R;

public class AboutActivity extends BaseActivity { 
    private static final String TAG = "#SDP AboutActivity#";
    
    private TextView mTitle;
    private TextView version;
    private TextView support;
    private TextView contact;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(Bundle) --> Enter");
        // The layout must be set before any findViewById call, or those lookups return null.
        setContentView(R.layout.about_layout);
        
        mTitle = (TextView)findViewById(R.id.title_view);
        mTitle.setText(R.string.HOME_SCN_TITLE);        
        
        version = (TextView) findViewById(R.id.about_version_value);
        
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
            version.setText(packageInfo.versionName);
        }
        catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, the error is only logged and the version
            // label keeps whatever text the layout gives it.
            Log.e(TAG, "onCreate(Bundle) --> " + e.getMessage());
        }
        
        support = (TextView)findViewById(R.id.about_support);
        // LinkMovementMethod makes links inside the label's text respond to taps; without it they
        // are shown but do nothing.
        support.setMovementMethod(LinkMovementMethod.getInstance());
        contact = (TextView)findViewById(R.id.about_contact);
        contact.setMovementMethod(LinkMovementMethod.getInstance());
        
        Log.d(TAG, "onCreate(Bundle) --> Leave");
    }
}
