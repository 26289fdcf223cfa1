/*
 * Adds a pwd string to CheckRegCodeReq; the vCode comes through the only constructor.
 */
package com.cm.sjy.protocol.request.newuser;

public class ResetPwdReq extends CheckRegCodeReq{

    private String pwd;

    public ResetPwdReq(String vCode) {
        super(vCode);
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
