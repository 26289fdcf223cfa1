/*
 * Download-list section row; state starts at -1, start starts false, and equality follows the uuid
 * of the inherited t.
 */
package com.cm.sjy.bean.section;

import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.data.source.remote.download.DownloadInfo;

public class DownloadInfoSection extends AbsTaskSection<DownloadInfo> {

    public int state = -1;
    public boolean start = false;


    public DownloadInfoSection(boolean isHeader, String header, int type) {
        super(isHeader, header, type);
    }

    public DownloadInfoSection(LocalFileItem localFileItem, DownloadInfo downloadInfo) {
        super(localFileItem, downloadInfo);
    }

    public DownloadInfoSection(LocalFileItem localFileItem, int type, DownloadInfo downloadInfo) {
        super(localFileItem, type, downloadInfo);
    }

    @Override
    public boolean equals(Object obj) {
        // Matches any DownloadInfoSection, subclasses included, when both t values are non-null
        // and this side's uuid equals the other's. A null t or a null uuid on this side gives
        // false, even for the same object.
        if (obj instanceof DownloadInfoSection) {
            DownloadInfoSection other = (DownloadInfoSection) obj;
            return t != null && other.t != null && t.uuid != null && t.uuid.equals(other.t.uuid);
        }
        return false;
    }
}
