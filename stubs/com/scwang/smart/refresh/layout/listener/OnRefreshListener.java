/*
 * Stand-in for SmartRefreshLayout's OnRefreshListener (see RefreshLayout).
 */
package com.scwang.smart.refresh.layout.listener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshLayout);
}
