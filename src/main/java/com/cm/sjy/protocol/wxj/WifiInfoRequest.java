package com.cm.sjy.protocol.wxj;

/**
 * 蓝牙配网: the Wi-Fi the device shall join (ssid, password, kind of security).
 */
public class WifiInfoRequest {
    private String ssid;
    private String pwd;
    private int type;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setType(int type) {
        this.type = type;
    }
}
