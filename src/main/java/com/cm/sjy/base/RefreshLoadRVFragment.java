/*
 * Abstract paged list screen: a RecyclerView with pull-to-refresh and adapter-driven load-more,
 * where subclasses supply the adapter and click listener and implement getHttpData. initView
 * builds the list and immediately loads the first page. A pull resets the page counters and calls
 * loadData, while load-more requests advance pageNo until it passes totalPages. loadData sets
 * isRequest and rejects overlapping calls, so subclasses must call getDataComplete when a request
 * ends and report the outcome through showMultiStateView and the loadMore methods.
 */
package com.cm.sjy.base;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.cm.sjy.config.RefreshType;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMItemDecUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.ViewInject;

/**
 * 下拉刷新和上拉加载更多的view
 */

public abstract class RefreshLoadRVFragment<DataBean, ViewHolder extends BaseViewHolder, Adapter extends BaseQuickAdapter<DataBean, ViewHolder>> extends BackFragment
        implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @ViewInject(R.id.recy)
    protected RecyclerView mRecyclerView;

    @ViewInject(R.id.swipeLayout)
    protected SwipeRefreshLayout mSwipeLayout;

    @ViewInject(R.id.stateview)
    protected MultiStateView multiStateView;

    /**
     * Created once in initRV from the abstract initAdapter; it must be non-null because most
     * methods here call it directly.
     */
    protected Adapter mAdapter;

    protected int pageNo = 1;//当前页数

    protected int pageSize = 20;//每页大小

    /**
     * Compared with pageNo in onLoadMoreRequested; onRefresh resets it to 1.
     */
    protected int totalPages = 1;//总共页数

    /**
     * Set by showMultiStateView; while true, the next load-more request retries the same page
     * instead of advancing.
     */
    protected boolean isError = false;//是否出错

    protected boolean isLoadMore = false; // 是否上拉加载状态

    /**
     * Read and cleared in onSupportVisible.
     */
    private int mRefreshType = RefreshType.NONE; // 1 为刷新Adapter  2为刷新View

    private RecyclerView.ItemDecoration mItemDecoration;

    protected RecyclerView.LayoutManager mLayoutManager;

    /**
     * Set in loadData and cleared only by getDataComplete.
     */
    protected boolean isRequest;//是否正在请求

    /**
     * When true, showMultiStateView shows content even with no items.
     */
    protected boolean dataIsNullShowContent = false;

    @Override
    protected int getContentView() {
        return R.layout.fragment_refesh_more_recy;
    }

    @Override
    protected void initView() {
        initRV();
    }

    /**
     * Order matters: the load-more view and layout manager are set before bindToRecyclerView
     * attaches the adapter, and the first loadData runs last, once the list is wired.
     * initItemDecoration must not return null, since its result is added unchecked.
     */
    private void initRV() {
        mAdapter = initAdapter();
        initHeaderView();
        initFooterView();

        OnItemClickListener onItemClickListener = initOnItemClickListener();
        if (onItemClickListener != null) {
            mRecyclerView.addOnItemTouchListener(onItemClickListener);
        }
        mItemDecoration = initItemDecoration();
        mRecyclerView.addItemDecoration(mItemDecoration);
        mAdapter.setLoadMoreView(initLoadMoreView());
        mLayoutManager = initLayoutManager();
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter.bindToRecyclerView(mRecyclerView);

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setEnabled(isRefreshEnabled());

        loadData(false);

    }

    /**
     * 停止刷新的动画
     */
    public void showRefreshFinish() {
        mSwipeLayout.setRefreshing(false);
    }


    public void closeRefresh() {
        mSwipeLayout.setEnabled(false);
    }

    protected RecyclerView.ItemDecoration initItemDecoration() {
        return CMItemDecUtils.getListSpacingDecoration(context);
    }

    /**
     * Removes the previous decoration first so the old and new ones are not drawn together.
     */
    protected void replaceItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        if (mItemDecoration != null) {
            mRecyclerView.removeItemDecoration(mItemDecoration);
        }
        mItemDecoration = itemDecoration;
        mRecyclerView.addItemDecoration(itemDecoration);
    }

    protected RecyclerView.LayoutManager initLayoutManager() {
        return new GridLayoutManager(context, 1);
    }

    protected void initHeaderView() {
    }

    protected void initFooterView() {
    }

    protected abstract Adapter initAdapter();

    protected LoadMoreView initLoadMoreView() {
        // isLoadEndGone returning false keeps the end-of-list view visible after loadMoreEnd.
        LoadMoreView loadMoreView = new LoadMoreView() {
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
                return false;
            }
        };
        return loadMoreView;
    }

    protected View initEmptyView() {
        // Inflated with no parent, so the layout's root layout parameters are not applied.
        View view = View.inflate(context, R.layout.rv_empty_view, null);
        return view;
    }

    protected void setEmptyViewContent(String result) {
        multiStateView.setEmptyViewContent(result);
    }


    protected abstract OnItemClickListener initOnItemClickListener();

    /**
     * Replaces the load-more listener, sets whether load-more is active, and removes every footer
     * view from the adapter.
     */
    protected void openLoadMore(BaseQuickAdapter.RequestLoadMoreListener requestLoadMoreListener, boolean enableLoadMore) {
        mAdapter.setOnLoadMoreListener(requestLoadMoreListener);
        mAdapter.setEnableLoadMore(enableLoadMore);
        mAdapter.removeAllFooterView();
    }
    protected boolean idle() {
        // Returns true when the list is not scrolling, and also when reading the scroll state
        // throws.
        try {
            return mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
        return true;
    }

    /**
     * 下拉刷新请求数据
     */
    @Override
    public void onRefresh() {
        // Resets paging to page 1 and disables load-more so it cannot fire while the first page
        // reloads.
        pageNo = 1;
        totalPages = 1;
        isError = false;
        mAdapter.setEnableLoadMore(false);
        loadData(false);
    }

    protected void loadData(boolean isLoadmore) {
        // A call while a request is pending only stops the spinner; the pending request is left to
        // finish.
        if (isRequest) {
            LogUtils.e("正在请求网络,拒绝请求");
            mSwipeLayout.setRefreshing(false);
            return;
        }
        // Skipped when a subclass returns false from isNeedChecked. On failure isRequest stays
        // false, the error state is shown and the host activity's options menu is rebuilt.
        if (!MethodUtils.isCanRequestWXJ() && isNeedChecked()) {
            LogUtils.i("未能满足条件,接口不可调用");

            //如果设备不可用，显示错误界面
            isRequest = false;
            showMultiStateView(true);
            showRefreshFinish();
            context.invalidateOptionsMenu();
            if (CMDeviceUtils.isLoginNoToast()) {
                DeviceManager.getInstance().isOnlineWithConnectDevice(false);
            }
            return;
        }
        // Set before getHttpData so that later calls are rejected until getDataComplete runs.
        isRequest = true;
        getHttpData(isLoadmore);
    }

    public boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        try {
            // Each mark runs once: UI redraws the current items, HTTP reloads from page 1, and the
            // type is reset to NONE afterwards.
            switch (mRefreshType) {
                case RefreshType.UI:
                    mAdapter.notifyDataSetChanged();
                    break;
                case RefreshType.HTTP:
                    onRefresh();
                    break;
            }
            LogUtils.i(TAG + " mRefreshType = " + mRefreshType);
            mRefreshType = RefreshType.NONE;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMoreRequested() {
        // Example: after a good page 1 with totalPages 3, pageNo becomes 2 and loadData(true)
        // runs; with totalPages 1 it becomes 2, which is greater than 1, so loadMoreEnd is shown.
        // After an error pageNo stays put and the same page is fetched again.
        if (!isError) {//当前页无错误，则页数加1
            pageNo++;
        }
        if (pageNo > totalPages) {
            loadMoreEnd();
        } else {
            loadData(true);
        }
        LogUtils.d("onLoadMoreRequested 调用");
    }

    protected void loadMoreComplete() {
        // Posted so the adapter change runs after the current RecyclerView callback instead of
        // inside it; loadMoreEnd and loadMoreFail do the same.
        mRecyclerView.post(() -> {
            mAdapter.loadMoreComplete();
            LogUtils.i("complete");
        });
    }

    protected void loadMoreEnd() {
        mRecyclerView.post(() -> {
            mAdapter.loadMoreEnd();
            LogUtils.i(" onLoadMoreRequested loadComplete onFinish 没有更多了");

        });

    }

    protected void loadMoreFail() {
        mRecyclerView.post(() -> {
            mAdapter.loadMoreFail();
            LogUtils.i("fail");
        });
    }

    protected void showMultiStateView(boolean isError) {
        this.isError = isError;
        // Example: zero items with isError false shows EMPTY, and zero items with isError true
        // shows ERROR; any items, or dataIsNullShowContent true, show CONTENT.
        if (mAdapter.getData().size() == 0 && !dataIsNullShowContent) {
            multiStateView.setViewState(isError ? MultiStateView.ViewState.ERROR : MultiStateView.ViewState.EMPTY);
        } else {
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    protected abstract void getHttpData(boolean isLoadmore);

    /**
     * Must be called when each request ends, on success or failure, or every later loadData is
     * rejected.
     */
    protected void getDataComplete() {
        mSwipeLayout.setRefreshing(false);
        isRequest = false;
    }

    /**
     * Subclasses return false to let loadData skip the MethodUtils.isCanRequestWXJ() check.
     */
    public boolean isNeedChecked() {
        return true;
    }
}
