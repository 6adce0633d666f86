/*
 * Validates the start page of a print range when its edit dialog closes. The stored value is saved
 * when the dialog view is built, and the entered page is compared with the stored "to" page after
 * dismissal. On a bad value the saved page is restored and a formatted error dialog is shown. A
 * text watcher on the same edit box strips leading zeros while typing.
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
 * 设置"From:"的时候，进行验证，如果输入大于"To"的值，则恢复输入前的值，反之将新的值赋值给输入框
 * 
 */
public class EditTextPreferenceForFrom extends EditTextPreference implements TextWatcher {

    private Context mContext;

    private SharedPreferences prefs;
    private String oriFrom;

    public EditTextPreferenceForFrom(Context context) {
        super(context);
        this.mContext = context;
        this.getEditText().addTextChangedListener(this);
    }

    public EditTextPreferenceForFrom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.getEditText().addTextChangedListener(this);
    }

    public EditTextPreferenceForFrom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.getEditText().addTextChangedListener(this);
    }

    @Override
    protected View onCreateDialogView() {
        // Runs each time the dialog view is built, so prefs and oriFrom are set before onDismiss
        // reads them; onDismiss relies on this order.
        prefs = this.getSharedPreferences();
        oriFrom = prefs.getString("from", "");// 将输入框中原来的值获取出来
        return super.onCreateDialogView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base dismissal runs first, so getText() below returns the value the dialog has just
        // stored, not the one before editing.
        super.onDismiss(dialog);

        String from = getText();// 获取从文本输入框中输入的值

        if ("".equals(from)) {// 如果输入为空的话，之前原有值保持不变
            setSummary(oriFrom);
            setText(oriFrom);
        } else {
            String to = prefs.getString("to", "");
            // With no stored "to" page, no check runs and the entered value is kept as the base
            // class stored it.
            if (!"".equals(to)) {
                int toValue = Integer.valueOf(to);// 选择"to"的值(页码)
                int fromValue = Integer.valueOf(from);// 输入"from"的值(页码)

                // Example: to = 5 and typed from = 7, so the value reverts to oriFrom; since to is
                // not 1, the message gets "1", "~", "5".
                if (fromValue > toValue) {// 当输入的值大于"to"的值的时候，显示之前值，并提示错误信息
                    this.setSummary(oriFrom);
                    this.setText(oriFrom);

                    if (toValue == 1) {// 当选择的"to"为1的时候，显示如下错误对话框
                        this.showDialog("1", "", "");
                    } else if (fromValue == toValue && toValue == DocumentPrintActivity.OriginalToValue) {// 当输入的"from"和"to"都等于原来最大的时候，显示如下错误对话框
                        this.showDialog(to, "", "");
                    } else {
                        this.showDialog("1", "~", to);
                    }
                } else {// 反之，将输入的值赋值给页面摘要显示框
                    this.setText(from);
                    this.setSummary(from);
                }
            }
        }
    }

    private void showDialog(String from, String mark, String to) {
        // Fills the three placeholders of PROMPT_ERROR_PAGE1 with from, mark and to, in that
        // order.
        String res = mContext.getResources().getString(R.string.PROMPT_ERROR_PAGE1);
        AlertDialog.Builder bulider = new AlertDialog.Builder(mContext);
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
            // Deleting changes the text and calls this watcher again, so "007" becomes "07" and
            // then "7", and a lone "0" is removed entirely.
            s.delete(0, 1);
        }
    }
}
