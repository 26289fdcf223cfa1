/*
 * onInterceptTouchEvent watches each gesture and claims a mostly horizontal move once canPull
 * allows that side. onTouchEvent then scales the finger offset, passes it to setDistance and
 * reports the pull to the side's RefreshHeader. When the finger lifts, release either slides the
 * content back or holds it at the header width; both go through animateTo, which drives
 * setDistance frame by frame. mDistance, mDragSide and mRefreshing are shared by these paths. A
 * side needs a header set before it can be pulled at all.
 */
package xiao.free.horizontalrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Horizontal pull-to-refresh around one content view (the child in the layout): pulling the
 * content past its left edge (side 0) or right edge (side 1) slides in that side's header; released
 * past the header width, the refresh callback of that side runs. The header then stays until
 * onRefreshComplete(), unless it was set with setRefreshHeaderNew(.., false), which slides back at
 * once.
 */
public class HorizontalRefreshLayout extends FrameLayout {

    /**
     * Index of each side in the per-side arrays and the value of every startOrEnd argument.
     */
    public static final int START = 0;
    public static final int END = 1;

    /**
     * Content moves half as far as the finger: a 100 px finger move shifts it 50 px.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final long ANIM_DURATION = 200;

    /**
     * The first child at inflate time. When it is null, nothing moves and both canChildScroll
     * methods return false.
     */
    private View mContent;
    private final RefreshHeader[] mHeaders = new RefreshHeader[2];
    private final View[] mHeaderViews = new View[2];
    /**
     * Both sides start enabled.
     */
    private final boolean[] mLoadEnable = {true, true};
    private final boolean[] mKeepRefreshing = {true, true};
    private RefreshCallBack mRefreshCallback;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Side being pulled, -1 when none.
     */
    private int mDragSide = -1;
    /**
     * Current content offset in px: positive while the left side is shown, negative for the right.
     * Every animation starts from this value.
     */
    private float mDistance = 0;
    /**
     * True while the pull is at least the header width; release uses it to decide whether to
     * refresh.
     */
    private boolean mReadyToRelease = false;
    /**
     * Set by a kept release until onRefreshComplete, and it blocks new pulls on both sides through
     * canPull.
     */
    private boolean mRefreshing = false;
    /**
     * Cancelled before a new animation or drag starts, so that only one source drives setDistance.
     */
    private ValueAnimator mAnimator;

    public HorizontalRefreshLayout(Context context) {
        this(context, null);
    }

