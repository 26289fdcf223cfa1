/*
 * Lists the download tasks for one classification as a sectioned list: either the top level, which
 * holds pending files and folders, or the contents of one folder, finished or pending.
 * onLazyInitData reads the fragment arguments, creates the two header sections once, and picks one
 * of three loaders. Each loader registers a one-shot callback on downloadManager(), calls
 * findAll(), builds the rows on the thread pool and hands them to onLazyInitDataFinish in
 * onPostExecute. Clicks start, stop, browse or open items. RefreshState events from EventBus are
 * filtered by the external-link flag and throttled before the list redraws, and selected tasks are
 * removed through a confirmation dialog and a background task.
 */
package com.cm.sjy.ui.transfers.download;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.ComAsyncTask;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.bean.section.DownloadInfoSection;
import com.cm.sjy.data.source.remote.download.DownloadInfo;
import com.cm.sjy.data.source.remote.download.LoadTaskCallback;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.data.source.remote.download.RefreshState;
import com.cm.sjy.data.source.remote.download.TaskState;
import com.cm.sjy.dialog.ClearDownloadDialog;
import com.cm.sjy.ui.ikj.AudioPlayerManager;
import com.cm.sjy.ui.remote.browser.LocalFileBrowserStickyEvent;
import com.cm.sjy.ui.transfers.AbsTaskRVFragment;
import com.cm.sjy.ui.transfers.TransefersControlEvent;
import com.cm.sjy.ui.transfers.TransferDirRemoteFileActivity;
import com.cm.sjy.ui.transfers.TransfersContentFragment;
import com.cm.sjy.ui.transfers.adapter.DownloadESAdapter;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.DownloadUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadCFragment extends AbsTaskRVFragment<DownloadInfoSection, DownloadESAdapter> {
    /**
     * Read from the arguments in onLazyInitData. A non-empty parentUUId switches to folder mode, a
     * non-empty taskId makes the pending folder loader look children up by task id, and isFinish
     * picks the finished or pending folder view. newInstance stores only the classification bean,
     * so these keep null and false unless the arguments carry those keys.
     */
    String parentUUId;
    String taskId;
    boolean isFinish;
    /**
     * Built lazily on the first deleteTask call and reused afterwards, so its listener and texts
     * persist between deletions.
     */
    ClearDownloadDialog dialog;
    /**
     * The classification bean is required; checkNotNull runs before anything is stored. It is kept
     * under the "getFileListFromClassType" key.
     */
    public static DownloadCFragment newInstance(ClassficationBean bean){
        Bundle args = new Bundle();
        CheckUtils.checkNotNull(bean);
        args.putSerializable("getFileListFromClassType", bean);
        DownloadCFragment fragment = new DownloadCFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initEmptyContent() {
        setEmptyImg(R.drawable.transfers_down_empty);
        setEmptyContent(getStr(R.string.transfers_no_down));
    }

    @Override
    protected void initView() {
        super.initView();
        mAdapter.setAbsTaskRVFragment(this);
    }

    @Override
    protected boolean isLazyInitData() {
        return false;
    }

    @Override
    protected boolean getShowNoDiskContent(){
        return false;
    }

    @Override
    protected void onLazyInitData() {
        Bundle bundle = getArguments();
        if(bundle != null){
            parentUUId = bundle.getString("parentUUId", null);
            taskId = bundle.getString("taskId", null);
            isFinish = bundle.getBoolean("isFinish", false);
        }
        // The header sections are created only once. Later loads reuse the same objects and just
        // overwrite their mNum counts.
        if(mTodoSec == null){
            mTodoSec = new DownloadInfoSection(true, getStr(R.string.download_todo), TaskState.WAITING.value());
            mFinishSec = new DownloadInfoSection(true, getStr(R.string.finish), TaskState.FINISHED.value());
        }

        // With no parent folder this is the top-level view, which shows only unfinished work. A
        // folder view shows finished or unfinished children according to isFinish.
        if(parentUUId == null || TextUtils.isEmpty(parentUUId)) {
            getFirstPageTaskNoFinish();
        }else {
            if(isFinish){
                getFolderTaskFinish();
            }else{
                getFolderTaskNoFinish();
            }
        }
    }

    private void getFirstPageTaskNoFinish(){
        // The callback is set before findAll() so the loaded tasks reach it. It removes itself on
        // the first delivery, so a later findAll() from elsewhere does not rebuild this list
        // again.
        downloadManager().setCallback(new LoadTaskCallback<DownloadInfo>() {
            @Override
            public void onLoadedTask(List<DownloadInfo> tasks) {
                downloadManager().removeCallback(this);
                // The result lists are fields of the anonymous task: doInBackground fills them off
                // the main thread and onPostExecute reads them afterwards.
                new ComAsyncTask(context, false) {
                    long startTime = System.currentTimeMillis();
                    List<DownloadInfoSection> result = new ArrayList<DownloadInfoSection>();
                    List<DownloadInfoSection> todoList = new ArrayList<>();
                    List<DownloadInfoSection> finishList = new ArrayList<>();

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Walks the task list from the last entry to the first.
                        for(int i=tasks.size()-1;i>=0;i--) {
                            DownloadInfo info = tasks.get(i);
                            // External-link mode keeps only tasks that have a share id; normal
                            // mode keeps only tasks without one. onRefreshState filters events by
                            // the same rule.
                            if(getClassBean().isExlinkAction) {
                                if(StringUtils.isEmptyOrNull(info.getExLinkShareId())){
                                    continue;
                                }
                            }else {
                                if(!StringUtils.isEmptyOrNull(info.getExLinkShareId())){
                                    continue;
                                }
                            }

                            LocalFileItem item = new LocalFileItem();
                            // A task with a parent uuid belongs inside a folder, so only
                            // root-level tasks appear on this page.
                            if(!StringUtils.isEmptyOrNull(info.parentUUid)){
                                continue;
                            }

                            if(info != null){
                                // Finished files are dropped because this page lists pending work
                                // only.
                                if(info.isFile && info.state == TaskState.FINISHED){
                                    continue;
                                }
                            }

                            taskToDownLoadFileItem(item, info, info.thumbUrl, info.taskId);
                            if(info.isFile){
                                DownloadInfoSection section = new DownloadInfoSection(item, info);
                                addToList(todoList, section, false);
                            }else{
                                // For a folder, element 0 is read as the total child count and
                                // element 1 as the finished count. A null result skips the folder
                                // entirely.
                                long[] numArr = downloadManager().isFinishAndDownloading(WorkApp.accessId, WorkApp.getDeviceModel().getDeviceId(), info, false);
                                if(numArr == null) continue;
                                long total = numArr[0];
                                long finalNum = numArr[1];

                                // A folder whose finished count has reached the total is marked
                                // FINISHED and kept out of the pending list.
                                if(total <= finalNum) {
                                    info.state = TaskState.FINISHED;
                                    DownloadInfoSection section = new DownloadInfoSection(item, info);
                                    addToList(finishList, section, true);
                                }else{
                                    DownloadInfoSection section = new DownloadInfoSection(item, info);
                                    // The badge shows the remaining children, e.g. total 10 and
                                    // finished 7 give 3.
                                    section.mNum = (int) (total - finalNum);
                                    // The folder's displayed state comes from one child task. It
                                    // defaults to FINISHED, becomes WAITING with start=true if
                                    // that child is WAITING or STARTED, and becomes STARTED if the
                                    // child is STARTED. A STOPPED child leaves FINISHED and
                                    // start=false. This mutates the shared DownloadInfo objects.
                                    DownloadInfo info1 = downloadManager().getChildDownLoadInfo(info.taskId);
                                    info.state = TaskState.FINISHED;
                                    if(info1 != null){
                                        if(info1.state == TaskState.STARTED || info1.state == TaskState.WAITING) {
                                            section.start = true;
                                            info.state = TaskState.WAITING;
                                        }
                                        if(info1.state == TaskState.STARTED) {
                                            info.state = TaskState.STARTED;
                                        }
                                    }
                                    addToList(todoList, section, false);
                                }
                            }

                        }
                        // The header goes in only when there are rows. An empty page therefore
                        // passes an empty result and reports it as empty to the tab event.
                        if(todoList.size() > 0){
                            sortListByState(todoList, false);
                            // The header count equals the number of pending rows that follow it.
                            mTodoSec.mNum = todoList.size();
                            result.add(mTodoSec);
                            result.addAll(todoList);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        onLazyInitDataFinish(result);
                        System.out.println("====CF===:" + (System.currentTimeMillis() - startTime));
                        // Tells the tabs whether this classification has any pending rows, so the
                        // red point can be shown or hidden.
                        EventBus.getDefault().post(new TransfersContentFragment.TabRedPointEvent(result.isEmpty(), false, getClassBean().isExlinkAction));
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }).findAll();
    }

    /**
     * Stamps the row as finished (sectionId FINISHED, state 1) or pending (sectionId WAITING,
     * state -1). It then adds the row unless the list already contains an equal section.
     */
    private void addToList(List<DownloadInfoSection> list, DownloadInfoSection section, boolean finish){
        section.mTaskInfo.isFinish = finish;
        section.sectionId = (finish?TaskState.FINISHED:TaskState.WAITING).value();
        section.state = (finish?1:-1);
        if(!list.contains(section)){
            list.add(section);
        }
    }

    private void getFolderTaskFinish(){
        // Finished folder view. It ignores the delivered tasks and queries findAllFinish for the
        // parent folder inside the background task.
        downloadManager().setCallback(new LoadTaskCallback<DownloadInfo>() {
            @Override
            public void onLoadedTask(List<DownloadInfo> tasks) {
                downloadManager().removeCallback(this);
                long startTime = System.currentTimeMillis();
                List<DownloadInfoSection> result = new ArrayList<DownloadInfoSection>();
                List<DownloadInfoSection> finishList = new ArrayList<>();
                new ComAsyncTask(context, false) {
                    @Override
                    protected Void doInBackground(Void... params) {
                        List<DownloadInfo> list = downloadManager().findAllFinish(parentUUId, false);
                        for (int i = list.size() - 1; i >= 0; i--) {
                            DownloadInfo info = list.get(i);
                            LocalFileItem item = new LocalFileItem();
                            // Unfinished files are skipped, while folders stay whatever their
                            // state.
                            if(info.state != TaskState.FINISHED && info.isFile){
                                continue;
                            }

                            taskToDownLoadFileItem(item, info, info.thumbUrl, info.taskId);
                            DownloadInfoSection section = new DownloadInfoSection(item, info);
                            if(!info.isFile){
                                // A folder row shows its finished child count, element 1 of the
                                // returned array.
                                long[] numArr = downloadManager().isFinishAndDownloading(WorkApp.accessId, WorkApp.getDeviceModel().getDeviceId(), info, true);
                                if(numArr != null)
                                    section.mNum = (int) numArr[1];
                            }
                            addToList(finishList, section, true);
                        }
                        finishInt = result.size();

                        if (finishList.size() > 0) {
                            // Newest first, and the header count is set only after sorting and
                            // only when rows exist.
                            sortListByTime(finishList);
                            mFinishSec.mNum = finishList.size();
                            result.add(mFinishSec);
                            result.addAll(finishList);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        onLazyInitDataFinish(result);
                        System.out.println("====CF===:" + (System.currentTimeMillis() - startTime));
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }).findAll();
    }

    private void getFolderTaskNoFinish(){
        // Pending folder view, built from the delivered task list.
        downloadManager().setCallback(new LoadTaskCallback<DownloadInfo>() {
            @Override
            public void onLoadedTask(List<DownloadInfo> tasks) {
                downloadManager().removeCallback(this);
                long startTime = System.currentTimeMillis();
                List<DownloadInfoSection> result = new ArrayList<DownloadInfoSection>();
                List<DownloadInfoSection> todoList = new ArrayList<>();
                new ComAsyncTask(context, false) {
                    @Override
                    protected Void doInBackground(Void... params) {
                        List<DownloadInfo> list= null;
                        // Without a task id the children are looked up by the parent uuid;
                        // otherwise they are looked up through the task id.
                        if(StringUtils.isEmptyOrNull(taskId)){
                            list = DownloadUtils.getAllChild(tasks, parentUUId, TaskState.STARTED);
                        }else{
                            list = DownloadUtils.getAllChildNew(tasks, taskId, TaskState.STARTED);
                        }
                        for (int i = list.size() - 1; i >= 0; i--) {
                            DownloadInfo info = list.get(i);
                            LocalFileItem item = new LocalFileItem();
                            // Only unfinished files are listed here; folders and finished items
                            // are skipped.
                            if(info.state == TaskState.FINISHED || !info.isFile){
                                continue;
                            }
                            taskToDownLoadFileItem(item, info, info.thumbUrl, info.taskId);
                            DownloadInfoSection section = new DownloadInfoSection(item, info);
                            addToList(todoList, section, false);
                        }
                        if(todoList.size() > 0){
                            sortListByState(todoList, false);
                            mTodoSec.mNum = todoList.size();
                            result.add(mTodoSec);
                            result.addAll(todoList);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        onLazyInitDataFinish(result);
                        System.out.println("====CF===:" + (System.currentTimeMillis() - startTime));
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }).findAll();
    }

    /**
     *  按任务创建时间倒序排列
     * @param list
     */
    private void sortListByTime(List<DownloadInfoSection> list){
        // Equal creation times compare as 0, so the stable sort keeps their current order.
        Collections.sort(list, (o1, o2) -> {
            // Long.compare avoids the overflow a subtraction could hit. For example, createdAt 100
            // versus 200 returns positive, so the 200 task comes first.
            return Long.compare(o2.mTaskInfo.createdAt, o1.mTaskInfo.createdAt);
        });
    }

    public void setData(List<DownloadInfoSection> data, boolean isCallFromOnLoadFinishListener){

    }

    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public void onItemClick(EditSectionAdapter<DownloadInfoSection> adapter, View view, int i, DownloadInfoSection item) {
        super.onItemClick(adapter, view, i, item);
        if(!item.t.isFile){//文件夹
            openDir(item, isFinish);
        }else{//文件

            clickDownloadInfoSection(item);
        }
    }

    @Override
    public void onItemChildClick(EditSectionAdapter<DownloadInfoSection> adapter, View view, int i, DownloadInfoSection item) {
        // For a folder, all tasks are reloaded first so that its children can be found. The start
        // flag set while loading decides whether the button stops or starts them.
        super.onItemChildClick(adapter, view, i, item);
        if(!item.t.isFile){//文件夹
            downloadManager().setCallback(new LoadTaskCallback<DownloadInfo>() {
                @Override
                public void onLoadedTask(List<DownloadInfo> tasks) {
                    downloadManager().removeCallback(this);
                    // Stops every child found with the STARTED filter, then schedules a refresh.
                    if(item.start){
                        downloadManager().stopDownload(DownloadUtils.getAllChild(tasks, item.t.uuid, TaskState.STARTED));
                        delayRefresh();
                    }else{
                        // Asks for a network policy before starting. Cancelling still starts the
                        // children, limited to Wi-Fi.
                        CMDeviceUtils.isCanUploadFileCheckTransferOnlyWifiInDialog(context, 2, 0,
                                new CMDeviceUtils.OnCheckClickListener() {
                                    @Override
                                    public void onNext(boolean isCan, NetworkStrategy networkStrategy) {
                                        dirToStart(item, tasks, networkStrategy);
                                    }

                                    @Override
                                    public void onCancle() {
                                        dirToStart(item, tasks, NetworkStrategy.ONLY_WIFI);
                                    }
                                }, getClassBean().isExlinkAction);
                    }

                }
            }).findAll();
        }else{//文件
            clickDownloadInfoSection(item);
        }
    }

    @Override
    public void onItemHeaderChildClick(EditSectionAdapter<DownloadInfoSection> adapter, View view, int i, DownloadInfoSection item) {
        super.onItemHeaderChildClick(adapter, view, i, item);
        if(view.getId() == R.id.section_task_todo_btn){
            boolean stop = ((TextView)view).getText().toString().equals(MethodUtils.getString(R.string.stop_all));
            EventBus.getDefault().post(new TransefersControlEvent(false, stop, getClassBean().isExlinkAction));
        }
    }

    /***
     * 目录全部下载
     * @param item
     */
    private void dirToStart(DownloadInfoSection item, List<DownloadInfo> tasks, NetworkStrategy networkStrategy){
        // Starts the children found with the STOPPED filter under the chosen policy, then
        // schedules a refresh.
        downloadManager().startDownload(DownloadUtils.getAllChild(tasks, item.t.uuid, TaskState.STOPPED), networkStrategy);
        delayRefresh();
    }

    /***
     * 文件处理（下载/继续下载/暂停下载/浏览）
     * @param item
     */
    private void clickDownloadInfoSection(DownloadInfoSection item){
        try {
            // A click toggles by state: FINISHED opens the file, STOPPED or ERROR resumes it after
            // the network prompt, and any other state such as STARTED or WAITING stops it.
            switch (item.mTaskInfo.state){
                case FINISHED:
                    //浏览
                    toBrowser(item);
                    break;
                case STOPPED:
                case ERROR:
                    CMDeviceUtils.isCanUploadFileCheckTransferOnlyWifiInDialog(context, 2, 0,
                            new CMDeviceUtils.OnCheckClickListener() {
                                @Override
                                public void onNext(boolean isCan, NetworkStrategy networkStrategy) {
                                    item.mTaskInfo.networkStrategy = networkStrategy;
                                    downloadManager().download(item.mTaskInfo);
                                }

                                @Override
                                public void onCancle() {
                                    // Dismissing the prompt still resumes the download, but only
                                    // on Wi-Fi.
                                    item.mTaskInfo.networkStrategy = NetworkStrategy.ONLY_WIFI;
                                    downloadManager().download(item.mTaskInfo);
                                }
                            }, getClassBean().isExlinkAction);
                    break;
                default:
                    downloadManager().stopDownload(item.mTaskInfo);
                    break;
            }
            // Runs after every branch, including browsing.
            delayRefresh();
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }
    private int finishInt = 0;
    @Override
    public void onItemEditClick(EditSectionAdapter<DownloadInfoSection> adapter, View view, int position, DownloadInfoSection item) {
        try {
            CMViewHolder holder = CMViewHolder.getViewHolder(mRecyclerView, position);
            setSelected((EditSectionAdapter)mAdapter, position, item, holder, !mAdapter.isSelected(item));
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void onItemEditChildClick(EditSectionAdapter<DownloadInfoSection> adapter, View view, int position, DownloadInfoSection item) {
        try {
            // In edit mode only the right-hand area toggles selection; any other view acts like a
            // normal item click.
            if (view.getId() == R.id.layout_right) {
                CMViewHolder holder = CMViewHolder.getViewHolder(mRecyclerView, position);
                setSelected((EditSectionAdapter)mAdapter, position, item, holder, !mAdapter.isSelected(item));
            }else{
                onItemClick(adapter, view, position, item);
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * 浏览已下载的文件
     * @param item
     */
    private void toBrowser(DownloadInfoSection item){
        // A finished task whose local file is gone shows a toast instead of opening.
        try {
            if(!new File(item.t.getFileUrl()).exists()){
                MethodUtils.showToast(context, getStr(R.string.file_not_found_please_reset_download));
                return;
            }
            LocalFileItem it = item.t;
            // Collects every finished, non-header row of the same file type as the clicked one,
            // the clicked row included, so the viewer can page through them.
            int type = CMFileUtils.getFileType(it);
            List<LocalFileItem> imgList = new ArrayList<>();
            for (DownloadInfoSection each : mAdapter.getData()){
                if(!each.isHeader && each.t != null && each.mTaskInfo.state == TaskState.FINISHED){
                    if(type == CMFileUtils.getFileType(each.t)) {
                        imgList.add(each.t);
                    }
                }
            }

            // Audio goes to the music player, with the clicked item as the start. Everything else
            // goes to the file browser.
            if(imgList.size() > 0 && imgList.get(0).mime_type.contains("audio/")){
                ArrayList<LocalFileItem> finalList = new ArrayList<>(imgList);
                AudioPlayerManager.getInstance().startMusicPlayer(finalList, it);
            }else {
                // The event is posted sticky before the browser starts, so the new screen can
                // still receive it after it subscribes.
                EventBus.getDefault().postSticky(new LocalFileBrowserStickyEvent(imgList, it, false));
                startFileBrowser();
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected void delete() {
        deleteTask();
    }


    @Override
    protected void deleteTask() {
        if (dialog == null) {
            dialog = new ClearDownloadDialog(context, v -> {
                try {
                    int id = v.getId();
                    if (id == R.id.btn_no_update) {
                        dialog.dismiss();
                    } else if (id == R.id.btn_update) {
                        dialog.dismiss();
                        new ClearDownloadTask(context, true).execute();
                    }
                }catch (Exception e){
                    LogUtils.e(e.toString());
                }
            }, MethodUtils.getString(R.string.content_clear_download_select));
        }
        // The pending view swaps in its own title and content. The check layout is shown only in
        // the finished view, and its state becomes the first argument to remove.
        if(!isFinish){
            dialog.setTitle(getStr(R.string.string_hint));
            dialog.setContent(getStr(R.string.content_clear_download_select2));
        }
        dialog.showCheckLayout(isFinish);
        dialog.show();
    }

    class ClearDownloadTask extends LocalTask{
        public ClearDownloadTask(Activity activity, boolean showDialog) {
            super(activity, showDialog);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reads the checkbox and the selected tasks when the task runs, after the dialog has
            // closed.
            downloadManager().remove(dialog.isChecked(),mAdapter.getSelectTaskInfo());
            return null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshState(RefreshState state) {
        try {
            if(state.info == null){
                mAdapter.notifyDataSetChanged();
                return;
            }
            // Drops events from the other link mode, using the same share-id rule as the top-level
            // loader.
            if(!StringUtils.isEmptyOrNull(state.info.getExLinkShareId())){
                 if(!getClassBean().isExlinkAction)
                    return;
            }else{
                 if(getClassBean().isExlinkAction)
                     return;
            }
            refreshState(state.info, state.info.state);
            LogUtils.i(state.toString());
        }catch (Exception e){
            LogUtils.e(e.toString());
        }
    }

    public void openDir(DownloadInfoSection item, boolean isFinish){
        // Passes the folder's uuid and task id, plus this view's finished flag, on to the folder
        // screen.
        TransferDirRemoteFileActivity.startDownloadDirActivity(context, isFinish, item.t.uuid, item.t.taskId, getClassBean().isExlinkAction);
    }

    /**
     * Returns true when the update was skipped and false when the list was redrawn or an exception
     * was caught.
     */
    protected boolean refreshState(DownloadInfo info, TaskState state) {
        try {
            if(!isSupportVisible()){
                LogUtils.i("ui不可见,不刷新");
                return true;
            }
            if(mAdapter.isEdited){
                LogUtils.i("编辑模式中，不刷新");
                return true;
            }
            long time = System.currentTimeMillis();
            // Throttles to one redraw per 1000 ms, but FINISHED, STOPPED and ERROR always pass.
            // For example, with the last update at 5000, a progress event at 5600 is skipped while
            // a STOPPED event at 5600 goes through.
            if(mLastUpdate != 0l && (time - mLastUpdate) < 1000l  && (state != TaskState.FINISHED && state != TaskState.STOPPED && state != TaskState.ERROR)){
                LogUtils.i("刷新太快");
                return true;
            }
            // The timestamp is stored before the idle() check, so a rejection there still starts a
            // new 1000 ms window.
            mLastUpdate = time;
            if(!idle())
                return true;
            switch (state){
                // A finished task changes which section it belongs in, so the whole list is
                // reloaded instead of only redrawn.
                case FINISHED:
                    if(!mAdapter.isEdited){
                        onRefresh();
                    }
                    break;
                default:
                    break;
            }
            mAdapter.notifyDataSetChanged();
            return false;
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(e.toString());
            return false;
        }
    }

    /**
     * The header rows shared by all loaders. Their mNum is rewritten from the background thread on
     * each load.
     */
    private DownloadInfoSection mFinishSec;
    private DownloadInfoSection mTodoSec;
}
