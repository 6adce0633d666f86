/*
 * Checks the account user name when its dialog closes and warns when the name and the password
 * stored through HomeSetting are not both set or both empty. The summary shows the entered name,
 * or nothing when it is empty.
 */
package com.neusoft.quickprint.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.neusoft.quickprint.R;

/**
 * 设置Setting中用户名输入框，对输入名称进行简单的检测，如果输入用户名为空而密码不为空，
 * 或输入用户名不为空而密码为空，则给出提示
 * 
 */
public class EditTextPreferenceForUser extends EditTextPreference {

    private Context mContext;
    /**
     * Gives read access to the stored password in HomeSetting's preferences file.
     */
    private HomeSetting hSetting;
    private AlertDialog.Builder bulider;

    public EditTextPreferenceForUser(Context context) {
        super(context);
        mContext = context;
        hSetting = new HomeSetting();
    }

    public EditTextPreferenceForUser(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        hSetting = new HomeSetting();
    }

    public EditTextPreferenceForUser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        hSetting = new HomeSetting();
    }

    /* 确认用户名信息输入框关闭的时候调用 */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        String text = this.getText();
        if (text == null || "".equals(text)) {// 如果显示框为空，那么显示框为"""
            // Clearing the name while a password is stored warns about the user name.
            if (!"".equals(hSetting.getPassword())) {
                // sharedPreferences中password有值
                createAlertDialog(R.string.PROMPT_ERROR_USER);
            }
            this.setSummary("");
        } else {
            // Entering a name while no password is stored warns about the password; the name is
            // kept either way.
            if ("".equals(hSetting.getPassword())) {
                createAlertDialog(R.string.PROMPT_ERROR_PWD);
            }
            this.setSummary(text);
        }
    }

    private void createAlertDialog(int strId) {
        // A new builder replaces the field on each call.
        bulider = new AlertDialog.Builder(mContext);
        bulider.setMessage(mContext.getResources().getString(strId)).setPositiveButton(R.string.BTN_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
}
