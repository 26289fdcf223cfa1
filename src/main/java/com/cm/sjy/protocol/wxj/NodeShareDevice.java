/*
 * Describes a device shared by another user: share ids and a tip, plus a nested ShareUserInfo.
 */
package com.cm.sjy.protocol.wxj;

public class NodeShareDevice  {

    public String _shreUser;

    public String tip;

    public String _shareDevicId;

    public ShareUserInfo _shareUserInfo;

    public static class ShareUserInfo {
        public String shareUserName; // 分享者名称
        public String shareHeadImg; // 分享者头像
        public String deviceName; // 设备名
        public String avatar; // 分享者头像
        public String userName; // 分享者名称

        /**
         * Fills only avatar and userName; shareUserName, shareHeadImg and deviceName stay null
         * until assigned.
         */
        public ShareUserInfo(String avatar, String userName) {
            this.avatar = avatar;
            this.userName = userName;
        }
    }
}
