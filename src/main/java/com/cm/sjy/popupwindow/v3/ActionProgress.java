/*
 * Shows a modal progress popup for a long file operation (move, delete, recovery, download) with a
 * label and a round progress bar. Only one instance is kept, in a static field: showActionProgress
 * replaces any popup already showing, and the static helpers then update or close that instance,
 * doing nothing while it is null. Views are injected by xUtils when the content view is created,
 * and dismissal is posted to the Activity's UI thread so worker code can end the popup.
 */
package com.cm.sjy.popupwindow.v3;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.widget.RoundProgressBar;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;

public class ActionProgress extends BasePopupWindow {


    /**
     * Both views are read in the constructor right after super(context), so they must already be
     * injected from the content view by then.
     */
    @ViewInject(R.id.action_name)
    TextView action_name;
    @ViewInject(R.id.pb)
    RoundProgressBar progress;

    private Activity context;

    /**
     * context must be an Activity because it is cast for later UI-thread posting; any other
     * Context throws ClassCastException. displayTips picks the label, and any value outside the
     * move, delete, recovery and download constants, ACIONT_NORMAL included, gets the normal text.
     */
    public ActionProgress(Context context, long allSize, int displayTips) {
        super(context);

        this.context = (Activity) context;

        this.allSize = allSize;
        progress.setProgress(0);
        progress.setMax(allSize);

        // Back press closes the popup, while a touch outside it does not.
        setAlignBackground(true);
        // 外面不可点击
        setOutSideDismiss(false);
        setBackPressEnable(true);

        if (displayTips == ACIONT_MOVE)
            action_name.setText(R.string.action_progress_type_move);
        else if (displayTips == ACIONT_DELETE)
            action_name.setText(R.string.action_progress_type_delete);
        else if (displayTips == ACIONT_RECOVERY)
            action_name.setText(R.string.action_progress_type_recovery);
        else if (displayTips == ACIONT_DOWNLOAD)
            action_name.setText(R.string.action_progress_type_down);
        else
            action_name.setText(R.string.action_progress_type_normal);
    }

    public void addOnDismissListener(final OnDismissListener dismissListener){
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissListener.onDismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        View createView = createPopupById(R.layout.dialog_action_progress_layout);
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

    private long allSize;

    /**
     * Adds to the bar's current value rather than replacing it; for example, at 300 with addSize
     * 200 the bar shows 500.
     */
    public void addProgress(long addSize) {
        System.out.println("addSize:"+addSize+" now"+progress.getProgress()+"  allSize:"+allSize);
        long nowSize = progress.getProgress() + addSize;
        progress.setProgress(nowSize);
    }

    public void setProgress(long completSize) {
        System.out.println("completSize:"+completSize+"  allSize:"+allSize);
        progress.setProgress(completSize);
    }

    /**
     * Only the bar's maximum changes; the allSize field keeps the constructor value and is read
     * only by the log lines.
     */
    public void setAllSize(long allSize) {
        System.out.println("completSize:"+progress.getProgress()+"  allSize:"+allSize);
        progress.setMax(allSize);
    }

    public void setDisplayTips(int strId){
        action_name.setText(strId);
    }

    /**
     * Posts the animated dismiss to the UI thread so it can be called from any thread; with no
     * Activity nothing happens.
     */
    public void dismiss(){
        if(null != context){
            context.runOnUiThread(()-> dismiss(true));
        }
    }

    private static ActionProgress actionProgress;

    public static final int ACIONT_MOVE = 0;
    public static final int ACIONT_DELETE = 1;
    public static final int ACIONT_RECOVERY = 2;
    public static final int ACIONT_NORMAL = 3;
    public static final int ACIONT_DOWNLOAD = 4;

    /**
     * A null context returns without showing anything. A popup still on screen is closed without
     * animation before the new one is created, and PDialogUtil's progress is stopped first.
     */
    public static void showActionProgress(Context context ,long allSize,int type){
        if(null == context){
            System.out.println("showActionProgress:context == null");
            return;
        }
        if(null != actionProgress && actionProgress.isShowing()){
            actionProgress.dismiss(false);
        }
            PDialogUtil.stopProgress();
            actionProgress = new ActionProgress(context,allSize,type);
            actionProgress.showPopupWindow();

    }

    /**
     * The static helpers act on whichever instance showActionProgress created last and are ignored
     * before the first call.
     */
    public static void addCompleteSize(long size){
        if(null != actionProgress)
        actionProgress.addProgress(size);
    }

    public static void reSetAllSize(long size){
        if(null != actionProgress)
        actionProgress.setAllSize(size);
    }

    public static void setNewDisplayTips(int strId){
        if(null != actionProgress)
        actionProgress.setDisplayTips(strId);
    }

    public static void setCompleteSize(long size){
        if(null != actionProgress)
        actionProgress.setProgress(size);
    }

    public static void stopActionProgress(){
        if(isActionShowing())
        actionProgress.dismiss();
    }

    /**
     * Only takes effect while a popup is showing; the listener is wrapped and set through
     * setOnDismissListener.
     */
    public static void addDismissListener(OnDismissListener dismissListener){
        if(isActionShowing())
        actionProgress.addOnDismissListener(dismissListener);
    }

    public static boolean isActionShowing(){
        return null != actionProgress && actionProgress.isShowing();
    }
}
