package com.cm.sjy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off (setPagingEnabled(false), or setEnabled(false)),
 * and that can change page without the slide. Inside a scroll view it takes the height of its
 * current page; reOnMeasure measures again after that page changed.
 */
public class ViewPagerNoSlide extends ViewPager {

    private boolean pagingEnabled = true;
    private boolean smoothScroll = true;
    private boolean inNestedScrollView = false;
    private boolean requestDisallowInterceptTouchEvent = false;

    public ViewPagerNoSlide(Context context) {
        super(context);
    }

    public ViewPagerNoSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    /**
     * false changes page at once in setCurrentItem(int).
     */
    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    public void setInNestedScrollView(boolean inNestedScrollView) {
        this.inNestedScrollView = inNestedScrollView;
        requestLayout();
    }

    /**
     * true keeps the parents from taking the touches once the pager got them.
     */
    public void setRequestDisallowInterceptTouchEvent(boolean requestDisallowInterceptTouchEvent) {
        this.requestDisallowInterceptTouchEvent = requestDisallowInterceptTouchEvent;
    }

    public void reOnMeasure() {
        requestLayout();
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, smoothScroll);
    }

    private boolean canSlide() {
        return pagingEnabled && isEnabled();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (requestDisallowInterceptTouchEvent && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canSlide() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canSlide() && super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (inNestedScrollView) {
            // The height of the page on show, measured with the pager's width.
            int height = 0;
            View current = currentPage();
            if (current != null) {
                current.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = current.getMeasuredHeight();
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The child whose left edge is at the current page's scroll position.
     */
    private View currentPage() {
        int width = getMeasuredWidth() > 0 ? getMeasuredWidth() : getWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (width > 0 && child.getLeft() == getCurrentItem() * width) {
                return child;
            }
        }
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}
