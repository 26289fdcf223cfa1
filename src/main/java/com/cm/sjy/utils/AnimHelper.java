/*
 * Lazily created singleton for endless linear spins. initRotate builds a property animator that
 * turns a view from 0 to 360 degrees forever, with its period taken from an integer resource.
 * startRotate and stopRotate start or end it only when its running state calls for it, and they
 * log exceptions rather than throw them. createRotateAnimation builds a static view-animation
 * equivalent.
 */
package com.cm.sjy.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.cm.sjy.base.WorkApp;
import com.cm.weixiangji.R;

public class AnimHelper {

    private static final String TAG = "AnimHelper";

    private static AnimHelper instance;

    private AnimHelper() {
    }

    public static AnimHelper getInstance() {
        // Checks null again under the class lock before constructing, so racing first callers
        // don't each build one.
        if (instance == null) {
            synchronized (AnimHelper.class) {
                if (null == instance) {
                    instance = new AnimHelper();
                }
            }
        }
        return instance;
    }

    public ObjectAnimator initRotate(View view) {
        if (view == null) {
            LogUtils.e(TAG, "动画开启失败,对象为空");
            // A null view yields null, which startRotate and stopRotate accept and ignore.
            return null;
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotation", 0.0f, 360.0f);
        int duration = WorkApp.workApp.getResources().getInteger(R.integer.wxj_syn_icon_animation_duration);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        // -1 is ValueAnimator.INFINITE, so the spin lasts until stopRotate ends it.
        objectAnimator.setRepeatCount(-1);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        return objectAnimator;
    }

    public void startRotate(ObjectAnimator objectAnimator) {
        try {
            if (objectAnimator != null && !objectAnimator.isRunning()) {
                objectAnimator.start();
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    public void stopRotate(ObjectAnimator objectAnimator) {
        try {
            if (objectAnimator != null && objectAnimator.isRunning()) {
                objectAnimator.end();
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    public static Animation createRotateAnimation(int duration) {
        // Each cycle turns 360000 degrees, which is 1000 turns about the view's centre, over
        // duration seconds: duration 2 gives 2000 ms per cycle, or 500 turns per second.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360000, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(duration * 1000);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        return rotateAnimation;
    }
}
