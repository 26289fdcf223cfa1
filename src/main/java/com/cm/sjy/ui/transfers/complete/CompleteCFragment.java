/*
 * Lists finished download and upload tasks in two collapsible sections, a download header and then
 * an upload header, under a sticky header. onLazyInitData asks the download manager for its tasks.
 * Once they arrive it asks for upload tasks too, unless the class bean is an exlink action.
 * taskToList then builds the rows on a thread pool and passes them to onLazyInitDataFinish. The
 * two header objects keep their open state across reloads, while item and position track the
 * header the sticky view shows. EventBus finish events reload the list, and the clear dialog
 * deletes either the selected tasks or a whole section.
 */
package com.cm.sjy.ui.transfers.complete;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SpannableStringUtils;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.animations.RotateDown;
import com.cm.sjy.animations.RotateUp;
import com.cm.sjy.base.ComAsyncTask;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.data.source.remote.download.DownloadInfo;
import com.cm.sjy.data.source.remote.download.LoadTaskCallback;
import com.cm.sjy.data.source.remote.download.RefreshState;
import com.cm.sjy.data.source.remote.download.TaskState;
import com.cm.sjy.data.source.remote.upload.UploadInfo;
import com.cm.sjy.data.source.remote.upload.UploadManager;
import com.cm.sjy.data.source.remote.upload.event.UploadStateEvent;
import com.cm.sjy.dialog.ClearDownloadDialog;
import com.cm.sjy.ui.ikj.AudioPlayerManager;
import com.cm.sjy.ui.remote.browser.LocalFileBrowserStickyEvent;
import com.cm.sjy.ui.transfers.AbsTaskRVFragment;
import com.cm.sjy.ui.transfers.TransferDirRemoteFileActivity;
import com.cm.sjy.ui.transfers.adapter.CompleteESAdapter;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.CMStickyHeadHelper;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;
import com.daimajia.androidanimations.library.YoYo;
import com.oubowu.stickyitemdecoration.StickyHeadContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 已完成页面
 */
public class CompleteCFragment extends AbsTaskRVFragment<CompleteInfoSection, CompleteESAdapter> {
    /**
     * The sticky header view; when it is null, initStickyHead sets up nothing.
     */
    @ViewInject(R.id.shc)
    StickyHeadContainer container;
    /**
     * Created once on the first load and reused on every reload, so a section's open or closed
     * state and its sectionId carry over; the download header is built with 2 and the upload
     * header with 1.
     */
    private CompleteInfoSection dSec;
    private CompleteInfoSection uSec;
    /**
     * The header currently pinned in the sticky view and its adapter index, set by onDataChange
     * and read when the sticky clear button or header is clicked; while item is null,
     * showDeleteDialog treats the click as a multi-select clear.
     */
    CompleteInfoSection item;
    int position = 0;
    /**
     * Kept as a field so the dialog's own click lambda can dismiss it and read isChecked.
     */
    ClearDownloadDialog dialog;

