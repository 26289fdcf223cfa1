/*
 * Cuts the picture's corners round by clipping the canvas to a rounded rectangle the size of the
 * view before the image is drawn. The radius is turned into pixels once in the constructor; onDraw
 * rebuilds the path from the current size on every draw.
 */
package com.cm.sjy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view with rounded corners (6 dp).
 */
public class RadiusImageviews extends AppCompatImageView {

    private static final float RADIUS_DP = 6;

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final float mRadius;

    public RadiusImageviews(Context context) {
        this(context, null);
    }

    public RadiusImageviews(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp times the screen density, e.g. 18 px at density 3.
        mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        int save = canvas.save();
        // The clip is set before super.onDraw so it shapes the image, and restoreToCount removes
        // it afterwards.
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
