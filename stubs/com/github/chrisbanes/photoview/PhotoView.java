/*
 * Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview), which no registry here serves.
 * An ImageView that reports single taps to an OnViewTapListener. Zooming is not part of this
 * stand-in, so the picture always rests at its edges: horizontal drags are left to the parent
 * (e.g. a ViewPager), vertical ones only when setAllowVerticalParentInterceptOnEdge(true).
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private final GestureDetector gestureDetector;
    private OnViewTapListener onViewTapListener;
    private boolean allowVerticalParentIntercept = true;
    private float downX;
    private float downY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap here reaches only one listener: when a view-tap listener is set,
                // performClick is skipped, so an OnClickListener on this view gets no call.
                // PhotoView itself calls a set click listener and then the view-tap listener.
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                    return true;
                }
                return performClick();
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.onViewTapListener = listener;
    }

    public void setAllowVerticalParentInterceptOnEdge(boolean allow) {
        this.allowVerticalParentIntercept = allow;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (parent != null) {
                    boolean horizontal = Math.abs(event.getX() - downX) >= Math.abs(event.getY() - downY);
                    parent.requestDisallowInterceptTouchEvent(!horizontal && !allowVerticalParentIntercept);
                }
                break;
            default:
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }
}
