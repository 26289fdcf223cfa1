/*
 * Base list screen that wires a RecyclerView, a pull-to-refresh layout and a multi-state view, and
 * lets subclasses supply the adapter, layout manager, decoration and click listener through
 * overridable init hooks. initView reads the arguments and then builds the list. Each time the
 * fragment becomes visible, onSupportVisible decides whether to call onRefresh, which runs an
 * optional device check before delegating to getData. A "RefreshPageEvent" broadcast can mark the
 * page for a reload on its next visibility when ListenerRefreshType returns true. Subclasses
 * report the outcome through loadFinish, loadFail or showMultiStateView, which stop the spinner
 * and switch the state view.
 */
package com.cm.sjy.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.config.RefreshType;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.sjy.widget.NoBugLinearLayoutManager;
import com.cm.weixiangji.R;

import java.io.Serializable;

import org.xutils.view.annotation.ViewInject;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class RefreshFragment<T extends BaseQuickAdapter> extends BaseSupportFragment {

    @ViewInject(R.id.recycler)
    protected RecyclerView mRecyclerView;

    @ViewInject(R.id.swipeLayout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @ViewInject(R.id.stateview)
    protected MultiStateView mMultiStateView;

    /**
     * Assigned in initView from initAdapter with an unchecked cast; it stays null if a subclass
     * keeps the default initAdapter, and then loadFinish and resetMRefreshView change nothing.
     */
    public T mAdapter;

    protected RecyclerView.ItemDecoration itemDecoration;

    /**
     * Set to RefreshType.HTTP by the broadcast receiver and read by onSupportVisible, which resets
     * it to NONE after using it.
     */
    protected int mRefreshType = RefreshType.NONE; // 2 为刷新View

    protected ClassficationBean mClassficationbean;

    /**
     * True until the first onSupportVisible, so the first visibility always refreshes even when
     * isSupportRefresh returns false.
     */
    protected boolean isFirst = true;

    /**
     * Records whether the last onSupportVisible triggered onRefresh.
     */
    protected boolean isRefresh = false;

    /**
     * Load-more flag saved by lockSwipeRefresh(true) and restored by lockSwipeRefresh(false).
     */
    private boolean loadMore = false;

    /**
     * Passed to the five-argument showMultiStateView together with the adapter and the state view.
     */
    protected boolean dataIsNullShowContent = false;

    @Override
    protected int getContentView() {
        return R.layout.refresh_fragment;
    }

    protected void initArguments() {
        // Requires fragment arguments to be set, since a null getArguments() would throw here; a
        // missing key leaves mClassficationbean null.
        Serializable serializable = getArguments().getSerializable("getFileListFromClassType");
        if (serializable != null) {
            mClassficationbean = (ClassficationBean) serializable;
        }
    }

    public boolean showLoading() {
        return true;
    }

    public void setmRefreshType(int mRefreshType) {
        this.mRefreshType = mRefreshType;
    }

    @Override
    protected void initView() {
        // Arguments are read first so that initAdapter and the other hooks below can already use
        // mClassficationbean.
        initArguments();
        mSwipeRefreshLayout.setEnabled(canOnRefresh());
        mAdapter = (T) initAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(initLayoutManager());
        itemDecoration = initItemDecoration();
        if (itemDecoration != null) {
            mRecyclerView.addItemDecoration(itemDecoration);
        }
        OnItemClickListener onItemClickListener = initOnItemClickListener();
        if (onItemClickListener != null) {
            mRecyclerView.addOnItemTouchListener(onItemClickListener);
        }
        SRVFragment.setColorSchemeColors(mSwipeRefreshLayout);
        // A swipe calls this listener's onRefresh; super.onRefresh calls onRefreshInUser, which
        // this subclass overrides, so a user pull runs RefreshFragment.onRefreshInUser first and
        // then RefreshFragment.onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(new mSwipeRefreshLayout() {
            @Override
            public void onRefresh() {
                super.onRefresh();
                RefreshFragment.this.onRefresh();
            }

            @Override
            public void onRefreshInUser() {
                RefreshFragment.this.onRefreshInUser();
            }
        }); // 刷新
        // When a subclass skips the loading state, the state view is switched straight to content
        // instead of waiting for the first request.
        if (!showLoading()) {
            if (mMultiStateView != null) {
                mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            }
        }
    }

    protected RecyclerView.LayoutManager initLayoutManager() {
        return new NoBugLinearLayoutManager(context);
    }


    /**
     * Subclasses return true to make onRefresh require MethodUtils.isCanRequestWXJ() before
     * fetching; the default false skips that check.
     */
    protected boolean checkIsCanRequestWXJ() {
        return false;
    }

    /**
     * Hook where subclasses start their request; it is called only from onRefresh, after the check
     * passes.
     */
    protected void getData() {

    }

    protected BaseQuickAdapter initAdapter() {
        return null;
    }

    protected OnItemClickListener initOnItemClickListener() {
        return null;
    }

    public void onRefresh() {
        // Example: with checkIsCanRequestWXJ true and isCanRequestWXJ false, the spinner stops,
        // the error state is shown, DeviceManager.isOnlineWithConnectDevice(false) is called for a
        // logged-in user, and getData is not run.
        if (!MethodUtils.isCanRequestWXJ() && checkIsCanRequestWXJ()) {
            LogUtils.i("未能满足条件,接口不可调用");
            loadFinish();
            showMultiStateView(true);
            if (CMDeviceUtils.isLoginNoToast()) {
                DeviceManager.getInstance().isOnlineWithConnectDevice(false);
            }
            return;
        }
        getData();
    }

    public void onRefreshInUser() {

    }

    protected RecyclerView.ItemDecoration initItemDecoration() {
        // Draws a horizontal divider under each item, inset by the side-margin dimension, with its
        // size and colour read from resources through the providers.
        RecyclerView.ItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(context).
                marginResId(R.dimen.wxj_item_margin_right_left)
                .sizeProvider((position, parent) -> (int) MethodUtils.getDimension(R.dimen.divider_normal)) // 分隔线大小
                .colorProvider((position, parent) -> MethodUtils.getColor(R.color.div_line))
                .build();
        return itemDecoration;
    }

    /**
     * Subclasses return true to let the "RefreshPageEvent" broadcast mark this page for a network
     * reload.
     */
    protected boolean ListenerRefreshType() {
        return false;
    }

    /**
     * The default true makes every visibility refresh; returning false limits refreshes to the
     * first visibility and to pages marked by the broadcast.
     */
    protected boolean isSupportRefresh() {
        return true;
    }

    @Override
    protected IntentFilter initReceiverFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RefreshPageEvent");
        return intentFilter;
    }

    @Override
    protected void onMyReceive(Context context, Intent intent) {
        super.onMyReceive(context, intent);
        // Only records the request, and the reload itself happens on the next onSupportVisible. A
        // null action makes the switch throw, which is caught and logged.
        if (ListenerRefreshType()) {
            try {
                String action = intent.getAction();
                switch (action) {
                    case "RefreshPageEvent":
                        mRefreshType = RefreshType.HTTP;
                        break;
                }
                LogUtils.i(TAG + " action = " + action);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(e.toString());
            }
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Example with isSupportRefresh false: the first visibility refreshes; a later one with
        // mRefreshType NONE does not and sets isRefresh false; after a broadcast set HTTP, the
        // page refreshes once and the type goes back to NONE.
        if (isSupportRefresh() || isFirst) {
            isFirst = false;
            onRefresh();
            isRefresh = true;
        } else {
            if (mRefreshType == RefreshType.HTTP) {
                mRefreshType = RefreshType.NONE;
                onRefresh();
                isRefresh = true;
            } else {
                isRefresh = false;
            }
        }
    }

    protected boolean canOnRefresh() {
        return true;
    }

    /**
     * Base listener whose onRefresh forwards to onRefreshInUser, giving the anonymous subclass in
     * initView a second entry point for user-started pulls.
     */
    public class mSwipeRefreshLayout implements  SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            onRefreshInUser();
        }

        public void onRefreshInUser() {

        }
    }

    protected void loadFinish() {
        try {
            // Acts only when both the swipe layout and the adapter exist; any exception is
            // swallowed.
            if (mSwipeRefreshLayout != null && mAdapter != null) {
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(canOnRefresh());
                if (mMultiStateView != null) {
                    mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * isError true clears the adapter's items and shows the error state; false shows the empty
     * state and keeps the items. Nothing happens without a state view.
     */
    protected void loadFail(boolean isError, String msg) {
        try {
            if (mMultiStateView == null) {
                return;
            }
            if (isError) {
                if (mAdapter != null) {
                    if (mAdapter.getData() != null) {
                        mAdapter.getData().clear();
                        mAdapter.notifyDataSetChanged();
                    }
                }
                mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
            } else {
                mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as loadFinish but leaves the state view unchanged.
     */
    protected void resetMRefreshView() {
        if (mSwipeRefreshLayout != null && mAdapter != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(canOnRefresh());
        }
    }

    /**
     * Calls must alternate: locking twice saves the already-disabled load-more flag, so the next
     * unlock leaves load-more off. Unlocking without a prior lock restores false.
     */
    public void lockSwipeRefresh(boolean lock) {
        mSwipeRefreshLayout.setEnabled(!lock);
        if (lock) {
            loadMore = mAdapter.isLoadMoreEnable();
            mAdapter.setEnableLoadMore(false);
        } else {
            mAdapter.setEnableLoadMore(loadMore);
        }
    }

    public void smoothMoveToPosition(int n) {
        // Jumps to position n without animation.
        mRecyclerView.scrollToPosition(n);
    }

    protected void showMultiStateView(boolean isError) {
        // Forwards this fragment's state view, adapter, getShowNoDiskContent() and
        // dataIsNullShowContent to the inherited five-argument overload.
        showMultiStateView(isError, mMultiStateView, mAdapter, getShowNoDiskContent(), dataIsNullShowContent);
    }

    protected void setEmptyViewNoCenter(int flag) {
        if (mMultiStateView != null) {
            mMultiStateView.setEmptyViewNoCenter(flag);
        }
    }

    protected void setEmptyViewContent(int emptyImg, int emptyStringRes, int emptyBtnStringRes, View.OnClickListener onClickListener) {

        if (mMultiStateView != null) {
            mMultiStateView.setEmptyViewImg(emptyImg);
            mMultiStateView.setEmptyViewContent(MethodUtils.getString(emptyStringRes));
            // -1 skips the string-resource lookup and sets an empty button label, still attaching
            // the listener.
            if (emptyBtnStringRes == -1) {
                mMultiStateView.setEmptyViewClickContent("",onClickListener);
            } else {
                mMultiStateView.setEmptyViewClickContent(MethodUtils.getString(emptyBtnStringRes), onClickListener);
            }

        }
    }

    protected void setEmptyViewContent(String result) {
        if (mMultiStateView != null) {
            mMultiStateView.setEmptyViewContent(result);
        }
    }

    public void setEmptyViewClickContent(String result, View.OnClickListener listener) {
        if (mMultiStateView != null) {
            mMultiStateView.setEmptyViewClickContent(result, listener);
        }
    }

    /**
     * Subclasses override this to change the flag passed to showMultiStateView.
     */
    protected boolean getShowNoDiskContent() {
        return false;
    }

    protected void setMultiStateViewbgRes(int id) {
        if (mMultiStateView != null) {
            mMultiStateView.setBackgroundRes(id);
        }
    }
}
