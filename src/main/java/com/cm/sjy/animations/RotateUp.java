/*
 * Animates a view's rotation from 0 to 180 degrees, a half turn clockwise from upright, when the
 * animator runs.
 */
package com.cm.sjy.animations;

import android.animation.ObjectAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;

/**
 * RotateUp
 */

public class RotateUp extends BaseViewAnimator {

    @Override
    protected void prepare(View target) {
        getAnimatorAgent().play(
                ObjectAnimator.ofFloat(target, "rotation", 0, 180)
        );
    }
}
