/*
 * Base state shared by the file item kinds: location, naming, hierarchy links, display flags and
 * per-network URL caches. Subclasses supply how thumbnail and file URLs, the file id and the owner
 * are produced. getSize and getMime_type derive their display values on first use and cache them.
 * resetUrl clears cached URLs so the next getter call rebuilds them.
 */
package com.cm.sjy.bean.item;

import android.text.TextUtils;

import com.cm.sjy.config.DateType;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.CMFileUrlUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;

public abstract class AbsFileItem implements Serializable {
    //1.本地目录信息 0=本地区域下文件 1=内网区域下文件，2=外网区域下文件，3=个人分享文件，4=设备分享文件，5=自动备份文件,6=分享源头，7=USB设备,8=收藏文件
    public int fileItemType = 1;
    public String path = "";
    public String name;
    public String fileUrl$Local;
    public long createTime;
    public String parentUUId = "";
    /**
     * Each new instance gets a fresh random UUID. A deserialized instance keeps the stored value,
     * because field initializers of this Serializable class do not run on deserialization.
     */
    public String uuid = UUID.randomUUID().toString();
    public boolean isHidden;
    public int childCount = 0;
    public int childFileCount = 0;
    public boolean isSamba = false;
    public boolean isTop = true;
    public boolean isSafetyBoxFile = false;

    //2.网络文件属性
    public boolean isFile;
    public int rid;
    public long fileLen;
    public String diskSerial;
    public String diskName;
    public String parentPath;
    public String fileUrl$Lan;
    public String fileUrl$Wan;
    public String thumbBigUrl$Lan;
    public String thumbBigUrl$Wan;
    public String thumbBigUrl$Local;
    public String thumbSmallUrl$Lan;
    public String thumbSmallUrl$Wan;
    public String thumbSmallUrl$Local;
    protected String size;
    protected String time;
    public String taskId;
    public long lastModified;
    public String mime_type;

    public abstract String getThumbSmallUrl();

    public abstract String getThumbBigUrl();

    public abstract String getFileUrl();

    public abstract int getFileId();

    public abstract String getOwnerId();

    /**
     * thumbBigUrl$Lan and all $Local fields are left untouched, so later getter calls rebuild only
     * the fields cleared here.
     */
    public void resetUrl() {
        thumbSmallUrl$Lan = null;
        thumbSmallUrl$Wan = null;
        thumbBigUrl$Wan = null;
        fileUrl$Lan = null;
        fileUrl$Wan = null;
    }

    public void setFileUrl$Lan(String absolutePath) {
        fileUrl$Lan = CMFileUrlUtils.getEncodedFileUrl$Lan(absolutePath);
    }

    public void setUrl$Wan(String thumbSmallUrl$Wan, String thumbBigUrl$Wan, String fileUrl$Wan) {
        this.thumbSmallUrl$Wan = thumbSmallUrl$Wan;
        this.thumbBigUrl$Wan = thumbBigUrl$Wan;
        this.fileUrl$Wan = fileUrl$Wan;
    }

    /**
     * The formatted size string is cached once set, so a later fileLen change keeps the old text
     * until size is cleared.
     */
    public String getSize() {
        if (TextUtils.isEmpty(size)) {
            size = CMConvertUtils.byte2FitMemorySize(getFileLen());
        }
        return size;
    }

    public long getFileLen() {
        return this.fileLen;
    }

    /**
     * When mime_type is empty, the type is guessed from the name's extension and cached in
     * mime_type. The method always returns a non-null string, which is "" when no type is found.
     */
    public String getMime_type() {
        if (StringUtils.isEmptyOrNull(mime_type)) {
            if (!StringUtils.isEmptyOrNull(name)) {
                mime_type = MethodUtils.getMimeType(new File(name), false);
            }
        }
        if (mime_type == null) {
            mime_type = "";
        }
        return mime_type;
    }

    /**
     * Uses lastModified when sortType equals DateType.SORT_LASTMODIFIED and createTime otherwise,
     * and overwrites the cached time field on every call.
     */
    public String getTime(int sortType) {
        System.out.println("dateType:" + sortType);
        time = MethodUtils.formatCurrentTime5(sortType == DateType.SORT_LASTMODIFIED ? lastModified : createTime);
        return time;
    }

    public String getFileUrl$Wan() {
        return fileUrl$Wan;
    }


}
