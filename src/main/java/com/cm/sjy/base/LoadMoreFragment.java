/*
 * Drives a paged list on top of RefreshFragment: a pull-to-refresh resets pageNo to 1, each
 * load-more request advances pageNo and calls getData, and the WXJHttpBaseInter built by HttpInter
 * turns each response into adapter updates. totalPage is the shared state behind every choice
 * between loading more and showing the end, and each of those choices compares pageNo with it. It
 * is taken from the response's totalPages field or, failing that, estimated from the first page's
 * size. Failures go through loadFail, which shows an error or empty state for the first page and a
 * retryable footer for later pages.
 */
package com.cm.sjy.base;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;

import java.util.List;

import org.json.JSONException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 列表带下拉刷新，上拉加载的Fragment
 */

public class LoadMoreFragment<T extends BaseQuickAdapter>

        extends RefreshFragment<T> implements BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * One-based page last requested; loadFail rolls it back when a later page fails, so the next
     * load-more request asks for the same page again.
     */
    protected int pageNo = 1;
    protected int pageSize = 20;
    /**
     * Known page count; it is 0 until the first refresh sets it to 1, and is then raised by
     * checkTotalPages or calToalPage.
     */
    public int totalPage = 0;
    /**
     * Lets only the first postDelayed call use the longer delay.
     */
    protected boolean isFirstInit = true;

    /**
     * Gson target for the paging fields of a response body; the shown code reads only totalPages.
     */
    public class TotalPagesResp {
        public int totalPages;
        public int totalNum;
        public int pageNo;
    }

    /**
     * The three footer updates are posted to the RecyclerView rather than run at once, so they run
     * on the UI thread after the current callback and its adapter changes.
     */
    protected void loadMoreComplete() {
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

    /**
     * 加载更多的布局
     */
    protected LoadMoreView initLoadMoreView() {
        return new LoadMoreView() {
            @Override
            public int getLayoutId() {
                return R.layout.v2_layout_load_more;
            }

            @Override
            public void convert(BaseViewHolder holder) {
                super.convert(holder);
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
        };
    }

    /**
     * These are reset before super.onRefresh so the reload starts at page 1 with one page assumed.
     * Load more stays off until loadFinish turns it back on, so reaching the bottom during a
     * refresh cannot request page 2.
     */
    @Override
    public void onRefresh() {
        isRefresh = true;
        pageNo = 1;
        totalPage = 1;
        mAdapter.setEnableLoadMore(false);
        super.onRefresh();
    }

    @Override
    public void onLoadMoreRequested() {
        // Example: with totalPage 3, requests at pageNo 1 and 2 load pages 2 and 3; at pageNo 3
        // the footer switches to its end state and no request is made.
        if (pageNo >= totalPage) {
            loadMoreEnd();
            return;
        }
        mSwipeRefreshLayout.setEnabled(canOnRefresh());
        pageNo++;
        getData();
    }

    /**
     * Only used while no more than the first page is known (totalPage <= 1, as a refresh leaves it);
     * rounds up, e.g. size 45 with pageSize 20 gives 3, size 40 gives 2, size 0 gives 0.
     */
    protected void calToalPage(int size) {
        // checkTotalPages runs first in onHttpBaseSuccess, so a server count above 1 is kept; only
        // a count still at 1 (or 0) is estimated from this page's size.
        if (totalPage <= 1) {
            if (size % pageSize == 0) {
                totalPage = size / pageSize;
            } else {
                totalPage = size / pageSize + 1;
            }

        }
    }


    @Override
    protected void loadFail(boolean error, String msg) {
        try {
            if (mMultiStateView == null) {
                return;
            }
            // On the first page there is no footer to use, so the whole list area shows the state.
            if (pageNo == 1) {
                if (error) {

                    if (mAdapter != null) {
                        // A failed refresh keeps the rows already on screen and only shows the
                        // message as a toast.
                        if (!mAdapter.getData().isEmpty()) {
                            //有数据的话，就提醒一下，不显示异常通用界面
                            if (!StringUtils.isEmptyOrNull(msg)) {
                                MethodUtils.showToast(context, msg);
                            }
                            return;
                        } else {
                            mAdapter.getData().clear();
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    setEmptyError();
                } else {
                    // error is false when a response carried no list, which is read as an empty
                    // result.
                    setEmptyState();
                }
            } else {
                if (error) {
                    // Undoes the increment made by onLoadMoreRequested so the failed page is
                    // requested again on retry.
                    pageNo--;
                    loadMoreFail();
                } else {
                    // A later page with no list ends paging.
                    loadMoreEnd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setEmptyViewContent(String name) {
        if (mMultiStateView != null) {
            mMultiStateView.setEmptyViewContent(name);
        }
    }

    /**
     * Runs from the HTTP callback's onFinish after success or failure handling. It stops the
     * refresh spinner and re-enables the load more that onRefresh switched off.
     */
    @Override
    protected void loadFinish() {
        try {
            if (mSwipeRefreshLayout == null) {
                return;
            }

            if (mAdapter == null) {
                return;
            }

            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(canOnRefresh());
            mAdapter.setEnableLoadMore(true);
        } catch (Exception e) {
            LogUtils.i(e.getMessage());
        }

        PDialogUtil.stopProgress();
    }


    /**
     * Builds the callback that applies one page response to the adapter. The caller's Back
     * converts the body into rows and is told when the update is done.
     */
    public WXJHttpBaseInter HttpInter(Back callback) {

        WXJHttpBaseInter httpBaseInter = new WXJHttpBaseInter() {

            @Override
            public void onFinish() {
                LoadMoreFragment.this.loadFinish();

                // The end-of-list footer is recomputed after every request, success or not, from
                // the page count known at that point.
                noMoreDatas(pageNo >= totalPage);
            }

            @Override
            public void onHttpBaseSuccess(int statusCode, String httpstring, String objectResp) throws JSONException {

                if (mMultiStateView == null) {
                    return;
                }

                try {

                    // Must run before calToalPage so that a server-supplied count takes precedence
                    // over the estimate.
                    checkTotalPages(objectResp);


                    List list = callback.responseToListPathEntity(objectResp);

                    // A null list from the converter is handled like a failed page with no error
                    // message.
                    if (list == null) {
                        loadFail(false, "");
                    } else {
                        calToalPage(list.size());
                        // Page 1 replaces the rows; later pages append to them.
                        if (pageNo == 1) {

                            mAdapter.setNewData(list);

                        } else {
                            mAdapter.addData(list);
                        }

                        if (mAdapter.getData().size() > 0) {
                            if (mMultiStateView != null) {
                                mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                        } else {
                            setEmptyState();
                        }

                        //赋值给上拉加载是否可用
                        if (pageNo == 1) {
                            // Example: totalPage 3 after page 1 turns on load more with this
                            // fragment as listener; totalPage 1 removes the footer and listener,
                            // so the list simply ends.
                            if (pageNo < totalPage) {
                                mAdapter.setEnableLoadMore(true);
                                mAdapter.setLoadMoreView(initLoadMoreView());
                                mAdapter.setOnLoadMoreListener(LoadMoreFragment.this, mRecyclerView);
                            } else {
                                mAdapter.setEnableLoadMore(false);
                                mAdapter.setLoadMoreView(null);
                                mAdapter.setOnLoadMoreListener(null, mRecyclerView);
                            }
                        } else {
                            // Later pages only need the footer returned from its loading state.
                            loadMoreComplete();
                        }
                    }
                    if (mAdapter.getData().isEmpty()) {
                        setEmptyState();
                    }
                    callback.onSuccess();
                } catch (Exception e) {
                    // Any exception while parsing or updating switches the whole view to its error
                    // state, and onSuccess is then not called.
                    LogUtils.i(e.getMessage());
                    if (mMultiStateView != null) {
                        mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }
                }
            }

            @Override
            public void onHttpBaseInfo(int status, String info, RequestParams request) {
                super.onHttpBaseInfo(status, info, request);

                // A non-success status counts as an error with no message, so a list with rows
                // stays as it is and an empty one shows the error state.
                if (status != ExceptionCom.EXCEPTION_SUCCESS) {
                    loadFail(true, "");
                }

            }

            @Override
            public void onFailure(StateException e, String info) {
                // info is shown as a toast only when the list already has rows.
                loadFail(true, info);
            }
        };

        return httpBaseInter;
    }

    /**
     * Same three calls as the page-1 branch in onHttpBaseSuccess, for subclasses that turn load
     * more on themselves.
     */
    protected void openLoadMore() {
        mAdapter.setEnableLoadMore(true);
        mAdapter.setLoadMoreView(initLoadMoreView());
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
    }

    protected void setEmptyState() {
        showMultiStateView(false, mMultiStateView, mAdapter, getShowNoDiskContent(), dataIsNullShowContent);
    }

    protected void setEmptyError() {
        showMultiStateView(true, mMultiStateView, mAdapter, getShowNoDiskContent(), dataIsNullShowContent);
    }

    /**
     * is is true when the current page is the last known one.
     */
    protected void noMoreDatas(boolean is) {
        setNoMoreDataFootView(mAdapter, showlistEndFlootview(), showlistEndFlootviewWithText(), is);
    }

    /**
     * Supplied per request: responseToListPathEntity converts the response body into rows, and
     * onSuccess runs after they are in the adapter.
     */
    public interface Back<T> {
        void onSuccess();

        List<T> responseToListPathEntity(String httpstring);
    }

    public void checkTotalPages(String responseString) {
        try {
            TotalPagesResp resp = GsonUtils.createGson().fromJson(responseString, TotalPagesResp.class);
            // A missing or zero totalPages leaves totalPage unchanged, since Gson leaves an absent
            // int at 0. Malformed JSON is caught and only printed.
            if (resp != null && resp.totalPages > 0) {
                totalPage = resp.totalPages;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void postDelayed(Runnable runnable) {

        // The delay is 100 ms on the first call and 1 ms afterwards.
        x.task().postDelayed(runnable, isFirstInit ? 100 : 1);
        isFirstInit = false;


    }

    /**
     * These two hooks are passed to setNoMoreDataFootView; override them to change the end-of-list
     * footer.
     */
    protected boolean showlistEndFlootview() {
        return true;
    }

    protected boolean showlistEndFlootviewWithText() {
        return false;
    }
}
