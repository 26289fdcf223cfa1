/*
 * Draws a wrapped icon and, while setShowRedPoint(true) is in effect, a filled circle just inside
 * the top-right corner of the same bounds. Bounds, alpha and the color filter are passed on to the
 * icon. The circle's paint follows alpha and setColor but not the color filter.
 */
package com.cm.sjy.ui.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Wraps a menu icon and draws a small red point on its top-right corner while the point is shown.
 */
public class BadgeDrawable extends Drawable {
    private final Drawable mIcon;
    private final Paint mPaint;
    private final float mRadius;
    private boolean mShowRedPoint;

    public BadgeDrawable(Context context, Drawable icon) {
        mIcon = icon;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.RED);
        // The radius is 4dp in pixels: at density 2.0 it is 8 px, so the dot is 16 px across.
        mRadius = 4 * context.getResources().getDisplayMetrics().density;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    public void setShowRedPoint(boolean show) {
        mShowRedPoint = show;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The icon gets exactly the badge's bounds, which keeps the dot on the icon's own corner.
        if (mIcon != null) {
            mIcon.setBounds(bounds);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // Without an icon -1 is returned, meaning the drawable has no intrinsic size.
        return mIcon == null ? -1 : mIcon.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mIcon == null ? -1 : mIcon.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mIcon != null) {
            mIcon.draw(canvas);
        }
        if (mShowRedPoint) {
            Rect bounds = getBounds();
            // The centre sits one radius in from the right and top edges, so the whole circle
            // stays inside the bounds; bounds (0, 0, 48, 48) with radius 8 put the centre at (40,
            // 8).
            canvas.drawCircle(bounds.right - mRadius, bounds.top + mRadius, mRadius, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (mIcon != null) {
            mIcon.setAlpha(alpha);
        }
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the icon takes the filter, so the point keeps its own paint color.
        if (mIcon != null) {
            mIcon.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
