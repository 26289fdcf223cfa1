/*
 * Shows a non-cancellable popup offering a free package for the current device, with emphasised
 * text and a privacy link row. Pressing the action button calls OpenEditionService.getFreePackage.
 * While the request runs, setActionBtnState shows a spinner and a different label; on success it
 * switches to a layout with the package name and end time parsed from the response. isLoading
 * blocks repeated requests, and isSuccess makes the action button close the popup. Dismissing
 * clears TaoCanRequestHelper.mGiveFreePackageDialog.
 */
package com.cm.sjy.ui.openedition.taocan.free;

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

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.PrivacyPolicyDialog;
import com.cm.sjy.ui.openedition.service.OpenEditionService;
import com.cm.sjy.ui.openedition.service.TaoCanRequestHelper;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;

import utils.BasisTimesUtils;

import views.PrivacyTextView;

public class GiveFreePackageDialog extends BasePopupWindow {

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

    /**
     * Set only by setActionBtnState. It is true while a request is in flight, so onClick does not
     * start a second one.
     */
    private boolean isLoading = false;

    /**
     * Copied from the request callback in onFinish. Once it is true, the action button just
     * dismisses.
     */
    private boolean isSuccess = false;

    /**
     * Filled from the response's "time" field, 0 when that field is absent, and formatted for the
     * success layout.
     */
    private long endTime = 0;

    /**
     * Starts as the constructor argument and is replaced by the response's "name" field after a
     * successful parse.
     */
    private String freePackageName = "";

    public GiveFreePackageDialog(Context context, final String mFreePackageName) {
        super(context);
        setAlignBackground(false);
        setOutSideDismiss(false);
        setBackPressEnable(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                TaoCanRequestHelper.mGiveFreePackageDialog = null;
            }
        });

        freePackageName = mFreePackageName;

        String mContentStr = MethodUtils.getString(R.string.free_package_dialog_content, mFreePackageName);
        SpannableStringBuilder mSpanStrBuilder = new SpannableStringBuilder(mContentStr);

        // The highlight runs from the first occurrence of the check string to the end of the text.
        // If that string is absent, start is -1 and setSpan throws.
        int start = mContentStr.indexOf(MethodUtils.getString(R.string.free_package_dialog_content_check));
        int end = mContentStr.length();
        mSpanStrBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mSpanStrBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#6E3F24")), start, end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(mSpanStrBuilder);
        content.setHighlightColor(Color.parseColor("#00000000"));

        // Only privacy link clicks are handled, and checkbox changes are ignored. Rapid repeated
        // link taps are dropped before PrivacyPolicyDialog.showPrivacy receives the title and url.
        privacy.setOnPrivacyListener(new PrivacyTextView.OnPrivacyListener() {
            @Override
            public void onPrivacyClick(String title, String url) {
                if (ViewClickUtil.isFastDoubleClick(1000L, 1000L)) {
                    return;
                }
                PrivacyPolicyDialog.showPrivacy(context,
                        title,
                        url,
                        20130);
            }

            @Override
            public void onCheckBoxClick(boolean isChcked) {
            }
        });
    }

    @Override
    public View onCreateContentView() {
        View mView = createPopupById(R.layout.dialog_free_package_main);
        x.view().inject(this, mView);
        return mView;
    }

    @Event({R.id.free_package_dialog_close, R.id.action_btn_layout})
    private void onClick(View mView){
        if (ViewClickUtil.isFastDoubleClick(mView.getId())) {
            return;
        }
        if (mView.getId() == R.id.free_package_dialog_close) {
            dismiss();
        } else if (mView.getId() == R.id.action_btn_layout) {
            // Success is checked before loading. A first tap starts the request, taps while it is
            // pending do nothing, and a tap after success closes the popup.
            if (isSuccess) {
                dismiss();
            } else {
                if (!isLoading) {
                    getFreePackage();
                }
            }
        }
    }

    private void getFreePackage() {
        // Entering the loading state before the call sets isLoading, so further taps are ignored
        // until onFinish resets it.
        setActionBtnState(true);
        OpenEditionService.getInstance().getFreePackage(WorkApp.getDeviceModel().getDeviceId(),
                new ActionWithCodeCallBack() {
                    @Override
                    protected void onFinish(int code, String msg, String data) {
                        // The callback's own isSuccess() is copied onto the dialog before either
                        // branch, so setActionBtnState sees the new value when choosing the
                        // layout.
                        GiveFreePackageDialog.this.isSuccess = isSuccess();
                        // A result code of 40037 shows the notice from showReceivedTimeOut and
                        // closes this popup instead of resetting the button. Any other code goes
                        // through setActionBtnState(false).
                        if (code == 40037) {
                            showReceivedTimeOut();
                            dismiss();
                        } else {
                            setActionBtnState(false);
                        }
                    }

                    @Override
                    public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                        super.onHttpBaseSuccess(code, msg, data);
                        // data must be a JSON object string, otherwise this throws JSONException,
                        // which the method declares. A missing "time" gives 0 and a missing "name"
                        // gives an empty string.
                        JSONObject MJSONObject = new JSONObject(data);
                        endTime = MJSONObject.optLong("time", 0);
                        freePackageName = MJSONObject.optString("name");
                    }
                });
    }

    private void showReceivedTimeOut() {
        // Both UpdateData callbacks are empty, so closing the notice triggers nothing further.
        new ConfirmDialog(getContext(), MethodUtils.getString(R.string.free_package_dialog_has_received),
                new UpdateData() {
                    @Override
                    public void update() {
                    }

                    @Override
                    public void cancel() {

                    }
                },
                true, MethodUtils.getString(R.string.i_konw), true)
                .setCanceViewColor(R.color.base_blue).show();
    }

    private void setActionBtnState(boolean mIsLoading) {
        isLoading = mIsLoading;
        if (mIsLoading) {
            MethodUtils.setVisible(image_refresh, true);
            action_btn_layout_text.setText(R.string.free_package_dialog_actioning);
        } else {
            MethodUtils.setVisible(image_refresh, false);
            action_btn_layout_text.setText(R.string.free_package_dialog_action_text);
        }

        // On success the label written above is replaced by the i_konw string, and the normal
        // content is swapped for the success layout filled from freePackageName and endTime.
        // Otherwise the normal layout stays with the default action label, so the user can tap
        // again.
        if (isSuccess) {
            MethodUtils.setVisible(content_layout_normal, false);
            MethodUtils.setVisible(content_layout_success, true);

            content_layout_success_title.setText(MethodUtils.getString(
                    R.string.free_package_dialog_success_title, freePackageName));
            // If the response had no "time" field, endTime is 0 and that value is what gets
            // formatted.
            content_layout_success_time.setText(BasisTimesUtils.getStringTime(endTime));
            action_btn_layout_text.setText(MethodUtils.getString(R.string.i_konw));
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
