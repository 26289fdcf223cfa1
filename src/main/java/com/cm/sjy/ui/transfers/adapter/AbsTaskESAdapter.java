/*
 * Base section adapter for the transfer lists. It switches rows between a progress bar and a
 * selection checkbox through the four view-id arrays that EditSectionAdapter consumes for edit and
 * normal mode. Section headers show the title with an item count and a start-all or stop-all
 * button. The label depends on checkHasTaskRun, which resolves folder tasks to a child task
 * through the upload manager or the attached fragment's download manager. It also gathers files
 * that share a clicked file type, for browsing or playback lists.
 */
package com.cm.sjy.ui.transfers.adapter;

import com.blankj.utilcode.util.SpannableStringUtils;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.bean.section.AbsTaskSection;
import com.cm.sjy.bean.section.DownloadInfoSection;
import com.cm.sjy.bean.section.UploadInfoSection;
import com.cm.sjy.data.source.remote.download.DownloadInfo;
import com.cm.sjy.data.source.remote.download.TaskState;
import com.cm.sjy.data.source.remote.upload.UploadInfo;
import com.cm.sjy.data.source.remote.upload.UploadManager;
import com.cm.sjy.ui.transfers.AbsTaskRVFragment;
import com.cm.sjy.ui.transfers.complete.CompleteInfoSection;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传和下载的父类
 */
public class AbsTaskESAdapter<TaskInfo extends AbsTaskSection> extends EditSectionAdapter<TaskInfo> {

    /**
     * Must be set before checkHasTaskRun meets a download folder row, because that branch calls
     * absTaskRVFragment.downloadManager() without a null check.
     */
    public void setAbsTaskRVFragment(AbsTaskRVFragment absTaskRVFragment) {
        this.absTaskRVFragment = absTaskRVFragment;
    }

    AbsTaskRVFragment absTaskRVFragment;

