/*
 * Stops a ViewPagerNoSlide from swiping while a finger is down on this swipe-menu row, so the
 * row's horizontal swipe is not taken by the pager. The pager is set from outside and is disabled
 * on the first touch and enabled again on up or cancel. Every event is still passed on to
 * EasySwipeMenuLayout.
 */
package com.cm.sjy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;

/**
 * 按下时禁止ViewPager滑动，抬起或取消时恢复
 */
public class CMEasySwipeMenuLayout extends EasySwipeMenuLayout {
    private ViewPagerNoSlide viewPager;

    public CMEasySwipeMenuLayout(Context context) {
        super(context);
    }

    public CMEasySwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CMEasySwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewPager(ViewPagerNoSlide viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first down, the final up and cancel match here; other actions, including moves
        // and extra pointers, leave the pager's state unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (null != viewPager) {
                    viewPager.setEnabled(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (null != viewPager) {
                    viewPager.setEnabled(true);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
