/*
 * Draws fading rings that grow from 60% to 100% of half the view's smaller side. onDraw both adds
 * a ring once per interval and asks for the next animation frame, so drawing keeps itself going
 * while mRunning is set. stop clears the rings, and the next draw returns early, which ends the
 * loop.
 */
package cc.cume.musiclib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Ripples that spread from the centre while music plays: every WAVE_INTERVAL ms a new ring starts
 * at the inner radius and grows to the edge of the view, fading as it grows.
 */
public class WaveView extends View {

    private static final long WAVE_DURATION = 3000;
    private static final long WAVE_INTERVAL = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Start time in ms of each live ring; a ring lives for WAVE_DURATION, so with these constants
     * about three are on screen at once.
     */
    private final List<Long> mWaveStartTimes = new ArrayList<>();
    private boolean mRunning = false;
    private long mLastWaveTime = 0;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * Starts sending out rings; does nothing if already running.
     */
    public void start() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        // Zero makes the first draw start a ring at once.
        mLastWaveTime = 0;
        invalidate();
    }

    /**
     * Stops the rings at once and clears the view.
     */
    public void stop() {
        mRunning = false;
        mWaveStartTimes.clear();
        invalidate();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mWaveStartTimes.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mRunning) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - mLastWaveTime >= WAVE_INTERVAL) {
            mWaveStartTimes.add(now);
            mLastWaveTime = now;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        float minRadius = maxRadius * 0.6f;
        // The loop runs backwards so removing an ended ring does not skip the next one. Example:
        // in a 200 px square, max is 100 and min is 60; a ring 1500 ms old has fraction 0.5, alpha
        // 127 and radius 80.
        for (int i = mWaveStartTimes.size() - 1; i >= 0; i--) {
            float fraction = (now - mWaveStartTimes.get(i)) / (float) WAVE_DURATION;
            if (fraction >= 1f) {
                mWaveStartTimes.remove(i);
                continue;
            }
            mPaint.setAlpha((int) (255 * (1f - fraction)));
            canvas.drawCircle(cx, cy, minRadius + (maxRadius - minRadius) * fraction, mPaint);
        }
        postInvalidateOnAnimation();
    }
}
