/*
 * Binds the completed-transfer list, where each row is a finished upload or a finished download
 * and each header has a collapse arrow and a clear button. Upload rows from auto-backup are
 * resolved to their last backed-up info, cached in a static map by task uuid, and use its local
 * path, mime type and completion time. Selection is split into upload and download lists by
 * getSelectTaskInfo, which returns an empty list itself. Callers call it and then read
 * getSelectListUpload and getSelectListDownload.
 */
package com.cm.sjy.ui.transfers.adapter;

import android.widget.ImageView;

import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.animations.RotateDown;
import com.cm.sjy.animations.RotateUp;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.data.source.remote.download.DownloadInfo;
import com.cm.sjy.data.source.remote.upload.UploadInfo;
import com.cm.sjy.data.source.remote.upload.UploadManager;
import com.cm.sjy.ui.transfers.complete.CompleteInfoSection;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.CMImageUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 上传和下载
 */

public class CompleteESAdapter extends AbsTaskESAdapter<CompleteInfoSection> {
    /**
     * Static, so it is shared by every instance of this adapter. convert only adds entries, and
     * once a uuid is cached, later binds reuse it instead of calling loadAutoLastBackUpInfo again.
     */
    public static final ConcurrentHashMap<String, UploadInfo> map = new ConcurrentHashMap();

