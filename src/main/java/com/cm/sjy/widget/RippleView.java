package com.cm.sjy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Searching animation: rings that grow from the middle and fade out, one after the other. It runs
 * from the start; stopInError stops it and shows the rings still in the error colour, reStart
 * runs it again.
 */
public class RippleView extends View {

    private static final long DURATION = 2400;
    private static final int RINGS = 3;
    private static final int COLOR_RUN = Color.parseColor("#2F7CF6");
    private static final int COLOR_ERROR = Color.parseColor("#FF3B30");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long mStartTime;
    private boolean mRunning = true;
    /**
     * Animation time at which the rings were frozen.
     */
    private long mStoppedAt;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
        mStartTime = SystemClock.uptimeMillis();
    }

    public void reStart() {
        mStartTime = SystemClock.uptimeMillis();
        mRunning = true;
        invalidate();
    }

    public void stopInError() {
        mStoppedAt = SystemClock.uptimeMillis() - mStartTime;
        mRunning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long time = mRunning ? SystemClock.uptimeMillis() - mStartTime : mStoppedAt;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        mPaint.setColor(mRunning ? COLOR_RUN : COLOR_ERROR);
        for (int i = 0; i < RINGS; i++) {
            float fraction = ((time + i * DURATION / RINGS) % DURATION) / (float) DURATION;
            mPaint.setAlpha((int) (120 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, mPaint);
        }
        if (mRunning && getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
