/*
 * Draws a rounded white rectangle with a soft shadow and, unless the orientation is NONE, a
 * triangular leg on one side; RelativeLayout then lays out and draws the children over it.
 * setBubbleParams stores the side and position, pads the children away from the leg and asks for a
 * redraw. onDraw builds the path each time from those fields and the current size.
 */
package com.cm.sjy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout drawn as a white speech bubble with a small leg (arrow) on one side. The leg's
 * position along that side is set with setBubbleParams; the children sit inside the bubble.
 */
public class BubbleRelativeLayout extends RelativeLayout {

    public enum BubbleLegOrientation {
        TOP, LEFT, RIGHT, BOTTOM, NONE
    }

    /**
     * The constructor turns these into px with the screen density; at density 2 the leg is 16 px
     * and the corner radius 12 px.
     */
    private static final float LEG_SIZE_DP = 8;
    private static final float CORNER_DP = 6;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float mLegSize;
    private final float mCorner;

    private BubbleLegOrientation mOrientation = BubbleLegOrientation.NONE;
    /**
     * Distance of the leg's middle from the left (TOP/BOTTOM) or top (LEFT/RIGHT) edge, in px.
     */
    private float mLegPosition;

    public BubbleRelativeLayout(Context context) {
        this(context, null);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mLegSize = LEG_SIZE_DP * density;
        mCorner = CORNER_DP * density;
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShadowLayer(2 * density, 0, 0, 0x33000000);
        // Software rendering is used so that the shadow layer set on the paint is drawn around the
        // path.
        setLayerType(LAYER_TYPE_SOFTWARE, mPaint);
        // A ViewGroup skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        setBubbleParams(BubbleLegOrientation.NONE, 0);
    }

    public void setBubbleParams(BubbleLegOrientation orientation, float legPosition) {
        mOrientation = orientation;
        mLegPosition = legPosition;
        int leg = (int) mLegSize;
        // Every side gets half the corner radius, and the leg side gets the leg size on top of it:
        // at density 2 with LEFT that is 22 px on the left and 6 px elsewhere.
        int base = (int) (mCorner / 2);
        // The children are kept off the leg.
        setPadding(base + (orientation == BubbleLegOrientation.LEFT ? leg : 0),
                base + (orientation == BubbleLegOrientation.TOP ? leg : 0),
                base + (orientation == BubbleLegOrientation.RIGHT ? leg : 0),
                base + (orientation == BubbleLegOrientation.BOTTOM ? leg : 0));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The body leaves room for the leg on its side, so the tip of the leg lands on the edge of
        // the view.
        RectF body = new RectF(
                mOrientation == BubbleLegOrientation.LEFT ? mLegSize : 0,
                mOrientation == BubbleLegOrientation.TOP ? mLegSize : 0,
                w - (mOrientation == BubbleLegOrientation.RIGHT ? mLegSize : 0),
                h - (mOrientation == BubbleLegOrientation.BOTTOM ? mLegSize : 0));
        mPath.reset();
        mPath.addRoundRect(body, mCorner, mCorner, Path.Direction.CW);
        float pos = mLegPosition;
        switch (mOrientation) {
            case TOP:
                // The leg is kept clear of the rounded corners. In a 200 px wide view at density 2
                // its middle stays between 28 and 172 px, so a position of 10 is drawn at 28.
                pos = clamp(pos, body.left + mCorner + mLegSize, body.right - mCorner - mLegSize);
                mPath.moveTo(pos - mLegSize, body.top);
                mPath.lineTo(pos, 0);
                mPath.lineTo(pos + mLegSize, body.top);
                mPath.close();
                break;
            case BOTTOM:
                pos = clamp(pos, body.left + mCorner + mLegSize, body.right - mCorner - mLegSize);
                mPath.moveTo(pos - mLegSize, body.bottom);
                mPath.lineTo(pos, h);
                mPath.lineTo(pos + mLegSize, body.bottom);
                mPath.close();
                break;
            case LEFT:
                pos = clamp(pos, body.top + mCorner + mLegSize, body.bottom - mCorner - mLegSize);
                mPath.moveTo(body.left, pos - mLegSize);
                mPath.lineTo(0, pos);
                mPath.lineTo(body.left, pos + mLegSize);
                mPath.close();
                break;
            case RIGHT:
                pos = clamp(pos, body.top + mCorner + mLegSize, body.bottom - mCorner - mLegSize);
                mPath.moveTo(body.right, pos - mLegSize);
                mPath.lineTo(w, pos);
                mPath.lineTo(body.right, pos + mLegSize);
                mPath.close();
                break;
            default:
                break;
        }
        canvas.drawPath(mPath, mPaint);
        super.onDraw(canvas);
    }

    private static float clamp(float value, float min, float max) {
        // When the view is too small for the leg between the corners, the range is empty and the
        // leg is centered on it.
        if (max < min) {
            return (min + max) / 2;
        }
        return Math.max(min, Math.min(max, value));
    }
}
