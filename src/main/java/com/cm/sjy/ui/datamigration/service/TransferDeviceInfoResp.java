/*
 * Serializable holder for a device's total capacity, used size, whether it has data, and its list
 * of disks. The accessors for userSize are named getUserdCapacity and setUserdCapacity.
 */
package com.cm.sjy.ui.datamigration.service;

import com.cm.sjy.protocol.response.DiskInfoBean;

import java.io.Serializable;
import java.util.List;

public class TransferDeviceInfoResp implements Serializable{

    private long capacity;// 总容量
    private long userSize; // 已使用
    private boolean hasUseData;
    private List<DiskInfoBean> diskInfo;

    public long getCapacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public long getUserdCapacity() {
        return userSize;
    }

    /**
     * Takes a boxed Long that is unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public void setUserdCapacity(Long userSize) {
        this.userSize = userSize;
    }

    public boolean getHasUseData() {
        return hasUseData;
    }

    /**
     * Takes a boxed Boolean that is unboxed on assignment, so null throws NullPointerException.
     */
    public void setHasUseData(Boolean hasUseData) {
        this.hasUseData = hasUseData;
    }

    public List<DiskInfoBean> getDiskInfo() {
        return diskInfo;
    }

    public void setDiskInfo(List<DiskInfoBean> diskInfo) {
        this.diskInfo = diskInfo;
    }
}
