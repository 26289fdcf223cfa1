package com.cm.sjy.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cm.sjy.utils.LogUtils;

/**
 * StaggeredGridLayoutManager that survives the inconsistency RecyclerView reports when the adapter
 * data changes during a layout pass: the error is logged and that layout pass is skipped.
 */
public class WrapStaggeredManager extends StaggeredGridLayoutManager {

    public WrapStaggeredManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WrapStaggeredManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(e.toString());
        }
    }
}
