/*
 * Bottom-sheet dialog shown when a scan finds no devices. It inflates its layout, binds views with
 * xUtils, and builds a message whose trailing link opens a help web page. The main button notifies
 * the optional callback and closes the sheet. The callback is also told on every dismissal, so one
 * tap on the button produces both an action and a dismiss notification.
 */
package com.cm.sjy.ui.device.add;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.sjy.dialog.bottomsheet.BaseFullBottomSheetFragment;
import com.cm.sjy.ui.webview.WebViewActivity;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NoScanDeviceDialog extends BaseFullBottomSheetFragment {

    @ViewInject(R.id.device_scan_no_device_tips)
    TextView content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = View.inflate(getContext(), R.layout.dialog_no_scan_devices, null);
        // Injection must come before createViewClick, which writes into the injected content view.
        x.view().inject(this, mView);
        createViewClick();
        return mView;
    }

    /**
     * Resolved when the dialog object is constructed; setContentString must be called before
     * onCreateView for the new text to be used.
     */
    private String contentString = MethodUtils.getString(R.string.device_scan_no_device_tips);

    public void setContentString(int id) {
        contentString = MethodUtils.getString(id);
    }

    private void createViewClick() {
        SpannableStringBuilder builder = new SpannableStringBuilder(contentString);
        // Finds where the clickable phrase starts; if the message does not contain it, the text is
        // shown with no link.
        int start = contentString.indexOf(MethodUtils.getString(R.string.device_scan_no_device_tips_click));
        if (start != -1) {
            // The link runs from the phrase to the end of the whole message, not just to the
            // phrase's own length.
            int end = contentString.length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (ViewClickUtil.isFastDoubleClick(widget.getId()))
                        return;
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    // Passes 2013 under the WEB_VIEW key to WebViewActivity to pick the page it
                    // loads.
                    intent.putExtra("WEB_VIEW", 2013);
                    getContext().startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.base_blue)); //设置文字颜色
                    ds.setUnderlineText(false);      //不显示下划线
                }
            };
            builder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is needed for the ClickableSpan to receive taps inside the TextView.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(builder);                 //内容
        content.setHighlightColor(Color.parseColor("#00000000"));//点击高亮色设为透明
    }

    @Event({R.id.btn})
    private void onClick(View v) {
        if (ViewClickUtil.isFastDoubleClick(v.getId()))
            return;
        // Invokes the action first, then dismisses; the dismissal then triggers onDismiss on the
        // same callback.
        if (singleActionCallBack != null) {
            singleActionCallBack.onAction();
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (singleActionCallBack != null) {
            singleActionCallBack.onDismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
