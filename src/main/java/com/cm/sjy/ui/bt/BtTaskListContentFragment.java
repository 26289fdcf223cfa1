/*
 * Shows one tab of BT download tasks, either in-progress or finished, as a paged list with
 * swipe-to-refresh, load-more and a multi-select delete mode. getList posts a BtListReq through
 * BtService and turns the reply into adapter data, empty/error states and the "now downloading"
 * header. On the downloading tab, a self-reposting timerunnable re-fetches the list every
 * DOWNLOAD_LONG ms. The timer is stopped while editing or while an operation request runs, and
 * restarted afterwards. Start/stop and delete actions go through operat or deleteSome; both share
 * the dialogIsShow lock, and a success ends with onRefresh.
 */
package com.cm.sjy.ui.bt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.bt.BtTaskBean;
import com.cm.sjy.bean.bt.BtTaskResp;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.item.ExternalFileItem;
import com.cm.sjy.data.source.local.history.AccessTableHelper;
import com.cm.sjy.dialog.ClearDownloadDialog;
import com.cm.sjy.dialog.PreviewFilePDialog;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.RefreshEvent;
import com.cm.sjy.event.SelectAllEvent;
import com.cm.sjy.event.SelectedNumChangeEvent;
import com.cm.sjy.event.StartFileBrowseStickyEvent;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;
import com.cm.sjy.event.action.MenuSelectAllEvent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.request.bt.BtListReq;
import com.cm.sjy.protocol.request.bt.OperatBtTaskReq;
import com.cm.sjy.protocol.request.bt.SomeDeleteBtTaskReq;
import com.cm.sjy.service.BtService;
import com.cm.sjy.service.ImportFileFromUSBService;
import com.cm.sjy.ui.bt.adapter.BtTaskListAdapter;
import com.cm.sjy.ui.ikj.VideoActivity;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.ui.remote.browser.ExFileBrowserStickyEvent;
import com.cm.sjy.ui.remote.browser.FileBrowserActivity;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.CMSystemMethodUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.CMBottomBar;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

/**
 * Acts as the refresh listener for swipeLayout and as the load-more listener for mAdapter.
 * Load-more is registered only once a first page reports more pages.
 */
