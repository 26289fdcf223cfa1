/*
 * Describes one transfer task as a Serializable bean with plain accessors plus three pieces of
 * logic. equals is keyed on downId, so equals-based lookups such as List.indexOf or contains match
 * a task by that id. getItemType picks a BtTaskListAdapter item type from the status, splitting
 * finished tasks from the rest. getFileUrl reads the shared network status from WorkApp on every
 * call. Off the LAN, it fills the WAN URL lazily through CMFileUrlUtils the first time that URL is
 * empty.
 */
package com.cm.sjy.bean.bt;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BaseBean;
import com.cm.sjy.ui.bt.adapter.BtTaskListAdapter;
import com.cm.sjy.utils.CMFileUrlUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;

import java.io.Serializable;

public class BtTaskBean extends BaseBean implements Serializable, MultiItemEntity {

    /**
     * isFile is stored as an int and exposed through isFile(), which returns that int, and
     * setFile(int), rather than the usual getter and setter names.
     */
    private int isFile;

    private int fileId;
    private String fileName;
    private String downId;
    private String url;
    private double progress;
    private int status;
    private int exception;
    private long size;
    private long recvSize;
    private String saveDir;
    private long addTime;
    private long lastModified;
    private long finishedTime;
    private String accessId;
    private long totalTime;
    private int speed;//传输速率
    private int dirId;
    private int fileType;//文件类型
    private String mime_type;//文件mine_type
    private String fileMd5;

    private boolean isExternal;

    private String fileUrl;//外链分享

    private boolean downloadCanClick;//是否可以点击下载

    /**
     * This WAN link is filled lazily by getFileUrl through CMFileUrlUtils.setEncodedUsbUrl$Wan,
     * which receives this bean. By contrast, no method in this class assigns fileUrl.
     */
    private String fileUrl$Wan;//外网

    private String filePath;

    public int isFile() {
        return isFile;
    }

    public void setFile(int file) {
        isFile = file;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getDownId() {
        return downId;
    }

    public void setDownId(String downId) {
        this.downId = downId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getException() {
        return exception;
    }

    public void setException(int exception) {
        this.exception = exception;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getRecvSize() {
        return recvSize;
    }

    public void setRecvSize(long recvSize) {
        this.recvSize = recvSize;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getFinishedTime() {
        return finishedTime;
    }

    public void setFinishedTime(long finishedTime) {
        this.finishedTime = finishedTime;
    }

    public String getAccessId() {
        return accessId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getDirId() {
        return dirId;
    }

    public void setDirId(int dirId) {
        this.dirId = dirId;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /**
     * Two tasks are equal only when this one has a non-empty downId equal to the other's; a task
     * with no downId equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        try {
            if (o instanceof BtTaskBean) {
                BtTaskBean fileItem$DataBean = (BtTaskBean) o;
                // The failure branch returns an identity check outright, so the super.equals call below is
                // reached only when o is not a BtTaskBean or an exception is caught.
                if (!StringUtils.isEmptyOrNull(downId)) {
                    return downId.equals(fileItem$DataBean.getDownId()); // 判断里面的内容是否相等
                } else {
                    return this == o;
                }
            }
        } catch (Exception e) {
            // An exception caught here is only printed, and control falls through to the
            // super.equals result.
            e.printStackTrace();
        }
        return super.equals(o); //否则还是调用父类方法
    }

    @Override
    public int getItemType() {
        // Only STATUS_SUCCESS yields FINISHED; every other status value maps to DOWNLOADING. The
        // type is recomputed on each call, so changing status through setStatus moves the item
        // between the two types with no extra bookkeeping.
        return status == Constants.BtTaskState.STATUS_SUCCESS ? BtTaskListAdapter.ItemType.FINISHED : BtTaskListAdapter.ItemType.DOWNLOADING;
    }

    public String getMime_type() {
        return mime_type;
    }

    public boolean isDownloadCanClick() {
        return downloadCanClick;
    }

    public void setDownloadCanClick(boolean downloadCanClick) {
        this.downloadCanClick = downloadCanClick;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public void setExternal(boolean external) {
        isExternal = external;
    }

    /**
     * The live network status is checked on each call, so the same bean can return different URLs
     * as the connection changes. Off the LAN, an empty fileUrl$Wan (null or "") triggers one fill
     * through CMFileUrlUtils, and then the field is returned, which can still be empty if that
     * helper set nothing. On the LAN, fileUrl is returned as stored, with no fallback.
     */
    public String getFileUrl() {
        if (WorkApp.getNetworkStatus() != MethodUtils.Wifi_NetWork_LAN) {
            if (TextUtils.isEmpty(fileUrl$Wan)) {
                CMFileUrlUtils.setEncodedUsbUrl$Wan(this);
            }
            return fileUrl$Wan;

        } else {
            return fileUrl;
        }
    }

    /**
     * Returns the LAN link directly, bypassing the network check in getFileUrl.
     */
    public String getFileUrl$Lan() {
        return fileUrl;
    }

    /**
     * Setting null or "" here makes getFileUrl rebuild the WAN link on its next call made off the
     * LAN.
     */
    public void setFileUrl$Wan(String fileUrl$Wan) {
        this.fileUrl$Wan = fileUrl$Wan;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
