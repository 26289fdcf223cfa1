/*
 * Shared base for transfer list fragments that show upload or download task sections in an
 * editable list. The adapter is built by reflection from the subclass's type arguments. Reloads
 * come from visibility changes, RefreshTask events, finished delete tasks and throttled state
 * callbacks through refreshState, and each ends in onRefresh, which reloads only while the
 * fragment is visible. initView must run before sortListByState because it fills the state order
 * the comparator uses. Subclasses supply deleteTask and use the two converters to turn
 * DownloadInfo or UploadInfo records into LocalFileItem objects.
 */
package com.cm.sjy.ui.transfers;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.ComAsyncTask;
import com.cm.sjy.base.EditSRVFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.CMBaseSectionBean;
import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.bean.section.AbsTaskSection;
import com.cm.sjy.bean.section.DownloadInfoSection;
import com.cm.sjy.bean.section.UploadInfoSection;
import com.cm.sjy.data.source.remote.download.DownLoadNewManager;
import com.cm.sjy.data.source.remote.download.DownloadInfo;
import com.cm.sjy.data.source.remote.download.DownloadManager;
import com.cm.sjy.data.source.remote.download.TaskState;
import com.cm.sjy.data.source.remote.upload.UploadInfo;
import com.cm.sjy.ui.transfers.download.RefreshTask;
import com.cm.sjy.utils.CMItemDecUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

/**
 * 传输列表页基类封装
 */
public abstract class AbsTaskRVFragment<SectionBean extends CMBaseSectionBean, ESAdapter extends EditSectionAdapter<SectionBean>> extends EditSRVFragment<SectionBean, ESAdapter> {


    /**
     * Minimum gap in milliseconds between refreshes that refreshState lets through for any state
     * other than FINISHED, STOPPED and ERROR.
     */
    protected static final long MIN_INTERNAL = 1000;
    /**
     * Time in milliseconds of the last refresh that refreshState allowed; 0 means none yet, so the
     * first call is never throttled.
     */
    protected long mLastUpdate;
    /**
     * Sort precedence of task states, filled by initView; states earlier in the list sort first in
     * sortListByState.
     */
    List<TaskState> taskStates = new ArrayList<>();

