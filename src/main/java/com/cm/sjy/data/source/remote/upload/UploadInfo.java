/*
 * Holds one upload task as a row of the xUtils table "upload": fields marked with @Column are
 * stored, while the unmarked ones (mimeType, name, speed, chunk bounds, loaclFileIsDelete,
 * fileLength, networkStrategy) exist only in memory and start at their initializers on each new
 * instance. The constructors that take a path fill accessId and deviceId from the current device
 * model. getMimeType and getName fill their fields from filePath on first use and cache them, and
 * getFileLength falls back to the file on disk. Two records are equal only when their ids match.
 */
package com.cm.sjy.data.source.remote.upload;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.source.local.setting.DeviceSettingManager;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.data.source.remote.download.TaskState;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;

import java.io.File;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "upload")
public class UploadInfo {
    /**
     * Primary key, and the only field equals compares, so two records that have never been saved
     * (both id 0) compare equal.
     */
    @Column(isId = true, name = "id")
    public int id;
    /**
     * 文件路径
     */
    @Column(name = "filePath", property = "NOT NULL")
    public String filePath;
    /**
     * 归属者
     */
    @Column(name = "accessId", property = "NOT NULL")
    public String accessId;
    /**
     * Declared NOT NULL together with filePath and accessId, so a record made with the no-arg
     * constructor must have all three set before it is saved.
     */
    @Column(name = "deviceId", property = "NOT NULL")
    public String deviceId;
    /**
     * 上传的任务ID
     */
    @Column(name = "taskId")
    public String taskId;
    /**
     * 创建时间
     */
    @Column(name = "createdAt")
    public long createdAt = System.currentTimeMillis();
    /**
     * New tasks start STOPPED rather than waiting.
     */
    @Column(name = "state")
    public TaskState state = TaskState.STOPPED;
    // 文件的缩略图路径
    @Column(name = "thumbPath")
    public String thumbPath;
    // 文件的mime_type
    public String mimeType;
    // 文件的名称
    public String name;
    /**
     * Not a column, so it is not kept when a record is saved and read back.
     */
    public long speed;
    // 上传进度
    @Column(name = "progress")
    public int progress;
    @Column(name = "currentByte")
    public long currentByte;
    /**
     * Neither chunk bound is a column, so both return to 0 on a record read back from the table.
     */
    public long chunks_start = 0;
    public long chunks_end = 0;
    /**
     * Defaults to -1, which differs from UploadTaskCreateDirHelper.DEFULT_UPLPAD_DIR_ID (-100).
     */
    @Column(name = "uploadDirId")
    public Integer uploadDirId = -1;
    /**
     * In UploadTaskCreateDirHelper.createDir only the value 0 renames a clashing directory, so any
     * other value, including this default of -1, reuses the existing one.
     */
    @Column(name = "isCover")
    public int isCover = -1;
    @Column(name = "parentUUid")
    public String parentUUid = "";
    @Column(name = "isFile")
    public boolean isFile = true;
    public boolean loaclFileIsDelete = false;
    @Column(name = "diskSerial")
    public String diskSerial;// 存储ID
    /**
     * 是否是外置存储
     */
    @Column(name = "isExternal")
    public int isExternal;
    /**
     * 外置存储路径
     */
    @Column(name = "externalPath")
    public String externalPath;

    @Column(name = "uuid")
    public String uuid;
    @Column(name = "md5")
    public String md5;
    /**
     * -1 means the size is unknown, and getFileLength then reads it from disk.
     */
    public long fileLength = -1;

    @Column(name = "uploadDataStatus")
    public int uploadDataStatus = 0;

    @Column(name = "uploadNetStatus")
    public int uploadNetStatus = 0;//网络状态

    /**
     * Evaluated in every constructor, including the no-arg one, from the transferOnlyWifi setting
     * at that moment; it is not a column, so a record read back takes the current setting, not the
     * one in force when it was saved.
     */
    public NetworkStrategy networkStrategy = DeviceSettingManager.getInstance().getConfig().transferOnlyWifi ? NetworkStrategy.ONLY_WIFI : NetworkStrategy.ALL;

    @Column(name = "message")
    public String message = "";//消息

    @Column(name = "uploadPath")
    public String uploadPath = "";//上传路径

    @Column(name = "completeAt")
    public long completeAt = 0;


    @Column(name = "taskFrom")
    public int taskFrom = 0;// 区分上传任务来源，1：自动备份

