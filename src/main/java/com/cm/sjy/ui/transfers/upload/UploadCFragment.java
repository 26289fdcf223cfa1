/*
 * Displays upload tasks as a sectioned list, with a "to do" or a "finished" header followed by
 * file and folder rows, either at top level or inside one folder. onLazyInitData reads the
 * fragment arguments and picks one of three loaders. Each loader registers a one-shot
 * LoadTaskCallback on UploadManager, triggers findAll, and builds the row list on a background
 * ComAsyncTask before handing it to onLazyInitDataFinish. Click handlers map a row's state, or the
 * state of a folder's first child, to start, stop or browse actions. UploadStateEvent then
 * refreshes the list unless edit mode is active.
 */
package com.cm.sjy.ui.transfers.upload;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.ComAsyncTask;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.bean.section.UploadInfoSection;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.source.remote.download.LoadTaskCallback;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.data.source.remote.download.TaskState;
import com.cm.sjy.data.source.remote.upload.AutoUploadTasks;
import com.cm.sjy.data.source.remote.upload.UploadInfo;
import com.cm.sjy.data.source.remote.upload.UploadManager;
import com.cm.sjy.data.source.remote.upload.event.UploadStateEvent;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.ui.ikj.AudioPlayerManager;
import com.cm.sjy.ui.remote.browser.LocalFileBrowserStickyEvent;
import com.cm.sjy.ui.transfers.AbsTaskRVFragment;
import com.cm.sjy.ui.transfers.TransefersControlEvent;
import com.cm.sjy.ui.transfers.TransferDirRemoteFileActivity;
import com.cm.sjy.ui.transfers.TransfersContentFragment;
import com.cm.sjy.ui.transfers.adapter.UploadESAdapter;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.CMOsUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

public class UploadCFragment extends AbsTaskRVFragment<UploadInfoSection, UploadESAdapter> {

    /**
     * Folder whose contents are listed; null or empty selects the top-level loader. It is read
     * only from the "parentUUId" argument, which newInstance does not set, so instances built
     * there fall back to the empty default.
     */
    String parentUUId;
    /**
     * True when the folder view should show finished tasks. It is also passed to the adapter, to
     * UploadManager.delete and to the folder activity opened from a row.
     */
    boolean isFinish;
    /**
     * Header rows created once on first load and reused by later reloads; each load overwrites
     * their mNum with the current row count.
     */
    private UploadInfoSection mTodoSec, mFinishSec;


    public static UploadCFragment newInstance(ClassficationBean beans) {
        Bundle args = new Bundle();
        // Fails fast on a null bean rather than storing null under the "getFileListFromClassType"
        // key.
        CheckUtils.checkNotNull(beans);
        args.putSerializable("getFileListFromClassType", beans);
        UploadCFragment fragment = new UploadCFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initEmptyContent() {
        setEmptyImg(R.drawable.transfers_upload_empty);
        setEmptyContent(getStr(R.string.transfers_no_upload));
    }

    @Override
    protected boolean getShowNoDiskContent() {
        return false;
    }

    @Override
    protected boolean isLazyInitData() {
        return false;
    }

    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        super.initView();
        // Runs after the base setup so the adapter can call back into this fragment for task
        // actions.
        mAdapter.setAbsTaskRVFragment(this);
    }

