/*
 * Attaches a sticky header view to a RecyclerView whose items come from a BaseQuickAdapter, by
 * building a StickyItemDecoration around the container given to the constructor. The container is
 * reset and hidden whenever the adapter has no item at the requested position, has no data at all,
 * or the decoration reports nothing to stick. Each call to init adds another decoration to the
 * RecyclerView.
 */
package com.cm.sjy.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.oubowu.stickyitemdecoration.OnStickyChangeListener;
import com.oubowu.stickyitemdecoration.StickyHeadContainer;
import com.oubowu.stickyitemdecoration.StickyItemDecoration;

public class CMStickyHeadHelper {
    StickyHeadContainer container;

    public CMStickyHeadHelper(StickyHeadContainer mStickyHeadContainer) {
        container = mStickyHeadContainer;
    }

    public void init(RecyclerView recyclerView, BaseQuickAdapter adapter, View.OnClickListener listener, StickyHeadContainer.DataCallback mDataCallback) {
        if (listener != null)
            container.setOnClickListener(listener);
        container.setDataCallback(new StickyHeadContainer.DataCallback() {
            @Override
            public void onDataChange(int pos) {
                // 可回调该方法更新您的吸顶View内容
                if (adapter.getData().size() <= pos) {
                    container.reset();
                    container.setVisibility(View.GONE);
                    return;
                }

                if (mDataCallback != null) {
                    mDataCallback.onDataChange(pos);
                }
            }
        });

        StickyItemDecoration decoration = new StickyItemDecoration(container, 0x444);
        decoration.setOnStickyChangeListener(new OnStickyChangeListener() {

            @Override
            public void onScrollable(int offset) {
                System.out.println("initStickyHead onScrollable offset:" + offset);
                // With an empty adapter the header stays hidden even while the decoration still
                // reports an offset.
                if (adapter.getData().isEmpty()) {
                    container.reset();
                    container.setVisibility(View.GONE);
                    return;
                }

                // Moves the header's child by the offset the decoration reports, then shows the
                // header.
                container.scrollChild(offset);
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onInVisible() {
                System.out.println("initStickyHead onInVisible");
                // When the decoration signals that no sticky item is in view, the header is
                // cleared and hidden.
                container.reset();
                container.setVisibility(View.GONE);
            }
        });

        recyclerView.addItemDecoration(decoration);
    }
}
