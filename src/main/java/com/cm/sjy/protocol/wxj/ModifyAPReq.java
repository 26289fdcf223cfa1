/*
 * Setters only; whichever of name or password is never set stays null.
 */
package com.cm.sjy.protocol.wxj;

/**
 * 修改设备热点的名称或密码
 */
public class ModifyAPReq {
    private String newName;
    private String newPwd;

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }
}
