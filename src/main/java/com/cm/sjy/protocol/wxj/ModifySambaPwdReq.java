/*
 * Request carrying a single new Samba password, set only through the constructor.
 */
package com.cm.sjy.protocol.wxj;

public class ModifySambaPwdReq {

    private String newPwd;

    public ModifySambaPwdReq(String newPwd) {
        this.newPwd = newPwd;
    }
}