    public HorizontalRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            mContent = getChildAt(0);
        }
    }

    public void setRefreshCallback(RefreshCallBack refreshCallback) {
        mRefreshCallback = refreshCallback;
    }

    /**
     * Header of a side: 0 left, 1 right.
     */
    public void setRefreshHeader(RefreshHeader header, int startOrEnd) {
        setRefreshHeaderNew(header, startOrEnd, true);
    }

    /**
     * Replaces the header of a side. keepRefreshing false makes a released pull slide back at
     * once after the callback, for a header that opens something instead of loading.
     */
    public void setRefreshHeaderNew(RefreshHeader header, int startOrEnd, boolean keepRefreshing) {
        if (startOrEnd != START && startOrEnd != END) {
            return;
        }
        // Removes the old view so each side has at most one header view.
        if (mHeaderViews[startOrEnd] != null) {
            removeView(mHeaderViews[startOrEnd]);
        }
        mHeaders[startOrEnd] = header;
        mKeepRefreshing[startOrEnd] = keepRefreshing;
        View view = header.getView(this);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Keeps the width the header view asked for; the height always fills the layout.
        int width = lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = (startOrEnd == START ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL;
        // Stays hidden until a drag starts or setDistance shows it.
        view.setVisibility(INVISIBLE);
        addView(view, params);
        mHeaderViews[startOrEnd] = view;
    }

    public void setLoadLeftEnable(boolean enable) {
        mLoadEnable[START] = enable;
    }

    public void setLoadRightEnable(boolean enable) {
        mLoadEnable[END] = enable;
    }

    /**
     * Whether the content can still scroll towards its start (so a right pull scrolls it).
     */
    public boolean canChildScrollLeft() {
        return mContent != null && mContent.canScrollHorizontally(-1);
    }

    public boolean canChildScrollRight() {
        return mContent != null && mContent.canScrollHorizontally(1);
    }

    /**
     * Ends the refresh: the content slides back.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        animateTo(0);
    }

    private boolean canPull(int side) {
        if (mRefreshing || mHeaders[side] == null || !mLoadEnable[side]) {
            return false;
        }
        // A left pull is allowed only when the content can no longer scroll left, for example a
        // list already at its start.
        return side == START ? !canChildScrollLeft() : !canChildScrollRight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Each gesture starts with no side claimed.
                mDragSide = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // The move must pass the touch slop and be more horizontal than vertical. With a
                // slop of 8 px, dx 30 and dy 10 claims the gesture, while dx 30 and dy 40 leaves
                // it to the child.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    // A finger moving right (positive dx) pulls in the left header.
                    int side = dx > 0 ? START : END;
                    if (canPull(side)) {
                        startDrag(side);
                        // Returning true takes the rest of the gesture from the child; from here
                        // on the events arrive in onTouchEvent.
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void startDrag(int side) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mDragSide = side;
        mReadyToRelease = false;
        mHeaderViews[side].setVisibility(VISIBLE);
        mHeaders[side].onStart(side, mHeaderViews[side]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragSide < 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, so the first move already includes the slop
                // distance.
                float distance = (ev.getX() - mDownX) * DRAG_RATE;
                // The pull does not cross to the other side.
                if (mDragSide == START) {
                    distance = Math.max(0, distance);
                } else {
                    distance = Math.min(0, distance);
                }
                setDistance(distance);
                // headerWidth is at least 1. With a 128 px header and a 64 px distance, percent is
                // 0.5.
                float percent = Math.abs(distance) / headerWidth(mDragSide);
                mHeaders[mDragSide].onDragging(distance, percent, mHeaderViews[mDragSide]);
                // Fires once per crossing; dropping below 1 resets the flag, so crossing again
                // fires again.
                if (percent >= 1 && !mReadyToRelease) {
                    mReadyToRelease = true;
                    mHeaders[mDragSide].onReadyToRelease(mHeaderViews[mDragSide]);
                } else if (percent < 1) {
                    mReadyToRelease = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture is released the same way as a lifted finger.
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    private void release() {
        // The side is saved before mDragSide is cleared, which ends the drag for onTouchEvent.
        int side = mDragSide;
        mDragSide = -1;
        if (!mReadyToRelease) {
            animateTo(0);
            return;
        }
        mReadyToRelease = false;
        mHeaders[side].onRefreshing(mHeaderViews[side]);
        if (mKeepRefreshing[side]) {
            mRefreshing = true;
            // Holds the content at the header width: +w for the left side, -w for the right, so
            // the header shows in full.
            animateTo(side == START ? headerWidth(side) : -headerWidth(side));
        } else {
            // mRefreshing stays false, so the next pull can start at once.
            animateTo(0);
        }
        // The callback runs after the animation has started.
        if (mRefreshCallback != null) {
            if (side == START) {
                mRefreshCallback.onLeftRefreshing();
            } else {
                mRefreshCallback.onRightRefreshing();
            }
        }
    }

    private float headerWidth(int side) {
        View view = mHeaderViews[side];
        int width = view.getWidth();
        // Before the first layout the width is 0, so the view is measured unconstrained to get the
        // width it wants.
        if (width == 0) {
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = view.getMeasuredWidth();
        }
        return Math.max(width, 1);
    }

    /**
     * Moves the content by the pulled distance and the header in beside it.
     */
    private void setDistance(float distance) {
        mDistance = distance;
        if (mContent != null) {
            mContent.setTranslationX(distance);
        }
        if (mHeaderViews[START] != null) {
            // The header sits at the left edge, and this translation puts its right edge against
            // the content's left edge. For example, a width of 128 and a distance of 64 give -64,
            // so half of the header shows.
            mHeaderViews[START].setTranslationX(distance - headerWidth(START));
            mHeaderViews[START].setVisibility(distance > 0 ? VISIBLE : INVISIBLE);
        }
        if (mHeaderViews[END] != null) {
            // The mirror case: the header's left edge follows the content's right edge.
            mHeaderViews[END].setTranslationX(headerWidth(END) + distance);
            mHeaderViews[END].setVisibility(distance < 0 ? VISIBLE : INVISIBLE);
        }
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mDistance, target);
        mAnimator.setDuration(ANIM_DURATION);
        // Each frame goes through setDistance, so the content and both headers move together.
        mAnimator.addUpdateListener(animation -> setDistance((float) animation.getAnimatedValue()));
        mAnimator.start();
    }
}
