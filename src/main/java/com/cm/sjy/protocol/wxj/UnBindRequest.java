/*
 * Request for unbinding a device or withdrawing a share, holding the account id and the operation
 * code as strings.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;

/**
 * 分享解绑的请求
 *
 */
public class UnBindRequest implements Serializable {

    private static final long serialVersionUID = 1322792157456378758L;

    /**
     * 设备解绑：代表APPID
     * 分享解除绑定：代表接受者账号
     */
    private String delAccessId;

    /**
     * 操作码（开放/收回）
     * 开放分享：0开放锁定
     * 收回分享：1收回分享
     */
    private String operateCode;

    public String getDelAccessId() {
        return delAccessId;
    }

    public void setDelAccessId(String delAccessId) {
        this.delAccessId = delAccessId;
    }

    public String getOperateCode() {
        return operateCode;
    }

    public void setOperateCode(String operateCode) {
        this.operateCode = operateCode;
    }

    /**
     * Both values are stored as given; operateCode is a String, so the codes are passed as text
     * such as "0" or "1", not as numbers.
     */
    public UnBindRequest(String delAccessId, String operateCode) {
        this.delAccessId = delAccessId;
        this.operateCode = operateCode;
    }

}