    public static CompleteCFragment newInstance(ClassficationBean classficationBean) {
        Bundle args = new Bundle();
        // The bean is passed to CheckUtils.checkNotNull before being stored under the key
        // "getFileListFromClassType".
        CheckUtils.checkNotNull(classficationBean);
        args.putSerializable("getFileListFromClassType", classficationBean);
        CompleteCFragment fragment = new CompleteCFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initEmptyContent() {
        setEmptyImg(R.drawable.empty_page_no_file);
        setEmptyContent(getStr(R.string.no_file));
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_rv_transfers;
    }

    @Override
    protected boolean isLazyInitData() {
        return false;
    }

    @Override
    protected void initView() {
        // Runs after super.initView because initStickyHead and the next line read mRecyclerView
        // and mAdapter.
        super.initView();
        initStickyHead();
        mAdapter.setAbsTaskRVFragment(this);
    }

    @Override
    protected void onLazyInitData() {
        if (dSec == null) {
            dSec = new CompleteInfoSection(true, getStr(R.string.transfers_tab_complete_download), 2);
            uSec = new CompleteInfoSection(true, getStr(R.string.transfers_tab_complete_uplpad), 1);
        }
        // Each callback removes itself on its first delivery, so one onLazyInitData call triggers
        // at most one taskToList.
        downloadManager().setCallback(new LoadTaskCallback<DownloadInfo>() {
            @Override
            public void onLoadedTask(List<DownloadInfo> downloadInfoList) {
                downloadManager().removeCallback(this);
                // In an exlink action only downloads are shown, so the list is built at once;
                // doInBackground also stops after the download phase in this case.
                if (isExlinAction()) {
                    taskToList();
                    return;
                }
                // Uploads are requested only after downloads have loaded, so taskToList runs once
                // both lists are ready.
                UploadManager.getInstance().setCallback(new LoadTaskCallback<UploadInfo>() {
                    @Override
                    public void onLoadedTask(List<UploadInfo> uploadInfoList) {
                        UploadManager.getInstance().removeCallback(this);
                        taskToList();
                    }
                }).findAll();
            }
        }).findAll();
    }

    private void taskToList() {
        new ComAsyncTask(context, false) {
            // result is filled on the worker thread and read in onPostExecute on the main thread;
            // the raw lists are later passed to sortByTime as List<CompleteInfoSection>.
            List<CompleteInfoSection> result = new ArrayList<>();
            ArrayList downloadList = new ArrayList();
            ArrayList uploadList = new ArrayList();
            long currentTimeMillis = System.currentTimeMillis();

            @Override
            protected Void doInBackground(Void... voids) {
                List<DownloadInfo> mInfoList = downloadManager().findAllFinishInTransfers(null);
                System.out.println("====CF===:下载获取数据：" + (System.currentTimeMillis() - currentTimeMillis));
                // Scans from the end, but the final order comes from sortByTime.
                for (int i = mInfoList.size() - 1; i >= 0; i--) {
                    DownloadInfo info = mInfoList.get(i);
                    LocalFileItem topItem = new LocalFileItem();
                    topItem.isDownloadFile = true;
                    // Only top-level tasks with an empty parentUUid become rows; tasks inside a
                    // folder are represented by the folder's row.
                    if (StringUtils.isEmptyOrNull(info.parentUUid)) {
                        taskToDownLoadFileItem(topItem, info, info.thumbUrl, info.taskId);
                        if (info.isFile) {
                            info.isFinish = true;
                            downloadList.add(new CompleteInfoSection(topItem, dSec.sectionId, info));
                        } else {
                            // A null result skips the folder. Otherwise it is shown when longs[1]
                            // is nonzero or both values are zero, with mNum = longs[1]: {0,0} is
                            // shown with 0, {3,0} is hidden, and {3,2} is shown with 2.
                            long[] longs = downloadManager().isFinishAndDownloading(WorkApp.accessId, WorkApp.getDeviceModel().getDeviceId(), info, false);
                            if (longs != null) {
                                long finishNum = longs[1];
                                if (finishNum != 0 || (finishNum == 0 && longs[0] == 0)) {
                                    info.isFinish = true;
                                    CompleteInfoSection child = new CompleteInfoSection(topItem, dSec.sectionId, info);
                                    child.mNum = (int) finishNum;
                                    downloadList.add(child);
                                }
                            }
                        }
                    }
                }
                // The header is added only when it has rows, and its mNum becomes the row count.
                // If it is open, the rows follow it in result; if closed, they are stored as its
                // children for a later expand.
                if (!downloadList.isEmpty()) {
                    result.add(dSec);
                    dSec.mNum = downloadList.size();
                    sortByTime(downloadList, false);
                    if (dSec.isOpen()) {
                        result.addAll(downloadList);
                    } else {
                        dSec.setChildItems(downloadList);
                    }
                }
                System.out.println("====CF===:下载完成：" + (System.currentTimeMillis() - currentTimeMillis));
                if (isExlinAction()) {
                    return null;
                }
                // Resets the timing base so the next printout measures only the upload phase.
                currentTimeMillis = System.currentTimeMillis();
                List<UploadInfo> uploadFileInfoList = UploadManager.getInstance().finalAllFinish("");
                System.out.println("====CF===:上传获取数据：" + (System.currentTimeMillis() - currentTimeMillis));
                for (int i = uploadFileInfoList.size() - 1; i >= 0; i--) {
                    UploadInfo info = uploadFileInfoList.get(i);
                    LocalFileItem topItem = new LocalFileItem();
                    taskToUploadFileItem(topItem, info);
                    // File uploads are always listed; folders are skipped when uploadDataStatus is
                    // 1.
                    if (info.isFile) {
                        uploadList.add(new CompleteInfoSection(topItem, uSec.sectionId, info));
                    } else if (info.uploadDataStatus != 1) {
                        long[] longs = UploadManager.getInstance().isFinishAndUploading(info);
                        if (longs != null) {
                            long finishNum = longs[1];
                            // Auto-backup folders appear only when longs[1] equals a nonzero
                            // longs[0]: {5,5} is shown, while {5,4} and {0,0} are hidden. Other
                            // folders follow the download rule.
                            if (info.isAutoBackInfo()) {//相册备份资源类型
                                if (finishNum == longs[0] && longs[0] != 0) {
                                    CompleteInfoSection child = new CompleteInfoSection(topItem, uSec.sectionId, info);
                                    child.mNum = (int) finishNum;
                                    uploadList.add(child);
                                }
                            } else {
                                if (finishNum != 0 || (finishNum == 0 && longs[0] == 0)) {
                                    CompleteInfoSection child = new CompleteInfoSection(topItem, uSec.sectionId, info);
                                    child.mNum = (int) finishNum;
                                    uploadList.add(child);
                                }
                            }
                        }
                    }
                }
                if (!uploadList.isEmpty()) {
                    result.add(uSec);
                    uSec.mNum = uploadList.size();
                    sortByTime(uploadList, true);
                    if (uSec.isOpen()) {
                        result.addAll(uploadList);
                    } else {
                        uSec.setChildItems(uploadList);
                    }
                }
                System.out.println("====CF===:上传完成：" + (System.currentTimeMillis() - currentTimeMillis));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread and hands over whatever was collected, which is an empty
                // list when neither section has rows.
                onLazyInitDataFinish(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sorts newest first: uploads by UploadInfo.completeAt and downloads by
     * LocalFileItem.createTime. The comparator gives -1 when the first value is larger, 0 when
     * equal and 1 otherwise, so createTime 300, 100, 200 becomes 300, 200, 100. Any error is
     * printed and loading continues with the list as it stands.
     */
    private void sortByTime(List<CompleteInfoSection> list, boolean isUpload) {
        try {
            Collections.sort(list, (o1, o2) -> {
                if (isUpload) {
                    UploadInfo info1 = (UploadInfo) o1.mTaskInfo;
                    UploadInfo info2 = (UploadInfo) o2.mTaskInfo;
                    if (info1.completeAt > info2.completeAt) {
                        return -1;
                    }
                    if (info1.completeAt == info2.completeAt) {
                        return 0;
                    }
                } else {
                    LocalFileItem item1 = o1.mItem;
                    LocalFileItem item2 = o2.mItem;
                    if (item1.createTime > item2.createTime) {
                        return -1;
                    }
                    if (item1.createTime == item2.createTime) {
                        return 0;
                    }
                }
                return 1;
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /************************************
     * 下载完成
     **************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshState(RefreshState msg) {
        // Called on the main thread; it reloads nothing while the page is hidden or in edit mode,
        // and otherwise reloads only for an event with no task or a finished task, so progress
        // events are ignored.
        try {
            if (!isSupportVisible()) {
                LogUtils.i("ui不可见,不刷新");
                return;
            }
            if (mAdapter.isEdited) {
                LogUtils.i("编辑模式中，不刷新");
                return;
            } else if (msg.info == null || msg.info.state == TaskState.FINISHED) {
                onRefresh();
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Upload counterpart of onRefreshState with the same visibility, edit-mode and finished-state
     * checks, but without its try block.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadStateEvent(UploadStateEvent event) {
        if (!isSupportVisible()) {
            LogUtils.i("ui不可见,不刷新");
            return;
        }
        if (mAdapter.isEdited) {
            LogUtils.i("编辑模式中，不刷新");
            return;
        } else if (event.info == null || event.info.state == TaskState.FINISHED) {
            onRefresh();
        }
    }

    @Override
    public void initStickyHead() {
        if (container != null) {
            TextView txt_header = (TextView) container.findViewById(R.id.txt_header);
            ImageView txt_header_image = (ImageView) container.findViewById(R.id.txt_header_image);
            TextView section_task_todo_btn = (TextView) container.findViewById(R.id.section_task_todo_btn);
            section_task_todo_btn.setText(MethodUtils.getString(R.string.transfers_tab_complete_clear));
            container.getChildAt(0).setBackgroundColor(MethodUtils.getColor(R.color.white));
            // Acts on whatever header item and position hold at click time, not when the listener
            // was created.
            section_task_todo_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(item, position);
                }
            });
            // Clicking the pinned header toggles the section it currently shows.
            new CMStickyHeadHelper(container).init(mRecyclerView, mAdapter, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOrHideChildList(item, position);
                }
            }, new StickyHeadContainer.DataCallback() {
                @Override
                public void onDataChange(int pos) {
                    // pos indexes mAdapter.getData(); position is stored even when that entry is
                    // not a section header, and item then keeps its previous value.
                    position = pos;
                    Object mH = mAdapter.getData().get(pos);
                    if (mH instanceof CompleteInfoSection) {
                        item = (CompleteInfoSection) mH;
                        // Header text is the title followed by the count formatted with
                        // R.string.num, in a 12-size grey70 span.
                        txt_header.setText(new SpannableStringUtils.Builder().append(item.header)
                                .append(String.format(getString(R.string.num), item.mNum))
                                .setFontSize(12, true).setForegroundColor(getColor(R.color.grey70))
                                .create());
                        if (item.isOpen()) {
                            // A zero-duration rotation snaps the arrow to match the open state.
                            YoYo.with(new RotateDown()).duration(0).playOn(txt_header_image);
                        } else {
                            YoYo.with(new RotateUp()).duration(0).playOn(txt_header_image);
                        }
                        // The clear button is hidden in edit mode, mirroring the list headers.
                        section_task_todo_btn.setVisibility(mAdapter.isEdited ? View.GONE : View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public boolean usedStickyHead() {
        return true;
    }

    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public void onItemClick(EditSectionAdapter<CompleteInfoSection> adapter, View view, int position, CompleteInfoSection tsType) {
        super.onItemClick(adapter, view, position, tsType);
        // Auto-backup uploads open a popup only if their uuid is a key in CompleteESAdapter.map,
        // and otherwise show an error toast; folders open their task directory and files open in a
        // viewer.
        if (tsType.isUplpadSection() && ((UploadInfo) tsType.mTaskInfo).isAutoBackInfo()) {//相册自动备份的上传
            if (CompleteESAdapter.map.containsKey(((UploadInfo) tsType.mTaskInfo).uuid)) {
                new AutoBackFinishPop(context, tsType).showPopupWindow();
            } else {
                MethodUtils.showToast(context, R.string.string_data_is_exception);
            }
        } else if (!tsType.t.isFile) {
            openDir(tsType, true);
        } else {
            toBrowser(tsType);
        }
    }

    @Override
    public void onItemEditClick(EditSectionAdapter<CompleteInfoSection> adapter, View view, int position, CompleteInfoSection tsType) {
        try {
            // Toggles the row's selection using its current view holder, and any failure is only
            // logged.
            CMViewHolder holder = CMViewHolder.getViewHolder(mRecyclerView, position);
            super.setSelected((EditSectionAdapter<CompleteInfoSection>)mAdapter, position, tsType, holder, !mAdapter.isSelected(tsType));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * 打开任务目录
     */
    public void openDir(CompleteInfoSection item, boolean save) {
        // Upload and download folders open different activities, and only the download one
        // receives the class bean's isExlinkAction flag.
        if (item.isUplpadSection()) {
            TransferDirRemoteFileActivity.startUploadDirActivity(context, save, item.t.uuid, item.t.taskId);
        } else {
            TransferDirRemoteFileActivity.startDownloadDirActivity(context, save, item.t.uuid, item.t.taskId, getClassBean().isExlinkAction);
        }
    }

    private void toBrowser(CompleteInfoSection item) {
        // The local file must exist before browsing; downloads and uploads show different messages
        // when it is missing.
        if (!item.isUplpadSection()) {
            if (!new File(item.t.getFileUrl()).exists()) {
                MethodUtils.showToast(context, getStr(R.string.file_not_found_please_reset_download));
                return;
            }
        } else {
            if (!new File(item.t.getFileUrl()).exists()) {
                MethodUtils.showToast(context, getStr(R.string.file_no_exists));
                return;
            }
        }
        try {
            LocalFileItem item2 = item.t;
            int staticType = CMFileUtils.getFileType(item2);
            // Collects every item of the same file type from the same section. If the first one's
            // mime type contains "audio/", a copy goes to the music player; an empty list falls
            // through to the file browser.
            List<LocalFileItem> browserList = mAdapter.getAllObjectWithClickType(staticType, item.isUplpadSection());
            if (browserList.size() > 0 && browserList.get(0).mime_type.contains("audio/")) {
                ArrayList<LocalFileItem> items = new ArrayList<>(browserList);
                AudioPlayerManager.getInstance().startMusicPlayer(items, item2);
            } else {
                // Posted as a sticky event before startFileBrowser so the browser can still read
                // the list and the start item after it opens.
                EventBus.getDefault().postSticky(new LocalFileBrowserStickyEvent(browserList, item2, item.isUplpadSection()));
                startFileBrowser();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void onItemHeaderClick(EditSectionAdapter<CompleteInfoSection> adapter, View view, int position, CompleteInfoSection tsHeader) {
        showOrHideChildList(tsHeader, position);
    }

    @Override
    public void onItemHeaderEditClick(EditSectionAdapter<CompleteInfoSection> adapter, View view, int position, CompleteInfoSection tShead) {
        showOrHideChildList(tShead, position);
    }

    @Override
    public void onItemHeaderChildClick(EditSectionAdapter<CompleteInfoSection> adapter, View view, int position, CompleteInfoSection tsHeader) {
        if (view.getId() == R.id.section_task_todo_btn) {
            showDeleteDialog(tsHeader, position);
        }
    }

    /**
     * Collapsing saves the section's current rows from the adapter as its children and rebuilds
     * the data without them. Expanding inserts those children at position + 1, so position must be
     * the header's own index. The two branches differ only in sectionId and the timing logs.
     */
    private void showOrHideChildList(CompleteInfoSection item, int position) {
        if (item.isUplpadSection()) {
            long currentTimeMillis = System.currentTimeMillis();
            if (item.isOpen()) {
                item.setOpen(false);
                LogUtils.e("showOrHideChildList:开始");
                item.setChildItems(mAdapter.getAllObject(uSec.sectionId));
                LogUtils.e("showOrHideChildList:获取数据：" + (System.currentTimeMillis() - currentTimeMillis));
                mAdapter.setNewData(removeAll(mAdapter.getData(), item.getChildItems()));
                LogUtils.e("showOrHideChildList:结束：" + (System.currentTimeMillis() - currentTimeMillis));
            } else {
                item.setOpen(true);
                mAdapter.getData().addAll(position + 1, item.getChildItems());
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (item.isOpen()) {
                item.setOpen(false);
                item.setChildItems(mAdapter.getAllObject(dSec.sectionId));
                mAdapter.setNewData(removeAll(mAdapter.getData(), item.getChildItems()));
            } else {
                item.setOpen(true);
                mAdapter.getData().addAll(position + 1, item.getChildItems());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns a new LinkedList keeping the order of list and leaving both inputs unchanged.
     * Matching uses a HashSet, so it relies on CompleteInfoSection's equals and hashCode, and
     * every duplicate of a removed entry is also dropped.
     */
    public List<CompleteInfoSection> removeAll(List<CompleteInfoSection> list, List<CompleteInfoSection> removes) {
        List<CompleteInfoSection> newList = new LinkedList<>();
        Set<CompleteInfoSection> re = new HashSet<>(removes);
        for (CompleteInfoSection item : list) {
            if (!re.contains(item)) {
                newList.add(item);
            }
        }
        return newList;
    }

    @Override
    protected void delete() {
        deleteTask();
    }

    /**
     * 删除已完成的任务
     */
    @Override
    protected void deleteTask() {
        // Posted through the xUtils task controller; the null item makes the dialog clear the
        // multi-selection.
        x.task().post(() -> {
            showDeleteDialog(null, 0);
        });
    }

    private void showDeleteDialog(CompleteInfoSection item, int position) {
        // No dialog is shown once the hosting activity is finishing.
        if (context.isFinishing()) return;
        dialog = new ClearDownloadDialog(context, v -> {
            try {
                switch (v.getId()) {
                    case R.id.btn_update:
                        dialog.dismiss();
                        new LocalTask(context, true) {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                // getSelectTaskInfo runs before the two getSelectList calls. The
                                // dialog checkbox state goes to downloadManager().remove as its
                                // first argument.
                                if (item == null) {//多选
                                    mAdapter.getSelectTaskInfo();
                                    downloadManager().remove(dialog.isChecked(), mAdapter.getSelectListDownload(), true);
                                    UploadManager.getInstance().delete(mAdapter.getSelectListUpload(), true);
                                } else if (item.isUplpadSection()) {//点击的单个清空
                                    // Clearing from a section header removes every finished task
                                    // of that kind, not only the visible rows.
                                    UploadManager.getInstance().delete(UploadManager.getInstance().finalAllFinish(""), true);
                                } else {
                                    downloadManager().remove(dialog.isChecked(), downloadManager().findAllFinish(null, true), true);
                                }
                                return null;
                            }
                        }.execute();
                        break;
                    case R.id.btn_no_update:
                        dialog.dismiss();
                        break;
                }
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        });
        dialog.setTitle(getStr(R.string.string_hint));
        // For a single header, the content names that section and the checkbox row is shown only
        // for downloads. In multi-select, the content names the other kind when only one kind is
        // missing, and no content is set when both kinds are selected. The checkbox row is shown
        // whenever any download is selected.
        boolean isDownloadSelect = true, isUploadSelect = true;
        if (item != null) {
            if (item.isUplpadSection()) {
                dialog.setContent(MethodUtils.getString(R.string.content_clear_upload_select));
            } else {
                dialog.setContent(MethodUtils.getString(R.string.content_clear_download_select));
            }
            isDownloadSelect = !item.isUplpadSection();
            dialog.showCheckLayout(isDownloadSelect);
        } else {
            isDownloadSelect = mAdapter.hasDownloadIsSelect();
            isUploadSelect = mAdapter.hasUploadIsSelect();
            if (!isDownloadSelect || !isUploadSelect) {
                if (!isDownloadSelect) {
                    dialog.setContent(MethodUtils.getString(R.string.content_clear_upload_select));
                } else {
                    dialog.setContent(MethodUtils.getString(R.string.content_clear_download_select));
                }
            }
            dialog.showCheckLayout(isDownloadSelect);
        }
        dialog.show();
    }

}
