/*
 * Holds the server endpoints as static strings built once when the class loads. Each is a base
 * address joined with a path, and the page links also append the app version code and name read
 * from AppUtils at that moment.
 */
package com.cm.sjy.data.http;

import com.blankj.utilcode.util.AppUtils;
import com.cm.sjy.utils.LogUtils;

public class WXJHttpConfig {
    private static final String URL_BASE_IP_DEBUG = "203.0.113.10";
    private static final String URL_BASE_DEBUG = "http://203.0.113.10:3001/";
    private static final String URL_BASE_RELEASE = "http://manager.app.example:3001/";
    private static final String URL_BASE_IP_RELEASE = "manager.app.example";
    private static final String URL_BASE_V2 = com.cm.sjy.http.WXJDeviceHttpConfigs.server("https://www.app.example/");
    private static final String URL_BASE_V2_RELEASE = "https://www.app.example/";
    /**
     * LogUtils.isWyxj picks the debug or the release base, and the result, like URL_BASE_V2, goes
     * through WXJDeviceHttpConfigs.server before use.
     */
    private static final String URL_BASE = com.cm.sjy.http.WXJDeviceHttpConfigs.server(LogUtils.isWyxj ? URL_BASE_DEBUG : URL_BASE_RELEASE);
    //版本检测接口
    public static String URL_GET_VERSION_INFO = WXJHttpConfig.URL_BASE + "version/version";
    //意见反馈
    public static String URL_SUGGESTION = WXJHttpConfig.URL_BASE + "system/Comment";
    //帮助中心
    public static String URL_HELP = WXJHttpConfig.URL_BASE + "weixiangji/faq.html";

    //服务协议
    public static String URL_PERMIT = WXJHttpConfig.URL_BASE_V2 + "serviceAgt.html";

    //用户协议
    public static String USER_AGT = WXJHttpConfig.URL_BASE_V2 + "userAgt.html";
    //币米用户协议
    public static String BIT_RICE_USER_AGT = "https://wallet.example/userAgt_new";

    public static String BITDISK_DOWNLOAD_URL = WXJHttpConfig.URL_BASE_V2 + "wechat/bitdiskdownload";

    /**
     * The %1$s slot is meant for String.format with the user code; the version parameters are
     * already filled in.
     */
    public static String HELP_FEEDBACK = WXJHttpConfig.URL_BASE_V2 + "feedback?" + "userCode=%1$s&versionCode=" + AppUtils.getAppVersionCode() + "&versionType=android&versionName=" + AppUtils.getAppVersionName();

    public static String HELP = com.cm.sjy.http.WXJDeviceHttpConfigs.server("https://app.example/") + "commonProblem?" + "type=3&userCode=%1$s&versionCode=" + AppUtils.getAppVersionCode() + "&versionType=android&versionName=" + AppUtils.getAppVersionName();

    public static final String jdUrl = "https://item.m.jd.com/product/11971997839.html?sid=2d4afc5151fc727d1a1bd97b8a452f17";

}
