/*
 * Serializable request carrying one operate code, set in the constructor; it has the same shape as
 * ClearDeviceDataRequest but a different serialization version id.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;

public class CreateOperateCodeRequest implements Serializable {

    private static final long serialVersionUID = 3025792157456378758L;

    //operateCode 操作码
    private String operateCode;

    public CreateOperateCodeRequest(String operateCode) {
        this.operateCode = operateCode;
    }

    public String getOperateCode() {
        return operateCode;
    }

    public void setOperateCode(String operateCode) {
        this.operateCode = operateCode;
    }
}
