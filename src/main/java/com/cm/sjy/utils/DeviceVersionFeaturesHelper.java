/*
 * Maps feature keys to the lowest device app version number at which each feature is available,
 * and answers whether a given version number reaches that number. A lazily created singleton fills
 * the map once, in its constructor. Both query methods compare the caller's version against the
 * stored threshold with >=. A key absent from the map makes get return null, and unboxing that
 * null for the comparison throws NullPointerException, which the catch turns into false, so
 * unknown features read as unavailable.
 */
package com.cm.sjy.utils;

import java.util.HashMap;

public class DeviceVersionFeaturesHelper {
    private static final String TAG = "DeviceVersionFeaturesHelper";

    private static DeviceVersionFeaturesHelper instance;

    private HashMap<String, Integer> avaliableFeatureMap = new HashMap<>();

    private DeviceVersionFeaturesHelper() {
        initAvailableFeatures();
    }

    /**
     * Creates the single instance on first use. The null check is repeated inside the class lock
     * so that two threads that both passed the first check do not each construct one.
     */
    public static DeviceVersionFeaturesHelper getInstance() {
        if (instance == null) {
            synchronized (DeviceVersionFeaturesHelper.class) {
                if (instance == null) {
                    instance = new DeviceVersionFeaturesHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Sets each feature's minimum version. Features sharing a constant, such as the three on
     * app$62 (1162), switch on together. The last two use literal numbers rather than
     * DeviceAppVersion constants.
     */
    private void initAvailableFeatures() {
        avaliableFeatureMap.put(Feature.backup_contact, DeviceAppVersion.app$62);
        avaliableFeatureMap.put(Feature.yp_download, DeviceAppVersion.app$62);
        avaliableFeatureMap.put(Feature.device_set_url$LAN, DeviceAppVersion.app$62);

        avaliableFeatureMap.put(Feature.yp$baidu, DeviceAppVersion.app$70);
        avaliableFeatureMap.put(Feature.userActiveExit, DeviceAppVersion.app$70);
        avaliableFeatureMap.put(Feature.upFileAreMulti, DeviceAppVersion.app$70);

        avaliableFeatureMap.put(Feature.usb_new, DeviceAppVersion.app$75);

        avaliableFeatureMap.put(Feature.v2, DeviceAppVersion.app$v2);
        avaliableFeatureMap.put(Feature.bt, DeviceAppVersion.bt);
        avaliableFeatureMap.put(Feature.v2_5, DeviceAppVersion.v2_5);

        avaliableFeatureMap.put(Feature.change_fileType_cm2, DeviceAppVersion.v2_5_3_cm2);
        avaliableFeatureMap.put(Feature.change_fileType_cm3, DeviceAppVersion.v2_5_3_cm3);
        avaliableFeatureMap.put(Feature.v3_0_cm2, DeviceAppVersion.v3_0_cm2);
        avaliableFeatureMap.put(Feature.v3_0_cm3, DeviceAppVersion.v3_0_cm3);
        avaliableFeatureMap.put(Feature.v3_0_cm1, DeviceAppVersion.v3_0_cm1);

        avaliableFeatureMap.put(Feature.cm2_new, 4034);
        avaliableFeatureMap.put(Feature.cm3_new, 5011);

    }

    /**
     * Example: yp$baidu maps to app$70 = 1170, so version 1170 or 1171 gives true and 1169 gives
     * false.
     */
    public boolean hasSystemFeature(int currentAppVersionNo, String featureAction) {
        try {
            if (currentAppVersionNo >= avaliableFeatureMap.get(featureAction)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils.e(e.toString());
            return false;
        }
    }

    /**
     * Gives the same result as hasSystemFeature for every input: the same lookup, the same >= test
     * and the same false on any exception.
     */
    public boolean hasSystemFeatureAll(int currentAppVersionNo, String featureAction) {
        try {
            if (currentAppVersionNo >= avaliableFeatureMap.get(featureAction)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils.e(e.toString());
            return false;
        }
    }

    /**
     * Plain string codes. Neither lookup method in this class reads them.
     */
    public interface DeviceVersion {
        String version$1 = "1";
        String version$2 = "2";
        String version$3 = "3";
        String version$E = "P";
        String version$M = "M";
    }

    /**
     * Version thresholds used as map values. Several are written as sums, for example v2_5_3_cm3 =
     * 5000 + 6 = 5006 and v3_0_cm1 = 3000 + 181 = 3181. Used as a threshold, disable would pass
     * the >= test only for a version equal to Integer.MAX_VALUE.
     */
    public interface DeviceAppVersion {
        int disable = Integer.MAX_VALUE;
        int app$62 = 1162;
        int app$57 = 1157;
        int app$61 = 1161;
        int app$70 = 1170;
        int app$75 = 1175;
        int app$v2 = 2039;
        int newShareCode = 3558;

        int appRemote$v2 = 2046;

        int v2_5 = 4000;
        int v2_5_3_cm2 = 4000 + 17;
        int v2_5_3_cm3 = 5000 + 6;
        int v3_0_cm2 = 4000 + 30;
        int v3_0_cm3 = 5000 + 10;
        int v3_0_cm1 = 3000 + 181;

        int newUpload = 3100;

        int bt = 3105;
    }

    /**
     * The map is keyed by these string values, not by the constant names, so callers must pass the
     * values: device_set_url$LAN holds "device_set_urlLAN", and change_fileType_cm2 holds
     * "v2_5_3_cm2".
     */
    public interface Feature {
        String backup_contact = "backup_contact";
        String yp_download = "yp_download";
        String yp$baidu = "yp$baidu";
        String device_set_url$LAN = "device_set_urlLAN";
        String userActiveExit = "userActiveExit";
        String upFileAreMulti = "upFileAreMulti";
        String usb_new = "usb_new";

        String v2 = "v2";
        String bt = "bt";

        String v2_5 = "v2_5";

        String change_fileType_cm2 = "v2_5_3_cm2";
        String change_fileType_cm3 = "v2_5_3_cm3";

        String v3_0_cm2 = "v3_0_cm2";
        String v3_0_cm3 = "v3_0_cm3";
        String v3_0_cm1 = "v3_0_cm1";

        String cm2_new = "cm2_new";
        String cm3_new = "cm3_new";
    }

}
