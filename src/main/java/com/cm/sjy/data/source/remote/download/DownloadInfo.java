/*
 * Holds one download task, stored as a row of the "download" table through xUtils annotations;
 * isFinish, tryTime and networkStrategy have no column and live only in memory. Tasks form a tree
 * through uuid and parentUUid, which the query helpers walk. Equality and hashing use id alone,
 * sorting uses createdAt, and clone makes a shallow copy.
 */
package com.cm.sjy.data.source.remote.download;

import com.cm.sjy.config.CMBaseColumn;
import com.cm.sjy.data.source.local.setting.DeviceSettingManager;
import com.cm.sjy.p2p.httpserver.ParserUrlOnP2P;
import com.cm.sjy.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "download")
public class DownloadInfo implements Cloneable, Comparable {
    public interface ColumnName extends CMBaseColumn {

    }

    @Column(name = "accessId")
    public String accessId;
    @Column(name = "deviceId")
    public String deviceId;
    @Column(name = "fileId")
    public int fileId;
    @Column(name = "mimeType")
    public String mimeType;
    @Column(name = "filename")
    public String filename;
    /**
     * Primary key; equals and hashCode use only this, so two unsaved objects that both have id 0
     * count as equal.
     */
    @Column(name = "id", isId = true)
    public int id;
    @Column(name = "fileSavePath")
    public String fileSavePath;
    @Column(name = "state")
    public TaskState state = TaskState.STOPPED;
    @Column(name = "progress")
    public long progress;
    @Column(name = "fileLength")
    public long fileLength;
    @Column(name = "createdAt")
    public long createdAt = System.currentTimeMillis();
    @Column(name = "thumbUrl")
    public String thumbUrl;
    @Column(name = "urlLan")
    public String urlLan;
    @Column(name = "urlWan")
    public String urlWan;
    @Column(name = "urlDownload")
    public String urlDownload;

    @Column(name = "uuid")
    public String uuid = "";//任务 uuid

    @Column(name = "parentUUid")
    public String parentUUid = "";//父级任务的 uuid

    @Column(name = "childCount")
    public int childCount = 0;

    @Column(name = "childFileCount")
    public int childFileCount = 0;//子文件数量

    public boolean isFinish = false;

    @Column(name = "isFile")
    public boolean isFile;//是否是文件

    /**
     * Retry budget: DownloadCallback.onError lowers it and any progress raises it to 12; it
     * restarts at 10 each time the object is built.
     */
    public int tryTime = 10;//最大重试次数

    /**
     * Read from the device setting when the object is built, so later changes to the setting do
     * not reach existing tasks.
     */
    public NetworkStrategy networkStrategy = DeviceSettingManager.getInstance().getConfig().transferOnlyWifi ? NetworkStrategy.ONLY_WIFI : NetworkStrategy.ALL;

    @Column(name = "path")
    public String path;

    @Column(name = "md5")
    public String md5;

    @Column(name = "taskId")
    public String taskId;//任务id

    public DownloadInfo() {
        super();
    }

    @Column(name = "message")
    public String message;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DownloadInfo model = (DownloadInfo) o;
        if (id != model.id) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Orders by createdAt ascending.
     */
    @Override
    public int compareTo(Object o) {
        DownloadInfo downloadInfo = (DownloadInfo) o;
        // E.g. createdAt 100 against 200 gives -1, equal values give 0, and 300 against 200 gives
        // 1.
        return createdAt < downloadInfo.createdAt ? -1 : (createdAt == downloadInfo.createdAt ? 0 : 1);
    }

    /**
     * Depth-first gather of all descendants: if A has children B and C, and B has child D, the
     * result is [B, C, D]. A null or empty first level is returned unchanged.
     */
    public List<DownloadInfo> getChildDirInfo(DbManager db, String parentUUid) throws Throwable {
        List<DownloadInfo> downloadInfos = getFirstChildInfo(db, parentUUid);
        if (downloadInfos != null && downloadInfos.size() > 0) {
            // Looping over a copy matters, because appending to the list inside a for-each over
            // that same list would throw ConcurrentModificationException.
            List<DownloadInfo> downloadInfosCopy = new ArrayList<>(downloadInfos);
            for (DownloadInfo downloadInfo : downloadInfosCopy) {
                downloadInfos.addAll(getChildDirInfo(db, downloadInfo.uuid));
            }
        }
        return downloadInfos;
    }

    public List<DownloadInfo> getFirstChildInfo(DbManager db, String parentUUid) throws Throwable {
        List<DownloadInfo> downloadInfos = db.selector(DownloadInfo.class).where("parentUUid", " = ", parentUUid).findAll();
        return downloadInfos;
    }

    public List<DownloadInfo> getFirstChildInfoIsFinished(DbManager db, String parentUUid) throws Throwable {
        // The state column holds the integer from value(), so the filter compares against
        // FINISHED.value().
        List<DownloadInfo> downloadInfos = db.selector(DownloadInfo.class).where("parentUUid", " = ", parentUUid).where("state", " = ", TaskState.FINISHED.value()).findAll();
        return downloadInfos;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "id=" + id +
                ", accessId='" + accessId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", fileId=" + fileId +
                ", mimeType='" + mimeType + '\'' +
                ", filename='" + filename + '\'' +
                ", state=" + state +
                ", fileSavePath='" + fileSavePath + '\'' +
                ", progress=" + progress +
                ", fileLength=" + fileLength +
                ", createdAt=" + createdAt +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", urlLan='" + urlLan + '\'' +
                ", urlWan='" + urlWan + '\'' +
                ", urlDownload='" + urlDownload + '\'' +
                ", uuid='" + uuid + '\'' +
                ", parentUUid='" + parentUUid + '\'' +
                ", isFile=" + isFile +
                ", path='" + path + '\'' +
                ", childCount=" + childCount +
                ", childFileCount=" + childFileCount +
                ", taskId=" + taskId +
                '}';
    }

    @Override
    public DownloadInfo clone() {
        // Returns null if cloning fails; fields are copied by reference.
        DownloadInfo model = null;
        try {
            model = (DownloadInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * String concatenation turns a null part into "null", so two tasks can share a key even
     * without those fields set.
     */
    public String modelKey() {
        return urlWan + fileSavePath;
    }

    /**
     * The URL is parsed again on each call; returns null when urlWan is null or empty.
     */
    public String getExLinkShareId() {
        if (StringUtils.isEmptyOrNull(this.urlWan)) {
            return null;
        }
        ParserUrlOnP2P parserUrlOnP2P = new ParserUrlOnP2P(urlWan);
        return parserUrlOnP2P.exLinkShareId();
    }

    public String getExLinkShareCode() {
        if (StringUtils.isEmptyOrNull(this.urlWan)) {
            return null;
        }
        ParserUrlOnP2P parserUrlOnP2P = new ParserUrlOnP2P(urlWan);
        return parserUrlOnP2P.exLinkShareCode();
    }

}
