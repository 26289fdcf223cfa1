/*
 * Request to format disks, carrying an array of DiskInfo entries and an operate code. The nested
 * DiskInfo holds one disk's partition number, mount status letter, name, status, capacities,
 * model, RAID-style type, serial number and internal path, and can be built from a JSON string
 * through Gson. The array is set only in the constructor and has no getter, while operateCode is
 * set afterwards through its setter.
 */
package com.cm.sjy.protocol.wxj;

import com.google.gson.Gson;

/**
 * 格式化盘
 */

public class FormatDiskReq {

    private DiskInfo[] devices;

    public String getOperateCode() {
        return operateCode;
    }

    public void setOperateCode(String operateCode) {
        this.operateCode = operateCode;
    }

    /**
     * Null until setOperateCode is called, because the constructor does not take it.
     */
    private String operateCode;

    /**
     * Stores the caller's array reference, not a copy, so later changes to that array's elements
     * show up in this request.
     */
    public FormatDiskReq(DiskInfo[] devices) {
        this.devices = devices;
    }

    public static class DiskInfo {
        private int partitionNum;               //分区号
        private String diskMountStatus;         //C表示没有容量的盘，H表示盘没挂载，D表示盘有挂载，但没有分区，Z表示是挂载了的，但是有分区.9
        private String name;//名字
        private int status;//0:推拔出  1:加载中  2:可用  3:加载失败  4:异常异常'

        private long capacity; // 容量
        /**
         * Both capacities are raw long values that nothing here relates to each other; the used
         * figure is taken exactly as given.
         */
        private long userdCapacity; // 已用容量
        private String deviceModel; // 硬件型号
        private int diskType; //盘别 = Raid=-1,Raid0=0,Raid1=1，Raid5=5，single=101
        private String serialNo; //序列号
        private String internalPath;

        public String getDeviceModel() {
            return deviceModel;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getUserdCapacity() {
            return userdCapacity;
        }

        public void setUserdCapacity(long userdCapacity) {
            this.userdCapacity = userdCapacity;
        }

        public long getCapacity() {
            return capacity;
        }

        public void setCapacity(long capacity) {
            this.capacity = capacity;
        }

        public String getSerialNo() {
            return serialNo;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        public String getInternalPath() {
            return internalPath;
        }

        public void setInternalPath(String internalPath) {
            this.internalPath = internalPath;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getDiskType() {
            return diskType;
        }

        public void setDiskType(int diskType) {
            this.diskType = diskType;
        }

        /**
         * Creates a fresh Gson on each call and maps matching JSON keys onto the fields above. A
         * null or empty input gives null, and malformed JSON throws JsonSyntaxException.
         */
        public static DiskInfo parseForJson(String json) {
            Gson gson = new Gson();
            return  gson.fromJson(json, DiskInfo.class);
        }

        public String getDiskMountStatus() {
            return diskMountStatus;
        }

        public void setDiskMountStatus(String diskMountStatus) {
            this.diskMountStatus = diskMountStatus;
        }

        public int getPartitionNum() {
            return partitionNum;
        }

        public void setPartitionNum(int partitionNum) {
            this.partitionNum = partitionNum;
        }

     }
}
