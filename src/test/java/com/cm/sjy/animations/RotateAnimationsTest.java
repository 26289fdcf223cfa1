/*
 * Plays RotateUp and then RotateDown on a bare View through YoYo, and after each one drains the
 * Robolectric main looper so that the 100 ms animation runs to its end before the view's rotation
 * is read.
 */
package com.cm.sjy.animations;

import static org.junit.Assert.assertEquals;

import android.view.View;



import com.daimajia.androidanimations.library.YoYo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The arrow of the file tab's disk picker turns up when the picker opens and back down when it closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RotateAnimationsTest {

    @Test
    public void arrowTurnsUpThenBackDown() {
        View arrow = new View(RuntimeEnvironment.getApplication());
        YoYo.with(new RotateUp()).duration(100).playOn(arrow);
        // One second of looper time covers the 100 ms duration, so the animator has reached its
        // final value.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Only the size of the angle is checked, so a half turn in either direction passes.
        assertEquals(180f, Math.abs(arrow.getRotation()), 0.01f);
        YoYo.with(new RotateDown()).duration(100).playOn(arrow);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0f, arrow.getRotation(), 0.01f);
    }
}
