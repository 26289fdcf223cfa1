/*
 * Turns a frame into a draggable bubble. Presses are first watched in onInterceptTouchEvent, so
 * children such as a close button still get taps. Once the finger passes the touch slop, the frame
 * takes the gesture and follows it in onTouchEvent. The press point recorded in startTouch is the
 * shared state both handlers and the drag math read. On release the frame slides to the nearer
 * side edge after a drag, or reports a click to the listener otherwise.
 */
package cc.cume.floatingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A frame the user can drag around its parent; when let go it slides to the nearer left or right
 * edge, like a magnet. A touch that barely moves counts as a click.
 */
public class FloatingMagnetView extends FrameLayout {

    private static final int MARGIN_EDGE = 13;

    /**
     * Finger position on screen and view position in the parent at press time; each drag step adds
     * the finger's offset from the raw pair to the view pair.
     */
    private float mOriginalRawX;
    private float mOriginalRawY;
    private float mOriginalX;
    private float mOriginalY;
    /**
     * Set once the finger has passed touchSlop in this gesture; on release it chooses between
     * sliding to the edge and a click.
     */
    private boolean isMoved;
    private final int touchSlop;
    private FloatViewEventListener mMagnetViewListener;

    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void setMagnetViewListener(FloatViewEventListener magnetViewListener) {
        this.mMagnetViewListener = magnetViewListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Children (the close button) keep their clicks until the finger starts dragging.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The press must be recorded here, because when a child takes the down event
            // onTouchEvent never sees it, yet later moves reach onTouchEvent once this frame
            // intercepts.
            startTouch(event);
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Returning true takes the rest of the gesture from the child, which then gets a
            // cancel.
            return movedFarEnough(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // isMoved keeps the drag going even if the finger comes back within slop of the
                // start.
                if (isMoved || movedFarEnough(event)) {
                    isMoved = true;
                    moveTo(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isMoved) {
                    moveToEdge();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    dealClickEvent();
                }
                isMoved = false;
                break;
        }
        // Always true, so this frame keeps getting the moves and the release of the gesture.
        return true;
    }

    protected void dealClickEvent() {
        if (mMagnetViewListener != null) {
            mMagnetViewListener.onClick(this);
        }
    }

    /**
     * Called when the view has been taken off the screen.
     */
    public void onRemove() {
        if (mMagnetViewListener != null) {
            mMagnetViewListener.onRemove(this);
        }
    }

    private void startTouch(MotionEvent event) {
        mOriginalX = getX();
        mOriginalY = getY();
        mOriginalRawX = event.getRawX();
        mOriginalRawY = event.getRawY();
        isMoved = false;
    }

    private boolean movedFarEnough(MotionEvent event) {
        return Math.abs(event.getRawX() - mOriginalRawX) > touchSlop
                || Math.abs(event.getRawY() - mOriginalRawY) > touchSlop;
    }

    private void moveTo(MotionEvent event) {
        float desX = mOriginalX + event.getRawX() - mOriginalRawX;
        float desY = mOriginalY + event.getRawY() - mOriginalRawY;
        View parent = (View) getParent();
        if (parent != null) {
            // Keeps the whole view inside the parent: with a 1080 px parent and a 200 px view, a
            // desX of 950 becomes 880.
            desX = clamp(desX, 0, parent.getWidth() - getWidth());
            desY = clamp(desY, 0, parent.getHeight() - getHeight());
        }
        setX(desX);
        setY(desY);
    }

    /**
     * Slides to the left edge when the centre is in the left half of the parent, else to the right.
     */
    public void moveToEdge() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        float margin = MARGIN_EDGE * getResources().getDisplayMetrics().density;
        // Example with density 2 (margin 26 px), parent 1080 px and view 200 px: at x 300 the
        // centre 400 is left of 540, so the view goes to 26; at x 600 the centre 700 is right of
        // 540, so it goes to 1080 - 200 - 26 = 854. Only x is animated.
        boolean isNearestLeft = getX() + getWidth() / 2f < parent.getWidth() / 2f;
        float moveDistance = isNearestLeft ? margin : parent.getWidth() - getWidth() - margin;
        animate().x(moveDistance).setDuration(200).start();
    }

    private static float clamp(float value, float min, float max) {
        // A parent smaller than the view makes max lower than min, so the view is pinned at 0.
        if (max < min) {
            return min;
        }
        return Math.max(min, Math.min(value, max));
    }
}
