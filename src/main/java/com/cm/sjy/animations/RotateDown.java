/*
 * Animates a view's rotation from -180 to 0 degrees, turning it a half turn back to upright when
 * the animator runs.
 */
package com.cm.sjy.animations;

import android.animation.ObjectAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;

/**
 * Rotate down
 */

public class RotateDown extends BaseViewAnimator {

    @Override
    protected void prepare(View target) {
        getAnimatorAgent().play(
                ObjectAnimator.ofFloat(target, "rotation", -180, 0)
        );
    }
}
