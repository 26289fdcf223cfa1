/*
 * Describes one disk of a device: its serials, paths, position, capacities and two status codes.
 * The three checks at the end turn those codes into states the UI can test. A disk whose mount
 * status is "1" and whose status is 2 counts as both mounting and needing initialisation.
 * isDiskMountSuccess holds only when neither of the other two does.
 */
package com.cm.sjy.protocol.response;

import java.io.Serializable;

/**
 * 设备上的磁盘: status 1 formatted, 2 not formatted; diskMountStatus "1" is being mounted, "0"
 * has to be initialised (formatted) before it can be mounted, any other value is mounted.
 */
public class DiskInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String serialNo;
    private String diskSn;
    private String name;
    private String path;
    private String internalPath;
    private int position;
    private int status;
    private long capacity;
    private long userdCapacity;
    private String diskMountStatus;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getDiskSn() {
        return diskSn;
    }

    public void setDiskSn(String diskSn) {
        this.diskSn = diskSn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getInternalPath() {
        return internalPath;
    }

    public void setInternalPath(String internalPath) {
        this.internalPath = internalPath;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCapacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public long getUserdCapacity() {
        return userdCapacity;
    }

    public void setUserdCapacity(long userdCapacity) {
        this.userdCapacity = userdCapacity;
    }

    public String getDiskMountStatus() {
        return diskMountStatus;
    }

    public void setDiskMountStatus(String diskMountStatus) {
        this.diskMountStatus = diskMountStatus;
    }

    /** 挂载中 */
    public boolean isDiskMounting() {
        // A null mount status, or any value other than "1", counts as not mounting.
        return "1".equals(diskMountStatus);
    }

    /** 需要初始化(格式化) */
    public boolean isDiskMountNeedInit() {
        // Either signal is enough: mount status "0", or status 2 whatever the mount status says.
        // Example: status 2 with mount status "2" still needs initialisation.
        return "0".equals(diskMountStatus) || status == 2;
    }

    /** 已挂载可用 */
    public boolean isDiskMountSuccess() {
        // Example: mount status null with status 1 gives true; mount status "1" gives false even
        // with status 1.
        return !isDiskMounting() && !isDiskMountNeedInit();
    }
}
