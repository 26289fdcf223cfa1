/*
 * Login response holding one UserInfo whose public fields are read directly; userInfo stays null
 * until something assigns it.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;

public class LoginWXJResp implements Serializable {
    private static final long serialVersionUID = -6390449380858575704L;
    public UserInfo userInfo;


    public static class UserInfo {

        /**
         * 个人中心图片
         */
        public String avatar;
        /**
         * 账号
         */
        public String accessId;
        /**
         * 用户名（昵称）
         */
        public String userName;

        public boolean isVisiable;
    }
}
