/*
 * Gives PreferenceActivity screens the same lifecycle hooks as BaseActivity. They join the
 * ViewManager stack on create and leave it on destroy. They request the SD card dialog with the
 * USB_CONN text on create and on a new intent, and remeasure the SD card on resume.
 */
package com.neusoft.quickprint.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.neusoft.quickprint.R;
import com.neusoft.quickprint.util.DataManager;
import com.neusoft.quickprint.util.ViewManager;

public class BasePreferenceActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //将当前Activity加入“Activity栈”
        ViewManager.getInstance().addActivity(this);
        
        DataManager.getInstance().createSDCardDialog(this, R.string.USB_CONN);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets onNewIntent rather than onCreate, so without this call it would
        // not request the dialog again.
        DataManager.getInstance().createSDCardDialog(this, R.string.USB_CONN);
        
    }

    @Override
    protected void onResume() {
        super.onResume();
      
        //onResume测量sd卡大小
        DataManager.getInstance().measureSDCard();   
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();     
        // onDestory中通过页面结束来判断是否移除该页面
        ViewManager.getInstance().removeActivity(this);
    }  
}
