/*
 * Shows a bottom-anchored, full-width sheet for entering a user alias, which it sends to the
 * device through DeviceCmdAgent. While the user types, an input filter caps the text at maxLength
 * chars and a label shows the count. Each change also posts a RefreshTitleEnableEvent whose
 * right-enable flag becomes true once the trimmed text reaches minLength. The right button sends
 * the text through setUserAlias, whose callback decides whether the sheet closes; the left button
 * calls the listener's cancel and closes the sheet. dismiss is overridden so every close also
 * hides the keyboard.
 */
package com.cm.sjy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.request.SetUserAliasReq;
import com.cm.sjy.ui.users.v3.RefreshTitleEnableEvent;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;

public class EditNameDialog extends Dialog {

    private Context context;
    private String title;
    private String normal;

    /**
     * listener must be non-null for the right button, because setUserAlias calls getAccessId on
     * it; only the left button checks it for null.
     */
    public EditNameDialog(Context context, String title, String normal, Listener listener) {
        super(context, R.style.dialog_bottom_full);
        this.context = context;
        this.title = title;
        this.normal = normal;
        this.listener = listener;
    }

    private TextView txt_name_tip;
    private EditText editText;
    private Listener listener;
    private Window window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.dialog_edit_name_bottom);
            // 设置window属性
            window = getWindow();
            // 窗口置于底部
            window.setGravity(Gravity.BOTTOM);
            // 设置窗口动画
            window.setWindowAnimations(R.style.dialog_animation);
            // 设置窗口宽度为充满全屏
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            editText = findViewById(R.id.et_data);
            txt_name_tip = (TextView) findViewById(R.id.txt_name_tip);
            // minLength and maxLength are field initialisers, so they already hold 1 and 20 when
            // onCreate runs, even though they are declared further down. The count label appears
            // only when the limit is below Integer.MAX_VALUE.
            if (maxLength < Integer.MAX_VALUE) {
                txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, 0, maxLength));
            } else {
                txt_name_tip.setText("");
            }
            MethodUtils.delayShowSoft(editText);

            TextView txt_title = findViewById(R.id.txt_title);
            // keep is how many chars still fit after the replaced range is removed. Example with a
            // limit of 20 and 18 chars present: inserting 4 chars keeps the first 2. At 20 chars
            // keep is 0, so a toast appears and the insert is dropped. A cut that would end on a
            // high surrogate backs up one char so the pair stays whole.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    int keep = maxLength - (dest.length() - (dend - dstart));
                    if (keep <= 0) {
                        // keep original
                        MethodUtils.showToast(context, MethodUtils.getString(R.string.more_char_tip, maxLength));
                        return "";
                    } else if (keep >= (end - start)) {
                        return null;
                    } else {
                        keep += start;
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

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //内容变化时更新字数提示，并根据输入长度刷新右侧按钮是否可用
                    if (maxLength < Integer.MAX_VALUE) {
                        txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, editText.getText().toString().trim().length(), maxLength));
                    } else {
                        txt_name_tip.setText("");
                    }

                    // Example with minLength 1: clearing the field or leaving only spaces posts
                    // rightEnable false, and one visible char posts true. The event is posted on
                    // every change, including the setText calls made in code below.
                    RefreshTitleEnableEvent event = new RefreshTitleEnableEvent();
                    if (editText.getText().toString().trim().length() < minLength) {
                        event.setRightEnable(false);
                    } else {
                        event.setRightEnable(true);
                    }
                    EventBus.getDefault().post(event);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The filter and watcher are installed before the preset text is set. A preset longer
            // than maxLength is therefore cut by the filter, and the watcher fires for it,
            // updating the label and posting the enable event.
            if (title != null) {
                txt_title.setText(title);
            }
            if (normal != null) {
                editText.setText(normal);
                editText.setSelection(normal.length());
            }
            // Clearing also fires the watcher, which posts a disabled event; the label is reset
            // here as well.
            findViewById(R.id.image_close).setOnClickListener(v -> {
                editText.setText("");
                if (maxLength < Integer.MAX_VALUE) {
                    txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, 0, maxLength));
                } else {
                    txt_name_tip.setText("");
                }
            });
            findViewById(R.id.txt_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.cancel();
                    }
                    dismiss();
                }
            });

            findViewById(R.id.txt_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The untrimmed text is sent, unlike the trimmed length used for the label and
                    // the enable event.
                    String s = editText.getText().toString();
                    if (StringUtils.isEmptyOrNull(s)) {
                        MethodUtils.showToast(context, MethodUtils.getString(R.string.please_input));
                    } else {
                        setUserAlias(s);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    private int minLength = 1;
    private int maxLength = 20;

    /**
     * Callbacks supplied by the caller: cancel runs from the left button, getAccessId supplies the
     * id for the alias request, and success receives the alias after the dismissal in
     * setUserAlias.
     */
    public interface Listener {

        void success(String s);

        void cancel();

        String getAccessId();
    }

    private void setUserAlias(String alias) {
        // The progress indicator opened here is stopped in the callback after either branch.
        PDialogUtil.startProgress(context, "");
        SetUserAliasReq setUserAliasReq = new SetUserAliasReq(listener.getAccessId(), alias);
        DeviceCmdAgent.getInstance().setUserAlias(setUserAliasReq, new ActionCallback() {
            @Override
            protected void onFinish(boolean result, String desc) {
                if (result) {
                    MethodUtils.showToast(context, "" + desc);
                } else {
                    dismiss();
                    listener.success(alias);
                }
                PDialogUtil.stopProgress();
            }
        });
    }

    @Override
    public void dismiss() {
        // Every dismissal, including the left button and the one in setUserAlias's callback, hides
        // the keyboard first.
        MethodUtils.hideSoft(context, editText);
        super.dismiss();
    }
}
