/*
 * Validates the end page of a print range when its dialog closes. The previously stored end page
 * is captured as the dialog view is built. After dismissal the entered page is checked first
 * against the maximum page count held in DocumentPrintActivity.OriginalToValue and then against
 * the stored start page. A failing entry is replaced by the captured value and an error dialog
 * states the allowed range, and a watcher strips leading zeros while typing.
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
import com.neusoft.quickprint.activity.DocumentPrintActivity;

/**
 * 设置"To:"的时候，进行验证，如果输入小于"From"的值或大于最大页数，则恢复输入前的值，反之将新的值赋值给输入框
 * 
 */
public class EditTextPreferenceForTo extends EditTextPreference implements TextWatcher {

    private Context mContext;

    /**
     * Starts empty and is refreshed from the "to" preference every time the dialog view is built.
     */
    private String oldTo = "";
    private SharedPreferences prefs;
    private AlertDialog.Builder bulider;

    public EditTextPreferenceForTo(Context context) {
        super(context);
        this.mContext = context;
        this.getEditText().addTextChangedListener(this);
    }

    public EditTextPreferenceForTo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.getEditText().addTextChangedListener(this);
    }

    public EditTextPreferenceForTo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.getEditText().addTextChangedListener(this);
    }

    @Override
    protected View onCreateDialogView() {
        prefs = this.getSharedPreferences();
        oldTo = prefs.getString("to", "");// 将输入框中原来的值获取出来
        return super.onCreateDialogView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // 判断范围
        String to = getText();// 获取从文本输入框中输入的值
        // An empty entry simply restores the captured page, with no alert.
        if ("".equals(to) && to != null) {
            this.setSummary(oldTo);
            this.setText(oldTo);
        } else {
            String from = prefs.getString("from", "");
            // Without a stored start page no range check runs, and the entered value stays as
            // stored.
            if (!"".equals(from)) {
                int toValue = Integer.valueOf(to);// 输入"to"的值(页码)
                int fromValue = Integer.valueOf(from);// 输入"from"的值(页码)
                // oldTo is empty while no end page is stored yet.
                int oriToValue = "".equals(oldTo) ? 0 : Integer.valueOf(oldTo);// 原来"to"的值

                // Example: maximum 10, from 3 and typed to 12, so the entry reverts and the
                // message gets "3", "~", "10".
                if (toValue > DocumentPrintActivity.OriginalToValue) {// 当输入的值大于最大范围时
                    this.setSummary(oldTo);
                    this.setText(oldTo);

                    // When the start page already equals the maximum, the message names only the
                    // previous end page.
                    if (fromValue == DocumentPrintActivity.OriginalToValue) {
                        createDialog(oldTo, "", "");
                    } else {
                        createDialog(from, "~", DocumentPrintActivity.OriginalToValue + "");
                    }
                } else if (fromValue > toValue) {
                    // Example: maximum 10, from 6 and typed to 4, so the entry reverts and, as 6
                    // is not the maximum, the message spans 6 to 10.
                    this.setSummary(oldTo);
                    this.setText(oldTo);

                    if (fromValue == DocumentPrintActivity.OriginalToValue) {
                        createDialog(oldTo, "", "");
                    } else {
                        if (toValue > DocumentPrintActivity.OriginalToValue) {
                            createDialog(from, "~", oldTo);
                        } else {
                            createDialog(from, "~", DocumentPrintActivity.OriginalToValue + "");
                        }
                    }
                } else {
                    // 反之，将输入框中输入的值赋值给页面显示框
                    this.setText(to);
                    this.setSummary(to);
                }
            }
        }
    }

    private void createDialog(String from, String mark, String to) {
        // PROMPT_ERROR_PAGE2 receives from, mark and to, in that order.
        String res = mContext.getResources().getString(R.string.PROMPT_ERROR_PAGE2);

        bulider = new AlertDialog.Builder(mContext);
        bulider.setMessage(String.format(res, from, mark, to)).setPositiveButton(R.string.BTN_OK, new DialogInterface.OnClickListener() {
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
            // Re-entrant deletion removes every leading zero, e.g. "0012" becomes "12".
            s.delete(0, 1);
        }
    }
}