    @Override
    protected void convertHead(CMViewHolder helper, CompleteInfoSection item) {
        try {
            helper.setText(R.id.txt_header, (AbsTaskESAdapter.fileName(true, item.header, item.mNum)));
            // A rotation with duration 0 snaps the arrow straight to the open or closed
            // orientation, so a recycled header view always matches its section state.
            helper.setVisible(R.id.txt_header_image, true);
            // The clear button is hidden while editing, and its clicks come through the
            // child-click listener.
            helper.setVisible(R.id.section_task_todo_btn, !isEdited).setText(R.id.section_task_todo_btn, MethodUtils.getString(R.string.transfers_tab_complete_clear)).addOnClickListener(R.id.section_task_todo_btn);
            int backgroundColor = MethodUtils.getColor(R.color.white);
            helper.itemView.setBackgroundColor(backgroundColor);
            if (item.isOpen()) {
                YoYo.with(new RotateDown()).duration(0).playOn(helper.getView(R.id.txt_header_image));
            } else {
                YoYo.with(new RotateUp()).duration(0).playOn(helper.getView(R.id.txt_header_image));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected void convert(CMViewHolder helper, CompleteInfoSection item) {
        super.convert(helper, item);
        if (item.isUplpadSection()) {//上传队列
            AbsFileItem t = item.t;
            UploadInfo mTaskInfo = (UploadInfo) item.mTaskInfo;
            // A completion time of 0 falls back to the creation time, so the date line below has a
            // value to show.
            if (mTaskInfo.completeAt == 0)
                mTaskInfo.completeAt = mTaskInfo.createdAt;
            if (mTaskInfo.isAutoBackInfo()) {
                //自动备份的源文件有可能被删除  已经被备份后又修改了原文件
                UploadInfo uploadInfo = map.containsKey(mTaskInfo.uuid) ? map.get(mTaskInfo.uuid) : UploadManager.getInstance().loadAutoLastBackUpInfo(mTaskInfo);
                if (uploadInfo != null) {
                    // The row item is rewritten as a file with the backup's mime type and local
                    // path, so the thumbnail and video icon come from the backed-up local file.
                    t.isFile = true;
                    t.mime_type = uploadInfo.getMimeType();
                    t.fileUrl$Local = uploadInfo.filePath;//将本地的设置进去 本地文件  以防目录变成文件
                    mTaskInfo.completeAt = uploadInfo.completeAt;
                    map.put(mTaskInfo.uuid, uploadInfo);
                }
                CMImageUtils.displayImgTransfer((ImageView) helper.getView(R.id.img_thumb), t);
                // Auto-backup rows show a formatted tip with the item count instead of a file
                // name, and the completion time of the resolved backup.
                helper.setText(R.id.txt_file_name, StringUtils.formatStr(R.string.unupload_file_tip5, item.mNum))
                        .setVisible(R.id.img_video_play, CMFileUtils.isVideo(t.getMime_type()))
                        .setGone(R.id.pb, false)
                        .setText(R.id.txt_des, MethodUtils.formatCurrentTime5(mTaskInfo.completeAt))
                        .setVisible(R.id.txt_des_filesize, false);
            } else {
                // Folder uploads (isFile false) get the item count appended to the name, and
                // single files show the plain name.
                CharSequence fileName = fileName(!mTaskInfo.isFile, mTaskInfo.getName(), item.mNum);
                CMImageUtils.displayImgTransfer((ImageView) helper.getView(R.id.img_thumb), t);
                helper.setText(R.id.txt_file_name, fileName)
                        .setVisible(R.id.img_video_play, CMFileUtils.isVideo(t.getMime_type()))
                        .setGone(R.id.pb, false)
                        .setText(R.id.txt_des, CMFileUtils.getFileDes(item.t, mTaskInfo.completeAt))
                        .setVisible(R.id.txt_des_filesize, false);
            }
        } else {//下载队列
            AbsFileItem t = item.t;
            DownloadInfo mTaskInfo = (DownloadInfo) item.mTaskInfo;
            CharSequence fileName = fileName(!mTaskInfo.isFile, mTaskInfo.filename, item.mNum);
            // The thumbnail and the video check use the item returned by
            // DownloadESAdapter.thumbSmallUrl, while the description below still uses the original
            // item.t.
            t = DownloadESAdapter.thumbSmallUrl(t, true);
            CMImageUtils.displayImgTransfer((ImageView) helper.getView(R.id.img_thumb), t);
            helper.setGone(R.id.pb, false).setText(R.id.txt_file_name, fileName)
                    .setVisible(R.id.img_video_play, CMFileUtils.isVideo(t.getMime_type()))
                    .setText(R.id.txt_des, CMFileUtils.getFileDes(item.t))
                    .setGone(R.id.txt_des_filesize, false);
        }
    }

    @Override
    public List<Object> getAllObject(int sectionTaskIdClickItem) {
        List clicks = new ArrayList();
        for (CompleteInfoSection taskSection : getData()) {
            if (taskSection.isHeader || taskSection.t == null) {
                continue;
            }
            if (taskSection.sectionId == sectionTaskIdClickItem) {
                clicks.add(taskSection);
            }
        }
        return clicks;
    }

    List selectListUpload = new ArrayList();
    List selectListDownload = new ArrayList();

    @Override
    public List getSelectTaskInfo() {
        selectListUpload.clear();
        selectListDownload.clear();
        for (CompleteInfoSection taskSection : getSelectedSection()) {
            if (taskSection.isUplpadSection()) {
                selectListUpload.add(taskSection.mTaskInfo);
            } else {
                selectListDownload.add(taskSection.mTaskInfo);
            }
        }
        return new ArrayList<>();
    }

    public boolean hasDownloadIsSelect() {
        // These read the selection directly, so they do not depend on getSelectTaskInfo having run
        // first.
        return !getSelectedSection(2).isEmpty();
    }

    public boolean hasUploadIsSelect() {
        return !getSelectedSection(1).isEmpty();
    }

    /**
     * The same list instance is returned each time and is cleared on the next getSelectTaskInfo
     * call, so callers holding it see it change.
     */
    public List getSelectListUpload() {
        return selectListUpload;
    }

    public List getSelectListDownload() {
        return selectListDownload;
    }

    /**
     * Like getAllObject, but collects each matching row's mTaskInfo instead of the section.
     */
    public List getAllTaskInfo(int sectionTaskIdClickItem) {
        List clicks = new ArrayList();
        for (CompleteInfoSection taskSection : getData()) {
            if (taskSection.isHeader || taskSection.t == null) {
                continue;
            }
            if (taskSection.sectionId == sectionTaskIdClickItem) {
                clicks.add(taskSection.mTaskInfo);
            }
        }
        return clicks;
    }
}
