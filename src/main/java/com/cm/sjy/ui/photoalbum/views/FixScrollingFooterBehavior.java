/*
 * A CoordinatorLayout behaviour for a scrolling view under an AppBarLayout. After the standard
 * placement, it sets the child's bottom padding to the app bar's total scroll range plus its
 * current top.
 */
package com.cm.sjy.ui.photoalbum.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Scrolling behaviour that pads the child's bottom by the app bar offset whenever the app bar moves.
 */
public class FixScrollingFooterBehavior extends AppBarLayout.ScrollingViewBehavior {

    private AppBarLayout appBarLayout;

    public FixScrollingFooterBehavior() {
    }

    public FixScrollingFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent,
                                          View child, View dependency) {
        if (appBarLayout == null) {
            // Only the first dependency is kept and cast. The base behaviour depends on
            // AppBarLayout only.
            appBarLayout = (AppBarLayout) dependency;
        }
        // The base class positions the child first, and the padding is applied afterwards.
        boolean changed = super.onDependentViewChanged(parent, child, dependency);
        //设置底部内边距
        child.setPadding(0, 0, 0, calculateBottomPadding(appBarLayout));
        child.requestLayout();
        return changed;
    }

    private int calculateBottomPadding(AppBarLayout appBarLayout) {
        // With a scroll range of 200, an expanded bar (top 0) gives 200 and a fully collapsed bar
        // (top -200) gives 0.
        return appBarLayout.getTotalScrollRange() + appBarLayout.getTop();
    }
}
