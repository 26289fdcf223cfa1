/*
 * Response listing devices as DeviceModel objects, together with details of the latest launcher
 * version, including the update URL, the version code and whether the update is forced.
 */
package com.cm.sjy.protocol.wxj;

import com.cm.sjy.model.DeviceModel;

import java.util.List;

/**
 * 获取设备列表
 */

public class GetDeviceListResp {
    public static class LastLauncherVersion {
        public String versionName;
        public String descriptions;
        public String updateUrl;
        public int versionCode;
        public boolean isUpdate;
        public boolean isForce;
        public String versionType;
    }

    public LastLauncherVersion lastLauncherVersion;
    public List<DeviceModel> deviceList;
}
