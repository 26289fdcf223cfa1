/*
 * Keeps the progress under the object lock so setters can run on any thread, then posts the
 * drawing work to the UI thread. There, showProgress moves mShownProgress to the new value, either
 * at once or with a ValueAnimator. onDraw paints a full grey ring, then a blue arc whose length is
 * mShownProgress out of max. Detaching the view cancels any running animation.
 */
package com.cm.sjy.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

/**
 * Round progress bar: a grey ring with the progress drawn over it from the top, clockwise (or
 * anticlockwise after setSweepAngle(false)). With setmUsedProgressDelayed(true) the drawn
 * progress moves smoothly to a new value instead of jumping.
 */
public class RoundProgressBar extends View {

    private static final float RING_WIDTH_DP = 4;
    private static final long DELAY_DURATION = 300;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mRingWidth;

    private long max = 100;
    private long progress = 0;
    /**
     * The progress as drawn; follows progress, at once or animated.
     */
    private float mShownProgress = 0;
    private boolean mClockwise = true;
    private boolean mUsedProgressDelayed = false;
    private ValueAnimator mAnimator;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels, e.g. 8 px at density 2; this is also the stroke width.
        mRingWidth = RING_WIDTH_DP * context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public synchronized void setMax(long max) {
        // A max of zero or less becomes 1, so the division in onDraw never divides by zero.
        this.max = max <= 0 ? 1 : max;
        postInvalidate();
    }

    public synchronized long getProgress() {
        return progress;
    }

    /**
     * Kept between 0 and max; may be called from any thread.
     */
    public synchronized void setProgress(long progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        // The parameter is reassigned above, so the runnable needs a final copy; each call posts
        // its own target.
        final long target = progress;
        post(new Runnable() {
            @Override
            public void run() {
                showProgress(target);
            }
        });
    }

    /**
     * true draws the progress clockwise, false anticlockwise.
     */
    public void setSweepAngle(boolean clockwise) {
        mClockwise = clockwise;
        invalidate();
    }

    public void setmUsedProgressDelayed(boolean usedProgressDelayed) {
        mUsedProgressDelayed = usedProgressDelayed;
    }

    private void showProgress(long target) {
        if (mAnimator != null) {
            // Stops an earlier animation so it cannot overwrite mShownProgress after this new
            // target is set.
            mAnimator.cancel();
        }
        // Only rises are animated, starting from the value drawn now. E.g. with animation on,
        // going from 40 to 70 runs over 300 ms, while going from 40 to 20 jumps at once.
        if (!mUsedProgressDelayed || target < mShownProgress) {
            mShownProgress = target;
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mShownProgress, target);
        mAnimator.setDuration(DELAY_DURATION);
        mAnimator.addUpdateListener(animation -> {
            mShownProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mRingWidth / 2;
        // The rectangle is inset by half the stroke so the ring's outer edge stays inside the
        // view.
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        mPaint.setColor(Color.parseColor("#EEEEEE"));
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        // E.g. a shown progress of 25 with max 100 gives a 90 degree arc.
        float sweep = 360f * mShownProgress / max;
        if (sweep > 0) {
            mPaint.setColor(MethodUtils.getColor(R.color.base_blue));
            // -90 degrees is the top of the ring; a negative sweep draws the arc anticlockwise.
            canvas.drawArc(mRect, -90, mClockwise ? sweep : -sweep, false, mPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator so it no longer updates or invalidates the view once it has left the
        // window.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
