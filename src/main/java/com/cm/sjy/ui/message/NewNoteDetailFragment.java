/*
 * Shows one message's title, creation time and HTML body. The message comes from the "message"
 * argument, or failing that from MessageManager looked up by the "id" argument. A message with id
 * -1 and a URL opens that URL in a web view and finishes instead. When the body contains the
 * "进入设备>>" marker, the marker is replaced by a link to a pseudo URL, and deviceId is read from the
 * message's JSON data. Clicking that link either returns to the main page for the connected device
 * or starts connecting to the other device; any other link opens in a web view activity with
 * cookies added.
 */
package com.cm.sjy.ui.message;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.BaseWebViewActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.message.Message;
import com.cm.sjy.data.message.MessageManager;
import com.cm.sjy.push.UPushMsgHandler;
import com.cm.sjy.ui.home.v3.ConnectDevcieLogic;
import com.cm.sjy.ui.newuser.autologin.AutoDeviceConnectActivity;
import com.cm.sjy.utils.CMIntentUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息详情
 */

public class NewNoteDetailFragment extends BackFragment {

    @ViewInject(R.id.txt_msg_title)
    private TextView txt_msg_title;

    @ViewInject(R.id.txt_date)
    private TextView txt_date;

    @ViewInject(R.id.html_text)
    private HtmlTextView html_text;

    TextView mTextView = null;
    SpannableString msp = null;
    private String deviceId=null;


    public static NewNoteDetailFragment newInstance(Bundle bundle) {
        NewNoteDetailFragment fragment = new NewNoteDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        setTitle(R.string.message_detail);

        Message message = (Message) getArguments().getSerializable("message");
        if (null == message) {
            // getLong returns 0 when the "id" argument is absent, so the lookup then asks for id
            // 0.
            long id = getArguments().getLong("id");
            message = MessageManager.getInstance().getMessage(id);
        }
        if (null == message) {
            LogUtil.i("message is null");
            return;
        }
        // Only messages whose read flag is -100 and whose id is not -1 are reported as read. They
        // are sent as a one-element list, with the long id narrowed to int.
        if(message.getIsRead()==-100 && message.getId() != -1) {
            List<Integer> list = new ArrayList<>();
            list.add((int) message.getId());
            UPushMsgHandler.setPushIsRead(list);
        }

        if(message.getId() == -1 && !StringUtils.isEmptyOrNull(message.getUrl())){
            CMIntentUtils.openWeb(context, Constants.WebViewType.ACTIVITY,message.getUrl());
            finishActivity();
            return;
        }
        txt_msg_title.setText(message.getTitle());
        // createdAt is taken as epoch milliseconds and formatted in the device's default time
        // zone.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        txt_date.setText(format.format(new Date(message.getCreatedAt())));

        String html = message.getText();
        String code = "进入设备>>";
        // Every occurrence of the marker is removed and one anchor is appended at the end. For
        // example, "Hi 进入设备>>" becomes "Hi " followed by the link.
        if (html.contains(code)) {
            html = html.replace(code, "") + "<a href=\"http://connectdevice\">进入设备&gt;&gt;</a>";
            // If the data is null or is not valid JSON, the exception is caught and deviceId stays
            // null; a click on the link then shows the parameter-error toast.
            try {
                deviceId = new JSONObject(message.getData()).optString("deviceId", null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        html_text.setVisibility(View.VISIBLE);
        html_text.setLinkTextColor(MethodUtils.getColor(R.color.base_blue));

        html_text.setOnClickATagListener((widget, spannedText, href) -> {
            if (href.contains("http://connectdevice")) {
                if(StringUtils.isEmptyOrNull(deviceId)){
                    MethodUtils.showToast(context, R.string.add_bt_task_fail_add_params_error);
                }else{
                    // The ids are compared as strings, so the connected device's numeric id is
                    // turned into text first.
                    if(deviceId.equals(""+WorkApp.getDeviceModel().getDeviceId())){
                        MethodUtils.showToast(context, "当前连接设备！");
                        ConnectDevcieLogic.toMainPage(true,context);
                    }else{
                        toConnectNewDevice();
                    }
                }
            } else {
                Bundle bundle = new Bundle();
                // Ordinary links get cookies added by urlAddCookies and are opened with an empty
                // title.
                bundle.putString("WEB_VIEW_URL", CMIntentUtils.urlAddCookies(href));
                bundle.putString("WEB_VIEW_TITLE", "");
                BaseWebViewActivity.startActivity(context, bundle);
            }
            return true;
        });
        // The click listener is registered before the HTML is set. The image getter loads http
        // images into this same view.
        html_text.setHtml(html, new HtmlHttpImageGetter(html_text, null, true));

    }

    /**
     * 提取URL
     */
    public static String getCompleteUrl(String str) {
        Pattern patternurl = Pattern.compile("((http|ftp|https)://)+.*\\s+",Pattern.CASE_INSENSITIVE);
        String urlstr = "";
        try {
            Matcher matcher = patternurl.matcher(str);
            matcher.find();
            urlstr = matcher.group();
        } catch (Exception e) {
        }
        return urlstr;
    }

    //前往连接设备
    private void toConnectNewDevice() {
        AutoDeviceConnectActivity.startActivityLoginOtherDevice(context, deviceId);
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_message_detail;
    }


    /**
     * A span that forwards clicks to the given listener and is drawn without an underline.
     */
    public static class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        /**
         * Holds a color resource id; -1 means the paint's own link color is used instead.
         */
        private int color = -1;

        public Clickable(View.OnClickListener l, int color2) {
            mListener = l;
            color = color2;
        }

        //设置文本的风格
        @Override
        public void updateDrawState(TextPaint ds) {
            if (color == -1) {
                ds.setColor(ds.linkColor);  //设置前景色为链接颜色
            } else {
                ds.setColor(WorkApp.getInstance().getResources().getColor(color));

            }
            ds.setUnderlineText(false);      //不显示下划线
        }
    }

}
