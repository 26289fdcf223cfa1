/*
 * Mutable bean for one member of a public group as it appears in a member-list response. It holds
 * an account id, head image, mark name and an integer authority level, each with a plain getter
 * and setter and no validation.
 */
package com.cm.sjy.ui.share.model;

public class PubGroupMemberModel {

    private String accId;
    private String headImg;
    private String markName;
    private int memberAuthority;

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getMarkName() {
        return markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public int getMemberAuthority() {
        return memberAuthority;
    }

    public void setMemberAuthority(int memberAuthority) {
        this.memberAuthority = memberAuthority;
    }
}
