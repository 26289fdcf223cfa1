/*
 * Stores the progress clamped to 0-100. onDraw clips to the circle inscribed in the view and sets
 * the water level from the progress and the wave phase from uptime. It then draws the lighter
 * wave, shifted by a quarter period, behind the front one. While the gauge has water and the view
 * is visible, each draw schedules the next frame, so the waves keep moving.
 */
package com.cm.sjy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round gauge filled with water to the progress (0-100): two moving waves, the one behind lighter
 * than the one in front.
 */
public class WaveProgressBar extends View {

    private static final long WAVE_PERIOD = 2000;

    private final Paint mFrontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBehindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final Path mClip = new Path();
    private float progress = 0;

    public WaveProgressBar(Context context) {
        this(context, null);
    }

    public WaveProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFrontPaint.setColor(Color.parseColor("#36B37C"));
        mBehindPaint.setColor(Color.parseColor("#66DAB3"));
    }

    public void setFrontWaveColor(int color) {
        mFrontPaint.setColor(color);
        invalidate();
    }

    public void setBehidWaveColor(int color) {
        mBehindPaint.setColor(color);
        invalidate();
    }

    public void setProgress(float progress) {
        // E.g. 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        mClip.reset();
        // The circle's diameter is the shorter side, centred, so a non-square view still shows a
        // round gauge.
        mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClip);
        // A fraction from 0 to 1 that repeats every 2000 ms, e.g. an uptime of 4500 ms gives 500 /
        // 2000 = 0.25.
        float phase = (SystemClock.uptimeMillis() % WAVE_PERIOD) / (float) WAVE_PERIOD;
        // The y of the water surface measured from the top: progress 100 gives 0, and progress 25
        // gives 0.75 h.
        float level = h * (1 - progress / 100f);
        // Nothing is drawn for an empty gauge.
        if (progress > 0) {
            // The quarter-period shift keeps the two crests apart; the wave drawn first ends up
            // behind the second.
            drawWave(canvas, mBehindPaint, level, phase + 0.25f);
            drawWave(canvas, mFrontPaint, level, phase);
        }
        canvas.restoreToCount(save);
        // The animation stops at progress 0 or when the view is hidden; a later setProgress
        // invalidates the view and starts it again.
        if (progress > 0 && getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }

    private void drawWave(Canvas canvas, Paint paint, float level, float phase) {
        int w = getWidth();
        int h = getHeight();
        // E.g. a height of 300 px gives waves 10 px above and below the level.
        float amplitude = h / 30f;
        mPath.reset();
        // The path starts bottom-left, follows the wave across, drops to bottom-right and closes,
        // so everything below the wave is filled.
        mPath.moveTo(0, h);
        // Samples every 4 px; x reaches w exactly only when w is a multiple of 4, and the lineTo
        // to (w, h) closes the shape either way.
        for (int x = 0; x <= w; x += 4) {
            double angle = 2 * Math.PI * ((double) x / w + phase);
            mPath.lineTo(x, (float) (level + amplitude * Math.sin(angle)));
        }
        mPath.lineTo(w, h);
        mPath.close();
        canvas.drawPath(mPath, paint);
    }
}
