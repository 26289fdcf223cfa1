/*
 * Network file item that chooses between LAN and WAN URLs for thumbnails and file content, caching
 * each URL in the inherited fields after building it through CMFileUrlUtils. The WAN branch is
 * taken when the shared network status is not LAN or when the item carries an external-link share
 * id, so such items never use LAN URLs. It also adds ownership, grouping, label and share fields,
 * a cached video check, and a time formatter driven by a sort code.
 */
package com.cm.sjy.bean.item;

import android.text.TextUtils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.config.DateType;
import com.cm.sjy.config.MimeTypeMore;
import com.cm.sjy.config.PublicType;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.CMFileUrlUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.SortTypeUtil;
import com.cm.sjy.utils.StringUtils;

import java.io.Serializable;

public class BaseFileItem extends AbsFileItem implements Serializable {

    public int id;
    public int publicType = PublicType.NONE;

    /**
     * WorkApp.getDeviceModel() is called on every construction path, so it must return a non-null
     * model before any instance is built.
     */
    public String owerId = WorkApp.getDeviceModel().getAccessId();
    public String parent;
    public String fileMd5;
    public boolean isOwnLabel = false;
    public int labelId;
    public String labelName;
    public boolean first = true;
    public String filePath;
    public long videoTime;
    public boolean isShare = false;
    public long shareTime = 0;
    public boolean isCollect;

    private int albumId = -1;

    public boolean selected;
    public int fileCatetory = 0;
    //如果这个标记大于0，表示当前这个文件是属于分组的，如果是小于=0，表示不属于分组
    public int groupId = -1;

    public String exLinkShareId = null; //外链分享id
    public String exLinkShareCode = "";   //外链分享码
    public String exLinkDeviceId = ""; //外链设备Id

    //标记当前的这个文件是显示在列表中索引
    public int adapterIndex = 0;
    public int videoTag = -1;

    public BaseFileItem() {

    }

    /**
     * Marks the item as a file with fileItemType 0 for the given path and size; id stays 0.
     */
    public BaseFileItem(String filePath, long fileSize) {
        this.filePath = filePath;
        this.fileLen = fileSize;
        isFile = true;
        fileItemType = 0;
    }

    public BaseFileItem(String exLinkShareId, String exLinkShareCode, String exLinkDeviceId) {
        this.exLinkShareId = exLinkShareId;
        this.exLinkShareCode = exLinkShareCode;
        this.exLinkDeviceId = exLinkDeviceId;
    }

    public boolean isInExLink() {
        return !StringUtils.isEmptyOrNull(exLinkShareId);
    }

    public String getThumbSmallUrl() {
        // thumbSmallUrl$Wan is filled as a side effect of setEncodedUrl$Wan, which receives this
        // item. The LAN branch builds the URL from fileMd5 and logs the new value.
        if (WorkApp.getNetworkStatus() != MethodUtils.Wifi_NetWork_LAN || isInExLink()) {
            if (TextUtils.isEmpty(thumbSmallUrl$Wan)) {
                CMFileUrlUtils.setEncodedUrl$Wan(this);
            }
            return thumbSmallUrl$Wan;
        } else {
            //局域网
            if (TextUtils.isEmpty(thumbSmallUrl$Lan)) {
                thumbSmallUrl$Lan = CMFileUrlUtils.getThumbSmallUrl$Lan(fileMd5, this);
                LogUtils.i("生成url:" + thumbSmallUrl$Lan);
            }
            return thumbSmallUrl$Lan;
        }
    }

    public String getThumbBigUrl() {
        if (WorkApp.getNetworkStatus() != MethodUtils.Wifi_NetWork_LAN || isInExLink()) {
            if (TextUtils.isEmpty(thumbBigUrl$Wan)) {
                CMFileUrlUtils.setEncodedUrl$Wan(this);
            }
            return thumbBigUrl$Wan;
        } else {
            //局域网
            if (TextUtils.isEmpty(thumbBigUrl$Lan)) {
                thumbBigUrl$Lan = CMFileUrlUtils.getThumbBigUrl$Lan(this);
            }
            return thumbBigUrl$Lan;
        }
    }

