/*
 * Serializable request that names the changer by id together with an operate code; the constructor
 * sets both, and getters and setters expose them.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;

public class ChangeDeviceOwnerRequest implements Serializable {

    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 2322792157456378758L;

    //changer 被迁移人id
    private String changer;
    private String operateCode;

    public String getChanger() {
        return changer;
    }

    public void setChanger(String changer) {
        this.changer = changer;
    }

    public String getOperateCode() {
        return operateCode;
    }

    public void setOperateCode(String operateCode) {
        this.operateCode = operateCode;
    }

    public ChangeDeviceOwnerRequest( String changer, String operateCode) {

        this.changer = changer;
        this.operateCode = operateCode;
    }
}
