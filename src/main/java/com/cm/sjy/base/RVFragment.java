/*
 * Sets up a RecyclerView without pull-to-refresh for subclasses that supply the adapter and item
 * listener. initView calls initRV, which creates the adapter, runs the header and footer hooks,
 * and swaps in the touch listener and item decoration. It then attaches a load-more view, and
 * finally sets the layout manager and binds the adapter. Each init step is an overridable hook
 * with a default, so a subclass can change one step without repeating the rest.
 */
package com.cm.sjy.base;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.cm.sjy.utils.CMItemDecUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

// 不带刷新功能的RecyclerView控件
public abstract class RVFragment<DataBean, ViewHolder extends BaseViewHolder,
        Adapter extends BaseQuickAdapter<DataBean, ViewHolder>>

        extends BackFragment {
    /**
     * Lets only the first postDelayed call use the 300 ms delay; later calls wait 1 ms.
     */
    protected boolean isFirstInit = true;
    public Adapter mAdapter;

    @ViewInject(R.id.recy)
    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecyclerView.ItemDecoration mItemDecoration;
    protected MyLoadMoreView mLoadMoreView;
    /**
     * Kept so that a later initRV can detach the listener it added before.
     */
    OnItemClickListener onItemClickListener;

    @Override
    protected void initView() {
        initRV();
    }

    protected void postDelayed(Runnable runnable) {
        x.task().postDelayed(runnable, isFirstInit ? 300 : 1);
        isFirstInit = false;
    }

    /**
     * Can run more than once: the previous touch listener and decoration are removed first so they
     * are not stacked on the RecyclerView.
     */
    protected void initRV() {
        mAdapter = initAdapter();
        initHeaderView();
        initFooterView();
        if (onItemClickListener != null) {
            mRecyclerView.removeOnItemTouchListener(onItemClickListener);
        }
        onItemClickListener = initOnItemClickListener();
        if (onItemClickListener != null) {
            mRecyclerView.addOnItemTouchListener(onItemClickListener);
        }

        if (mItemDecoration != null) {
            mRecyclerView.removeItemDecoration(mItemDecoration);
        }
        mItemDecoration = initItemDecoration();
        if (mItemDecoration != null) {
            mRecyclerView.addItemDecoration(mItemDecoration);
        }

        mLoadMoreView = initLoadMoreView();
        // Only sets how the footer looks; load more itself is switched on through openLoadMore.
        mAdapter.setLoadMoreView(mLoadMoreView);

        mLayoutManager = initLayoutManager();
        // With isUsedSpanSizeLookup true, the adapter is bound before the layout manager is set,
        // otherwise after; subclasses choose the order through that hook.
        if (isUsedSpanSizeLookup()) {
            mAdapter.bindToRecyclerView(mRecyclerView);
            mRecyclerView.setLayoutManager(mLayoutManager);
        } else {
            mRecyclerView.setLayoutManager(mLayoutManager);
            mAdapter.bindToRecyclerView(mRecyclerView);
        }

    }

    @Override
    protected int getContentView() {
        return R.layout.recyclerview;
    }

    protected void initHeaderView() {

    }

    protected void initFooterView() {

    }

    protected RecyclerView.ItemDecoration initItemDecoration() {
        return CMItemDecUtils.noLineItemDecoration(context);
    }

    /**
     * Unlike initRV, this adds the new decoration without a null check.
     */
    protected void replaceItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        if (mItemDecoration != null) {
            mRecyclerView.removeItemDecoration(mItemDecoration);
        }
        mItemDecoration = itemDecoration;
        mRecyclerView.addItemDecoration(mItemDecoration);
    }

    protected RecyclerView.LayoutManager initLayoutManager() {
        // The default is a single-column grid.
        return new GridLayoutManager(context, 1);
    }

    protected abstract Adapter initAdapter();

    protected abstract OnItemClickListener initOnItemClickListener();

    protected boolean isUsedSpanSizeLookup() {
        return false;
    }

    protected MyLoadMoreView initLoadMoreView() {
        return new MyLoadMoreView();
    }

    /**
     * Same layout and view ids as the LoadMoreFragment footer, but the end view is gone rather
     * than shown when paging ends.
     */
    private class MyLoadMoreView extends LoadMoreView {

        @Override
        public int getLayoutId() {
            return R.layout.v2_layout_load_more;
        }

        @Override
        protected int getLoadingViewId() {
            return R.id.load_more_loading_view;
        }

        @Override
        protected int getLoadFailViewId() {
            return R.id.load_more_load_fail_view;
        }

        @Override
        protected int getLoadEndViewId() {
            return R.id.load_more_load_end_view;
        }

        @Override
        public boolean isLoadEndGone() {
            return true;
        }

        @Override
        public void convert(BaseViewHolder holder) {
            super.convert(holder);
        }
    }

    /**
     * Inflated anew on each call, with no parent.
     */
    protected View initEmptyView() {
        View emptyView = View.inflate(context, R.layout.rv_empty_view, null);
        return emptyView;
    }

    /**
     * Passing false also clears the listener, so later scrolls to the bottom no longer call it.
     */
    protected void openLoadMore(BaseQuickAdapter.RequestLoadMoreListener listener, boolean isOpenLoadMore) {
        if (isOpenLoadMore) {
            mAdapter.setOnLoadMoreListener(listener, mRecyclerView);
            mAdapter.setEnableLoadMore(isOpenLoadMore);
        } else {
            mAdapter.setOnLoadMoreListener(null, mRecyclerView);
            mAdapter.setEnableLoadMore(false);
        }
    }

    /**
     * Reports idle when the scroll state cannot be read, for example while mRecyclerView is still
     * null.
     */
    protected boolean idle() {
        try {
            return mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
            return true;
        }
    }
}