    @Column(name = "backUpFileNum")
    public int backUpFileNum = 0;

    @Column(name = "pubGroupId")
    public int pubGroupId = -1;

    @Column(name = "uploadType")
    public int uploadType = 0;

    /**
     * Leaves filePath, accessId and deviceId null; getMimeType needs filePath set first, because
     * new File(null) throws NullPointerException.
     */
    public UploadInfo() {
    }

    /**
     * accessId and deviceId come from the current device model, so a task belongs to whichever
     * device is active when it is built.
     */
    public UploadInfo(String filePath, String thumbPath) {
        this.filePath = filePath;
        this.thumbPath = thumbPath;
        this.accessId = WorkApp.getDeviceModel().getAccessId();
        this.deviceId = WorkApp.getDeviceModel().getDeviceId();
    }

    public UploadInfo(String filePath, String thumbPath, Integer uploadDirId) {
        this.filePath = filePath;
        this.thumbPath = thumbPath;
        this.uploadDirId = uploadDirId;
        this.accessId = WorkApp.getDeviceModel().getAccessId();
        this.deviceId = WorkApp.getDeviceModel().getDeviceId();
    }

    /**
     * Chains through the three-argument constructor, so accessId and deviceId are filled here as
     * well.
     */
    public UploadInfo(String filePath, String thumbPath, Integer uploadDirId, int isCover) {
        this(filePath, thumbPath, uploadDirId);
        this.isCover = isCover;
    }

    public UploadInfo(String filePath, String thumbPath, Integer uploadDirId, int isCover, String diskSerial) {
        this(filePath, thumbPath, uploadDirId, isCover);
        this.diskSerial = diskSerial;
    }

    /**
     * Computed once and cached; an empty string counts as unset and is computed again.
     */
    public String getMimeType() {
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = MethodUtils.getMimeType(new File(filePath));
        }
        return mimeType;
    }

    /**
     * Cached the same way as the mime type: taken from filePath the first time and kept while
     * non-empty.
     */
    public String getName() {
        if (TextUtils.isEmpty(name)) {
            name = FileUtils.getFileName(filePath);
        }
        return name;
    }

    /**
     * Not cached: any value of 0 or less reads the disk on every call, so a length of -1 costs a
     * file lookup each time it is read.
     */
    public long getFileLength() {
        return fileLength <= 0 ? FileUtils.getFileLength(filePath) : fileLength;
    }

    @Override
    public String toString() {
        return "UploadInfo{" +
                "id=" + id +
                ", taskId='" + taskId + '\'' +
                ", accessId='" + accessId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", filePath='" + filePath + '\'' +
                ", md5='" + md5 + '\'' +
                ", createdAt=" + createdAt +
                ", state=" + state +
                ", thumbPath='" + thumbPath + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", name='" + name + '\'' +
                ", speed=" + speed +
                ", progress=" + progress +
                ", currentByte=" + currentByte +
                ", chunks_start=" + chunks_start +
                ", chunks_end=" + chunks_end +
                ", uploadDirId=" + uploadDirId +
                ", isCover=" + isCover +
                ", diskSerial='" + diskSerial + '\'' +
                ", isExternal=" + isExternal +
                ", externalPath='" + externalPath + '\'' +
                ", uuid='" + uuid + '\'' +
                ", fileLength=" + fileLength +
                ", uploadDataStatus=" + uploadDataStatus +
                ", uploadNetStatus=" + uploadNetStatus +
                ", networkStrategy=" + networkStrategy.value() +
                '}';
    }

    /**
     * Identity first, then an exact class check, so an instance of a subclass never equals an
     * UploadInfo.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UploadInfo that = (UploadInfo) o;

        return id == that.id;
    }

    /**
     * True only for a task that has made no progress, on a device that is not CMP, with no md5
     * yet, and with fileLength under 200 × 1024 × 1024 = 209,715,200 bytes. The field is read
     * directly, not through getFileLength, so an unknown length of -1 passes the size test.
     */
    public boolean isShowFileParsing() {
        return progress == 0
                && !CMDeviceUtils.isCMP()
                && StringUtils.isNullOrEmpty(md5)
                && fileLength < 200 * 1024 * 1024;
    }

    /**
     * 判断当前上传任务是否是自动备份
     */
    public boolean isAutoBackInfo() {
        // Only the value 1 means automatic backup; every other value, including the default 0,
        // means a user upload.
        return taskFrom == 1;
    }

}
