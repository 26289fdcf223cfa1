/*
 * Stand-in for StickyItemDecoration (com.oubowu.stickyitemdecoration), which no registry here serves.
 * On every draw of the RecyclerView it finds the last row of the sticky view type at or above
 * the first visible row, pins it in the StickyHeadContainer and, when the next sticky row
 * reaches the container's bottom, reports how far the pinned header must be pushed up.
 */
package com.oubowu.stickyitemdecoration;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class StickyItemDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeadContainer container;
    private final int stickyViewType;
    private OnStickyChangeListener onStickyChangeListener;
    private RecyclerView.Adapter<?> observed;

    public StickyItemDecoration(StickyHeadContainer container, int stickyViewType) {
        this.container = container;
        this.stickyViewType = stickyViewType;
    }

    public void setOnStickyChangeListener(OnStickyChangeListener listener) {
        this.onStickyChangeListener = listener;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0 || parent.getChildCount() == 0) {
            notifyInVisible();
            return;
        }
        if (observed != adapter) { // changed data (a selection) reports the pinned position again
            observed = adapter;
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    container.reset();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    container.reset();
                }
            });
        }
        int firstVisible = RecyclerView.NO_POSITION;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getBottom() > 0) {
                firstVisible = parent.getChildAdapterPosition(child);
                break;
            }
        }
        if (firstVisible == RecyclerView.NO_POSITION) {
            notifyInVisible();
            return;
        }
        int stickyPosition = RecyclerView.NO_POSITION;
        for (int pos = firstVisible; pos >= 0; pos--) {
            if (adapter.getItemViewType(pos) == stickyViewType) {
                stickyPosition = pos;
                break;
            }
        }
        if (stickyPosition == RecyclerView.NO_POSITION) {
            notifyInVisible();
            return;
        }
        // A sticky row that still starts at or below the top shows itself; nothing is pinned.
        if (stickyPosition == firstVisible) {
            View first = parent.getLayoutManager() != null
                    ? parent.getLayoutManager().findViewByPosition(firstVisible) : null;
            if (first != null && first.getTop() >= 0) {
                notifyInVisible();
                return;
            }
        }
        container.onDataChange(stickyPosition);

        int offset = 0;
        int headerHeight = container.getChildHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos > stickyPosition && pos != RecyclerView.NO_POSITION
                    && adapter.getItemViewType(pos) == stickyViewType) {
                if (child.getTop() < headerHeight && child.getTop() > 0) {
                    offset = child.getTop() - headerHeight;
                }
                break;
            }
        }
        if (onStickyChangeListener != null) {
            onStickyChangeListener.onScrollable(offset);
        }
    }

    private void notifyInVisible() {
        if (onStickyChangeListener != null) {
            onStickyChangeListener.onInVisible();
        }
    }
}
