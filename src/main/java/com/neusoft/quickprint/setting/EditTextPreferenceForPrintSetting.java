/*
 * Guards the number-of-copies setting. The stored count is saved when the dialog view is built,
 * and an empty entry on dismissal brings back that saved count with an error alert. A watcher
 * keeps the typed text from starting with zero.
 */
package com.neusoft.quickprint.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.neusoft.quickprint.R;

public class EditTextPreferenceForPrintSetting extends EditTextPreference implements TextWatcher {

    private Context mContext;

    private String oriCopies;
    private SharedPreferences prefs;

    public EditTextPreferenceForPrintSetting(Context context) {
        super(context);
        this.mContext = context;
        this.getEditText().addTextChangedListener(this);
    }

    public EditTextPreferenceForPrintSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.getEditText().addTextChangedListener(this);
    }

    public EditTextPreferenceForPrintSetting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.getEditText().addTextChangedListener(this);
    }

    @Override
    protected View onCreateDialogView() {
        // Runs whenever the dialog view is built, before onDismiss needs prefs and oriCopies.
        prefs = this.getSharedPreferences();
        oriCopies = prefs.getString("copies", "");
        return super.onCreateDialogView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Despite its name, from holds the copies value the base dismissal has just stored.
        String from = getText();// 获取从文本输入框中输入的值
        // Example: stored copies is "3" and the user clears the box and confirms, so an alert
        // appears and both text and summary go back to "3".
        if ("".equals(from)) {
            // 如果输入的值为""
            createDialog();
            this.setSummary(oriCopies);
            this.setText(oriCopies);
        } else {
            // 反之，将输入的值赋值给摘要显示框
            setSummary(from);
        }
    }

    private void createDialog() {
        AlertDialog.Builder bulider = new AlertDialog.Builder(mContext);
        bulider.setMessage(mContext.getResources().getString(R.string.PROMPT_ERROR_COPIES)).setPositiveButton(R.string.BTN_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 以下为TextWatcher实现，防止输入的第一个字符为"0"
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().startsWith("0")) {
            // Each deletion fires this watcher again, so every leading zero goes: "05" becomes "5"
            // and "0" becomes empty, which then takes the restore path on close.
            s.delete(0, 1);
        }
    }
}