    @Override
    protected void onLazyInitData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys fall back to "" and false, so a bundle without them loads the top-level
            // unfinished list.
            parentUUId = bundle.getString("parentUUId", "");
            isFinish = bundle.getBoolean("isFinish",false);
        }
        // Checking only mTodoSec is enough because both headers are always created together.
        if (mTodoSec == null) {
            mTodoSec = new UploadInfoSection(true, getStr(R.string.upload_todo), TaskState.WAITING.value());
            mFinishSec = new UploadInfoSection(true, getStr(R.string.finish), TaskState.FINISHED.value());
        }
        // The adapter flag is set before any loader runs, so rows are bound with the right mode
        // when the result arrives.
        mAdapter.setFinish(isFinish);

        if (parentUUId == null || TextUtils.isEmpty(parentUUId)) {
            getFirstPageTaskNoFinish();
        }else {
            if (isFinish){
                getFolderTaskFinish();
            } else {
                getFolderTaskNoFinish();
            }
        }
    }

    /**
     * 获取主页数据
     */
    private void getFirstPageTaskNoFinish() {
        // The callback removes itself on its first delivery, so a later findAll issued elsewhere
        // does not rebuild this list again. The list is built off the main thread, and only
        // onPostExecute touches the adapter.
        UploadManager.getInstance().setCallback(new LoadTaskCallback<UploadInfo>() {
            @Override
            public void onLoadedTask(List<UploadInfo> tasks) {

                UploadManager.getInstance().removeCallback(this);

                final long startTime = System.currentTimeMillis();
                new ComAsyncTask(context, false) {

                    List<UploadInfoSection> result = new ArrayList<>();
                    List<UploadInfoSection> todoList = new ArrayList<>();
                    List<UploadInfoSection> finishList = new ArrayList<>();

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {

                            UploadInfoSection section = null;
                            // Walking from the end and inserting each kept row at index 0 leaves
                            // the rows in the same order as tasks before sorting.
                            for (int i = tasks.size() - 1; i >= 0; i--) {
                                UploadInfo info = tasks.get(i);
                                // Only tasks without a parent folder belong on the top-level page.
                                // Children are reached by opening their folder row.
                                if (StringUtils.isEmptyOrNull(info.parentUUid)) {
                                    if (info == null) {
                                        continue;
                                    }

                                    // Finished files are dropped here, while finished folders can
                                    // still appear if the counts below say work remains.
                                    if (info.state == TaskState.FINISHED && info.isFile) {
                                        continue;
                                    }
                                    LocalFileItem item = new LocalFileItem();
                                    taskToUploadFileItem(item, info);
                                    if (info.isFile) {
                                        todoList.add(0, new UploadInfoSection(item, info));
                                    } else {

                                        // num[0] and num[1] come back as counts for the folder. A
                                        // folder row is kept only when the first exceeds the
                                        // second, and the difference is shown; for example {5, 2}
                                        // gives a row with mNum 3, while {2, 2} hides the folder.
                                        long num[] = UploadManager.getInstance().isFinishAndUploading(info);
                                        long finishNum = num[0];
                                        long uploadNum = num[1];
                                        if (finishNum > uploadNum) {

                                            // The folder row takes its displayed state from the
                                            // first child found for this folder. Without a first
                                            // child the row is shown as STOPPED.
                                            UploadInfo autoBackUp = UploadManager.getInstance().getDirFirstUploadInfo(info.uuid, info.isAutoBackInfo());

                                            UploadInfoSection uploadInfoSection = new UploadInfoSection(item, info);
                                            uploadInfoSection.taskState = autoBackUp != null ? autoBackUp.state : TaskState.STOPPED;
                                            uploadInfoSection.mNum = (int) (finishNum - uploadNum);
                                            if (info.isAutoBackInfo()) {
                                                section = uploadInfoSection;
                                            } else {
                                                todoList.add(0, uploadInfoSection);
                                            }
                                        }
                                    }
                                }
                            }

                            System.out.println("====CF===:上传：todoList.size" + todoList.size());
                            // 把自动备份内容放到正在进行之前
                            if (todoList.size() > 0) {
                                // Sorting happens before the auto-backup row is inserted, so that
                                // row always ends up directly under the header, whatever order the
                                // sort produces.
                                sortListByState(todoList, true);
                                if (section != null) {
                                    todoList.add(0, section);
                                }

                                mTodoSec.mNum = todoList.size();
                                result.add(mTodoSec);
                                result.addAll(todoList);
                            } else if (section != null) {
                                todoList.add(section);
                                mTodoSec.mNum = todoList.size();
                                result.add(mTodoSec);
                                result.addAll(todoList);
                            }

                            System.out.println("====CF===:上传：" + (System.currentTimeMillis() - startTime));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        // An empty result tells the tab that nothing is pending at top level.
                        onLazyInitDataFinish(result);
                        /**
                         * 通知tab刷新，判断右上角是否显示全部开始和全部停止
                         */
                        EventBus.getDefault().post(new TransfersContentFragment.TabRedPointEvent(result.isEmpty(), true, false));

                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }).findAll();
    }

    /**
     * 目录下已完成的任务
     */
    private void getFolderTaskFinish() {
        // Same one-shot callback pattern, but the delivered tasks are ignored. The finished list
        // for parentUUId is queried again inside the background task instead.
        UploadManager.getInstance().setCallback(new LoadTaskCallback<UploadInfo>() {
            @Override
            public void onLoadedTask(List<UploadInfo> tasks) {

                UploadManager.getInstance().removeCallback(this);

                final long startTime = System.currentTimeMillis();
                new ComAsyncTask(context, false) {
                    List<UploadInfoSection> result = new ArrayList<>();
                    List<UploadInfoSection> todoList = new ArrayList<>();
                    List<UploadInfoSection> finishList = new ArrayList<>();

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // All files returned here are kept without a state check, unlike the
                            // unfinished loaders, which drop FINISHED files themselves.
                            List<UploadInfo> tasks = UploadManager.getInstance().finalAllFinish(parentUUId);
                            System.out.println("====CF===:上传获取数据：" + (System.currentTimeMillis() - startTime));
                            // Rows are appended while walking backwards, so before sorting they
                            // are in reverse order of tasks.
                            for (int i = tasks.size() - 1; i >= 0; i--) {
                                UploadInfo info = tasks.get(i);
                                LocalFileItem item = new LocalFileItem();
                                taskToUploadFileItem(item, info);
                                if (info.isFile) {
                                    finishList.add(new UploadInfoSection(item, info));
                                } else {
                                    long[] num = UploadManager.getInstance().isFinishAndUploading(info);
                                    long uploadNum = num[1];
                                    // A folder is shown when num[1] is non-zero, or when both
                                    // counts are zero. For example {3, 0} is hidden, {3, 2} shows
                                    // mNum 2, and {0, 0} shows mNum 0.
                                    if (uploadNum != 0 || (uploadNum == 0 && num[0] == 0)) {
                                        UploadInfoSection s = new UploadInfoSection(item, info);
                                        s.mNum = (int) uploadNum;
                                        finishList.add(s);
                                    }

                                }
                            }

                            // With no rows, neither the header nor anything else is added, so the
                            // list receives an empty result.
                            if (finishList.size() > 0) {
                                sortListByState(finishList, true);
                                mFinishSec.mNum = finishList.size();
                                result.add(mFinishSec);
                                result.addAll(finishList);
                            }
                            System.out.println("====CF===:上传完成：" + (System.currentTimeMillis() - startTime));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        // Unlike the top-level loader, no tab event is posted from the folder
                        // views.
                        onLazyInitDataFinish(result);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }).findAll();
    }

    /**
     * 目录下未完成的任务
     */
    private void getFolderTaskNoFinish() {
        // Filters the delivered tasks down to unfinished items of parentUUId. It is only reached
        // when parentUUId is non-empty, so the equals call below has a non-null receiver.
        UploadManager.getInstance().setCallback(new LoadTaskCallback<UploadInfo>() {
            @Override
            public void onLoadedTask(List<UploadInfo> tasks) {

                UploadManager.getInstance().removeCallback(this);

                final long startTime = System.currentTimeMillis();
                new ComAsyncTask(context, false) {
                    List<UploadInfoSection> result = new ArrayList<>();
                    List<UploadInfoSection> todoList = new ArrayList<>();
                    List<UploadInfoSection> finishList = new ArrayList<>();


                    @Override
                    protected Void doInBackground(Void... params) {

                        System.out.println("====CF===:上传获取数据：" + (System.currentTimeMillis() - startTime));
                        for (int i = tasks.size() - 1; i >= 0; i--) {
                            UploadInfo info = tasks.get(i);
                            if (info == null) {
                                continue;
                            }

                            // Only direct children of the opened folder are listed; deeper items
                            // are reached through nested folder rows.
                            if (!parentUUId.equals(info.parentUUid)) {
                                continue;
                            }
                            // Finished files belong to the finished folder view and are skipped
                            // here.
                            if (info.isFile && info.state == TaskState.FINISHED) {
                                continue;
                            }

                            LocalFileItem item = new LocalFileItem();
                            taskToUploadFileItem(item, info);
                            if (info.isFile) {
                                // Inserting at index 0 while walking backwards keeps the original
                                // task order before the sort.
                                todoList.add(0, new UploadInfoSection(item, info));
                            } else {
                                long[] num = UploadManager.getInstance().isFinishAndUploading(info);
                                long finishNum = num[0];
                                long uploadNum = num[1];
                                // Same count rule as the top-level page, for example {4, 1} gives
                                // mNum 3. Folder rows here keep their own task state, because no
                                // first-child lookup is done.
                                if (finishNum > uploadNum) {
                                    UploadInfoSection s = new UploadInfoSection(item, info);
                                    s.mNum = (int) (finishNum - uploadNum);
                                    todoList.add(0, s);

                                }

                            }

                        }
                        System.out.println("====CF===:上传获取数据加载完毕：" + (System.currentTimeMillis() - startTime));

                        // The to-do header is added only when at least one row qualifies.
                        if (todoList.size() > 0) {
                            sortListByState(todoList, true);
                            mTodoSec.mNum = todoList.size();
                            result.add(mTodoSec);
                            result.addAll(todoList);

                        }
                        System.out.println("====CF===:上传完成：" + (System.currentTimeMillis() - startTime));

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        onLazyInitDataFinish(result);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }).findAll();
    }

    @Override
    protected void delete() {
        // Edit-mode delete and task delete share the same confirm-and-delete flow.
        deleteTask();
    }

    @Override
    protected void deleteTask() {
        // Nothing is deleted until the dialog's update callback runs. Choosing cancel leaves the
        // selection and edit mode untouched.
        new ConfirmDialog(context, getStr(R.string.string_hint), getStr(R.string.content_clear_upload_select2), new UpdateData() {
            @Override
            public void update() {
                new LocalTask(context, true) {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Deletion runs in the LocalTask background step. The isFinish flag tells
                        // UploadManager which kind of records the selection refers to.
                        List<UploadInfo> uploadInfos = UploadManager.getInstance().delete(mAdapter.getSelectTaskInfo(), isFinish);
                        // Unfinished tasks may still be running, so the records returned by delete
                        // are also cancelled. Finished ones have nothing to cancel.
                        if (!isFinish) {
                            UploadManager.getInstance().cancelUploadTaskV2(uploadInfos);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // The list is reloaded and edit mode is left only after the background
                        // delete has completed.
                        refreshAndExitEdit();
                    }
                }.execute();
            }

            @Override
            public void cancel() {

            }
        }).show();
    }

    /**
     * 分组头部的全部开始/全部停止按钮
     */
    @Override
    public void onItemHeaderChildClick(EditSectionAdapter<UploadInfoSection> adapter, View view, int position, UploadInfoSection item) {
        super.onItemHeaderChildClick(adapter, view, position, item);
        // Only the header's to-do button is handled; other header children are left to the base
        // class.
        if (view.getId() == R.id.section_task_todo_btn) {
            // Repeated taps on the same button within the double-click window are ignored, so
            // start and stop are not issued twice.
            if (ViewClickUtil.isFastDoubleClick(view.getId())){
                return;
            }

            String btnTxt = ((TextView) view).getText().toString();
            // The action is chosen from the button's current label. Any label other than the
            // stop_all string is treated as start all.
            final boolean isStopAll = btnTxt.equals(MethodUtils.getString(R.string.stop_all));

            // 目录内点击全部开始和全部停止
            if (parentUUId == null || TextUtils.isEmpty(parentUUId)) {
                // At top level the action is broadcast as a TransefersControlEvent for another
                // handler to carry out, and the local per-row logic is skipped.
                EventBus.getDefault().post(new TransefersControlEvent(false, isStopAll,getClassBean().isExlinkAction));
                return;
            }
            // Inside a folder, the rows currently in the adapter decide which tasks are started or
            // stopped.
            actionAllInDir(isStopAll);
        }
    }

    /**
     * parentUuid 的点击全部事件
     * @param isStopAll
     */
    private void actionAllInDir(boolean isStopAll) {
        // Expanding folders into their child tasks can be slow, so it runs in LocalTask's
        // background step.
        new LocalTask(context, true) {
            List<UploadInfo> list = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {

                // Header rows carry no task and are skipped. File rows contribute their own task,
                // and folder rows contribute every child from getAllChild.
                for (UploadInfoSection desec : mAdapter.getData()) {
                    if (desec.isHeader) {
                        continue;
                    }

                    if (desec.t.isFile) {
                        list.add(desec.mTaskInfo);
                    } else {
                        List<UploadInfo> listInDir = UploadManager.getInstance().getAllChild(desec.mTaskInfo, false);
                        list.addAll(listInDir);

                    }
                }

                if (isStopAll) {
                    // When an auto-backup task is among the uploads, WorkApp.userPause is set
                    // before stopping, so the pause counts as a user action.
                    if(UploadManager.getInstance().isAutoBackUpInUploadList()){
                        // 手动点击停止，设置标志位，自动备份不响应
                        WorkApp.userPause= true;
                    }

                    // Stopping needs no dialog, so it is done right here on the background thread,
                    // followed by a delayed refresh.
                    UploadManager.getInstance().stopUpload(list);

                    delayRefresh();

                } else {
                    // startUploadTask may show a network-check dialog, so it is posted to the main
                    // thread instead of running from doInBackground.
                    x.task().post(new Runnable() {
                        @Override
                        public void run() {
                            startUploadTask(list);
                        }
                    });
                }

                return null;
            }
        }.execute();
    }

    /**
     * 上传完成：进行目录下的文件浏览
     * 上传进行中，停止未上传文件夹上去，开始上传未完成文件夹
     */
    @Override
    public void onItemClick(EditSectionAdapter<UploadInfoSection> adapter, View view, int position, UploadInfoSection item) {
        super.onItemClick(adapter, view, position, item);

        try {
            // The auto-backup row has its own start and stop handling, including the screen-light
            // change, and never opens a folder screen.
            if (item.mTaskInfo.isAutoBackInfo()) {
                isClickAutoBackUpItem(item);
                return;
            }
            if (!item.t.isFile) {
                // Folder rows open a nested folder screen that carries isFinish, so the nested
                // list shows the same finished or unfinished view.
                TransferDirRemoteFileActivity.startUploadDirActivity(context, isFinish,item.t.uuid, item.t.taskId);
            } else {
                // Tapping a file row behaves exactly like tapping its action button.
                onItemChildClick(adapter, view, position, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }


    }



    @Override
    public void onItemChildClick(EditSectionAdapter<UploadInfoSection> adapter, View view, int position, final UploadInfoSection item) {
        super.onItemChildClick(adapter, view, position, item);
        try {
            if (item.mTaskInfo.isAutoBackInfo()) {
                isClickAutoBackUpItem(item);
                return;
            }

            // File rows act on their own state. Folder rows act on the state of their first child,
            // which matches the state shown for folders on the top-level page.
            if (item.mTaskInfo.isFile) {
                final List<UploadInfo> list = new ArrayList<>();
                list.add(item.mTaskInfo);
                // FINISHED opens the file, and STOPPED or ERROR starts it again. Any other state,
                // such as WAITING, is treated as running and is stopped.
                switch (item.mTaskInfo.state) {
                    case FINISHED:
                        toBrowser(item);
                        break;
                    case STOPPED:
                    case ERROR:
                        startUploadTask(list);
                        break;
                    default:
                        UploadManager.getInstance().stopUpload(list);
                        delayRefresh();
                        break;
                }


            } else {
                final TaskState state = item.mTaskInfo.state;
                new LocalTask(context, true) {
                    List<UploadInfo> list = new ArrayList<>();
                    UploadInfo uploadInfo = null;

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Child lookup and the first-child query run in the background because
                        // they go through UploadManager rather than adapter data.
                        List<UploadInfo> listInDir = UploadManager.getInstance().getAllChild(item.mTaskInfo, false);
                        uploadInfo = UploadManager.getInstance().getDirFirstUploadInfo(item.mTaskInfo.uuid, false);
                        // A folder without a first child is treated as STOPPED, so tapping it
                        // tries to start its children.
                        if(uploadInfo==null){
                            uploadInfo = new UploadInfo();
                            uploadInfo.state = TaskState.STOPPED;
                        }
                        list.addAll(listInDir);

                        TaskState childFirstState = uploadInfo.state;
                        switch (childFirstState) {
                            // When the first child is finished the tap does nothing, even if other
                            // children are not finished.
                            case FINISHED:
                                break;
                            case STOPPED:
                            case ERROR:
                                // startUploadTask may open a dialog, so it is posted to the main
                                // thread, as the header action does.
                                x.task().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        startUploadTask(list);
                                    }
                                });
                                break;
                            // Every other first-child state stops all children of the folder.
                            default:
                                UploadManager.getInstance().stopUpload(list);
                                delayRefresh();
                                break;
                        }
                        return null;
                    }
                }.execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * Starts or stops the whole auto-backup folder, using its first auto-backup child (true flag)
     * to decide which. A missing child counts as STOPPED, so the tap starts the upload.
     */
    public void isClickAutoBackUpItem(final UploadInfoSection item){
        new LocalTask(context, true) {
            List<UploadInfo> list = new ArrayList<>();
            UploadInfo uploadInfo = null;
            boolean isStartToBack = false;

            @Override
            protected Void doInBackground(Void... params) {
                List<UploadInfo> listInDir = UploadManager.getInstance().getAllChild(item.mTaskInfo, false);
                uploadInfo = UploadManager.getInstance().getDirFirstUploadInfo(item.mTaskInfo.uuid, true);
                if(uploadInfo==null){
                    uploadInfo = new UploadInfo();
                    uploadInfo.state = TaskState.STOPPED;
                }
                list.addAll(listInDir);

                TaskState childFirstState = uploadInfo.state;
                switch (childFirstState) {
                    case FINISHED:
                        break;
                    case STOPPED:
                    case ERROR:
                        x.task().post(new Runnable() {
                            @Override
                            public void run() {
                                startUploadTask(list);
                            }
                        });
                        // Records that an upload is being started, so onPostExecute can turn
                        // screen lighting on. A FINISHED first child leaves the flag false.
                        isStartToBack=true;
                        break;
                    default:
                        // Stopping sets the user-pause flag and cancels the pending auto-upload
                        // tasks before stopping the current uploads, so the stopped tasks are not
                        // restarted from there.
                        WorkApp.userPause = true;
                        AutoUploadTasks.getInstance().cancel();
                        UploadManager.getInstance().stopUpload(list);
                        delayRefresh();
                        isStartToBack=false;
                        break;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread after the decision. It requires the fragment's context
                // to be a BaseSupportActivity, otherwise the cast throws.
                CMOsUtils.setScreenLight((BaseSupportActivity) getContext(), isStartToBack);
            }
        }.execute();

    }


    /**
     * 检查上传条件
     */
    private void startUploadTask(final List<UploadInfo> list) {
        // Every start path in this fragment goes through this network check before calling
        // UploadManager.upload.
        CMDeviceUtils.isCanUploadFileCheckTransferOnlyWifiInDialog(context,1,0,new CMDeviceUtils.OnCheckClickListener() {
            @Override
            public void onNext(boolean isCheck,NetworkStrategy networkStrategy) {
                // When the user goes on from the check, uploads use the network strategy they
                // chose.
                UploadManager.getInstance().upload(list, networkStrategy);
                delayRefresh();
            }

            @Override
            public void onCancle() {
                // Cancelling does not abort the start; it still uploads the list, restricted to
                // Wi-Fi only.
                UploadManager.getInstance().upload(list, NetworkStrategy.ONLY_WIFI);
                delayRefresh();
            }
        });

    }

    /**
     * 编辑状态下的点击
     */
    @Override
    public void onItemEditClick(EditSectionAdapter<UploadInfoSection> adapter, View view, int position, UploadInfoSection item) {
        try {
            CMViewHolder holder = CMViewHolder.getViewHolder(mRecyclerView, position);
            // Toggles the tapped row's selection, using the view holder at that position so the
            // checkbox can be updated in place.
            setSelected(mAdapter, position, item, holder, !mAdapter.isSelected(item));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 编辑状态下的item点击
     */
    @Override
    public void onItemEditChildClick(EditSectionAdapter<UploadInfoSection> adapter, View view, int position, UploadInfoSection item) {
        try {
            switch (view.getId()) {
                // Only the right-side area toggles selection while editing.
                case R.id.layout_right:
                    final CMViewHolder holder = CMViewHolder.getViewHolder(mRecyclerView, position);
                    setSelected(mAdapter, position, item, holder, !mAdapter.isSelected(item));
                    break;
                // Taps on any other child view in edit mode fall through to the normal item click
                // and can start, stop or open tasks.
                default:
                    onItemClick(adapter, view, position, item);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }


    /**
     * 浏览已完成的文件
     *
     * @param item
     */
    private void toBrowser(UploadInfoSection item) {
        try {
            LocalFileItem localFileItem = item.t;
            // The browse list holds all adapter items that share the tapped file's type, so the
            // viewer can page through siblings.
            int type = CMFileUtils.getFileType(localFileItem);
            List<LocalFileItem> list = mAdapter.getAllObjectWithClickType(type);
            // The choice is made on the first item's MIME type. An empty list, or a non-audio
            // first item, goes to the file browser. A null mime_type throws and is logged by the
            // catch.
            if (list.size() > 0 && list.get(0).mime_type.contains("audio/")) {
                //音频播放
                ArrayList<LocalFileItem> list1 = new ArrayList<>(list);
                AudioPlayerManager.getInstance().startMusicPlayer(list1, localFileItem);
            } else {
                // The event is posted as sticky before the browser is started, so the new screen
                // can still pick it up after it subscribes.
                EventBus.getDefault().postSticky(new LocalFileBrowserStickyEvent(list, localFileItem, true));
                startFileBrowser();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * Delivered on the main thread, so the adapter can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadStateEvent(UploadStateEvent event) {
        try {
            // While editing, updates are skipped so that rebuilding rows does not disturb the
            // current selection. The rows stay stale until editing ends.
            if (mAdapter.isEdited) {
                LogUtils.i("编辑模式中，不刷新");
                return;
            }
            // An event with a task refreshes by that task's state. Without a task, the existing
            // rows are simply redrawn.
            if (event.info != null) {
                refreshState(event.info.state);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }
}
