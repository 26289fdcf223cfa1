/*
 * Adds a configuration for the given SSID through the system WifiManager, turning Wi-Fi on first
 * if it is off, and then switches to that network.
 */
package com.cm.sjy.utils.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.cm.sjy.utils.LogUtils;

/**
 * 连接指定的 Wi-Fi (e.g. the device's hotspot)
 */
public class WifiUtils {

    private final WifiManager wifiManager;

    public WifiUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Joins the network (WPA with the password, open without one); true when the phone accepted
     * to switch to it.
     */
    public boolean ConnectWifi(String ssid, String password) {
        if (wifiManager == null) {
            return false;
        }
        try {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiConfiguration config = new WifiConfiguration();
            // WifiConfiguration expects the SSID and passphrase in double quotes, so MyNet becomes
            // "MyNet".
            config.SSID = "\"" + ssid + "\"";
            if (password == null || password.isEmpty()) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            }
            int networkId = wifiManager.addNetwork(config);
            // -1 means the system refused the configuration.
            if (networkId == -1) {
                return false;
            }
            wifiManager.disconnect();
            // Passing true disables the other saved networks so the phone moves to this one. The
            // result only says the request was taken, not that the link is up.
            boolean enabled = wifiManager.enableNetwork(networkId, true);
            wifiManager.reconnect();
            return enabled;
        } catch (SecurityException e) {
            LogUtils.e(e.toString());
            return false;
        }
    }
}