    public AbsTaskESAdapter(int layoutResId, int sectionHeadResId, List<TaskInfo> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    public AbsTaskESAdapter() {
        // Uses the default task row and section header layouts, with no initial data.
        this(R.layout.item_task_content, R.layout.item_section_task, null);
    }


    @Override
    protected int[] getViewIdsEditGone() {
        // Edit mode hides the progress bar and shows the checkbox. The normal-mode arrays below do
        // the reverse.
        return new int[]{R.id.pb};
    }

    @Override
    protected int[] getViewIdsEditVisible() {
        return new int[]{R.id.cb_selected};
    }

    @Override
    protected int[] getViewIdsNormalGone() {
        return new int[]{R.id.cb_selected};
    }

    @Override
    protected int[] getViewIdsNormalVisible() {
        return new int[]{R.id.pb};
    }

    @Override
    protected void setSelectedRefreshView(CMViewHolder helper, boolean select) {
        helper.setChecked(R.id.cb_selected, select);
    }

    @Override
    protected void convertHead(CMViewHolder helper, TaskInfo item) {
        try {
            String num = String.format(MethodUtils.getString(R.string.num), item.mNum);
            // The header shows the section title followed by the count in small grey text, built
            // by fileName.
            helper.setText(R.id.txt_header, fileName(true, item.header, item.mNum));
            helper.setVisible(R.id.txt_header_image, false);
            // The button reads stop all while any unfinished task is still below FINISHED, and
            // start all otherwise.
            String allText = !checkHasTaskRun() ?
                    MethodUtils.getString(R.string.start_all)
                    : MethodUtils.getString(R.string.stop_all);
            // The button is hidden for the finished section and while editing. Its clicks come
            // through the adapter's child-click listener.
            helper.setVisible(R.id.section_task_todo_btn, item.sectionId != TaskState.FINISHED.value() && !isEdited).setText(R.id.section_task_todo_btn, allText).addOnClickListener(R.id.section_task_todo_btn);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * Collects the mTaskInfo of each selected row into an untyped list, in the order
     * getSelectedSection returns them.
     */
    public List getSelectTaskInfo() {
        List select = new ArrayList();
        for (TaskInfo taskSection : getSelectedSection()) {
            select.add(taskSection.mTaskInfo);
        }
        return select;
    }

    @Override
    protected void convert(CMViewHolder helper, TaskInfo item) {
        super.convert(helper, item);
        // Registers the right-hand area for child clicks, so it is handled apart from a tap on the
        // whole row.
        helper.addOnClickListener(R.id.layout_right);
    }

    /**
     * @param isFile 为true时在名称后追加文件数量
     */
    public static CharSequence fileName(boolean isFile, CharSequence name, int num) {

        // The count is formatted with R.string.num and styled at 12 with the dp flag in grey70.
        // Only the appended count gets this style, not the name.
        if (isFile) {
            return new SpannableStringUtils.Builder()//
                    .append(name)//
                    .append(String.format(MethodUtils.getString(R.string.num), num))//
                    .setFontSize(12, true)//
                    .setForegroundColor(MethodUtils.getColor(R.color.grey70))//
                    .create();
        } else {
            return name;
        }
    }

    /**
     * true  有任务
     * false 所有任务都停止了
     */
    protected boolean checkHasTaskRun() {
        // Returns at the first row whose state is below FINISHED. Headers and rows in the finished
        // section are skipped, and an empty list returns false.
        for (int v = 0; v < mData.size(); v++) {
            int state;
            AbsTaskSection taskSection = mData.get(v);
            if (taskSection.isHeader) continue;
            if (taskSection.sectionId == TaskState.FINISHED.value()) {//已完成的section跳过
                continue;
            }
            //识别出状态 然后做对应的动作
            if (taskSection instanceof UploadInfoSection) {
                UploadInfo uploadInfo = ((UploadInfoSection) taskSection).mTaskInfo;
                if (uploadInfo.isFile) {
                    state = uploadInfo.state.value();
                } else {//如果是文件夹,就去拿第一个上传 并取出对应状态
                    // For a folder upload, the state comes from the first upload inside that
                    // folder. If there is none, the fixed fallback 3 goes through the same
                    // comparison below.
                    UploadInfo dirFirstUploadInfo = UploadManager.getInstance().getDirFirstUploadInfo(uploadInfo.uuid, false);
                    if (dirFirstUploadInfo == null) {
                        state = 3;//默认状态
                    } else {
                        state = dirFirstUploadInfo.state.value();
                    }
                }
            } else if (taskSection instanceof DownloadInfoSection) {
                DownloadInfoSection info = (DownloadInfoSection) taskSection;
                DownloadInfo childInfo;//用与代表自己或者自己的子info,用来存下载的状态
                DownloadInfo mTaskInfo = info.mTaskInfo;
                if (mTaskInfo.isFile) {
                    childInfo = info.mTaskInfo;
                } else {
                    // For a folder download, the state comes from a child task found through the
                    // attached fragment's download manager.
                    childInfo = absTaskRVFragment.downloadManager().getChildDownLoadInfo(info.mTaskInfo.taskId);
                }
                if (childInfo == null) {
                    state = 3;//默认状态
                } else {
                    state = childInfo.state.value();
                }
            } else {
                state = 3;//默认状态
                //异常情况
            }
            //状态未到完成时,说明有任务,直接返回true
            if (state < TaskState.FINISHED.value()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 与点击的文件同一类型(CMFileUtils.getFileType)的所有文件，用于浏览或播放列表
     */
    public List getAllObjectWithClickType(int clickType) {
        List clicks = new ArrayList();
        for (TaskInfo taskSection : getData()) {
            if (taskSection.isHeader || taskSection.t == null) {
                continue;
            }
            if (clickType == CMFileUtils.getFileType((LocalFileItem) taskSection.t)) {
                clicks.add(taskSection.t);
            }
        }
        return clicks;
    }

    /**
     * In the completed list, fromUpload restricts matches to upload sections, and false restricts
     * them to download sections. Rows of other section types are not filtered by direction.
     */
    public List getAllObjectWithClickType(int sectionTaskIdClickItem, boolean fromUpload) {
        List clicks = new ArrayList();
        for (TaskInfo taskSection : getData()) {
            if (taskSection.isHeader || taskSection.t == null) {
                continue;
            }
            if (taskSection instanceof CompleteInfoSection) {
                CompleteInfoSection completeInfoSection = (CompleteInfoSection) taskSection;
                if (completeInfoSection.isUplpadSection() && !fromUpload) {
                    continue;
                }
                if (!completeInfoSection.isUplpadSection() && fromUpload) {
                    continue;
                }
            }
            // Each matching item gets isDownloadFile set to the opposite of fromUpload. This
            // changes the shared item that the list itself also displays.
            if (sectionTaskIdClickItem == CMFileUtils.getFileType((LocalFileItem) taskSection.t)) {
                ((LocalFileItem) taskSection.t).isDownloadFile = !fromUpload;
                clicks.add(taskSection.t);
            }
        }
        return clicks;
    }

}