public class BtTaskListContentFragment extends BaseSupportFragment implements SwipeRefreshLayout.OnRefreshListener,BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Tab kinds passed to newInStance and kept in vType. Only DOWNLOADING shows the top bar and
     * runs the polling timer, and only FINISH opens finished files on click.
     */
    public static final int DOWNLOADING = 1;
    public static final int FINISH = 2;

    @ViewInject(R.id.stateview)
    MultiStateView multiStateView;

    @ViewInject(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;

    @ViewInject(R.id.recycler)
    RecyclerView recycler;

    @ViewInject(R.id.v2_bottom_toolbar)
    protected CMBottomBar mBottomBar;

    @ViewInject(R.id.download_top)
    RelativeLayout download_top;

    @ViewInject(R.id.download_top_txt)
    TextView download_top_txt;

    @ViewInject(R.id.download_top_btn)
    TextView download_top_btn;

    BtTaskListAdapter mAdapter;

    /**
     * Paging state: pageNo is the page being requested, and totalPages comes from the last parsed
     * reply. onRefresh resets pageSize to 20, so the initial 300 applies only to requests made
     * before the first refresh.
     */
    int pageNo = 1;
    int pageSize = 300;
    int totalPages = 0;

    /**
     * Read from the "type" argument in initView and sent as the list filter in every BtListReq.
     */
    private int vType = DOWNLOADING;
    BtService service;

    Gson gson;

    @Override
    protected int getContentView() {
        return R.layout.fragment_bt_task_link;
    }

    /**
     * Only "type" is put in the arguments, and initView reads it back with getInt, which yields 0
     * if it is absent.
     */
    public static BtTaskListContentFragment newInStance(int type) {
        BtTaskListContentFragment fragment = new BtTaskListContentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * retryRunable re-issues a list request after a "download manager starting" reply. timeRunable
     * is the polling task, and being non-null marks the timer as running.
     */
    Runnable retryRunable;
    Runnable timeRunable;

    /**
     * Set when the current reply scheduled a retry, so onFinish leaves the spinner and the request
     * lock as the retry path set them.
     */
    boolean isRetry = false;

    /**
     * Derived by checkNowDownTask from the latest page and shown in the top bar; isStartAll
     * decides the top button's label.
     */
    int loadingNum = 0;
    boolean isStartAll = true;


    @Override
    protected void initView() {
        vType = getArguments().getInt("type");
        // Created with null data; the first getList reply fills it through setNewData.
        mAdapter = new BtTaskListAdapter(null);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.addItemDecoration(initItemDecoration());
        recycler.setAdapter(mAdapter);
        // In edit mode a tap toggles selection instead of opening or operating on the task.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (!mAdapter.isEdit()) {
                itemClick((BtTaskBean) adapter.getData().get(position));
            } else {
                mAdapter.setSelect(position);
            }
        });
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (!mAdapter.isEdit()) {
                itemChildClick(view, (BtTaskBean) adapter.getData().get(position));
            } else {
                mAdapter.setSelect(position);
            }
        });

        // A long press switches the whole list into edit mode, tells the host to show its edit
        // toolbar and selects the pressed row.
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                EventBus.getDefault().post(new EditToolbarVisibleEvent(true));
                enterEdit(true);
                mAdapter.setSelect(position);
                // Returning false leaves the event unconsumed, so the ordinary click listener can
                // still fire after the long press.
                return false;
            }
        });


        swipeLayout.setOnRefreshListener(this);
        // Builds the bottom bar, which holds only a delete item, before any selection exists.
        initBottomToolbar(getBottomMenuBean(new ArrayList<>()));

        // Hidden until checkNowDownTask has counted a reply, and shown only on the downloading
        // tab.
        MethodUtils.setVisible(download_top, false);

        download_top_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewClickUtil.isFastDoubleClick(v.getId())) {
                    return;
                }
                // The label was set by checkNowDownTask, so it picks the operation: a "start all"
                // label sends operate 2 and any other label sends operate 1, both for the whole
                // list.
                if (download_top_btn.getText().toString().equals(getStr(R.string.start_all))) {
                    operatAll(2);
                } else {
                    operatAll(1);
                }
            }
        });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Reloads page 1 each time the tab becomes visible, then starts the poll. If the timer
        // already exists, startTime also fetches at once.
        onRefresh();
        startTime();
    }

    private void getList(final boolean loadMore) {
        // While a request is still pending (isRequestSuccess false) and the timer is running, a
        // new call is dropped so polls don't stack up. Without a timer, the request goes out
        // anyway.
        if (!isRequestSuccess && timeRunable != null) {
            return;
        }
        isRequestSuccess = false;
        isRetry = false;
        if (service == null) {
            service = new BtService();
        }
        // One request serves both refresh and load-more; loadMore only changes how the reply is
        // merged and how failure rolls back pageNo.
        service.getBtTaskList(new BtListReq(pageNo, pageSize, vType), new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                // When a retry is scheduled, onHttpBaseFinished has already set isRequestSuccess,
                // and the spinner stays on until the retried request finishes.
                if (!isRetry) {
                    isRequestSuccess = true;
                    swipeLayout.setRefreshing(false);
                    swipeLayout.setEnabled(true);
                    mAdapter.setEnableLoadMore(true);
                }

                // Tells the parent fragment whether this tab has any tasks, so it can enable its
                // own choose button.
                EventBus.getDefault().post(new BtMainContentFragment.TransfersChooseButtonEvent(!mAdapter.getData().isEmpty()));
            }

            @Override
            public void onHttpBaseSuccess(int code, String message, String data) throws JSONException {
                // An empty body counts as "no tasks" on refresh and as "no more pages" on
                // load-more, not as an error.
                if (StringUtils.isEmpty(data)) {
                    if (!loadMore) {
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        mAdapter.setNewData(new ArrayList<>());
                    } else {
                        loadMoreEnd();
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                    return;
                }

                if (gson == null) {
                    gson = new Gson();
                }
                try {
                    BtTaskResp bean = gson.fromJson(data, BtTaskResp.class);
                    // totalNum of 0 or a null parse takes the else branch, which is treated like
                    // an empty body.
                    if (bean != null && bean.totalNum > 0) {

                        // Counts states only on the page just received. After a load-more the
                        // header reflects that page alone, not the whole list.
                        checkNowDownTask(bean.getList());
                        totalPages = bean.totalPages;
                        if (loadMore) {
                            mAdapter.addData(bean.getList());
                            if (pageNo >= totalPages) {
                                loadMoreEnd();
                            } else {
                                loadMoreComplete();
                            }
                        } else {
                            // Load-more is wired only when a first page says more exist, e.g.
                            // pageNo 1 with totalPages 3. With a single page, no load-more footer
                            // is ever installed.
                            if (pageNo < totalPages) {
                                mAdapter.setOnLoadMoreListener(BtTaskListContentFragment.this);
                                mAdapter.setLoadMoreView(initLoadMoreView());
                            }
                            mAdapter.setNewData(bean.getList());
                            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }

                    } else {
                        if (loadMore) {
                            loadMoreEnd();
                        } else {
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                            mAdapter.setNewData(new ArrayList<>());
                        }
                    }
                    // A successful parse re-arms the one-time error toast in getListFail.
                    isShow = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rolls back the increment from onLoadMoreRequested, so tapping the fail
                    // footer requests the same page again.
                    if (loadMore) {
                        pageNo--;
                        loadMoreFail();
                    } else {
                        getListFail(e.getMessage());
                    }
                }
            }

            @Override
            public void onHttpBaseFinished(int code, String message, String data) {
                super.onHttpBaseFinished(code, message, data);

                // The device reports its download manager is still starting, so the same request
                // is retried after 4000 ms. isRequestSuccess is set true so that the retry passes
                // the guard at the top of getList.
                if (code == ExceptionCom.DeviceStatusCode.DOWNLOAD_MANAGER_STARTING) {
                    isRetry = true;
                    isRequestSuccess = true;
                    retryRunable = () -> getList(loadMore);
                    x.task().postDelayed(retryRunable, 4000);
                    return;
                }

                if (code == ExceptionCom.ServerResponseCode.SERVICE_IS_UPDATE){
                    showToast(R.string.service_is_update);
                }

                // Any other non-success code reaches here, so pageNo is restored or the error
                // state is shown, as in the parse-failure path.
                if (loadMore) {
                    pageNo--;
                    loadMoreFail();

                } else {
                    getListFail(message);
                }
            }

            @Override
            public void onFailure(StateException e, String message) {
                if (loadMore) {
                    pageNo--;
                    loadMoreFail();
                } else {
                    getListFail(message);
                }
            }
        });
    }

    /**
     * Resets and recomputes both header values from the given list. For example, statuses
     * DOWNLOADING, PAUSE, DOWNLOADING give loadingNum 2 and isStartAll false, so the button reads
     * "start all" and a tap sends operate 2.
     */
    private void checkNowDownTask(List<BtTaskBean> list) {
        loadingNum = 0;
        isStartAll = true;
        for (int i = 0; i < list.size(); i++) {
            int state = list.get(i).getStatus();
            if (state == Constants.BtTaskState.STATUS_DOWNLOADING) {
                loadingNum++;
            } else if (state == Constants.BtTaskState.STATUS_PAUSE || state == Constants.BtTaskState.STATUS_FAIL || state == Constants.BtTaskState.STATUS_ERROR) {
                isStartAll = false;
            }
        }

        // The header views are updated through x.task() with a 1 ms delay rather than inline in
        // the response callback.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                download_top_txt.setText(String.format(getStr(R.string.bt_now_down_num), loadingNum));
                download_top_btn.setText(isStartAll ? R.string.stop_all : R.string.start_all);
                MethodUtils.setVisible(download_top, vType == DOWNLOADING);
            }
        }, 1);
    }

    /**
     * Ensures a failed poll toasts at most once while stale data stays on screen; reset after the
     * next successful parse.
     */
    boolean isShow = false;

    private void getListFail(String message) {
        // With nothing shown yet the error page replaces the list. Otherwise the old rows stay and
        // only a toast reports the failure.
        if (mAdapter.getData() == null || mAdapter.getData().size() == 0) {
            multiStateView.setViewState(MultiStateView.ViewState.ERROR);
            mAdapter.setNewData(new ArrayList<>());
        } else {
            if (!isShow) {
                showToast(message);
                isShow = true;
            }
        }
    }

    protected RecyclerView.ItemDecoration initItemDecoration() {
        // A zero-height transparent divider, so only its 16dp side margins have any effect.
        return new HorizontalDividerItemDecoration.Builder(context)
                .marginResId(R.dimen.dp_16, R.dimen.dp_16)
                .sizeProvider((position, parent) -> (int) MethodUtils.getDimension(R.dimen.dp_0))
                .colorProvider((position, parent) -> MethodUtils.getColor(R.color.transparent))
                .build();
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1 with 20 per page, and load-more is disabled until
        // this request's onFinish re-enables it.
        pageSize = 20;
        pageNo = 1;
        mAdapter.setEnableLoadMore(false);
        getList(false);
    }

    protected LoadMoreView initLoadMoreView() {
        return new LoadMoreView() {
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

            // Keeps the "no more" footer visible after loadMoreEnd instead of hiding it.
            @Override
            public boolean isLoadEndGone() {
                return false;
            }
        };
    }

    /**
     * [加载更多]
     */

    @Override
    public void onLoadMoreRequested() {
        // At or beyond the last known page, the footer is just switched to the end state and no
        // request is sent.
        if (pageNo >= totalPages) {
            loadMoreEnd();
        } else {
            pageNo++;
            // Pull-to-refresh is disabled while a page loads, so a refresh can't reset pageNo
            // mid-request; getList's onFinish re-enables it.
            swipeLayout.setEnabled(false);
            getList(true);
        }
        LogUtils.d("onLoadMoreRequested 调用");
    }

    /**
     * [加载 更多完成]
     */
    protected void loadMoreComplete() {
        // These adapter footer calls are posted to the RecyclerView instead of run directly inside
        // the response callback.
        recycler.post(() -> {
            mAdapter.loadMoreComplete();
            LogUtils.i("complete");
        });
    }

    /**
     * [加载结束 没有更多]
     */
    protected void loadMoreEnd() {
        recycler.post(() -> {
            mAdapter.loadMoreEnd();
            LogUtils.i(" onLoadMoreRequested loadComplete onFinish 没有更多了");
        });
    }

    protected void loadMoreFail() {
        recycler.post(() -> {
            mAdapter.loadMoreFail();
            LogUtils.i("fail");
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuSelectAll(MenuSelectAllEvent menuSelectAllEvent) {
        try {
            if (!isSupportVisible()) {
                LogUtils.i("不可见,不消费事件");
                return;
            }
            // Read before toggling: if everything was selected the posted count becomes 0,
            // otherwise it is the full row count, e.g. 5 rows gives 5.
            boolean selectedAll = mAdapter.isSelectedAll();
            mAdapter.setSelectAll(!selectedAll);
            EventBus.getDefault().post(new SelectedNumChangeEvent(selectedAll ? 0 : mAdapter.getData().size()));
            EventBus.getDefault().post(new SelectAllEvent(!selectedAll));
            LogUtils.i(menuSelectAllEvent.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }


    /**
     * Entering edit mode stops polling so rows don't reload under the user's selection; leaving it
     * clears the selection and resumes the timer.
     */
    public void enterEdit(boolean isEdit) {
        mAdapter.setEdit(isEdit);
        if (!isEdit) {
            startTime();
            mAdapter.setSelectAll(false);
        } else {
            closeTime();
            // Starts the host's selected counter at 0 on entering edit mode.
            EventBus.getDefault().post(new SelectedNumChangeEvent(0));
        }
        MethodUtils.setVisible(mBottomBar, isEdit);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Appends the single delete entry to the list passed in. The enabled state follows the
     * adapter's selected count at that moment, and changeBottom updates it later.
     */
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> beans) {
        beans.add(new BottomMenuBean(R.id.cmbottombar_delete,
                R.drawable.cmtoolbar_delete_selector, MethodUtils.getString(R.string.delete)));
        mBottomBar.setItemEnable(mAdapter.getSelectCount() > 0);
        return beans;
    }

    /**
     * {@link SelectedNumChangeEvent}
     *
     * @param event
     */
    @Override
    protected void changeBottom(SelectedNumChangeEvent event) {
        // Keeps the delete item enabled only while at least one row is selected.
        mBottomBar.setItemEnable(event.selectedNum > 0);
    }

    private void initBottomToolbar(List<BottomMenuBean> menuBeans) {
        try {
            mBottomBar.initBottomToolbar(menuBeans, null);
            // Every bottom-bar tap goes to onBottomClick, whatever item was pressed.
            mBottomBar.mOnBottomBarClick = this::onBottomClick;
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    ClearDownloadDialog dialog;

    /**
     * File ids of the rows chosen for deletion, kept so that local access records can be removed
     * once the server confirms the delete. Overwritten on each delete click.
     */
    private List<Integer> deleteId = new ArrayList<>();

    protected void onBottomClick(View v, int position) {

        // Nothing is sent with an empty selection; the position argument is not used because the
        // bar has only a delete item.
        if (mAdapter.getSelect() == null || mAdapter.getSelect().size() == 0) {
            return;
        }

        List<String> temp = new ArrayList<>();
        deleteId.clear();
        // Collects each selected task's download id for the request and its file id for the later
        // local cleanup.
        for (BtTaskBean item : mAdapter.getSelect()) {
            temp.add(item.getDownId());
            deleteId.add(item.getFileId());
        }
        if (temp.size() > 0) {
            dialog = new ClearDownloadDialog(context, v1 -> {
                dialog.dismiss();
                // Only the dialog's btn_update button sends the delete; the dialog's checkbox
                // becomes the deleteFile flag.
                if (v1.getId() == R.id.btn_update) {
                    operatSome(3, temp, dialog.isChecked());
                }
            }, getStr(R.string.delete_some_bt_task_tip), getStr(R.string.string_hint), false);
            dialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRrereshEvent(RefreshEvent refreshEvent) {
        try {
            // The event is removed from the sticky store even when this instance ignores it
            // because it isn't visible.
            EventBus.getDefault().removeStickyEvent(refreshEvent);
            if (!isSupportVisible()) {
                LogUtils.i("不可见,不消费事件");
                return;
            }
            onRefresh();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * A bulk operation is skipped when the list is empty.
     */
    public void operatAll(int operat) {
        if (!hasData()) {
            return;
        }
        operatAll(operat, false);
    }

    /**
     * Request lock for getList: false from sending until onFinish, or until a retry reply sets it
     * true.
     */
    boolean isRequestSuccess = true;

    public void operatAll(int operat, boolean deleteFile) {
        OperatBtTaskReq req = new OperatBtTaskReq();
        req.setOperate(operat);
        req.setDeleteFile(deleteFile);
        // The request's vType is 3 only for operate 3 on the downloading tab; every other bulk
        // call sends 2. The top button sends operate 1 or 2, so it always sends vType 2.
        if (vType == DOWNLOADING && operat == 3) {
            req.setvType(3);
        } else {
            req.setvType(2);
        }
        operat(req);
    }

    private void itemClick(BtTaskBean btTaskBean) {
        // Rows the bean marks as not clickable do nothing on tap.
        if (btTaskBean == null || !btTaskBean.isDownloadCanClick()) {
            return;
        }
        int state = btTaskBean.getStatus();
        // A successful task on the finished tab is opened. A waiting task goes to BtMainActivity.
        // A type-2 task that is downloading, paused or failed goes to BtDetailActivity, and any
        // other row does nothing.
        if (vType == FINISH && state == Constants.BtTaskState.STATUS_SUCCESS) {
            toPreviewOrView(btTaskBean);
        } else {
            if (state == Constants.BtTaskState.STATUS_WAIT) {
                BtMainActivity.startActivity(context,btTaskBean);
            } else {
                if (btTaskBean.getFileType() == 2) {
                    if ((state == Constants.BtTaskState.STATUS_DOWNLOADING || state == Constants.BtTaskState.STATUS_PAUSE || state == Constants.BtTaskState.STATUS_FAIL)) {
                        BtDetailActivity.startActivity(context, btTaskBean);
                    }
                }
            }
        }
    }

    private void toPreviewOrView(BtTaskBean btTaskBean) {


        // Tasks that are not external are browsed as device files through a ClassficationBean
        // rooted at the task's file id. External ones are opened by path or URL.
        if (!btTaskBean.isExternal()) {
            ClassficationBean bean = new ClassficationBean(Constants.CFileType.ALL_TYPE, R.drawable.home_all, MethodUtils.getString(R.string.all), 201, 2, null);
            bean.isSearch=false;
            bean.dirId = btTaskBean.getFileId();
            bean.setClassficationName(btTaskBean.getFileName());
            bean.setClassficationType(Constants.CFileType.ALL_TYPE);
            bean.setClassName(null);
            bean.isBtTaskInit = true;

            Bundle bundle = new Bundle();
            bundle.putSerializable("getFileListFromClassType", bean);

            // A single file is opened in FileBrowserActivity along with every other internal
            // single-file row, so the user can page through them. Anything else opens as a folder
            // in RemoteFileActivity.
            if (btTaskBean.isFile() == 1) {
                List<BaseFileItem> result = new ArrayList<>();
                BaseFileItem item = new BaseFileItem();
                // Skips null rows, external rows and rows that aren't single files, so the browser
                // list holds only internal files.
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    if (mAdapter.getData().get(i) == null || mAdapter.getData().get(i).isExternal() || mAdapter.getData().get(i).isFile() != 1) {
                        continue;
                    }
                    BaseFileItem myCloudFileItem = new BaseFileItem();
                    myCloudFileItem.id = mAdapter.getData().get(i).getFileId();
                    myCloudFileItem.isFile = true;
                    myCloudFileItem.name = mAdapter.getData().get(i).getFileName();
                    myCloudFileItem.owerId = WorkApp.getUserMe().getAccessId();
                    myCloudFileItem.createTime = mAdapter.getData().get(i).getFinishedTime();
                    myCloudFileItem.lastModified = mAdapter.getData().get(i).getLastModified();
                    myCloudFileItem.fileLen = mAdapter.getData().get(i).getSize();
                    myCloudFileItem.fileMd5 = mAdapter.getData().get(i).getFileMd5();
                    result.add(myCloudFileItem);
                    // Picks the clicked row's entry as the start item. If no id matches, the start
                    // item stays the empty BaseFileItem created above.
                    if (mAdapter.getData().get(i).getFileId() == btTaskBean.getFileId()) {
                        item = myCloudFileItem;
                    }
                }

                StartFileBrowseStickyEvent event = new StartFileBrowseStickyEvent(result, item);
                event.hideBottom = true;

                // diskSerial is forwarded only when WorkApp reports a non-first device and the
                // arguments carry a non-empty value.
                if (WorkApp.isNotFirstDevice() && getArguments().containsKey("diskSerial") && !StringUtils.isEmpty(getArguments().getString("diskSerial"))) {
                    event.diskSerial = getArguments().getString("diskSerial");
                }

                // Sticky, so the event is still delivered when FileBrowserActivity subscribes
                // after it starts.
                EventBus.getDefault().postSticky(event);
                startActivity(FileBrowserActivity.class, bundle);
            } else {
                bean.isSomeDay = true;
                startActivity(RemoteFileActivity.class, bundle);
            }
        } else {

            if (btTaskBean.isFile() == 1) {
                String mime_type = btTaskBean.getMime_type();
                // A missing mime type is treated as neither image nor video, so toPreviewOther
                // handles it.
                boolean isImg = mime_type != null && mime_type.contains("image/");
                boolean isVideo = mime_type != null && mime_type.contains("video/");

                ExternalFileItem item = new ExternalFileItem();
                item.filePath = btTaskBean.getFilePath();
                item.name = btTaskBean.getFileName();
                item.createTime = btTaskBean.getFinishedTime();
                item.lastModified = btTaskBean.getLastModified();
                item.fileLen = btTaskBean.getSize();
                item.mime_type = mime_type;
                item.setFileUrl$Lan(btTaskBean.getFileUrl$Lan());

                // Images open in a gallery of every external image row, with the tapped one as the
                // start item.
                if (isImg) {
                    List<ExternalFileItem> items = new ArrayList<>();
                    ExternalFileItem myCloudFileItem;
                    for (int i = 0; i < mAdapter.getData().size(); i++) {
                        if (mAdapter.getData().get(i) == null || !mAdapter.getData().get(i).isExternal() ||
                                StringUtils.isEmptyOrNull(mAdapter.getData().get(i).getMime_type()) || !mAdapter.getData().get(i).getMime_type().startsWith("image/")) {
                            continue;
                        }
                        // The tapped row, matched by a non-empty download id, reuses the fully
                        // built item. Other rows get their save dir as path and carry no mime type
                        // or LAN URL.
                        if (!StringUtils.isEmptyOrNull(btTaskBean.getDownId()) && (btTaskBean.getDownId().equals(mAdapter.getData().get(i).getDownId()))) {
                            myCloudFileItem = item;
                        } else {
                            myCloudFileItem = new ExternalFileItem();
                            myCloudFileItem.filePath = mAdapter.getData().get(i).getSaveDir();
                            myCloudFileItem.name = mAdapter.getData().get(i).getFileName();
                            myCloudFileItem.createTime = mAdapter.getData().get(i).getFinishedTime();
                            myCloudFileItem.lastModified = mAdapter.getData().get(i).getLastModified();
                            myCloudFileItem.fileLen = mAdapter.getData().get(i).getSize();
                        }
                        items.add(myCloudFileItem);
                    }
                    EventBus.getDefault().postSticky(new ExFileBrowserStickyEvent(items, item, true));
                    startFileBrowser();
                } else if (isVideo) {

                    // The static item is cleared before playback, so VideoActivity starts from the
                    // given URL and name alone.
                    VideoActivity.absFileItem = null;
                    VideoActivity.intentToVideo(context, btTaskBean.getFileUrl(), btTaskBean.getFileName(), 0L);
                } else {
                    toPreviewOther(item);
                }
            } else {
                // An external folder is opened as a USB-type listing at the task's path.
                ClassficationBean bean = new ClassficationBean(Constants.CFileType.USB, R.drawable.usb, btTaskBean.getFileName());
                bean.isSomeDay = true;

                // ImportFileFromUSBService is started only when InfoTransLogic reports isNear.
                if (InfoTransLogic.getInstance().isNear()) {
                    context.startService(new Intent(context, ImportFileFromUSBService.class));
                }
                bean.setPathName(btTaskBean.getFilePath());
                Bundle bundle = new Bundle();
                bundle.putSerializable("getFileListFromClassType", bean);
                startActivity(RemoteFileActivity.class, bundle);
            }

        }
    }

    protected void toPreviewOther(ExternalFileItem fileItem){
        try {
            String mimeType = fileItem.getMime_type();
            // Files without a mime type, or with a type CMFileUtils can't preview, only get a
            // toast.
            if (TextUtils.isEmpty(mimeType)) {
                MethodUtils.showToast(context, getStr(R.string._cannot_preview_file));
                return;
            }
            if (!CMFileUtils.isCanPreview(mimeType)) {
                MethodUtils.showToast(context, getStr(R.string._cannot_preview_file));
                return;
            }
            // A cached copy under the preview cache dir, keyed by file name alone, is opened
            // directly without downloading again.
            String filePath = CMFileUtils.SDPATH_CACHE_PREVIEW + fileItem.name;
            File file = new File(filePath);
            if (file.exists()) {
                CMSystemMethodUtils.openFile(context, file, mimeType);
            } else {
                // Otherwise the dialog downloads the file, and the success callback opens the
                // result only if it is non-null and exists on disk.
                PreviewFilePDialog progressDialog = new PreviewFilePDialog(context);
                progressDialog.show();
                progressDialog.downLoadFile(fileItem);
                progressDialog.setOnPreviewFileProgressDialogListener(new PreviewFilePDialog.OnPreviewFileProgressDialogListener() {
                    @Override
                    public void onSuccess(File file1) {
                        if (null == file1) {
                            LogUtils.e(TAG, "null == file ");
                            return;
                        }
                        if (!file1.exists()) {
                            LogUtils.e(TAG, "!file.exists() ");
                            return;
                        }
                        CMSystemMethodUtils.openFile(context, file1, mimeType);
                    }

                    @Override
                    public void onCancel(File file) {
                    }
                });
            }
        }catch (Exception e){
            LogUtils.e(e.toString());
        }
    }
    private void itemChildClick(View view, BtTaskBean btTaskBean) {
        // Only the right-hand action area reacts; other child views are ignored.
        if (view.getId() == R.id.layout_right) {
            switch (btTaskBean.getStatus()) {
                case Constants.BtTaskState.STATUS_WAIT:
                case Constants.BtTaskState.STATUS_DOWN_BT_FILE:
                case Constants.BtTaskState.STATUS_DOWNLOADING:
                    // Tasks that are waiting, fetching their BT file or downloading are sent
                    // operate 1.
                    operatOne(1, btTaskBean.getDownId());
                    break;
                case Constants.BtTaskState.STATUS_PAUSE:
                case Constants.BtTaskState.STATUS_FAIL:
                case Constants.BtTaskState.STATUS_ERROR:
                    // Paused, failed and errored tasks are sent operate 2.
                    operatOne(2, btTaskBean.getDownId());
                    break;
                case Constants.BtTaskState.STATUS_MOVING:
                    showToast(R.string.bt_task_no_operat);
                    break;
                // On the finished tab the action area opens a successful task just like a row tap;
                // on the downloading tab it does nothing.
                case Constants.BtTaskState.STATUS_SUCCESS:
                    if (vType == FINISH) {
                        toPreviewOrView(btTaskBean);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void operatOne(int operat, String downId) {

        OperatBtTaskReq req = new OperatBtTaskReq();
        req.setOperate(operat);
        // vType 1 marks a single-task request, which is the only kind that shows result toasts in
        // operat.
        req.setvType(1);
        req.setDownId(downId);
        operat(req);
    }

    /**
     * Lock shared by operat and deleteSome, so only one operation request with its progress dialog
     * runs at a time.
     */
    boolean dialogIsShow = false;

    private void operat(OperatBtTaskReq req) {

        // A second operation while one is running is refused with a toast, not queued.
        if (dialogIsShow) {
            showToast(R.string.is_operating_please_wait);
            return;
        }

        if (service == null) {
            service = new BtService();
        }
        dialogIsShow = true;
        PDialogUtil.startProgress(context);

        // Polling stops during the operation so that a poll can't refresh the list before the
        // result is known; onFinish restarts it.
        closeTime();

        service.operatBtTask(req, new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                PDialogUtil.stopProgress();
                dialogIsShow = false;
                // startTime returns at once off the downloading tab and restarts the poll on it.
                startTime();
            }

            @Override
            public void onHttpBaseSuccess(int code, String message, String data) throws JSONException {
                if (req.getvType() == 1) {
                    showToast(getStr(R.string.operation_success));
                }

                // Tells the host to hide its edit toolbar and leave edit mode, then reloads page 1
                // to show the new states.
                EventBus.getDefault().post(new EditToolbarVisibleEvent(false));
                EventBus.getDefault().post(new MenuExitEditStatusEvent());
                onRefresh();
            }

            @Override
            public void onFailure(StateException e, String message) {
                if (req.getvType() == 1) {
                    showToast(getStr(R.string.operation_fail));
                }
            }

            @Override
            public void onHttpBaseFinished(int code, String message, String data) {
                super.onHttpBaseFinished(code, message, data);
                // Bulk requests fail silently here. For single-task requests, known device codes
                // become specific messages and any other code shows the server's message as is.
                if (req.getvType() == 1) {

                    if (code == ExceptionCom.DeviceStatusCode.TASK_NO_EXISTS) {
                        message = getStr(R.string.bt_task_no_found);
                    } else if (code == ExceptionCom.DeviceStatusCode.TASK_STATE_ERROR) {
                        message = getStr(R.string.bt_task_state_error);
                    } else if (code == ExceptionCom.DeviceStatusCode.DOWN_ID_IS_NULL) {
                        message = getStr(R.string.bt_task_downid_is_null);
                    } else if (code == ExceptionCom.DeviceStatusCode.DOWNLOAD_MANAGER_IS_BUSY) {
                        message = getStr(R.string.bt_task_downloadmanager_is_busy);
                    } else if (code == ExceptionCom.DeviceStatusCode.ADD_PARAMS_ERROR) {
                        message = getStr(R.string.add_bt_task_fail_add_params_error);
                    } else if (code == ExceptionCom.DeviceStatusCode.FILE_IS_MOVE_NO_OPER) {
                        message = getStr(R.string.bt_task_is_moving_no_oper);
                    } else if (code == ExceptionCom.DeviceStatusCode.TASK_IS_COMPLETE_NO_OPER) {
                        message = getStr(R.string.bt_task_complete_no_oper);
                    }
                    showToast(message);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both delayed tasks are cancelled so neither runs after the fragment is destroyed.
        if (retryRunable != null) {
            x.task().removeCallbacks(retryRunable);
            retryRunable = null;
        }

        if (timeRunable != null) {
            x.task().removeCallbacks(timeRunable);
            timeRunable = null;
        }
    }

    /**
     * Polls only on the downloading tab. The first call just creates the runnable and schedules
     * it, and each later call, including those made by the runnable, fetches page 1 and schedules
     * again.
     */
    private void startTime() {
        if (vType != DOWNLOADING) {
            return;
        }
        if (timeRunable == null) {
            timeRunable = () -> startTime();
        } else {
            // pageNo is reset only when the last request has finished, so a poll doesn't undo the
            // page number of a load-more still in flight.
            if (isRequestSuccess) {
                pageNo = 1;
            }
            getList(false);
        }
        // Reposts every DOWNLOAD_LONG ms, so the list refreshes every 10 seconds while the timer
        // runs.
        x.task().postDelayed(timeRunable, DOWNLOAD_LONG);
    }

    long DOWNLOAD_LONG = 10000;
    long FINISHED_LONG = 20000;

    /**
     * Removes pending runs and nulls the runnable, so the next startTime starts a fresh cycle
     * without fetching at once.
     */
    public void closeTime() {
        if (timeRunable != null) {
            x.task().removeCallbacks(timeRunable);
            timeRunable = null;
        }
    }

    /**
     * Polling stops when the fragment stops; onSupportVisible starts it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        closeTime();
    }

    /**
     * Sends the selected download ids and the dialog's delete-file choice; the operating argument
     * is not put in the request.
     */
    private void operatSome(int operating, List<String> downid, boolean isDelete) {
        SomeDeleteBtTaskReq req = new SomeDeleteBtTaskReq();

        req.setDownId(downid);
        req.setDeleteFile(isDelete);
        deleteSome(req);
    }

    /**
     * Uses the same lock and progress dialog as operat, but doesn't pause polling.
     */
    private void deleteSome(SomeDeleteBtTaskReq req) {

        if (dialogIsShow) {
            showToast(R.string.is_operating_please_wait);
            return;
        }

        if (service == null) {
            service = new BtService();
        }
        dialogIsShow = true;
        PDialogUtil.startProgress(context);
        service.bt_DeleteTask(req, new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                PDialogUtil.stopProgress();
                dialogIsShow = false;
            }

            @Override
            public void onHttpBaseSuccess(int code, String message, String data) throws JSONException {
                showToast(getStr(R.string.operation_success));
                EventBus.getDefault().post(new EditToolbarVisibleEvent(false));
                EventBus.getDefault().post(new MenuExitEditStatusEvent());
                // Local access records for the deleted files' ids are removed only after the
                // server confirms the delete.
                onRefresh();
                //deleteAccessKeyRecord
                AccessTableHelper.getInstance().delete(deleteId);
            }

            @Override
            public void onFailure(StateException e, String message) {
                showToast(getStr(R.string.operation_fail));
            }

            @Override
            public void onHttpBaseFinished(int code, String message, String data) {
                super.onHttpBaseFinished(code, message, data);
                showToast(getStr(R.string.operation_fail));
            }
        });
    }

    public boolean hasData() {
        // False when the adapter doesn't exist yet, when its data is null or when it has no rows;
        // operatAll checks it before sending.
        return mAdapter != null && mAdapter.getData() != null && mAdapter.getData().size() > 0;
    }
}
