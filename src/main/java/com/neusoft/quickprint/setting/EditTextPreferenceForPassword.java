/*
 * Checks the account password when its dialog closes. An empty or out-of-range entry is cleared
 * and an error alert is shown, while a valid one is shown as a row of asterisks. The stored user
 * name is read through HomeSetting to warn when only one of the two is set.
 */
package com.neusoft.quickprint.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.neusoft.quickprint.R;

/**
 * 设置验证密码，对输入密码进行简单的检测
 * 
 */
public class EditTextPreferenceForPassword extends EditTextPreference {

    private Context mContext;
    /**
     * Reads the user name from HomeSetting's own preferences file, opened once per instance.
     */
    private HomeSetting hSetting;
    private AlertDialog.Builder bulider;

    public EditTextPreferenceForPassword(Context context) {
        super(context);
        mContext = context;
        hSetting = new HomeSetting();
    }

    public EditTextPreferenceForPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        hSetting = new HomeSetting();
    }

    public EditTextPreferenceForPassword(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        hSetting = new HomeSetting();
    }

    /* 确认密码输入框关闭的时候调用 */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        String text = this.getText();

        if (text == null || "".equals(text)) {// 输入密码框为空的情况
            // An empty password is only an error when a user name is already stored.
            if (hSetting.getUser().length() > 0) {
                // sharedPreferences中user有值
                createAlertDialog(R.string.PROMPT_ERROR_PWD);
            }
            this.setSummary("");// 显示为""
            this.setText("");// 将设置为""的值赋值给输入框
        } else {// 不为空的情况
            int textLen = text.length();// password长度
            // Valid lengths are 4 to 8 inclusive, so "abc" and "abcdefghi" are rejected and
            // cleared.
            if (textLen < 4 || textLen > 8) {
                // 密码不能小于4位，且不能大于8位
                createAlertDialog(R.string.PROMPT_ERROR_PWD);

                this.setSummary("");// 显示为""
                this.setText("");// 将设置为""的值赋值给输入框
            } else {
                if (hSetting.getUser().length() <= 0) {
                    // 当前sharedPreferences中user为空的时候，给出提示
                    createAlertDialog(R.string.PROMPT_ERROR_USER);
                }

                // Masks the summary with one asterisk per character, e.g. "pass1" gives "*****";
                // the text itself is left as entered.
                int len = text.length();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < len; i++) {
                    sb.append("*");
                }
                setSummary(sb.toString());// 将设置为"*"的密码赋值给摘要

            }
        }
    }

    private void createAlertDialog(int strId) {
        // Replaces the shared builder on every call, so each alert is built afresh.
        bulider = new AlertDialog.Builder(mContext);
        bulider.setMessage(mContext.getResources().getString(strId)).setPositiveButton(R.string.BTN_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
}
