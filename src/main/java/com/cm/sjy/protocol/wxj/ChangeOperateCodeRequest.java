/*
 * Serializable request carrying a new and an old operate code so one can replace the other; the
 * constructor sets both.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;

public class ChangeOperateCodeRequest implements Serializable {

    private static final long serialVersionUID = 3325792157456378758L;

    //newOperateCode 新操作码
    private String newOperateCode;
    //oldOperateCode 旧操作码
    private String oldOperateCode;


    /**
     * The new code comes first, then the old; swapping them at a call site still compiles, because
     * both are String.
     */
    public ChangeOperateCodeRequest(String newOperateCode, String oldOperateCode) {
        this.newOperateCode = newOperateCode;
        this.oldOperateCode = oldOperateCode;
    }

    public String getNewOperateCode() {
        return newOperateCode;
    }

    public void setNewOperateCode(String newOperateCode) {
        this.newOperateCode = newOperateCode;
    }

    public String getOldOperateCode() {
        return oldOperateCode;
    }

    public void setOldOperateCode(String oldOperateCode) {
        this.oldOperateCode = oldOperateCode;
    }
}
