/*
 * Shows a one-time tip popup beside an anchor view for creating an album. The static show method
 * reads the IS_FIRST_USED_ALBUM flag, builds the popup, shows it against the anchor and then
 * stores false, so later calls do nothing. The constructor makes the background transparent. It
 * then schedules an endless up-and-down bounce on the pop_view child one second after
 * construction. Showing slides the popup in from the bottom over 200 ms, and dismissing slides it
 * out to the bottom over the same time.
 */
package com.cm.sjy.ui.guide;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import me.yokeyword.fragmentation.SupportActivity;

import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.Direction;
import razerdp.util.animation.TranslationConfig;

public class CreateAlbumTipsPop extends BasePopupWindow {

    public CreateAlbumTipsPop(Activity context) {
        super(context);
        getContentView().setFocusable(true);
        getContentView().setFocusableInTouchMode(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {

            }

        });
        setBackground(MethodUtils.getColor(R.color.transparent));
        setPopupGravity(GravityMode.RELATIVE_TO_ANCHOR, 49);
        // The bounce starts 1000 ms after construction, well after the 200 ms slide-in has
        // finished, so the two translations do not run on the view at once.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = findViewById(R.id.pop_view);
                // Moves the view from 0 to 10 pixels down on the Y axis. With REVERSE and INFINITE
                // repeats, it goes down in 200 ms, comes back up in 200 ms and keeps looping.
                TranslateAnimation translateAnimation = new TranslateAnimation(0,0,0,10);
                translateAnimation.setRepeatMode(Animation.REVERSE);
                translateAnimation.setDuration(200);
                translateAnimation.setRepeatCount(Animation.INFINITE);
                view.startAnimation(translateAnimation);
            }
        }, 1000);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.dialog_guide_create_album);//设置contentView
        return view;
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(new TranslationConfig()
                        .duration(200)
                        .from(Direction.BOTTOM))
                .toShow();
        //若需要什么都不做，可以直接toShow()
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(new TranslationConfig()
                        .duration(200)
                        .to(Direction.BOTTOM))
                .toShow();
        //若需要什么都不做，可以直接toShow()
    }

    public static void show(SupportActivity context, View view) {
        // Only a stored true shows the popup. Writing false right after showing it keeps every
        // later call from showing it again.
        boolean isFristCreate = WorkApp.getShare().getBoolean("IS_FIRST_USED_ALBUM");
        if (isFristCreate) {
            CreateAlbumTipsPop pop = new CreateAlbumTipsPop(context);
            pop.showPopupWindow(view);
            WorkApp.getShare().put("IS_FIRST_USED_ALBUM", false);
        }
    }
}
