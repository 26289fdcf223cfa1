/*
 * Lists web-to-PDF conversion tasks in a paged, editable list, and keeps the shown rows up to date
 * while any task is still converting. getData loads one page of 20 and on success calls
 * startCheckRunDatas, which schedules loadDataInTime after 5 seconds. loadDataInTime fetches every
 * page in the background, swaps matching rows in place, and schedules itself again while any
 * fetched task reports running. isCheckRunDatasStart keeps at most one poll pending. Tapping a
 * finished task opens its file in the browser, retry and the add menu open the creation page, and
 * the bottom delete action removes the selected tasks after a confirm dialog.
 */
package com.cm.sjy.ui.webtopdf;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.cm.sjy.base.EditLoadMoreFragment;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.StartFileBrowseStickyEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.photoalbum.utils.DataUtils;
import com.cm.sjy.ui.webtopdf.adapter.TaskListAdapter;
import com.cm.sjy.ui.webtopdf.model.WebToPDFModel;
import com.cm.sjy.ui.webtopdf.request.WebToPDFTaskResp;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xutils.common.task.AbsTask;
import org.xutils.x;

/**
 * Paging fields (pageNo, pageSize), selection state and the edit toolbar come from the base class;
 * the overrides below supply the request, menus and actions.
 */
public class WebToPDFTaskListFragment extends EditLoadMoreFragment<TaskListAdapter> {
    /**
     * Guards against scheduling a second delayed poll while one is pending or running. It is set
     * in startCheckRunDatas and cleared when a poll finishes or finds nothing shown.
     */
    private boolean isCheckRunDatasStart = false;

    public static WebToPDFTaskListFragment newInstance() {
        // The bundle is empty and nothing in this class reads arguments back.
        Bundle bundle = new Bundle();
        WebToPDFTaskListFragment fragment = new WebToPDFTaskListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initToolbar(View rootView) {
        super.initToolbar(rootView);
        setBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.string_service_urltopdf_title);
    }

    @Override
    protected void getData() {
        // Set before every request, so each page load asks for 20 entries whatever the base class
        // holds.
        pageSize = 20;
        DeviceCmdAgent.getInstance().getUrlToPdfList(pageNo, pageSize, HttpInter(new Back<WebToPDFModel>() {
            @Override
            public void onSuccess() {
                // Each successful page load may start polling, and the flag guard stops repeated
                // loads from stacking polls.
                startCheckRunDatas();
            }

            @Override
            public List<WebToPDFModel> responseToListPathEntity(String ret) {
                // The parsed list becomes the page's rows through the base class callback.
                WebToPDFTaskResp resp = new Gson().fromJson(ret, WebToPDFTaskResp.class);
                return resp.List;
            }
        }));
    }

