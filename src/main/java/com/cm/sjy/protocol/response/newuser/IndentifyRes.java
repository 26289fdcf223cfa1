/*
 * Serializable result that bundles a code token, a numeric code type and a nested CodeModelRes;
 * callers set and read each part through getters and setters.
 */
package com.cm.sjy.protocol.response.newuser;

import java.io.Serializable;

public class IndentifyRes implements Serializable{

    private String codeToken;
    /**
     * Starts at -1 rather than 0, so a type that was never set reads as -1, not as type 0.
     */
    private int codeType = -1;
    private CodeModelRes codeModel;

    public String getCodeToken() {
        return codeToken;
    }

    public void setCodeToken(String codeToken) {
        this.codeToken = codeToken;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public CodeModelRes getCodeModel() {
        return codeModel;
    }

    public void setCodeModel(CodeModelRes codeModel) {
        this.codeModel = codeModel;
    }
}
