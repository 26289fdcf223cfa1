/*
 * Animates by redrawing itself. Each frame takes the time since mStartTime modulo DURATION as a
 * fraction from 0 to 1. It draws a bar centred in the view, fraction times the full width wide,
 * with alpha falling from 255 to 0. It then asks for the next frame while visible.
 */
package com.cm.sjy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin loading line: a bar that grows from the middle to both ends and fades, over and over,
 * while the view is shown.
 */
public class LineLoadingView extends View {

    private static final long DURATION = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long mStartTime;

    public LineLoadingView(Context context) {
        this(context, null);
    }

    public LineLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mStartTime = SystemClock.uptimeMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: 250 ms into a cycle on a 200 px wide view gives fraction 0.25, half 25, a bar
        // from 75 to 125, and alpha 191.
        float fraction = ((SystemClock.uptimeMillis() - mStartTime) % DURATION) / (float) DURATION;
        float half = getWidth() / 2f * fraction;
        float center = getWidth() / 2f;
        mPaint.setAlpha((int) (255 * (1 - fraction)));
        canvas.drawRect(center - half, 0, center + half, getHeight(), mPaint);
        // Frames stop while not VISIBLE; the invalidate in setVisibility starts the loop again.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Becoming visible restarts the cycle from a zero-width bar.
        if (visibility == VISIBLE && getVisibility() != VISIBLE) {
            mStartTime = SystemClock.uptimeMillis();
        }
        super.setVisibility(visibility);
        invalidate();
    }
}
