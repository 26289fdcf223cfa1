/*
 * Request answering a bind application: it names the other access id and the device, says whether
 * the bind is allowed, and carries upload permission and capacity limit values that start at 0.
 */
package com.cm.sjy.protocol.wxj;

/**
 * 绑定申请单：1、同意；2、不同意
 */

public class ConfirmBindReq {
    public String otherAccessId;
    public boolean isAllow;
    public String deviceId;
    private int uploadPermission;
    private int limitCapacity;

    public ConfirmBindReq(String otherAccessId, boolean isAllow, String deviceId) {
        uploadPermission = 0;
        limitCapacity = 0;
        this.otherAccessId = otherAccessId;
        this.isAllow = isAllow;
        this.deviceId = deviceId;
    }

    /**
     * Call after construction, because the constructor resets this to 0; there is no getter for
     * it.
     */
    public void setUploadPermission(int uploadPermission) {
        this.uploadPermission = uploadPermission;
    }

    public void setLimitCapacity(int limitCapacity) {
        this.limitCapacity = limitCapacity;
    }
}
