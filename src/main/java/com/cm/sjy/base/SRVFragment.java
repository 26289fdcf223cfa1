/*
 * Adds pull-to-refresh to the RecyclerView fragment base: the injected SwipeRefreshLayout forwards
 * its gesture to the subclass's onRefresh, and subclasses can enable or disable it through
 * isRefreshEnabled, closeRefresh and showRefreshFinish.
 */
package com.cm.sjy.base;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.ViewInject;

/**
 * 带下拉刷新的RV
 */
public abstract class SRVFragment<DataBean, ViewHolder extends BaseViewHolder,
        Adapter extends BaseQuickAdapter<DataBean, ViewHolder>>
        extends RVFragment<DataBean, ViewHolder, Adapter>
        implements SwipeRefreshLayout.OnRefreshListener{
    @ViewInject(R.id.swipeLayout)
    protected SwipeRefreshLayout mSwipeLayout;

    /** 设置颜色显示 */
    public static void setColorSchemeColors(SwipeRefreshLayout mSwipeLayout) {
        // Five ARGB colour ints that the refresh spinner cycles through.
        mSwipeLayout.setColorSchemeColors(
                0xFF0099CC, 0xFFFF4444, 0xFF669900, 0xFFAA66CC, 0xFFFF8800);
    }

    @Override
    protected void initView() {
        super.initView();
        //设置下拉刷新
        setColorSchemeColors(mSwipeLayout);
        // The fragment itself is the listener, so a pull calls the subclass's onRefresh.
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setEnabled(isRefreshEnabled()); // 为false，关闭下拉刷新

    }

    public void showRefreshFinish() {
        // Only stops the spinner; data loading is left to the caller.
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_rv;
    }

    public boolean isRefreshEnabled() {
        return true;
    }

    public void closeRefresh() {
        mSwipeLayout.setEnabled(false);
    }
}
