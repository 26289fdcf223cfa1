/*
 * Shows a Samba notice that tapping outside or pressing back does not close. The OK button posts a
 * sticky LoadSambaInfoEvent for SambaContentFragment and then dismisses the popup. The xUtils
 * injection in onCreateContentView is what binds the button to onClick.
 */
package com.cm.sjy.ui.device.manager.samba;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;

public class CMPSambaTipsDialog extends BasePopupWindow {
    public CMPSambaTipsDialog(Context context) {
        super(context);
        // With outside taps and back presses disabled, the OK button is the user's way out.
        setAlignBackground(false);
        setOutSideDismiss(false);
        setBackPressEnable(false);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.dialog_smaba_cmp_tips);
        // This binds the @Event handler to bt_ok_dialog; without it, the button does nothing.
        x.view().inject(this, view);
        return view;
    }

    @Event(value = {R.id.bt_ok_dialog})
    private void onClick(View view) {
        if(ViewClickUtil.isFastDoubleClick(view.getId())){
            return;
        }

        // The event is posted sticky, so a subscriber that registers afterwards still receives the
        // latest one.
        EventBus.getDefault().postSticky(new SambaContentFragment.LoadSambaInfoEvent());
        dismiss();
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
}
