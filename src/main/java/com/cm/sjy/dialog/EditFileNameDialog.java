/*
 * Shows a rename dialog prefilled with a given name and hands a validated new name to an
 * OnUpdateListener. The setters for title, hint, empty-input tip, counter mode and length must run
 * before the first show(), because onCreate reads them once while it builds the views. The confirm
 * button trims the input and tests it in this order: empty, unchanged, invalid per CMFileUtils,
 * then too long. Only a name that passes all four reaches update(). With counter mode on, an input
 * filter caps typing at FILE_NAME_LEN chars and a text watcher keeps the count label current.
 */
package com.cm.sjy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.listener.OnUpdateListener;
import com.cm.sjy.ui.remote.classification.MainExitEditEvent;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;

public class EditFileNameDialog extends Dialog {
    private EditText mEdit_name;
    private Context context;
    private String fileName;
    private OnUpdateListener updateUser;
    //是否显示右侧的清除按钮和输入框当前字数
    private boolean showCleanBtnAndLen = false;
    //输入框字数最大值
    public int FILE_NAME_LEN = 60;

    /**
     * Null keeps the default title string; onCreate reads this value only once.
     */
    private String title;

    public String getTitle() {
        return title;
    }

    public void setMyTitle(String title) {
        this.title = title;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * Null falls back to the default hint string.
     */
    private String hint;

    public String getNotEmptyTip() {
        return notEmptyTip;
    }

    public void setNotEmptyTip(String notEmptyTip) {
        this.notEmptyTip = notEmptyTip;
    }

    /**
     * Shown when the trimmed input is empty; a null or empty value falls back to the default
     * message.
     */
    private String notEmptyTip;


    /**
     * fileName must be non-null, because onCreate calls length() on it; an exception there is
     * caught and skips the rest of the setup.
     */
    public EditFileNameDialog(Context context, String fileName, OnUpdateListener updateUser) {
        super(context, R.style.FullScreenBaseDialog);
        this.context = context;
        this.fileName = fileName;
        this.updateUser = updateUser;
    }

    /**
     * 设置是否显示清除按钮和输入框当前字数
     *
     * @param showCleanBtnAndLen
     */
    public void setShowCleanBtnAndLen(boolean showCleanBtnAndLen) {
        this.showCleanBtnAndLen = showCleanBtnAndLen;
    }

    /**
     * Sets FILE_NAME_LEN despite the parameter's name. The confirm check and the input filter read
     * the field each time they run, but the initial count label uses the value it had at onCreate.
     */
    public void setFileNameLen(int fileName) {
        this.FILE_NAME_LEN = fileName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_file_name);
        try {
            Button updateBtn = (Button) findViewById(R.id.btn_update);
            Button no_updateBtn = (Button) findViewById(R.id.btn_no_update);
            TextView txt_title = (TextView) findViewById(R.id.txt_title);
            txt_title.setText(title == null ? MethodUtils.getString(R.string._set_file_name_dialog_tip) : title);
            MethodUtils.setVisible(txt_title, true);
            mEdit_name = (EditText) findViewById(R.id.edit_name);
            int len = fileName.length();
            mEdit_name.setText(fileName);
            mEdit_name.setHint(hint == null ? MethodUtils.getString(R.string.dialog_edit_name_edit_filename) : hint);
            // len comes from fileName, which is the text just set, so the cursor lands at the end.
            mEdit_name.setSelection(len);
            updateBtn.setOnClickListener(v -> {
                String str = mEdit_name.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    String tip = TextUtils.isEmpty(notEmptyTip)
                            ? getContext().getString(R.string.EditFileNameDialog_not_null) : notEmptyTip;
                    MethodUtils.showToast(context, tip);
                    return;
                }
                // The trimmed input is compared to the untrimmed original. An unchanged name skips
                // the validity and length checks, calls no update, and posts MainExitEditEvent on
                // the default EventBus instead.
                if (str.equals(fileName)) {
                    //输入的内容和原内容一致，不修改
                    MethodUtils.hideSoft(context, mEdit_name);
                    dismiss();
                    EventBus.getDefault().post(new MainExitEditEvent());
                    return;
                }

                if (CMFileUtils.isInValidFileName(str)) {
                    MethodUtils.showToast(context, context.getString(R.string.EditFileNameDialog_not_valid));
                    return;
                }

                // Example with FILE_NAME_LEN 60: a trimmed name of 61 chars is rejected with a
                // message naming 60. Without counter mode no filter limits typing, so this check
                // is the only length limit.
                if (str.length() > FILE_NAME_LEN) {
                    MethodUtils.showToast(context, MethodUtils.getString(R.string.edit_name_length_number, FILE_NAME_LEN + ""));
                    return;
                }
                // The listener gets the trimmed name before the keyboard is hidden and the dialog
                // is dismissed.
                updateUser.update(str);
                MethodUtils.hideSoft(context, mEdit_name);
                dismiss();
            });
            no_updateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MethodUtils.hideSoft(context, mEdit_name);
                    dismiss();
                }
            });

            // Everything below applies only if setShowCleanBtnAndLen(true) was called before the
            // first show().
            if (showCleanBtnAndLen) {
                //显示右侧的清除按钮,和输入框的当前字数

                ImageView btn_close = findViewById(R.id.image_close);
                btn_close.setVisibility(View.VISIBLE);

                TextView txt_name_tip = findViewById(R.id.txt_name_tip);
                txt_name_tip.setVisibility(View.VISIBLE);
                // The label counts the trimmed text, so typed trailing spaces do not raise the
                // shown count, although the filter still counts them.
                txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, mEdit_name.getText().toString().trim().length(), FILE_NAME_LEN));

                btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mEdit_name.setText("");
                        txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, 0, FILE_NAME_LEN));
                    }
                });

                // Overrides LengthFilter's logic but reads FILE_NAME_LEN on each call. keep is how
                // many chars still fit once the replaced range dest[dstart,dend) is removed.
                // Example with a limit of 60 and 58 chars present: pasting 5 chars gives keep 2,
                // so only the first 2 are inserted. Pasting 2 or fewer returns null, which keeps
                // the input whole. At 60 chars keep is 0, so a toast appears and "" blocks the
                // insert.
                mEdit_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(FILE_NAME_LEN) {
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        int keep = FILE_NAME_LEN - (dest.length() - (dend - dstart));
                        if (keep <= 0) {
                            // keep original
                            MethodUtils.showToast(context, MethodUtils.getString(R.string.more_char_tip, FILE_NAME_LEN));
                            return "";
                        } else if (keep >= (end - start)) {
                            return null;
                        } else {
                            keep += start;
                            // If the cut would end on a high surrogate, back up one char so a
                            // surrogate pair is never split; if nothing remains after that, insert
                            // nothing.
                            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                                --keep;
                                if (keep == start) {
                                    return "";
                                }
                            }
                            return source.subSequence(start, keep);
                        }
                    }
                }});

                mEdit_name.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        //内容变化时更新当前字数提示
                        txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, mEdit_name.getText().toString().trim().length(), FILE_NAME_LEN));
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }

        } catch (Throwable e) {
            // A failure anywhere in setup is logged, and the steps after it are skipped.
            LogUtils.e(e.toString());
        }
    }

    /**
     * Touches that no view in the dialog consumes arrive here and close the dialog after hiding
     * the keyboard; returning true consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MethodUtils.hideSoft(context, getCurrentFocus());
        dismiss();
        return true;
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so mEdit_name is assigned before the
        // keyboard is requested.
        super.show();
        MethodUtils.delayShowSoft(mEdit_name);
    }
}
