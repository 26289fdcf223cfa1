/*
 * Holds one page of a file listing: page counters plus a list of ListPathEntity records, one per
 * file or folder. Most getters return stored fields, but several compute their value from app-wide
 * state when read. The owner falls back to the current device model's access id. The MIME type is
 * guessed from the name. The file and big-thumbnail URLs switch to an encoded form of url when the
 * network status is LAN and the device reports the urlLAN feature.
 */
package com.cm.sjy.protocol.wxj;

import android.text.TextUtils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.WXJDeviceHttpConfigs;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class GetFileListFromClassProtocolResponse implements Serializable {

    private static final long serialVersionUID = -4175504087921175897L;

    /**
     * totalPages, pageNo and fileNum are stored as received, with no check that pageNo lies within
     * totalPages or that fileNum matches the list size.
     */
    private int totalPages;
    private int pageNo;
    private int fileNum;
    private List<ListPathEntity> listPath;

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getFileNum() {
        return fileNum;
    }

    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    public List<ListPathEntity> getListPath() {
        return listPath;
    }

    public void setListPath(List<ListPathEntity> listPath) {
        this.listPath = listPath;
    }

    /**
     * One listing entry. isPri and isFile start as true and isImport as 1, and they keep those
     * values unless something sets them.
     */
    public static class ListPathEntity implements Serializable {

        private static final long serialVersionUID = 3167289370880022356L;

        private boolean isBest;

        public Object extendObj;

        private String fileMd5;
        private String name;
        private String ower;
        private String size;
        private String fileUrl;
        private String imgBigThumbUrl; //大图
        private String imgThumbUrl ;
        private String url;
        private boolean isCollect;
        private boolean isPri = true;
        private String labelName;
        private int labelId;
        private long uploadTime;
        private boolean isFile = true;
        private String filePath;
        private long lastModified;

        private String mime_type;

        public String getFileMd5() {
            return fileMd5;
        }

        public void setFileMd5(String fileMd5) {
            this.fileMd5 = fileMd5;
        }

        public long getLastModified() {
            return lastModified;
        }

        public void setLastModified(long lastModified) {
            this.lastModified = lastModified;
        }

        /**
         * Computes the type lazily and caches it. An empty stored value is replaced by
         * MethodUtils.getMimeType on a File built from name, and a null result is stored as "", so
         * callers get a non-null string. Because TextUtils.isEmpty treats "" as empty, an entry
         * whose type cannot be guessed repeats the lookup on every call.
         */
        public String getMime_type() {
            if (TextUtils.isEmpty(mime_type)) {
                mime_type = MethodUtils.getMimeType(new File(name));
            }
            if (mime_type == null) {
                mime_type = "";
            }
            return mime_type;
        }

        public void setMime_type(String mime_type) {
            this.mime_type = mime_type;
        }

        public boolean isIsFile() {
            return isFile;
        }

        public void setIsFile(boolean isFile) {
            this.isFile = isFile;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * The fallback is not stored, so each call with an empty or null owner returns the access
         * id of whatever device model WorkApp holds at that moment.
         */
        public String getOwer() {
            if (TextUtils.isEmpty(ower)) {
                return WorkApp.getDeviceModel().getAccessId();
            }
            return ower;
        }

        public void setOwer(String ower) {
            this.ower = ower;
        }

        public boolean isIsCollect() {
            return isCollect;
        }

        public void setIsCollect(boolean isCollect) {
            this.isCollect = isCollect;
        }

        public boolean isIsPri() {
            return isPri;
        }

        public void setIsPri(boolean isPri) {
            this.isPri = isPri;
        }


        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getImgThumbUrl() {
            return imgThumbUrl;
        }

        public void setImgThumbUrl(String imgThumbUrl) {
            this.imgThumbUrl = imgThumbUrl;
        }

        /**
         * Returns fileUrl when off LAN, and also on LAN when CMDeviceUtils does not report
         * "device_set_urlLAN". Only on LAN with that feature does it return url passed through
         * WXJDeviceHttpConfigs.encodeUrl, so the result can change between calls as the network
         * status changes.
         */
        public String getFileUrl() {

            // 3: 局域网
            if (WorkApp.getNetworkStatus() != MethodUtils.Wifi_NetWork_LAN) {
                return fileUrl;
            }

            if (CMDeviceUtils.isSupportFeature("device_set_urlLAN")) {
                return WXJDeviceHttpConfigs.encodeUrl(url) ;
            }
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }


        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }



        /**
         * Uses the same network and feature check as getFileUrl; on LAN with "device_set_urlLAN"
         * it returns the encoded url rather than imgBigThumbUrl.
         */
        public String getImgBigThumbUrl() {
            if (WorkApp.getNetworkStatus() != MethodUtils.Wifi_NetWork_LAN) {
                return imgBigThumbUrl;
            }

            if (CMDeviceUtils.isSupportFeature("device_set_urlLAN")) {
                return WXJDeviceHttpConfigs.encodeUrl(url) ;
            }
            return imgBigThumbUrl;
        }

        public void setImgBigThumbUrl(String imgBigThumbUrl) {
            this.imgBigThumbUrl = imgBigThumbUrl;
        }

        public boolean isBest() {
            return isBest;
        }

        public void setBest(boolean best) {
            isBest = best;
        }

        public int getLabelId() {
            return labelId;
        }

        public void setLabelId(int labelId) {
            this.labelId = labelId;
        }

        /**
         * Replaces a null label with "" and stores it, so callers need no null check; a value that
         * was set explicitly is returned as it is.
         */
        public String getLabelName() {
            if (labelName == null) {
                labelName = "";
            }
            return labelName;
        }

        public void setLabelName(String labelName) {
            this.labelName = labelName;
        }

        public long getUploadTime() {
            return uploadTime;
        }

        public void setUploadTime(long uploadTime) {
            this.uploadTime = uploadTime;
        }

        /**
         * Public, with a default of 1; it is read and written directly because it has no getter or
         * setter.
         */
        public int isImport = 1;
        private boolean isFormDownLoad = false;

        public boolean isFormDownLoad() {
            return isFormDownLoad;
        }

        public void setFormDownLoad(boolean formDownLoad) {
            isFormDownLoad = formDownLoad;
        }
    }
}
