/*
 * Draws a CombinedProgressBar on a 400 by 40 bitmap canvas and inspects what Robolectric's canvas
 * shadow recorded. It does this once for a bar built with attributes and an icon passed with its
 * state, and once for a bar built in code.
 */
package com.cm.sjy.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.cm.weixiangji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The transfer progress bar draws the icon a row asks for (the BT detail rows pass their own). */
@RunWith(RobolectricTestRunner.class)
public class CombinedProgressBarTest {

    @Test
    public void theIconGivenWithTheStateIsTheOneDrawn() {
        CombinedProgressBar bar = new CombinedProgressBar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        // 50 is the progress; the icon resource passed here is what must appear in the drawn
        // description.
        bar.setState(CombinedProgressBar.State.RUNNING, R.drawable.bg_transulucent, 50);
        // Laid out by hand to the canvas size, since the bar has no parent to do it.
        bar.layout(0, 0, 400, 40);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 40, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        String drawn = shadowOf(canvas).getDescription();
        assertTrue(drawn, drawn.contains("bg_transulucent"));
    }

    @Test
    public void aBarMadeInCodeIsDrawn() {
        CombinedProgressBar bar = new CombinedProgressBar(RuntimeEnvironment.getApplication());
        bar.setState(CombinedProgressBar.State.STOPPED, 50);
        bar.layout(0, 0, 400, 40);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 40, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        // A stopped bar at 50 paints two rectangles.
        assertEquals(2, shadowOf(canvas).getRectPaintHistoryCount());
    }
}
