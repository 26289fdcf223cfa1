/*
 * Request naming a user and a type; remarkName is public and stays null unless it is assigned
 * after construction.
 */
package com.cm.sjy.protocol.user;

public class FamilyPhotoAndRemarkReq {
    public String userId;
    /**
     * 默认成员头像 2
     */
    public int type;
    public String remarkName;

    public FamilyPhotoAndRemarkReq(String userId, int type) {
        this.userId = userId;
        this.type = type;
    }
}
