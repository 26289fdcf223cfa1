/*
 * Shows a non-cancellable popup built from the package state held by OpenEditionService, with a
 * button that opens the service's web page. The text names the device owner, the deadline and a
 * hint, each emphasised. The constructor reads that state once; if it is null, no text is set and
 * dismiss() is called at once. builder() applies the emphasis spans for one substring at a time,
 * and dismissing clears TaoCanRequestHelper.mTaoCanTimeOutDialog.
 */
package com.cm.sjy.ui.openedition.taocan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.ui.openedition.service.OpenDevicePackageStateResp;
import com.cm.sjy.ui.openedition.service.OpenEditionService;
import com.cm.sjy.ui.openedition.service.TaoCanRequestHelper;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.wang.avi.AVLoadingIndicatorView;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;

import views.PrivacyTextView;

/**
 * 套餐过期弹框
 */

public class TaoCanTimeOutDialog extends BasePopupWindow {

    @ViewInject(wspeer.R.id.content)
    TextView content;

    @ViewInject(R.id.action_btn_layout_text)
    TextView action_btn_layout_text;

    @ViewInject(R.id.image_refresh)
    AVLoadingIndicatorView image_refresh;

    @ViewInject(R.id.content_layout_normal)
    View content_layout_normal;

    @ViewInject(R.id.content_layout_success)
    View content_layout_success;

    @ViewInject(R.id.content_layout_success_title)
    TextView content_layout_success_title;

    @ViewInject(R.id.content_layout_success_time)
    TextView content_layout_success_time;

    @ViewInject(R.id.privacy)
    PrivacyTextView privacy;

    private boolean isLoading = false;

    private boolean isSuccess = false;

    private long endTime = 0;

    private String freePackageName = "";

    public TaoCanTimeOutDialog(Context context) {
        // The injected views are written further down, so onCreateContentView must have inflated
        // and injected the layout during super(context).
        super(context);
        setAlignBackground(false);
        setOutSideDismiss(false);
        setBackPressEnable(false);
        // The listener is registered before the null check, so it is already in place when that
        // branch calls dismiss().
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                TaoCanRequestHelper.mTaoCanTimeOutDialog = null;
            }
        });
        OpenDevicePackageStateResp mPackageState = OpenEditionService.getInstance().getPackageState();
        if (mPackageState != null) {
            String mDeviceOwnerName = WorkApp.getDeviceModel().getDeviceOwnerName();
            // The deadline in milliseconds is formatted with TimeUtils' default pattern. The same
            // string is both a format argument and a highlight target.
            String mTime = TimeUtils.millis2String(mPackageState.getDeadTime());
            String mResourceShowTime = MethodUtils.getString(R.string.package_dialog_time_out_content_hint);
            // The three values are formatted into the resource template and then searched for
            // again in the result, so each must appear verbatim in mContent.
            String mContent = MethodUtils.getString(R.string.package_dialog_time_out_content,
                    mDeviceOwnerName, mTime, mResourceShowTime);
            /*设备名、到期时间、提示,高亮*/
            SpannableStringBuilder mSpanStrBuilder = new SpannableStringBuilder(mContent);
            // Each call adds spans to the same builder and returns it, so the three highlights
            // accumulate on one text.
            mSpanStrBuilder = builder(mSpanStrBuilder, mContent, mDeviceOwnerName);
            mSpanStrBuilder = builder(mSpanStrBuilder, mContent, mTime);
            mSpanStrBuilder = builder(mSpanStrBuilder, mContent, mResourceShowTime);
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setText(mSpanStrBuilder);
            content.setHighlightColor(Color.parseColor("#00000000"));
        } else {
            // With no package state, nothing is written to content and the popup closes straight
            // away.
            dismiss();
        }
    }

    /**
     * @param mContent      最终text内容
     * @param mContentParam 需要设置高亮的内容
     */
    private SpannableStringBuilder builder(SpannableStringBuilder mSpanStrBuilder, String mContent,
                                           String mContentParam) {
        // Only the first occurrence is highlighted, so if the same text also appears earlier in
        // the template, that earlier copy gets the spans. For example, a 6-character parameter
        // found at index 4 gets spans over characters 4 to 9. If the parameter is not found, start
        // is -1 and setSpan throws.
        int mSpanEdition = mContent.indexOf(mContentParam);
        int mSpanEdition_end = mSpanEdition + mContentParam.length();
        //不包含开始，但包含结束
        mSpanStrBuilder.setSpan(new StyleSpan(Typeface.BOLD), mSpanEdition, mSpanEdition_end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mSpanStrBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#6E3F24")), mSpanEdition,
                mSpanEdition_end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return mSpanStrBuilder;
    }


    @Override
    public View onCreateContentView() {
        // Binds the @ViewInject fields and the @Event handler to the inflated layout.
        View mView = createPopupById(R.layout.dialog_package_timeout_pop);
        x.view().inject(this, mView);
        return mView;
    }


    @Event({R.id.free_package_dialog_close, R.id.action_btn_layout})
    private void onClick(View mView){
        // Taps that ViewClickUtil reports as too quick for the same view id are dropped.
        if (ViewClickUtil.isFastDoubleClick(mView.getId())) {
            return;
        }
        if (mView.getId() == R.id.free_package_dialog_close) {
            dismiss();
        } else if (mView.getId() == R.id.action_btn_layout) {
            // The popup stays open after launching the web page.
            OpenEditionService.getInstance().toWebPage(getContext());
        }
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.IN).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.OUT).toShow();
    }
}
