/*
 * Base for the app's plain screens, giving them one shared lifecycle. Each instance is added to
 * the ViewManager stack when created and removed when destroyed. It asks DataManager for the SD
 * card dialog with the USB_CONN text on create and on a new intent, and remeasures the SD card on
 * each resume.
 */
package com.neusoft.quickprint.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.neusoft.quickprint.R;
import com.neusoft.quickprint.util.DataManager;
import com.neusoft.quickprint.util.ViewManager;

public class BaseActivity extends Activity {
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
        // A reused instance receives onNewIntent instead of onCreate, so the dialog is requested
        // here as well.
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
