/*
 * Lets callers freeze a bottom sheet by filtering the base behaviour's callbacks through two
 * flags. mLockedOutSide gates direct touches on the sheet (intercept and touch events), while
 * mLocked gates nested scrolling from a scrolling child (start, pre-scroll, stop and pre-fling).
 * When a flag is set, the override returns false or skips the super call, so the base class never
 * sees the event.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    private boolean mLocked = false;


    private boolean mLockedOutSide = false;

    public LockableBottomSheetBehavior() {
    }

    public LockableBottomSheetBehavior(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }

    /**
     * Sets both flags, so call setLockedOutSide afterwards to release direct touches while nested
     * scrolling stays locked.
     */
    public void setLocked(boolean locked) {
        mLocked = locked;
        mLockedOutSide = locked;
    }

    public void setLockedOutSide(boolean lockedOutSide) {
        mLockedOutSide = lockedOutSide;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // The && short-circuits, so while locked the super call never runs.
        return !mLockedOutSide && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return !mLockedOutSide && super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        return !mLocked && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed, int type) {
        // Leaves consumed untouched, so the scrolling child keeps the whole delta.
        if (!mLocked) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int type) {
        if (!mLocked) {
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
        }
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
        return !mLocked && super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }
}
