/*
 * Shows the bundled HTML manual in a WebView, in Japanese or English according to the device
 * language. onCreate loads the page, shows a spinner dialog, and sets a WebViewClient that cancels
 * the dialog when a page finishes. onResume reloads the manual when the language differs from the
 * one read in onCreate.
 */
package com.neusoft.quickprint.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.neusoft.quickprint.R;

import java.util.Locale;

public class HelpActivity extends BaseActivity {
	private static final String TAG = "#SDP HelpActivity#";
	private TextView mTitle;
	private WebView help;
	private static final String URL_EN = "file:///android_asset/Manual_en.html";
	private static final String URL_JA = "file:///android_asset/Manual_ja.html";
	private String url;
	private String language;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate(Bundle) --> Enter");
		setContentView(R.layout.help_layout);
		
		help = (WebView) findViewById(R.id.helpWeb);
		mTitle = (TextView) findViewById(R.id.title_view);
		mTitle.setText(R.string.HOME_SCN_TITLE);
		
		// The language is kept so that onResume can tell whether it has changed.
		language =  this.getResources().getConfiguration().locale.getLanguage();
		reLoadUrl(language);
		progressDialog = creatProgressDialog();
	    // The dialog is not cancelable, so it stays until onPageFinished cancels it.
	    progressDialog.show();
	    WebSettings webSettings = help.getSettings();
	    webSettings.setBuiltInZoomControls(true);  
	    // Together with overview mode, the wide viewport makes the page open zoomed out to fit the
	    // screen width.
	    webSettings.setUseWideViewPort(true);  
	    webSettings.setLoadWithOverviewMode(true); 
	    help.setWebViewClient(new WebViewClient() {  	
		@Override
		public void onPageFinished(WebView view, String url) {
			progressDialog.cancel(); 
		}
		});
	}
	
	private ProgressDialog creatProgressDialog(){
		 Log.d(TAG, "creatProgressDialog() --> Enter");
       ProgressDialog progressDialog = new ProgressDialog(this);
       progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);   
       progressDialog.setMessage(getResources().getString(R.string.PRV_SCN_DIALOG_PROMPT));
       progressDialog.setCancelable(false);
       return progressDialog;	
	}
	
	private void reLoadUrl(String myLanguage){
		// getLanguage returns only the language code, so "ja" matches Locale.JAPANESE; any other
		// code, such as "fr", gets the English manual.
		if(myLanguage.equals(Locale.JAPANESE.toString()) || myLanguage.equals(Locale.JAPAN.toString())){
			url = URL_JA;
		}else{
			url = URL_EN;
		}
		help.loadUrl(url);
		Log.d(TAG, "reLoadUrl(String myLanguage) --> language : " + language + ", loadUrl : " + url);
	}
	
	// Reload the manual if the language changed while the activity was in the background.
	@Override
	protected void onResume() {
		super.onResume();
		String newLanguage =  this.getResources().getConfiguration().locale.getLanguage();
		if(!newLanguage.equals(language)){
			reLoadUrl(newLanguage);
		}
	}

	}
