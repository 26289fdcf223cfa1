/*
 * Stand-in for SmartRefreshLayout's RefreshLayout (io.github.scwang90:refresh-layout-kernel). The
 * served kernel is built on the old support library (android.support.v4 NestedScrollingParent) and
 * can't load beside androidx; only the members the app calls are here.
 */
package com.scwang.smart.refresh.layout.api;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setEnableNestedScroll(boolean enabled);

    RefreshLayout setEnableHeaderTranslationContent(boolean enabled);

    boolean isRefreshing();

    boolean autoRefresh();

    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(int delayed);
}
