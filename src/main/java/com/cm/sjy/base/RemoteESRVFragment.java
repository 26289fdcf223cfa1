/*
 * Base list fragment for a paged, editable section list loaded from a remote request. A subclass's
 * getHttpData starts the request and hands results to getHttpDataCallback, which parses each page,
 * fills or extends the adapter, and drives the load-more footer and the error or empty states.
 * pageNo, totalPages, isError, isLoadMore and isRequest are shared between the request path
 * (getData, onRefresh, onLoadMoreRequested) and that callback. Refresh requests arriving through
 * EventBus events or broadcasts are stored in mRefreshType and only acted on in onSupportVisible,
 * when the page becomes visible.
 */
package com.cm.sjy.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.bean.CMBaseSectionBean;
import com.cm.sjy.config.RefreshType;
import com.cm.sjy.data.http.GroupActionUICallBack;
import com.cm.sjy.event.UpdateMenuEvent;
import com.cm.sjy.event.page.RefreshPageEvent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.ui.peripheral.PeripheralFm;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMItemDecUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RemoteESRVFragment<SectionBean extends CMBaseSectionBean, ResponseData,
        ESAdapter extends EditSectionAdapter<SectionBean>>
        extends EditSRVFragment<SectionBean, ESAdapter>
        implements BaseQuickAdapter.RequestLoadMoreListener {

    View footView;//  footview实例
    protected boolean isRequest;//  是否正在请求网络,防止重复请求
    /**
     * Holds only the page just appended during a load-more, and is reset to null in the callback's
     * onFinish.
     */
    protected List morePath;//  加载更多得到的数据
    protected int pageNo = 1;//  默认第一页
    protected int totalPages = 1;// 默认总页数为1页
    protected int pageSize = -1;

    protected boolean isError = false;//  是否异常
    protected boolean isLoadMore = false; //是否加载更多
    /**
     * Set by events, broadcasts or setmRefreshType, consumed and reset to NONE in
     * onSupportVisible.
     */
    protected int mRefreshType = RefreshType.NONE;//不等于0时,界面可见时执行相应的刷新方式
    /**
     * When set, onMyReceive swallows the next broadcast of either action and clears the flag, so
     * each set skips exactly one broadcast.
     */
    private boolean isNoInThisPage = false;  //  发广播,是否接收,主要编辑模式下删除编辑界面是否接收

    public void setmRefreshType(int mRefreshType) {
        this.mRefreshType = mRefreshType;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshPageEvent(RefreshPageEvent refreshPageEvent) {
        try {
            mRefreshType = refreshPageEvent.mRefreshType;
            LogUtils.i(refreshPageEvent.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        try {
            // HTTP reloads only outside edit mode, so a pending refresh does not wipe the user's
            // selection.
            switch (mRefreshType) {
                case RefreshType.NONE://  没选择处理刷新方式，忽略
                    break;
                case RefreshType.UI://  显示数据
                    mAdapter.notifyDataSetChanged();
                    break;
                case RefreshType.HTTP://  刷新数据
                    if (!mAdapter.isEdited) {
                        onRefresh();
                    }
                    break;
            }
            LogUtils.i(TAG + " mRefreshType = " + mRefreshType);
            // Reset after handling so the same request is not replayed on the next time the page
            // becomes visible.
            mRefreshType = RefreshType.NONE;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e( e.toString());
        }
        //  解决切换界面错误问题，并刷新数据
        checkEmptyToLoad();
    }

    @Override
    protected IntentFilter initReceiverFilter() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("RefreshPageEvent");
        mIntentFilter.addAction("CleanEditModel");
        return mIntentFilter;
    }

    @Override
    protected void onMyReceive(Context context, Intent intent) {
        super.onMyReceive(context, intent);
        try {
            String action = intent.getAction();
            // getAction() is read before this check, but a null action would only fail in the
            // switch below, inside the try.
            if (isNoInThisPage) {
                isNoInThisPage = false;
                return;
            }

            switch (action) {
                case "RefreshPageEvent":  //  当前选中刷新
                    // Marks the page for a network reload the next time it becomes visible,
                    // instead of reloading while hidden.
                    mRefreshType = RefreshType.HTTP;
                    break;
                case "CleanEditModel":  //  退出编辑
                    setEditStatus(false);
                    break;
            }
            LogUtils.i(TAG + " action = " + action);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected void onLazyInitData() {
        pageNo = 1;
        totalPages = 1;
        isError = false;
        mRefreshType = RefreshType.NONE;
        getData(false);
    }

    /**
     * 请求数据,不满足请求条件时显示错误页
     */
    public void getData(boolean isLoadMore) {
        // Stored before the duplicate check, so the callback's onFinish later branches on the mode
        // of the most recent call, even a refused one.
        this.isLoadMore = isLoadMore;
        //是否正在加载新数据,防止重复请求
        if (isRequest) {
            LogUtils.e("\u6b63\u5728\u8bf7\u6c42\u7f51\u7edc,\u62d2\u7edd\u8bf7\u6c42");
            return;
        }

        // When the subclass turns this check off, the request is sent without asking
        // MethodUtils.isCanRequestWXJ.
        if (checkOnlineBygetData()) {
            //当前不能请求接口
            if (!MethodUtils.isCanRequestWXJ()) {
                LogUtils.i("\u672a\u80fd\u6ee1\u8db3\u6761\u4ef6,\u63a5\u53e3\u4e0d\u53ef\u8c03\u7528");
                // Here isRequest is never set to true, so a blocked call leaves the fragment free
                // to try again.
                isRequest = false;
                showMultiStateView(true);
                showRefreshFinish();
                context.invalidateOptionsMenu();
                if (CMDeviceUtils.isLoginNoToast()) {
                    //已登录时尝试重新连接设备
                    DeviceManager.getInstance().isOnlineWithConnectDevice(false);
                }
                return;
            }
        }

        // 请求接口
        isRequest = true;
        getHttpData();
    }

    @Override
    public void onRefresh() {
        // Turns load-more off while page 1 is reloading; on success the callback turns it back on
        // through openLoadMore only if more pages exist.
        mRefreshType = RefreshType.NONE;
        pageNo = 1;
        totalPages = 1;
        isError = false;
        clearSelectedAllNoRefresh();
        mAdapter.setEnableLoadMore(false);
        getData(false);
    }

    @Override
    public void onLoadMoreRequested() {
        // 正在请求时不加载更多，底部显示可重试
        if (isRequest) {
            loadMoreFail();
            return;
        }
        // 错误的时候获取失败的数据
        if (!isError) {
            pageNo++;
        }
        // 超过总页数，没有更多
        if (pageNo > totalPages) {
            loadMoreEnd();
        } else {
            getData(true);
            // isRequest still false means getData refused the request, so the footer shows a retry
            // state; otherwise pull-to-refresh is disabled until onFinish re-enables it, so a
            // refresh cannot overlap the page load.
            if (isRequest) {
                mSwipeLayout.setEnabled(false);
            } else {
                loadMoreFail();
            }
        }

        LogUtils.d("onLoadMoreRequested \u8c03\u7528");
    }

    /**
     * 是否已经加载完最后一页
     * @return true 已是最后一页
     */
    public boolean isLoadMoreEnd() {
        // Example: pageNo 3 and totalPages 3 give next page 4, so the list is at its end; with
        // isError the next page is 3 again and it is not.
        int nextPage = isError ? pageNo : pageNo + 1;
        return nextPage > totalPages;
    }

    protected void loadMoreComplete() {
        // The footer change is posted to the RecyclerView's queue instead of running inside the
        // current callback.
        mRecyclerView.post(() -> {
            mAdapter.loadMoreComplete();
            LogUtils.i("complete");
        });
    }

    protected void loadMoreEnd() {
        mRecyclerView.post(() -> {
            mAdapter.loadMoreEnd();
            LogUtils.i( " onLoadMoreRequested loadComplete onFinish \u6ca1\u6709\u66f4\u591a\u4e86");
        });
    }

    protected void loadMoreFail() {
        mRecyclerView.post(() -> {
            mAdapter.loadMoreFail();
            LogUtils.i("fail" );
        });
    }

    /**
     * 设置没有更多数据的底部视图
     */
    protected void noMoreDatas(boolean setEnd) {
        setNoMoreDataFootView(mAdapter, showlistEndFlootview(), false, setEnd);
    }

    /**
     * 是否显示没有更多的底部图 ，默认显示
     */
    protected boolean showlistEndFlootview() {
        return true;
    }

    /**
     * 将Json数据解析成ResponseData类型的对象
     */
    private ResponseData parseJsonOnHttpSuccess(String json) {
        // Index 1 matches ResponseData's position among this class's type parameters, so Gson
        // builds the subclass's concrete response type.
        Class clz = getTypeArgument(1);
        return (ResponseData) GsonUtils.createGson().fromJson(json, clz);
    }

    /** 记录错误状态并切换显示 */
    @Override
    protected void showMultiStateView(boolean error) {
        // Every error-view switch also updates isError, which onLoadMoreRequested, isLoadMoreEnd
        // and onFinish read.
        this.isError = error;
        super.showMultiStateView(error);
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return CMItemDecUtils.noLineItemDecoration(context);
    }

    protected WXJHttpBaseInter getHttpDataCallback =
            new WXJHttpBaseInter() {
                @Override
                public void onHttpBaseSuccess(int resultCode, String resultDesc, String data)
                        throws JSONException {
                    // Cleared first, so the success path starts from a non-error state even after
                    // an earlier failure.
                    isError = false;
                    try {
                        LogUtils.i( data);

                        // Empty data shows the normal view and keeps the current list untouched.
                        if (TextUtils.isEmpty(data)) {
                            LogUtils.e("getFileListFromClass data = " + data);
                            showMultiStateView(false);
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // optInt returns 0 when the key is missing, which makes pageNo <
                            // totalPages false, so load-more stays off for that response.
                            totalPages = jsonObject.optInt("totalPages");

                        } catch (Exception e) {
                            LogUtils.e( e.toString());
                            LogUtils.e( "json\u6570\u636e\u89e3\u6790\u5f02\u5e38");
                            showMultiStateView(true);
                            return;
                        }

                        ResponseData responseData = null;
                        try {
                            responseData = parseJsonOnHttpSuccess(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.e( "json\u6570\u636e\u89e3\u6790\u5f02\u5e38");
                            showMultiStateView(true);
                            return;
                        }

                        if (responseData != null) {
                            List<SectionBean> listPathEntity = convertResponse2ListPathEntity(responseData);
                            if (listPathEntity == null) {
                                // A null conversion is treated as an empty page, so the count and
                                // the adapter calls below always get a list.
                                listPathEntity = new ArrayList<>();
                            }
                            int currentPageSize = listPathEntity.size();
                            LogUtils.i( "currentPageSize=" + currentPageSize);
                            setUrl(listPathEntity);
                            checkTotalPages(currentPageSize);

                            if (isLoadMore) {
                                morePath = new ArrayList<>();
                                morePath.addAll(listPathEntity);

                                mAdapter.addData(listPathEntity);
                                //刷新全选按钮
                                if (mAdapter.isEdited) {
                                    boolean selectedAll = mAdapter.isSelectedAll();
                                    showSelectAll(selectedAll);
                                }
                            } else {
                                // Example: pageNo 1 with totalPages 4 enables load-more; with
                                // totalPages 1 or 0 it stays off.
                                openLoadMore(RemoteESRVFragment.this, pageNo < totalPages);
                                mAdapter.setNewData(listPathEntity);
                            }
                            showMultiStateView(false);
                            context.invalidateOptionsMenu();
                            showTotalCurrentList(mAdapter.getAllObjectNum());
                            showTotalFromJson(responseData);
                        } else {
                            LogUtils.e( "responseData = null");
                            showMultiStateView(true);
                            return;
                        }
                    } catch (Exception E) {
                        E.printStackTrace();
                        LogUtils.e(E.toString());
                        showMultiStateView(true);
                    }
                }

                @Override
                public void onHttpBaseFinished(int resultCode, String resultDesc,
                                               String data) {
                    super.onHttpBaseFinished(resultCode, resultDesc, data);
                    LogUtils.e(  "resultDesc = " + resultDesc );
                    // Runs on every finished response regardless of resultCode.
                    EventBus.getDefault().post(new UpdateMenuEvent(false));

                    // The three special codes clear the list and show a dedicated empty page; any
                    // other code shows the error view with resultDesc as its text.
                    if (resultCode == ExceptionCom.DeviceStatusCode.NO_EXTERAL_OR_NO_PERMISSION) {
                        mAdapter.setNewData(new ArrayList<>());
                        setEmptyStateAndContentOnce(R.drawable.empty_page_no_file,
                                MethodUtils.getString(R.string.no_find_external));

                    } else if (PeripheralFm.checkPeripheralErrorCode(resultCode)) { //  权限提示
                        mAdapter.setNewData(new ArrayList<>());
                        setEmptyStateAndContentOnce(R.drawable.empty_page_no_permissions,
                                MethodUtils.getString(R.string.activity_empty_txt_content_nop));

                    } else if (resultCode == ExceptionCom.DeviceStatusCode.NO_SAMBA_OR_NO_PERMISSION) {    //  SAMBA没有密码和用户名
                        mAdapter.setNewData(new ArrayList<>());
                        setEmptyStateAndContentOnce(R.drawable.empty_page_no_permissions,
                                MethodUtils.getString(R.string.activity_empty_samba_nop));
                    } else {
                        //加载数据错误处理
                        setEmptyContent(resultDesc);
                        showMultiStateView(true);
                    }
                }

                @Override
                public void onFailure(StateException stateException, String errorDesc) {
                    // Returns without touching views when the fragment has no context.
                    if (context == null) {
                        return;
                    }
                    isError = true;// 设置错误状态
                    if (showToast()) {
                        MethodUtils.showToast(context, "" + errorDesc);
                    }
                    showMultiStateView(true);
                    context.invalidateOptionsMenu();
                }

                @Override
                public void onFinish() {
                    try {
                        LogUtils.i("onFinish");

                        if (isLoadMore) {
                            // Error is tested after the end check, so a failed last page still
                            // shows the retry footer rather than the end footer.
                            if (pageNo >= totalPages && !isError) {
                                loadMoreEnd();
                            } else if (isError) {
                                loadMoreFail();
                            } else {
                                loadMoreComplete();
                            }
                            morePath = null;
                        } else {
                            showRefreshFinish();
                            // Also stops the progress dialog that CommonGroupActionUICallback
                            // starts before a refresh.
                            PDialogUtil.stopProgress();
                        }

                        isRequest = false;
                        // Re-enables pull-to-refresh after onLoadMoreRequested disabled it.
                        mSwipeLayout.setEnabled(true);
                    } catch (Exception e) {
                        LogUtils.e( e.toString());
                    }
                    // Runs outside the try, so the end footer is updated even when the steps above
                    // threw.
                    noMoreDatas(pageNo >= totalPages);// 是否是最后一页
                    loadFinish();
                }
            };

    protected void loadFinish() {

    }

    /**
     * 请求失败时是否弹出提示
     */
    protected boolean showToast() {
        return true;
    }

    /**
     * 请求前是否检查接口可否调用，默认true
     */
    protected boolean checkOnlineBygetData() {
        return true;
    }

    protected void checkTotalPages(int currentPageSize) {
    }

    /** 将接口返回的数据转换成列表 */
    protected abstract List<SectionBean> convertResponse2ListPathEntity(ResponseData responseData);

    /** 真正请求网络 */
    protected abstract void getHttpData();

    /** 由实现类根据返回数据显示总数 */
    protected void showTotalFromJson(ResponseData responseData) {}

    protected void showTotalCurrentList(int allObjectNum) {}

    //设置某些图片的url
    protected void setUrl(List<SectionBean> listPathEntity) {}

    protected boolean isLoadFirst = true;
    /**
     * 解决切换界面错误问题，并刷新数据
     */
    protected void checkEmptyToLoad() {
        // Refreshes only on later visits, and only when the adapter list is empty; the first visit
        // is left to onLazyInitData.
        if (!isLoadFirst && mAdapter != null && (mAdapter.getData() == null || mAdapter.getData().isEmpty())) {
            onRefresh();
        }
        isLoadFirst = false;
    }


    public static class OnRefreshEvent {
        /**
         * -1 means the event targets every listening fragment instead of one classification type.
         */
        int mClassficationType = -1;

        public OnRefreshEvent() {
        }

        public OnRefreshEvent(int classficationType) {
            mClassficationType = classficationType;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnRefreshEvent(OnRefreshEvent event) {
        // A typed event reloads only the fragment whose class bean has that type.
        if(event.mClassficationType != -1) {
            if (getClassBean() != null && event.mClassficationType == getClassBean().getClassficationType()) {
                if (isSupportVisible()) {
                    multiStateView.setViewState(MultiStateView.ViewState.LOADING);
                    onRefresh();
                } else {
                    // A hidden page is reloaded by onSupportVisible when it is shown, but shows
                    // the loading state right away.
                    setmRefreshType(RefreshType.HTTP);
                    multiStateView.setViewState(MultiStateView.ViewState.LOADING);
                }
            }
        } else {
            onRefresh();
        }
    }

    /**
     * 刷新界面
     */
    public class CommonGroupActionUICallback implements GroupActionUICallBack {
        private boolean refresh;
        private boolean refreshOldPage = true;

        /**
         * refreshOldPage is an optional flag that defaults to true. The progress dialog starts at
         * construction and is stopped either here on error or no refresh, or in onFinish of the
         * refresh request.
         */
        public CommonGroupActionUICallback(boolean refresh, boolean... refreshOldPage) {
            this.refresh = refresh;
            if (refreshOldPage.length != 0) {
                this.refreshOldPage = refreshOldPage[0];
            }
            PDialogUtil.startProgress(context);
        }

        @Override
        public void onFinish(boolean isError, String errorDesc) {
            if (isError) {
                PDialogUtil.stopProgress();
                showToast(
                        "" + errorDesc);
            } else {
                if (refreshOldPage) {   //是否刷新旧编辑界面
                    // Set before sendRefreshAction so this fragment's own receiver ignores one
                    // broadcast and only other pages react to it.
                    isNoInThisPage = true;
                    sendRefreshAction();

                }
                if (refresh) {
                    onRefresh();
                } else {
                    PDialogUtil.stopProgress();
                }
                refreshUi();
                setEditStatus(false);//退出编辑模式
            }
        }

        void refreshUi() {}
    }


}