    public String getFileUrl() {
        if (WorkApp.getNetworkStatus() != MethodUtils.Wifi_NetWork_LAN || isInExLink()) {
            if (TextUtils.isEmpty(fileUrl$Wan)) {
                CMFileUrlUtils.setEncodedUrl$Wan(this);
            }
            return fileUrl$Wan;
        } else {
            //局域网
            if (TextUtils.isEmpty(fileUrl$Lan)) {
                // Passing "" makes setFileUrl$Lan take its else branch and build the URL from this
                // item's own fields.
                this.setFileUrl$Lan("");
            }
            return fileUrl$Lan;
        }
    }

    /**
     * The given path is used only when the item has no server id (id <= 0) and the path is
     * non-empty. For example, id 0 with "/a.jpg" encodes that path, while id 5 ignores the
     * argument and builds the URL from the item.
     */
    public void setFileUrl$Lan(String absolutePath) {
        if (id <= 0 && !TextUtils.isEmpty(absolutePath)) {
            fileUrl$Lan = CMFileUrlUtils.getEncodedFileUrl$Lan(absolutePath);
        } else {
            fileUrl$Lan = CMFileUrlUtils.getFileUrl$Lan(this);
        }
    }

    public void setUrl$Wan(String thumbSmallUrl$Wan, String thumbBigUrl$Wan, String fileUrl$Wan) {
        this.thumbSmallUrl$Wan = thumbSmallUrl$Wan;
        this.thumbBigUrl$Wan = thumbBigUrl$Wan;
        this.fileUrl$Wan = fileUrl$Wan;
    }


    public String getSize() {
        if (TextUtils.isEmpty(size)) {
            size = CMConvertUtils.byte2FitMemorySize(getFileLen());
        }
        return size;
    }


    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    @Override
    public String getTime(int homeSort) {
        // Sort codes of 1000 and above are read directly: 1001 selects lastModified and any other
        // such code selects createTime, so 1002 shows createTime. Codes below 1000, such as 3,
        // defer to SortTypeUtil.getSortType().
        if (homeSort >= 1000) {
            time = MethodUtils.formatCurrentTime5(homeSort == 1001 ? lastModified : createTime);
        } else {
            time = MethodUtils.formatCurrentTime5(SortTypeUtil.getSortType() == DateType.SORT_LASTMODIFIED ? lastModified : createTime);
        }
        return time;
    }


    public String getFileUrl$Lan() {
        return fileUrl$Lan;
    }


    public String getFileUrl$Wan() {
        if (TextUtils.isEmpty(fileUrl$Wan)) {
            CMFileUrlUtils.setEncodedUrl$Wan(this);
        }
        return fileUrl$Wan;
    }

    @Override
    public int getFileId() {
        return id;
    }

    @Override
    public String getOwnerId() {
        return owerId;
    }

    /**
     * Caches the answer in videoTag, where -1 means not yet known, 1 means video and 0 means not
     * video. A type found by MimeTypeMore from the name's extension overrides the stored mime
     * type. To force a recheck after changing name or mime_type, set videoTag back to -1.
     */
    public boolean isVideo() {
        if (videoTag != -1) {
            return videoTag == 1;
        }
        String mine_Type = getMime_type();
        String typeByUrlSuffix = MimeTypeMore.getMineType(MethodUtils.getExtension(name));
        if (!TextUtils.isEmpty(typeByUrlSuffix)) {
            mine_Type = typeByUrlSuffix;
        }
        if (mine_Type.contains("video/")) {
            videoTag = 1;
            return true;
        }
        videoTag = 0;
        return false;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    /**
     * Returns false when either the owner id or WorkApp.accessId is empty, so two empty ids never
     * count as a match.
     */
    public boolean isMyFile() {
        if (StringUtils.isEmptyOrNull(getOwnerId())) {
            return false;
        }
        if (StringUtils.isEmptyOrNull(WorkApp.accessId)) {
            return false;
        }
        return getOwnerId().equals(WorkApp.accessId);
    }

    public boolean isGroupFileAction() {
        return groupId > 0;
    }
}
