/*
 * Upload-list section row that pairs a LocalFileItem with an UploadInfo; equality follows the uuid
 * of the inherited t.
 */
package com.cm.sjy.bean.section;

import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.data.source.remote.upload.UploadInfo;

public class UploadInfoSection extends AbsTaskSection<UploadInfo> {
    public UploadInfoSection(boolean isHeader, String header, int type) {
        super(isHeader, header, type);
    }

    public UploadInfoSection(LocalFileItem localFileItem, UploadInfo uploadInfo) {
        super(localFileItem, uploadInfo);
    }

    public UploadInfoSection(LocalFileItem localFileItem, int type, UploadInfo uploadInfo) {
        super(localFileItem, type, uploadInfo);
    }

    /**
     * Starts false on every instance; no constructor sets it.
     */
    public boolean isPhtotAutoBackItem = false;//是否是相册条目

    @Override
    public boolean equals(Object obj) {
        // Matches any UploadInfoSection, subclasses included, when both t values are non-null and
        // this side's uuid equals the other's; otherwise false.
        if (obj instanceof UploadInfoSection) {
            UploadInfoSection other = (UploadInfoSection) obj;
            return t != null && other.t != null && t.uuid != null && t.uuid.equals(other.t.uuid);
        }
        return false;
    }
}
