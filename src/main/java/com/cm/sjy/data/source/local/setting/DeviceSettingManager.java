/*
 * Keeps the DeviceSettingConfig row for the current user and device in memory, loading it from the
 * WXJ media database or creating it there on demand. The transferOnlyWifi and wifiLanAutoUpload
 * switches are also kept in shared preferences through the access-id helpers. The preference
 * values override the database values whenever the row is loaded, and updateConfig writes both
 * stores. refreshCacheFlag makes the next getConfig read again.
 */
package com.cm.sjy.data.source.local.setting;

import android.text.TextUtils;

import com.cm.sjy.base.WorkApp;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.db.annotation.Column;

public class DeviceSettingManager {
    /**
     * The cached row and its dirty flag; getConfig returns the cached row only while the flag is
     * false.
     */
    private DeviceSettingConfig mCacheConfig;
    private boolean             mCacheIsDirty = false;
    private static DeviceSettingManager instance;

    @Column(name = "transferOnlyWifi")
    public boolean transferOnlyWifi = true;
    @Column(name = "wifiLanAutoUpload")
    public boolean wifiLanAutoUpload = false;

    private DeviceSettingManager() {
    }

    /**
     * The instance is created on the first call, and every later call returns the same object.
     */
    public static DeviceSettingManager getInstance() {
        if (instance == null) {
            synchronized (DeviceSettingManager.class) {
                if (instance == null) {
                    instance = new DeviceSettingManager();
                }
            }
        }
        return instance;
    }
    /**
     * On a clean cache it returns the cached object, so callers share and can modify one instance.
     * Otherwise it queries by access id and device id and inserts a default row when none exists.
     * If either id is empty, or anything throws, it returns a fresh default object that is neither
     * saved nor cached.
     */
    public DeviceSettingConfig getConfig() {
        if (mCacheConfig != null && !mCacheIsDirty) {
            return mCacheConfig;
        }
        DbManager db = WorkApp.getWXJMediaDb();
        try {
            DeviceSettingConfig config;
            // A null user or device model raises an exception here; the catch below turns it into
            // a default config.
            String accountId = WorkApp.getUserMe().getAccessId();
            String deviceId = WorkApp.getDeviceModel().getDeviceId();
            if (!TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(deviceId)) {
                config = db.selector(DeviceSettingConfig.class)
                        .where("accessId", "=", accountId)
                        .and("deviceId", "=", deviceId)
                        .findFirst();
                if (config == null) {
                    config = new DeviceSettingConfig();
                    config.accessId = accountId;
                    config.deviceId = deviceId;
                    // saveBindingId inserts the row and writes the generated id back into
                    // config.id, which updateConfig relies on.
                    db.saveBindingId(config);
                }
                /**
                 * 开关以SP中保存的值为准
                 */
                config.transferOnlyWifi = getTransferOnlyWifi();
                config.wifiLanAutoUpload = getWifiLanAutoUpload();
                // Caching also writes the switch values back to preferences and clears the dirty
                // flag.
                refreshCache(config);
            }else {
                config = new DeviceSettingConfig();
            }
            return config;
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("查询DeviceSettingConfig出错", e);
            return new DeviceSettingConfig();
        }
    }

    public void updateConfig() {
        // Persists the shared cached object, so changes made to the result of getConfig are saved
        // by this call.
        updateConfig(getConfig());
    }

    public void updateConfig(DeviceSettingConfig config) {
        DbManager db = WorkApp.getWXJMediaDb();
        try {
            db.update(config);
            /*
            开关同时保存到SP
             */
            setTransferOnlyWifi(config.transferOnlyWifi);
            setWifiLanAutoUpload(config.wifiLanAutoUpload);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("更新DeviceSettingCoinfig出错", e);
        }
    }

    public void refreshCacheFlag() {
        // The cached object is kept; getConfig just bypasses it and replaces it after the next
        // successful load.
        mCacheIsDirty = true;
    }

    private void refreshCache(DeviceSettingConfig cacheConfig) {
        mCacheConfig = cacheConfig;
        setTransferOnlyWifi(cacheConfig.transferOnlyWifi);
        setWifiLanAutoUpload(cacheConfig.wifiLanAutoUpload);
        mCacheIsDirty = false;
    }

    public void setTransferOnlyWifi(boolean transferOnlyWifi) {
        WorkApp.getShare().putWithAccessId("transferOnlyWifi", transferOnlyWifi);
    }
    public boolean getTransferOnlyWifi() {
        // Defaults to true when nothing is stored, matching the default in DeviceSettingConfig.
        return WorkApp.getShare().getBooleanWithAccessId("transferOnlyWifi",true) ;
    }
    public void setWifiLanAutoUpload(boolean wifiLanAutoUpload) {
        WorkApp.getShare().putWithAccessId("wifiLanAutoUpload", wifiLanAutoUpload);
    }
    public boolean getWifiLanAutoUpload() {
        // Defaults to false when nothing is stored, matching the default in DeviceSettingConfig.
        return WorkApp.getShare().getBooleanWithAccessId("wifiLanAutoUpload", false);
    }

    /**
     * Splits the stored string on '#' and parses each piece; for example "0#1#2#3" gives [0, 1, 2,
     * 3]. A non-numeric piece throws NumberFormatException, which is not caught here.
     */
    public List<Integer> loadHomeServiceTags() {
        String homeServiceStr = getConfig().homeServerFunState;
        String[] homeServices = homeServiceStr.split("#");
        List<Integer> res = new ArrayList<Integer>();
        for (String str : homeServices) {
            res.add(Integer.parseInt(str));
        }
        return res;
    }
}
