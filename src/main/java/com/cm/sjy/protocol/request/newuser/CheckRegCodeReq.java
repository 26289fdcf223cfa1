/*
 * Adds a vCode, version, codeToken and scene to the type, vType and value fields inherited from
 * BaseNewUserReq2. Only vCode can be passed at construction, and the rest are set afterwards
 * through setters.
 */
package com.cm.sjy.protocol.request.newuser;

public class CheckRegCodeReq extends BaseNewUserReq2 {

    private String vCode;
    private String version;
    private String codeToken;
    private String scene;

    public String getVCode() {
        return vCode;
    }

    public void setVCode(String vCode) {
        this.vCode = vCode;
    }

    /**
     * Implicitly calls the base class's no-argument constructor, so the inherited fields stay null
     * or 0 until their setters run.
     */
    public CheckRegCodeReq(String vCode) {
        this.vCode = vCode;
    }

    public CheckRegCodeReq() {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCodeToken() {
        return codeToken;
    }

    public void setCodeToken(String codeToken) {
        this.codeToken = codeToken;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }
}
