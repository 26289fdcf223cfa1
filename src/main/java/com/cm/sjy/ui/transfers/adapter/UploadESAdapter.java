/*
 * Binds upload-task rows in the transfer list from UploadInfoSection items, in three kinds:
 * auto-backup groups, directories and plain files. Auto-backup and directory rows take the state
 * of the directory's first upload task from UploadManager, unless the owner has set isFinish. In
 * that case a blank UploadInfo marked FINISHED is used instead. All three kinds end in itemIsFile,
 * which sets the progress bar, status text, size text and colour. While binding, it may post a
 * FileErrorEvent on the default EventBus when the local file length reads negative.
 */
package com.cm.sjy.ui.transfers.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.FileUtils;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.bean.section.UploadInfoSection;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.data.source.remote.download.TaskState;
import com.cm.sjy.data.source.remote.upload.UploadInfo;
import com.cm.sjy.data.source.remote.upload.UploadManager;
import com.cm.sjy.data.source.remote.upload.UserUploadTasks;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.CMImageUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.widget.CombinedProgressBar;
import com.cm.weixiangji.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class UploadESAdapter extends AbsTaskESAdapter<UploadInfoSection> {

    /**
     * When set by the owner, directory and auto-backup rows are drawn finished without asking
     * UploadManager for a child task.
     */
    private boolean isFinish = false;

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    @Override
    protected void convert(CMViewHolder helper, UploadInfoSection item) {
        super.convert(helper, item);
        try {
            // Auto-backup sections are handled apart because their name, thumbnail and type come
            // from a child upload, not from the section item.
            if (item.mTaskInfo.isAutoBackInfo()) {
                itemIsAutoDir(helper, item);
                return;
            }

            helper.setText(R.id.txt_file_name, fileName(!item.mTaskInfo.isFile, item.mTaskInfo.getName(), item.mNum))
                    .setVisible(R.id.img_video_play, CMFileUtils.isVideo(item.t.getMime_type()));
            CMImageUtils.displayImgTransfer(((ImageView) helper.getView(R.id.img_thumb)), item.t);
            if (item.t.isFile) {
                itemIsFile(helper, item.mTaskInfo, item.t, false);
            } else {
                itemIsDir(helper, item);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    private void itemIsAutoDir(CMViewHolder helper, UploadInfoSection item) {
        UploadInfo uploadInfo = new UploadInfo();
        // The blank UploadInfo keeps only the FINISHED state, so the file path and mime type
        // copied below come from it as they are.
        if (isFinish) {
            uploadInfo.state = TaskState.FINISHED;
        } else {
            uploadInfo = UploadManager.getInstance().getDirFirstUploadInfo(item.mTaskInfo.uuid, item.mTaskInfo.isAutoBackInfo());
        }
        // The section item takes on the first child's path and mime type and is marked a file, so
        // the thumbnail, the play icon and the always-shown size text follow that child.
        item.t.fileUrl$Local = uploadInfo.filePath;
        item.t.mime_type = uploadInfo.getMimeType();
        item.t.isFile = true;
        helper.setText(R.id.txt_file_name, StringUtils.formatStr(R.string.unupload_file_tip4, item.mNum))
                .setVisible(R.id.img_video_play, CMFileUtils.isVideo(item.t.getMime_type()));
        CMImageUtils.displayImgTransfer(((ImageView) helper.getView(R.id.img_thumb)), item.t);
        itemIsFile(helper, uploadInfo, item.t, true);
    }

    /**
     * Same child lookup as the auto-backup case, but the directory's own name and thumbnail stay,
     * and isDir makes errors carry the directory hint.
     */
    private void itemIsDir(CMViewHolder helper, UploadInfoSection item) {
        UploadInfo uploadInfo = new UploadInfo();
        if (isFinish) {
            uploadInfo.state = TaskState.FINISHED;
        } else {
            uploadInfo = UploadManager.getInstance().getDirFirstUploadInfo(item.mTaskInfo.uuid, false);
        }
        itemIsFile(helper, uploadInfo, item.t, true);
    }

    private void itemIsFile(CMViewHolder helper, UploadInfo mTaskInfo, AbsFileItem t, boolean isDir) {
        TaskState state = mTaskInfo.state;
        long fileLength = FileUtils.getFileLength(mTaskInfo.filePath);
        // A negative length from FileUtils is reported on the EventBus keyed by the task uuid; the
        // row is still drawn.
        if (fileLength < 0) {
            EventBus.getDefault().post(new UserUploadTasks.FileErrorEvent(mTaskInfo.uuid));
        }
        CombinedProgressBar pb = helper.getView(R.id.pb);
        pb.setIsUpload(true);
        pb.setTaskUUid(mTaskInfo.uuid);
        String des = "";
        switch (state) {
            case STARTED:
                String speed = CMConvertUtils.speed(mTaskInfo.speed);
                int progress = mTaskInfo.progress;
                // While file parsing is shown and the speed is still 0, the status reads as the
                // MD5 check instead of a zero speed.
                if (mTaskInfo.isShowFileParsing()) {
                    des = mTaskInfo.speed == 0 ? MethodUtils.getString(R.string.check_file_md5) : speed;
                } else {
                    des = speed;
                }
                pb.setState(CombinedProgressBar.State.RUNNING, progress);
                break;
            case FINISHED:
                // Tasks with taskFrom 1 leave the status empty and do not touch the progress bar.
                if (mTaskInfo.taskFrom != 1) {
                    if (t != null) {
                        des = CMFileUtils.getFileDes(t);
                    }
                    pb.setState(CombinedProgressBar.State.FINISHED, 0);
                }
                break;
            case ERROR:
                des = MethodUtils.getString(R.string.error_upload);
                if (isDir) {
                    des = des + "，" + MethodUtils.getString(R.string.transfers_error_dir);
                } else if (mTaskInfo.loaclFileIsDelete) {
                    des = MethodUtils.getString(R.string.error_nofile);
                } else if (!new File(mTaskInfo.filePath).exists()) {
                    mTaskInfo.loaclFileIsDelete = true;
                    des = MethodUtils.getString(R.string.error_nofile);
                } else if (!StringUtils.isEmptyOrNull(mTaskInfo.message)) {
                    des = mTaskInfo.message;
                }
                pb.setState(CombinedProgressBar.State.ERROR, 0);
                break;
            case STOPPED:
                des = MethodUtils.getString(R.string.stopped);
                int p = mTaskInfo.progress;
                pb.setState(CombinedProgressBar.State.STOPPED, p);
                break;
            default:
                des = MethodUtils.getString(R.string.waiting);
                des = getWaitString(mTaskInfo, des);
                pb.setState(CombinedProgressBar.State.WAIT, 0);
                break;
        }
        // Directories show a size only while their child is running; otherwise the size text is
        // hidden.
        if (t.isFile || mTaskInfo.state == TaskState.STARTED) {
            helper.setText(R.id.txt_des, des)
                    .setVisible(R.id.txt_des_filesize, true)
                    .setText(R.id.txt_des_filesize, fileSize(state, mTaskInfo, fileLength));
        } else {
            helper.setText(R.id.txt_des, des)
                    .setVisible(R.id.txt_des_filesize, false);
        }
        helper.setTextColor(R.id.txt_des, mContext.getColor(state == TaskState.ERROR ? R.color.red : R.color.sub_txt));
    }

    /**
     * Like the download version, a no-network result overrides the Wi-Fi wait text, but here
     * device 102 being offline always counts as waiting for network.
     */
    private String getWaitString(UploadInfo taskInfo, String defaultString) {
        String des = defaultString;
        if (taskInfo.networkStrategy == NetworkStrategy.ONLY_WIFI && !WorkApp.isWifiNetWork()) {
            des = MethodUtils.getString(R.string.waiting_wifi);
        }
        if (WorkApp.isNoNetWork() || !InfoTransLogic.getInstance().deviceIsOnline(102)) {
            des = MethodUtils.getString(R.string.waiting_network);
        }
        return des;
    }

    /**
     * Same layout as the download size text, but the current bytes come from currentByte on the
     * task. A length of zero or below gives the unknown-size text even for directories.
     */
    private String fileSize(TaskState state, UploadInfo view, long fileLength) {
        if (state == TaskState.FINISHED) {
            return "";
        }
        String filesize;
        if (fileLength <= 0) {
            //未知文件大小
            filesize = MethodUtils.getString(R.string.unknowed_size);
        } else {
            filesize = CMConvertUtils.byte2FitMemorySize(view.currentByte);
            if ("0.0B".equals(filesize)) {
                filesize = CMConvertUtils.byte2FitMemorySize(fileLength);
            } else {
                filesize += "/" + CMConvertUtils.byte2FitMemorySize(fileLength);
            }
        }
        return filesize;
    }

}