    @Override
    protected ESAdapter initAdapter() {
        try {
            // Reads the second type argument of the runtime class's generic superclass. A concrete
            // subclass must therefore extend this class directly with concrete type arguments, and
            // the adapter class needs a public no-argument constructor. If either condition fails,
            // the exception is logged and null is returned.
            Class mAdapterClass = (Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
            return (ESAdapter) mAdapterClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
        return null;
    }

    /**
     * Picks the download manager for this page from the isExlinkAction flag of the page's class
     * bean.
     */
    public DownloadManager downloadManager() {
        return DownLoadNewManager.getInstance().downloadManager(isExlinAction());
    }

    public boolean isExlinAction() {
        return getClassBean().isExlinkAction;
    }

    @Override
    protected void initView() {
        super.initView();
        // The order of these additions is the sort precedence: started, waiting, stopped, error,
        // finished.
        taskStates.add(TaskState.STARTED);
        taskStates.add(TaskState.WAITING);
        taskStates.add(TaskState.STOPPED);
        taskStates.add(TaskState.ERROR);
        taskStates.add(TaskState.FINISHED);
    }

    @Override
    public void onRefresh() {
        // Does nothing while the fragment is hidden; onSupportVisible calls this again when the
        // page is shown.
        if (isSupportVisible()) {
            onLazyInitData();
        }
    }

    /**
     * 通过传输状态排序
     *
     * @param list
     * @param isUploadTask
     */
    public void sortListByState(List list, boolean isUploadTask) {
        try {
            // Sections with different states sort by their state's position in taskStates, and
            // sections with equal states sort by ascending createdAt, so older tasks come first.
            // For example, comparing STOPPED (o1) with STARTED (o2): the loop matches STARTED at
            // index 0, which is status2, so it returns 1 and the STARTED item moves ahead. A state
            // missing from taskStates sorts after any listed state, and two different unlisted
            // states compare equal.
            Collections.sort(list, new Comparator<AbsTaskSection>() {
                @Override
                public int compare(AbsTaskSection o1, AbsTaskSection o2) {
                    // A null on either side compares as equal instead of throwing.
                    if (o1 == null || o2 == null)
                        return 0;
                    else {
                        try {
                            TaskState status1;
                            TaskState status2;
                            long taskPriority1;
                            long taskPriority2;
                            //上传任务,文件夹使用section中的taskstate
                            if (isUploadTask) {
                                // Upload files take their state from the task record, while upload
                                // folders use the state kept on the section itself.
                                status1 = ((UploadInfoSection) o1).mTaskInfo.isFile ? ((UploadInfoSection) o1).mTaskInfo.state : ((UploadInfoSection) o1).taskState;
                                status2 = ((UploadInfoSection) o2).mTaskInfo.isFile ? ((UploadInfoSection) o2).mTaskInfo.state : ((UploadInfoSection) o2).taskState;
                                taskPriority1 = ((UploadInfoSection) o1).mTaskInfo.createdAt;
                                taskPriority2 = ((UploadInfoSection) o2).mTaskInfo.createdAt;
                            } else {
                                // Download sections always take the task record's state, whether
                                // they are files or folders.
                                status1 = ((DownloadInfoSection) o1).mTaskInfo.state;
                                status2 = ((DownloadInfoSection) o2).mTaskInfo.state;
                                taskPriority1 = ((DownloadInfoSection) o1).mTaskInfo.createdAt;
                                taskPriority2 = ((DownloadInfoSection) o2).mTaskInfo.createdAt;
                            }
                            //状态相同，按创建时间排序
                            if (status1 == status2) {
                                if (taskPriority1 > taskPriority2) {
                                    return 1;
                                } else if (taskPriority1 < taskPriority2) {
                                    return -1;
                                }
                                return 0;
                            } else {
                                for (int i = 0; i < taskStates.size(); i++) {
                                    TaskState s = taskStates.get(i);
                                    // The two states differ, so at most one of them matches s; the
                                    // first state in precedence order that matches decides which
                                    // item goes first.
                                    if (status1 == s || status2 == s) {
                                        if (status2 == s) {
                                            //o2在前
                                            return 1;
                                        } else if (status1 == s) {
                                            //o1在前
                                            return -1;
                                        }
                                    }
                                }
                            }
                            return 0;
                        } catch (Throwable e) {
                            // Any failure, such as a section that is not of the expected upload or
                            // download type, makes the pair compare as equal.
                            e.printStackTrace();
                        }
                        return 0;
                    }
                }

            });
        } catch (Throwable e) {
            // Errors from the sort itself are printed and not rethrown.
            e.printStackTrace();
        }
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return CMItemDecUtils.noLineItemDecoration(context);
    }


    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeans) {
        // Appends the single delete entry; onBottomClick treats position 0 as this entry.
        bottomMenuBeans.add(new BottomMenuBean(R.drawable.cmtoolbar_delete_selector, getStr(R.string.delete)));
        return bottomMenuBeans;
    }

    @Override
    protected void onBottomClick(View v, int position) {
        super.onBottomClick(v, position);
        if (position == 0) {
            // 删除
            delete();
        }
    }

    /**
     * 删除
     */
    protected void delete() {
        // Calls deleteTask inside the task's doInBackground with a progress dialog shown;
        // LocalTask's onPostExecute then leaves edit mode and reloads the list.
        new LocalTask(context, true) {
            @Override
            protected Void doInBackground(Void... params) {
                deleteTask();
                return null;
            }
        }.execute();
    }

    /**
     * Reaches the same end state as a finished LocalTask, for callers that change the data without
     * one.
     */
    protected void refreshAndExitEdit() {
        setEditStatus(false);
        onRefresh();
    }

    //取消任务删除任务中任务后
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshTask(RefreshTask event) {
        // Runs on the main thread; any exception from the reload is logged and not rethrown.
        try {
            onRefresh();
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Called by delete inside a LocalTask's doInBackground; the list refresh follows afterwards in
     * onPostExecute.
     */
    protected abstract void deleteTask();

    /**
     * @param status 处理状态后存储数据，
     * @return true跳过本次刷新
     */
    protected boolean refreshState(TaskState status) {
        try {
            if (!isSupportVisible()) {
                LogUtils.i("ui不可见,不刷新");
                return true;
            }
            if (((EditSectionAdapter<SectionBean>) mAdapter).isEdited) {
                LogUtils.i("编辑模式中，不刷新");
                return true;
            }
            // A call that arrives within MIN_INTERNAL of the last allowed refresh is skipped
            // unless its state is one of the three listed below. For example, with the last update
            // at 10000 and now at 10400, a STARTED update is skipped because 400 < 1000, while a
            // FINISHED update goes through.
            long currentTimeMillis = System.currentTimeMillis();
            //避免太过于频繁刷新,暂定过滤最小间隔为 MIN_INTERNAL
            if (0 != mLastUpdate && currentTimeMillis - mLastUpdate < MIN_INTERNAL) {
                //以下状态不过滤,其他过滤
                if (status != TaskState.FINISHED && status != TaskState.STOPPED && status != TaskState.ERROR) {
                    LogUtils.i("刷新太快");
                    return true;
                }
            }
            // The timestamp is stored before the idle check, so a call that idle() rejects still
            // restarts the throttle window.
            mLastUpdate = currentTimeMillis;
            if (!idle()) {
                return true;
            }
            // Only FINISHED triggers a full reload through onRefresh; every state that gets this
            // far also redraws the current data through notifyDataSetChanged.
            switch (status) {
                case FINISHED:
                    //如果文件处于编辑模式，不更新
                    if (!((EditSectionAdapter<SectionBean>) mAdapter).isEdited) {
                        onRefresh();
                    }
                    break;
            }
            ((EditSectionAdapter<SectionBean>) mAdapter).notifyDataSetChanged();
            return false;
        } catch (Exception e) {
            // On an exception the error is logged and false is returned, the same result as a
            // refresh that went through.
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
        return false;
    }

    /**
     * Schedules onRefresh to run 100 ms later through the xUtils task manager instead of running
     * it now.
     */
    public void delayRefresh() {
        //刷新
        x.task().postDelayed(() -> onRefresh(), 100);
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_rv_new;
    }

    /**
     * Base async task for edits to the task list; once its onPostExecute runs, it leaves edit mode
     * and reloads the list.
     */
    public abstract class LocalTask extends ComAsyncTask {
        public LocalTask(Activity activity, boolean showProgressDialog) {
            super(activity, showProgressDialog);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setEditStatus(false);
            onRefresh();
        }
    }

    public void loginClicktoSelect(CMViewHolder holder, int position) {
        // Looks up the section at position and passes it, together with its holder, to setSelected
        // with the last flag set to true.
        SectionBean bean = ((EditSectionAdapter<SectionBean>) mAdapter).getItem(position);
        setSelected((EditSectionAdapter<SectionBean>) mAdapter, position, bean, holder, true);
    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        onRefresh();
        // Reports whether this list currently has any items, together with the isExlinkAction
        // flag; the value reflects the adapter's data at this moment.
        EventBus.getDefault().post(new TransfersContentFragment.TransfersChooseButtonEvent(!((EditSectionAdapter<SectionBean>) mAdapter).getData().isEmpty(), getClassBean().isExlinkAction));
    }

    @Override
    protected void onLazyInitDataFinish(List<SectionBean> firstFinish) {
        super.onLazyInitDataFinish(firstFinish);
        // Sends the same event once the lazy load finishes, so the empty or non-empty state
        // matches the data that was just loaded.
        EventBus.getDefault().post(new TransfersContentFragment.TransfersChooseButtonEvent(!((EditSectionAdapter<SectionBean>) mAdapter).getData().isEmpty(), getClassBean().isExlinkAction));
    }

    /**
     * 将DownloadInfo转为本地的item
     *
     * @param uploadInfo
     */
    protected void taskToDownLoadFileItem(LocalFileItem mLocalFileItem, DownloadInfo uploadInfo, String thumbPath, String cloudPath) {
        // Copies fields one to one, except that thumbPath fills all four thumbnail fields,
        // createdAt serves as both creation and modification time, and cloudPath is stored as
        // taskId.
        mLocalFileItem.fileUrl$Local = uploadInfo.fileSavePath;
        mLocalFileItem.fileLen = uploadInfo.fileLength;
        mLocalFileItem.name = uploadInfo.filename;
        mLocalFileItem.md5 = uploadInfo.md5;
        mLocalFileItem.createTime = uploadInfo.createdAt;
        mLocalFileItem.lastModified = uploadInfo.createdAt;
        mLocalFileItem.thumbSmallUrl$Lan = thumbPath;
        mLocalFileItem.thumbSmallUrl$Wan = thumbPath;
        mLocalFileItem.thumbSmallUrl$Local = thumbPath;
        mLocalFileItem.thumbBigUrl$Local = thumbPath;
        mLocalFileItem.fileUrl$Wan = uploadInfo.urlWan;
        mLocalFileItem.mime_type = uploadInfo.mimeType;
        mLocalFileItem.isFile = uploadInfo.isFile;

        mLocalFileItem.uuid = uploadInfo.uuid;
        mLocalFileItem.parentUUId = uploadInfo.parentUUid;
        mLocalFileItem.path = uploadInfo.path;
        mLocalFileItem.childCount = uploadInfo.childCount;
        mLocalFileItem.childFileCount = uploadInfo.childFileCount;
        mLocalFileItem.taskId = cloudPath;
        mLocalFileItem.id = uploadInfo.fileId;
        mLocalFileItem.owerId = uploadInfo.accessId;
    }

    /**
     * 将UploadInfo转为上传转移到本地的item
     *
     * @param uploadInfo
     */
    protected void taskToUploadFileItem(LocalFileItem mLocalFileItem, UploadInfo uploadInfo) {
        // Works like the download converter, but the name is the last path segment of filePath,
        // path takes uploadPath, and isUploadFile marks the item as coming from an upload.
        mLocalFileItem.fileUrl$Local = uploadInfo.filePath;
        mLocalFileItem.fileLen = uploadInfo.fileLength;
        mLocalFileItem.name = FileUtils.getFileName(uploadInfo.filePath);
        mLocalFileItem.md5 = uploadInfo.md5;
        mLocalFileItem.createTime = uploadInfo.createdAt;
        mLocalFileItem.lastModified = uploadInfo.createdAt;
        mLocalFileItem.isFile = uploadInfo.isFile;
        mLocalFileItem.parentUUId = uploadInfo.parentUUid;
        mLocalFileItem.uuid = uploadInfo.uuid;
        mLocalFileItem.thumbSmallUrl$Lan = uploadInfo.thumbPath;
        mLocalFileItem.thumbSmallUrl$Wan = uploadInfo.thumbPath;
        mLocalFileItem.thumbSmallUrl$Local = uploadInfo.thumbPath;
        mLocalFileItem.thumbBigUrl$Local = uploadInfo.thumbPath;
        mLocalFileItem.mime_type = uploadInfo.getMimeType();
        mLocalFileItem.taskId = uploadInfo.taskId;
        mLocalFileItem.path = uploadInfo.uploadPath;
        mLocalFileItem.isUploadFile = true;
    }
}
