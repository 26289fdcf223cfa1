/*
 * Request setting one account's upload permission, upload quota and maximum capacity, with quota
 * and capacity counted in whole GB.
 */
package com.cm.sjy.protocol.wxj;

public class UserSetUploadPermissionReq {

    /**
     * 账号
     */
    private String accessId;

    /**
     * 选择是否可以上传 0允许1不允许
     */
    private int uploadPermission;

    /**
     * 上传限额 GB
     */
    private int limitCapacity;

    /**
     * 最大容量 格式GB
     */
    private int maxCapacity = 99999;

    public UserSetUploadPermissionReq(String accessId,int uploadPermission,int limitCapacity) {
        this.accessId = accessId;
        this.uploadPermission = uploadPermission;
        this.limitCapacity = limitCapacity;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public void setUploadPermission(int uploadPermission) {
        this.uploadPermission = uploadPermission;
    }

    public void setLimitCapacity(int limitCapacity) {
        this.limitCapacity = limitCapacity;
    }

    public String getAccessId() {
        return accessId;
    }

    public int getUploadPermission() {
        return uploadPermission;
    }

    public int getLimitCapacity() {
        return limitCapacity;
    }

    public int getMaxCapacity() {
        return maxCapacity;
    }

    /**
     * 设置最大容量，换算成GB，不大于0时取99999
     */
    public void setMaxCapacity(long maxCapacityBytes) {
         // Converts bytes to whole GB by dividing by 1024 three times, with integer truncation:
         // 2147483648 bytes gives 2 and 1610612736 gives 1.
         try {
             this.maxCapacity = (int)(maxCapacityBytes/1024/1024/1024) ;
         } catch (Throwable throwable) {
             throwable.printStackTrace();
         }

         // A result at or below zero, such as any input under 1073741824 bytes, falls back to
         // 99999, the field's starting value.
         if(this.maxCapacity <= 0) {
             this.maxCapacity = 99999;
         }
    }
}
