/*
 * Shows a given text in a non-cancellable popup whose close and action buttons both just dismiss
 * it. The given message ids are marked as read through UPushMsgHandler as soon as the popup is
 * constructed, before it is shown or closed.
 */
package com.cm.sjy.ui.openedition.taocan.free;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.cm.sjy.push.UPushMsgHandler;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;

import wspeer.R;

public class FreePackageUmengMsgTypeDialog extends BasePopupWindow {

    @ViewInject(R.id.content)
    TextView content;

    public FreePackageUmengMsgTypeDialog(Context context, String contentStr,
                                         List<Integer> msgIdList) {
        super(context);
        setAlignBackground(false);
        setOutSideDismiss(false);
        setBackPressEnable(false);
        // content can be set here only because onCreateContentView injected it during
        // super(context).
        content.setText(contentStr);
        UPushMsgHandler.setPushIsRead(msgIdList);
    }

    @Override
    public View onCreateContentView() {
        // The layout and button ids come from com.cm.weixiangji.R, while the content TextView id
        // comes from the imported wspeer.R.
        View mView = createPopupById(com.cm.weixiangji.R.layout.dialog_free_package_umeng_msg);
        x.view().inject(this, mView);
        return mView;
    }

    @Event({com.cm.weixiangji.R.id.free_package_dialog_close, com.cm.weixiangji.R.id.action_btn_layout})
    private void onClick(View mView){
        dismiss();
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
