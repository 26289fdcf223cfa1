/*
 * Stand-in for the umeng share SDK's platform keys (com.umeng.socialize, not served here).
 * Plain stand-in: there are no share platforms behind it, so the keys are accepted and kept nowhere.
 */
package com.umeng.socialize;

public final class PlatformConfig {

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setWXFileProvider(String authority) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setQQFileProvider(String authority) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }

    public static void setDing(String appKey) {
    }

    public static void setYixin(String appKey) {
    }

    public static void setAlipay(String appId) {
    }

    public static void setTwitter(String consumerKey, String consumerSecret) {
    }

    public static void setPinterest(String appId) {
    }

    public static void setKakao(String appKey) {
    }

    public static void setDropbox(String appKey, String appSecret) {
    }
}
