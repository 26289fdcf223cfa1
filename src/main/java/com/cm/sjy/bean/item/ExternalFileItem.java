/*
 * File item for external storage whose file URL depends on the shared network status. Off the LAN,
 * it lazily fills the WAN URL through CMFileUrlUtils.setEncodedUsbUrl$Wan; on the LAN, it returns
 * fileUrl$Lan as stored.
 */
package com.cm.sjy.bean.item;

import android.text.TextUtils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.utils.CMFileUrlUtils;
import com.cm.sjy.utils.MethodUtils;

public class ExternalFileItem extends AbsFileItem {
    public int id = -1;
    public String owerId = WorkApp.getDeviceModel().getAccessId();
    public String parent;
    public long freeCapacity;
    public long totalCapacity;
    public int deviceType;
    public String filePath;
    public boolean isDevice;
    public int importStatus;


    @Override
    public String getThumbSmallUrl() {
        // No small thumbnail is offered. The big thumbnail and getFileUrl$Wan both reuse
        // getFileUrl, so on the LAN, getFileUrl$Wan returns the LAN URL.
        return "";
    }

    @Override
    public String getThumbBigUrl() {
        return getFileUrl();
    }

    public String getFileUrl() {
        if (WorkApp.getNetworkStatus() != MethodUtils.Wifi_NetWork_LAN) {
            if (TextUtils.isEmpty(fileUrl$Wan)) {
                CMFileUrlUtils.setEncodedUsbUrl$Wan(this);
            }
            return fileUrl$Wan;
        } else {
            return fileUrl$Lan;
        }
    }

    @Override
    public String getFileUrl$Wan() {
        return getFileUrl();
    }

    @Override
    public int getFileId() {
        return id;
    }

    @Override
    public String getOwnerId() {
        return owerId;
    }
}
