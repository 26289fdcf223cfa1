/*
 * Shows a transparent, fade-in loading popup that a touch outside does not close. dismiss posts
 * the real close to the Activity's UI thread and then calls the optional OnDismissCallBack
 * directly, so the callback runs on the caller's thread even when the Activity is finishing and no
 * close is posted.
 */
package com.cm.sjy.popupwindow.v3;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.cm.weixiangji.R;

import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;

public class LoadingV3PopWin extends BasePopupWindow {


    private Activity context;

    /**
     * context must be an Activity; any other Context type throws ClassCastException on this cast.
     */
    public LoadingV3PopWin(Context context) {
        super(context);

        this.context = (Activity) context;
        setOutSideDismiss(false);
        setAlignBackground(true);
        setBackPressEnable(true);

        setBackgroundColor(context.getResources().getColor(R.color.transparent));
    }

    private boolean cancelable = true;

    @Override
    public View onCreateContentView() {
        View createView = createPopupById(R.layout.views_loading_dialog2);
        x.view().inject(this, createView);
        return createView;
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation()
                .withAlpha(AlphaConfig.IN)
                .toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation()
                .withAlpha(AlphaConfig.OUT)
                .toShow();
    }

    public void setTitle(CharSequence title) {

    }

    /**
     * The callback runs right away, before the posted dismiss(true) has executed on the UI thread.
     */
    public void dismiss() {
        if (null != context && !context.isFinishing()) {
            context.runOnUiThread(() -> dismiss(true));
        }
        if (null != dismissCallBack)
            dismissCallBack.onDismiss();
    }

    /**
     * Controls whether the back key closes the popup; the cancelable field itself is only stored.
     */
    public void setCancelable(boolean b) {
        this.cancelable = b;
        setBackPressEnable(b);
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        setOutSideDismiss(canceledOnTouchOutside);
    }

    public void show() {
        showPopupWindow();
    }


    private OnDismissCallBack dismissCallBack;


    public void setDismissCallBack(OnDismissCallBack dismissCallBack) {
        this.dismissCallBack = dismissCallBack;
    }

    public interface OnDismissCallBack {
        void onDismiss();
    }


}
