/*
 * Serializable request holding just an operate code, given at construction and changeable through
 * its setter.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;

public class ClearDeviceDataRequest implements Serializable {

    /**
     * Serialization version id; keep it unchanged so instances that were stored or sent earlier
     * still deserialize.
     */
    private static final long serialVersionUID = 3323792157456378758L;

    //operateCode 操作码
    private String operateCode;

    public ClearDeviceDataRequest(String operateCode) {
        this.operateCode = operateCode;
    }

    public String getOperateCode() {
        return operateCode;
    }

    public void setOperateCode(String operateCode) {
        this.operateCode = operateCode;
    }
}
