/*
 * Popup telling the user the local network connection was lost, kept to one instance at a time
 * through a static field. showLocalDisConnectDialog creates and shows it only when that field is
 * null, and onDismiss clears the field so a later call can show a fresh one. Touching outside and
 * pressing back are both disabled, so the close button is the way out.
 */
package com.cm.sjy.ui.newuser.localaccount;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;

import com.cm.weixiangji.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;

public class LocalLoginDisConnectPop extends BasePopupWindow {
    /**
     * Set when the popup is shown and cleared in onDismiss, so a non-null value means a popup is
     * still open.
     */
    private static LocalLoginDisConnectPop disConnectPop;

    @ViewInject(R.id.pop_close_btn)
    Button pop_close_btn;

    public LocalLoginDisConnectPop(Context context) {
        super(context);

        setAlignBackground(false);
        setOutSideDismiss(false);
        setBackPressEnable(false);

        pop_close_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                }
        );
    }

    @Override
    public View onCreateContentView() {
        View v = createPopupById(R.layout.local_login_disconnect_pop);
        // The views are injected into this object here, which is how pop_close_btn gets its value.
        x.view().inject(this, v);
        return v;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        disConnectPop = null;
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.IN).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.OUT).toShow();
    }


    /**
     * @param context 显示局域网连接断开提示弹出框
     */
    public static void showLocalDisConnectDialog(Context context) {
        // A call made while an earlier popup is still open does nothing, even if it passes a
        // different context.
        if (disConnectPop == null) {
            disConnectPop = new LocalLoginDisConnectPop(context);
            disConnectPop.showPopupWindow();
        }

    }

    /**
     * @return 判断提示弹窗是否被展示
     */
    public static boolean isShow() {
        // True only if an instance exists and it is currently showing.
        if (disConnectPop != null && disConnectPop.isShowing()) {
            return true;
        }
        return false;
    }
}
