/*
 * Holds the strings old and pwd plus an integer type, all set by its one constructor.
 */
package com.cm.sjy.ui.safetybox.req;

public class ReqSetSafetyBoxPwd {
    /**
     * old : string
     * pwd : string
     */

    private String old;
    private String pwd;

    private int type = 0;

    public ReqSetSafetyBoxPwd(String old, String pwd, int type) {
        this.old = old;
        this.pwd = pwd;
        this.type = type;
    }
}