    /**
     * Runs only from the delayed post in startCheckRunDatas, and updates only rows already in the
     * adapter; fetched tasks with no matching row are not added.
     */
    void loadDataInTime() {
        // With nothing shown there is nothing to update, so no fetch is made. The flag is cleared
        // here, so a later page load can start polling again.
        if (mAdapter.getData().isEmpty()) {
            isCheckRunDatasStart = false;
            return;
        }
        x.task().start(new AbsTask<Object>() {
            // Kept as fields of the task so onSuccess and onFinish can read what doBackground
            // collected.
            boolean hasRunTask = false;
            List<WebToPDFModel> list = new ArrayList<>();
            @Override
            protected Object doBackground() throws Throwable {
                // Pages start at 1. For example, 60, 60 and then 12 entries means requests for
                // pages 1, 2 and 3, and the loop stops after the third.
                int index = 1;
                // Fetch all pages; a page with fewer than 60 entries is the last one
                while (index != -1){
                    String resp = DeviceCmdAgent.getInstance().getUrlToPdfList(index);
                    if(!StringUtils.isEmptyOrNull(resp)){
                        WebToPDFTaskResp webToPDFTaskResp = new Gson().fromJson(resp, WebToPDFTaskResp.class);
                        if(webToPDFTaskResp != null && !webToPDFTaskResp.List.isEmpty()){
                            list.addAll(webToPDFTaskResp.List);
                            if(webToPDFTaskResp.List.size() >= 60){
                                index++;
                                continue;
                            }
                        }
                    }
                    // Reached on an empty response, a null parse, an empty list or a short page;
                    // -1 ends the loop.
                    index = -1;
                }

                // One running entry anywhere in the fetched pages is enough to keep polling.
                for (WebToPDFModel webToPDFModel : list) {
                    if(webToPDFModel.isRunning()){
                        hasRunTask = true;
                    }
                }
                return null;
            }

            @Override
            protected void onSuccess(Object result) {
                // Matching depends on WebToPDFModel.equals. Every matching row is replaced, and
                // the cost is fetched entries times shown rows.
                for (WebToPDFModel webToPDFModel : list) {
                    for (int i = 0; i < mAdapter.getData().size(); i++) {
                        if(webToPDFModel.equals(mAdapter.getData().get(i))){
                            mAdapter.getData().set(i, webToPDFModel);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                onFinish();
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                // On failure the rows stay as they were, but onFinish still runs so the flag is
                // cleared.
                mAdapter.notifyDataSetChanged();
                onFinish();
            }

            void onFinish(){
                // The flag must be cleared before startCheckRunDatas, or its guard would return at
                // once and polling would stop.
                isCheckRunDatasStart = false;
                // Polling ends once the activity is finishing or no fetched task is running.
                if(!context.isFinishing() && hasRunTask){
                    startCheckRunDatas();
                }
            }
        });
    }

    private void startCheckRunDatas() {
        // The empty check runs before the flag is set, so an empty list never leaves the flag
        // stuck at true.
        if (mAdapter.getData().isEmpty()) {
            return;
        }
        if(isCheckRunDatasStart){
            return;
        }
        isCheckRunDatasStart = true;
        // One delayed run 5000 ms later; further runs come only from onFinish.
        x.task().postDelayed(()->{
            loadDataInTime();
        }, 5000);
    }

    @Override
    protected TaskListAdapter initAdapter() {
        TaskListAdapter adapter = new TaskListAdapter();
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            WebToPDFModel model = mAdapter.getItem(position);
            // Taps on tasks that are not finished do nothing.
            if (model.isSuccess()) {
                // The progress dialog is closed in the callback on both outcomes.
                PDialogUtil.startProgress(context);
                DeviceCmdAgent.getInstance().getFileInfoForId(model.getFileId(), new ActionWithCodeCallBack() {
                    @Override
                    protected void onFinish(int successFlag, String retMsg, String responseResult) {
                        PDialogUtil.stopProgress();
                        if (isSuccess()) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseResult);
                                // Any parse failure, a missing fileInfo object included, lands in
                                // the catch below and is only printed, so the browser does not
                                // open.
                                final CMFile cmFile = GsonUtils.createGson().fromJson(jsonObject.optJSONObject("fileInfo").toString(), CMFile.class);
                                BaseFileItem item = new BaseFileItem();
                                DataUtils.convert2LocalFileItem(cmFile, item, null);
                                List<BaseFileItem> fileItemList = new ArrayList<>();
                                fileItemList.add(item);
                                // Posted sticky so that a subscriber registering after the post,
                                // such as the browser page that starts next, still receives the
                                // one-item list and its current item.
                                EventBus.getDefault().postSticky(new StartFileBrowseStickyEvent(fileItemList, item));
                                startFileBrowser();
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        } else {
                            // Shows the server's message on failure.
                            MethodUtils.showToast(context, retMsg);
                        }
                    }
                });
            }
        });

        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            if(view.getId() == R.id.status_reTry){
                // A fast second tap on retry is ignored, so the creation page is not opened twice.
                if(ViewClickUtil.isFastDoubleClick(view)){
                    return;
                }

                WebToPDFModel model = mAdapter.getItem(position);
                DMBaseBottomActivity.OpenDialogEvent event = new DMBaseBottomActivity.OpenDialogEvent(
                        WebToPDFCrateFragmet.class.getName(), new Bundle());
                event.isNewPage = true;
                event.showNoTitleToobar = true;
                // Retry passes the failed task so the creation page starts from its values; the
                // add menu below passes a new empty model.
                event.supportFragment = WebToPDFCrateFragmet.newInstance(model);
                DMBaseBottomActivity.startActivity(context, event, true);
            }
        });
        return adapter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cmtoolbar_type_chose) {
            // The edit toolbar is shown through an event. The method returns true for every item,
            // including ones it does not handle.
            EventBus.getDefault().post(new EditToolbarVisibleEvent(true));
        } else if (item.getItemId() == R.id.cmtoolbar_type_add) {
            DMBaseBottomActivity.OpenDialogEvent event = new DMBaseBottomActivity.OpenDialogEvent(
                    WebToPDFCrateFragmet.class.getName(), new Bundle());
            event.isNewPage = true;
            event.showNoTitleToobar = true;
            event.supportFragment = WebToPDFCrateFragmet.newInstance(new WebToPDFModel());
            DMBaseBottomActivity.startActivity(context, event, true);
        }
        return true;
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> datas) {
        // Adds a single delete entry to the menu the base class passes in.
        datas.add(new BottomMenuBean(R.id.cmbottombar_delete, R.drawable.cmtoolbar_delete_selector, MethodUtils.getString(R.string.delete)));
        return datas;
    }

    @Override
    protected void bottomMenuAction(BottomMenuBean bottomMenuBean) {
        final List<WebToPDFModel> selectItems = mAdapter.getSelect();
        // With nothing selected, no dialog is shown.
        if (selectItems.isEmpty()) {
            return;
        }

        NormalListDialog normalListDialog = new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            // position is not checked, so tapping any entry in this dialog starts the delete.
            public void onItemClick(int position) {
                PDialogUtil.startProgress(context);

                x.task().start(new AbsTask<Object>() {
                    List<Integer> deleteTasks = new ArrayList<>();

                    @Override
                    protected Object doBackground() throws Throwable {
                        // Only the task IDs are sent; the selected list is read once here, in the
                        // background.
                        for (WebToPDFModel model : selectItems) {
                            deleteTasks.add(model.getId());
                        }
                        return null;
                    }

                    @Override
                    protected void onSuccess(Object result) {
                        // The delete request goes out only after the IDs have been gathered.
                        DeviceCmdAgent.getInstance().delUrlToPdfTask(deleteTasks, new ActionWithCodeCallBack() {
                            @Override
                            protected void onFinish(int successFlag, String retMsg, String responseResult) {
                                PDialogUtil.stopProgress();
                                if (isSuccess()) {
                                    // On success, edit mode is left and the list reloads; that
                                    // reload may start polling again through getData.
                                    EventBus.getDefault().post(new EditToolbarVisibleEvent(false));
                                    WebToPDFTaskListFragment.this.onRefresh();
                                } else {
                                    MethodUtils.showToast(context, retMsg);
                                }
                            }
                        });
                    }

                    @Override
                    protected void onError(Throwable ex, boolean isCallbackError) {
                        // If collecting the IDs fails, the dialog is closed and no request is
                        // sent.
                        PDialogUtil.stopProgress();
                    }
                });
            }

            public NormalListDialog.BottomActionPopBean title() {
                // The selection count fills the message, so 3 selected tasks put 3 into the format
                // string.
                String filesHasDownload = String.format(getStr(R.string.string_webtopdt_task_del), selectItems.size());
                return new NormalListDialog.BottomActionPopBean(getStr(R.string.string_delete), filesHasDownload);
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> actionPopBeans) {
                // The confirm entry is drawn in red and added before the base class adds its own
                // entries.
                actionPopBeans.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.ok_string)).setActionNameColor(R.color.red));
                return super.datas(actionPopBeans);
            }
        });
        normalListDialog.show();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_webtopdf_list;
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_web_to_pdf;
    }

    @Override
    protected boolean getShowNoDiskContent() {
        return true;
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    @Override
    protected int noMoreDateFootViewBg() {
        return R.color.page_list_bgcolor;
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnCreateWebToPDFSuccessEvent(CreateWebToPDFSuccessEvent event) {
        onRefresh();
    }

    /**
     * Carries no data; only its type is used to trigger the refresh.
     */
    public static class CreateWebToPDFSuccessEvent {

    }
}
