/*
 * Screen that creates a web-page-to-PDF task from a file name and a URL, or retries an existing
 * task. The WebToPDFModel in the arguments picks the mode: an id of -1 means create, with editable
 * fields and the keyboard shown, while any other id fills the fields with the stored title and
 * URL, locks them, and makes the confirm button retry with that id. The name field is capped at
 * maxLength by a custom input filter, and a counter follows its length. Both actions show a
 * progress dialog and call DeviceCmdAgent. On success they post CreateWebToPDFSuccessEvent and
 * finish the activity; otherwise they toast the returned message.
 */
package com.cm.sjy.ui.webtopdf;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.ui.webtopdf.model.WebToPDFModel;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import views.PrivacyTextView;

public class WebToPDFCrateFragmet extends BackFragment {
    @Override
    protected int getContentView() {
        return R.layout.fragment_web_to_pdf_create;
    }
    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.et_url)
    private EditText et_url;
    @ViewInject(R.id.name_space)
    private View name_space;
    @ViewInject(R.id.url_space)
    private View url_space;
    @ViewInject(R.id.url_close)
    private ImageView url_close;
    @ViewInject(R.id.image_close)
    private ImageView image_close;
    @ViewInject(R.id.txt_name_tip)
    private TextView txt_name_tip;
    @ViewInject(R.id.privacy)
    private PrivacyTextView privacy;
    private int minLength=1;
    /**
     * One cap shared by the input filter, the counter text and the length check in toCreateAction.
     */
    public final static int maxLength = 60;
    WebToPDFModel model;
    public static WebToPDFCrateFragmet newInstance(WebToPDFModel webToPDFModel) {
        WebToPDFCrateFragmet webToPDFCrateFragmet = new WebToPDFCrateFragmet();
        Bundle args = new Bundle();
        // The model travels as a Serializable under "DATA"; initView reads it back, so the
        // fragment must be built with this method.
        args.putSerializable("DATA",webToPDFModel);
        webToPDFCrateFragmet.setArguments(args);
        return webToPDFCrateFragmet;
    }

    @Override
    protected void initView() {
        model =(WebToPDFModel) getArguments().getSerializable("DATA");
        txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, 0, maxLength));
        //输入过滤文件名称功能
        InputFilter inputFilter=new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // 限制最大字符
                int keep = maxLength - (dest.length() - (dend - dstart));
                // The field is already full: the input is dropped and a toast gives the limit.
                if (keep <= 0) {
                    MethodUtils.showToast(context, MethodUtils.getString(R.string.more_char_tip, maxLength));
                    return "";
                } else if (keep >= end - start) {
                    // Returning null accepts the source unchanged.
                    return null;
                } else {
                    end = keep + start;
                    // When the cut would end on a high surrogate, that character is dropped too so
                    // a pair is never split; if nothing is left, the input is rejected.
                    if (Character.isHighSurrogate(source.charAt(end - 1))) {
                        --end;
                        if (end == start) {
                            return "";
                        }
                    }
                    return source.subSequence(start, end);
                }
            }
        };

        et_name.setFilters(new InputFilter[]{inputFilter});
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter uses the trimmed length, so leading and trailing spaces are not
                // counted here, though the filter counts them.
                txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip,
                        et_name.getText().toString().trim().length(), maxLength));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });




        // Retry mode: the fields show the stored task and cannot be edited.
        if(model.getId()!=-1)
        {
            // The checkbox starts from the model's isSupportJS flag; the same checkbox value is
            // sent with the retry.
            privacy.setCheckPrivacy(model.isSupportJS());
            txt_name_tip.setVisibility(View.GONE);
            image_close.setVisibility(View.GONE);
            url_close.setVisibility(View.GONE);
            et_name.setOnKeyListener(null);
            et_name.setText(model.getTitle());
            // Turning off both kinds of focus stops typing; the empty click listeners make the
            // overlay views clickable, so taps on them do nothing.
            et_name.setFocusable(false);
            et_name.setFocusableInTouchMode(false);
            name_space.setVisibility(View.VISIBLE);
            name_space.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


            et_url.setOnKeyListener(null);
            et_url.setText(model.getUrl());
            et_url.setFocusable(false);
            et_url.setFocusableInTouchMode(false);
            url_space.setVisibility(View.VISIBLE);

            url_space.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }else
        {
            // Create mode: the keyboard opens on the name field after a delay, and the checkbox
            // starts checked.
            MethodUtils.delayShowSoft(et_name);
            privacy.setCheckPrivacy(true);
        }
    }


    @Event(value = {R.id.txt_edit_left, R.id.txt_edit_right} )
    private void onClick(View view) {
        // Repeated fast taps on the same view are ignored, so a request cannot be sent twice.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) return;

        if(view.getId()==R.id.txt_edit_left)
        {
            // The keyboard is hidden before the activity finishes or a request starts.
            MethodUtils.hideSoft(context, et_name);
            finishActivity();
        }else if(view.getId()==R.id.txt_edit_right)
        {
            MethodUtils.hideSoft(context, et_name);
            if(model.getId()!=-1){ //重试
                reTtyAction();
            }else {
                toCreateAction();
            }
        }
    }
    @Event(value = {R.id.image_close, R.id.url_close})
    private void onDeleteText(View view) {
        if(view.getId()==R.id.image_close)
        {
            et_name.setText("");
            txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, 0, maxLength));
        }else
        {
            et_url.setText("");
        }
    }

    /**
     * Checks run in order: empty name, invalid file name, length, then URL; the first one that
     * fails shows a toast and returns before any request.
     */
    void toCreateAction(){
        String name=et_name.getText().toString().trim();
        if(StringUtils.isEmpty(name))
        {
            String value=MethodUtils.getString(R.string.input_tip_is_not_null, MethodUtils.getString(R.string.string_webtopdt_file_name));
            MethodUtils.showToast(context, value);
            return;
        }
        if (CMFileUtils.isInValidFileName(name)) {
            MethodUtils.showToast(context, context.getString(R.string.EditFileNameDialog_not_valid));
            return;
        }
        if(name.length()>maxLength)
        {
            String value=MethodUtils.getString(R.string.input_tip_is_more_number, MethodUtils.getString(R.string.string_webtopdt_file_name),maxLength);
            MethodUtils.showToast(context, value);
            return;
        }
        String url=et_url.getText().toString().trim();
        if(!StringUtils.checkWebUrl(url)) {
            MethodUtils.showToast(context, MethodUtils.getString(R.string.string_webtopdt_url_success));
            return;
        }
        // The progress dialog is closed in the callback for both success and failure.
        PDialogUtil.startProgress(context, "");
        DeviceCmdAgent.getInstance().createUrlToPdfTask(name, url, privacy.isCheckPrivacy(), new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String msg, String beanStr) {
                PDialogUtil.stopProgress();
                if(isSuccess())
                {
                    // Tells the task list to reload before this screen closes.
                    EventBus.getDefault().post(new WebToPDFTaskListFragment.CreateWebToPDFSuccessEvent());
                    finishActivity();
                }else
                {
                    MethodUtils.showToast(context, msg);
                }
            }
        });

    }

    private void reTtyAction()
    {
        PDialogUtil.startProgress(context);
        // A retry sends only the stored id and the current checkbox value; the name and URL fields
        // are not read.
        DeviceCmdAgent.getInstance().retryUrlToPdfTask(model.getId(),privacy.isCheckPrivacy(), new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String msg, String beanStr) {
                PDialogUtil.stopProgress();
                if(isSuccess())
                {
                    EventBus.getDefault().post(new WebToPDFTaskListFragment.CreateWebToPDFSuccessEvent());
                    finishActivity();
                }else
                {
                    MethodUtils.showToast(context, msg);
                }
            }
        });
    }


}
