/*
 * Request that removes records left with no bound user, naming the account and an operation code.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;

/***
 *   移除无用户绑定的记录
 */
public class delInvalidUserRecordRequest implements Serializable {

    private static final long serialVersionUID = 1322792157456378358L;

    /**
     * appId 账号
     */
    private String accessId;

    /**
     * operateCode: 0
     */
    private String operateCode;

    /**
     * Stores both strings as given; the setters can change either value afterwards.
     */
    public delInvalidUserRecordRequest(String accessId, String operateCode) {
        this.accessId = accessId;
        this.operateCode = operateCode;
    }

    public String getAccessId() {
        return accessId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public String getOperateCode() {
        return operateCode;
    }

    public void setOperateCode(String operateCode) {
        this.operateCode = operateCode;
    }
}
