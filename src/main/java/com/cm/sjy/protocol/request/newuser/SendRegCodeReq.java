/*
 * Adds a codeToken, scene and version to the inherited type, vType and value. All are set through
 * setters, so they start null, and vType starts at 0.
 */
package com.cm.sjy.protocol.request.newuser;

public class SendRegCodeReq extends BaseNewUserReq2 {


    private String codeToken;
    private String scene;
    private String version;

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
