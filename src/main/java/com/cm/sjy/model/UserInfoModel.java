/*
 * Holds the logged-in user's profile, plus a list of local accounts keyed by device serial
 * (getD()). setLocalInfo stores or replaces the entry for a serial, and loadLocalInfo looks one
 * up. When nothing is kept, loadLocalInfo returns a fresh placeholder instead of null, so callers
 * need no null check.
 */
package com.cm.sjy.model;

import com.cm.sjy.ui.newuser.localaccount.LocalInfoModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录用户信息 (kept in the preferences as "user_alldata"); it also holds the local (LAN-only)
 * accounts the user logged in with, one per device.
 */
public class UserInfoModel implements Serializable {

    /**
     * Fixed, so Java serialization checks stored instances against this id rather than one
     * computed from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String accessId;
    private String userCode;
    private String userName;
    private String nickName;
    private String headImg;
    private String phone;
    private String email;
    private String unionid;
    private String openid;
    private String wxUserName;
    private boolean setPass;
    /**
     * Stays null until the first setLocalInfo; both methods below allow for that.
     */
    private List<LocalInfoModel> localInfos;

    public String getAccessId() {
        return accessId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * 手机号 (the bound phone)
     */
    public String getMobile() {
        // Returns the same field as getPhone; there is no separate mobile value.
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getWxUserName() {
        return wxUserName;
    }

    public void setWxUserName(String wxUserName) {
        this.wxUserName = wxUserName;
    }

    public boolean isSetPass() {
        return setPass;
    }

    public void setSetPass(boolean setPass) {
        this.setPass = setPass;
    }

    /**
     * Keeps the local account of the model's device, replacing the one kept before.
     */
    public void setLocalInfo(LocalInfoModel model) {
        // A null model is ignored and the list is left as it was.
        if (model == null) {
            return;
        }
        if (localInfos == null) {
            localInfos = new ArrayList<>();
        }
        // Walks backwards so remove(i) does not shift entries not yet checked, and every entry
        // with the same serial goes. Example: [A1, B, A2] plus a new A3 becomes [B, A3].
        for (int i = localInfos.size() - 1; i >= 0; i--) {
            if (localInfos.get(i).getD().equals(model.getD())) {
                localInfos.remove(i);
            }
        }
        // The new entry goes last, so list order follows the order of the latest updates.
        localInfos.add(model);
    }

    /**
     * The local account kept for the device, or an empty one (isSuccess() false).
     */
    public LocalInfoModel loadLocalInfo(String deviceSn) {
        if (localInfos != null && deviceSn != null) {
            for (LocalInfoModel model : localInfos) {
                // The first match is returned; setLocalInfo leaves at most one entry per serial it
                // stored.
                if (deviceSn.equals(model.getD())) {
                    return model;
                }
            }
        }
        // The placeholder carries the requested serial and two empty strings. It is not added to
        // the list, so each miss creates a new object.
        return new LocalInfoModel(deviceSn, "", "");
    }
}
