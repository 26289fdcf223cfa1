/*
 * Wraps a single password string, fixed once by the constructor.
 */
package com.cm.sjy.ui.safetybox.req;

public class ReqCheckSafetyBoxPwd {

    public ReqCheckSafetyBoxPwd(String pwd) {
        this.pwd = pwd;
    }

    private String pwd;
}
