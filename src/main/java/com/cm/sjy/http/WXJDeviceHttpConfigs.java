package com.cm.sjy.http;

import android.net.Uri;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.protocol.wxj.GetFileListFromClassProtocolResponse;
import com.cm.sjy.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 云端与设备的请求地址配置
 * <p>
 * Every cloud address of the app is built from one base: the system property
 * {@link #SERVER_URL_KEY} ("sjy.server.url", e.g. "http://127.0.0.1:8080/") replaces the
 * built-in server of each address when it is set. The device is reached at the address the
 * device list or the LAN search reports; the system property {@link #DEVICE_URL_KEY}
 * ("sjy.device.url", e.g. "http://127.0.0.1:8081") replaces that address for every request to the
 * device when it is set.
 */
public class WXJDeviceHttpConfigs {

    /** 云端服务器地址的设置项 */
    public static final String SERVER_URL_KEY = "sjy.server.url";
    /** 设备地址的设置项 */
    public static final String DEVICE_URL_KEY = "sjy.device.url";

    private static final String DEFAULT_SERVER = "https://www.app.example/";

    /**
     * The configured server in place of the given built-in base; the trailing "/" follows the
     * built-in base, so "http://a/" stays "http://x/" and "http://a" stays "http://x".
     */
    public static String server(String defaultBase) {
        String server = System.getProperty(SERVER_URL_KEY);
        if (StringUtils.isEmptyOrNull(server)) {
            return defaultBase;
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return defaultBase.endsWith("/") ? server + "/" : server;
    }

    /**
     * The configured host of the server in place of the given built-in host.
     */
    public static String serverHost(String defaultHost) {
        String server = System.getProperty(SERVER_URL_KEY);
        if (StringUtils.isEmptyOrNull(server)) {
            return defaultHost;
        }
        return Uri.parse(server).getHost();
    }

    /**
     * The configured device address ("scheme://host:port") or null when the device is reached at
     * its own address.
     */
    public static String deviceUrl() {
        String device = System.getProperty(DEVICE_URL_KEY);
        if (StringUtils.isEmptyOrNull(device)) {
            return null;
        }
        while (device.endsWith("/")) {
            device = device.substring(0, device.length() - 1);
        }
        return device;
    }

    public interface URL {
        String SERVER = server(DEFAULT_SERVER);
        /** host[:port] of the file server, without scheme */
        String FILE_HOST = Uri.parse(SERVER).getEncodedAuthority();
        String BASE_URL = SERVER + "api/v2/";
        String BASE_USER_URL = BASE_URL + "user/";
        /** 设备直连地址, host and port are replaced by the device's own (HttpBus.replaceWXJUrlHost) */
        String BASE_DIRECT_TRANSFER_URL = "http://device:8080/device/directTransfer.json";
        /** 设备连通检测 */
        String connection = "http://device:8080/device/connect";
        /** 经云端转发到设备 */
        String WAN_DIRECT_TRANSFER_URL = BASE_URL + "device/directTransfer.json";
        /** 设备上传文件(分块) */
        String uploadFileV2 = "http://device:8080/device/uploadFileV2";
        /** 开源版套餐页面 */
        String OPEN_PACKAHE_HOST = SERVER + "openpackage/index.html?deviceId=";
        /** 文件服务根路径 */
        String FILE_PATH = "/node/weixin/hardware";

        String get_image_code_token = BASE_URL + "getAuthCodeToken";
        String verify_phone_and_email_exists = BASE_URL + "verify_phone_and_email_exists";
        String send_reg_code = BASE_URL + "send_reg_code";
        String check_reg_code = BASE_URL + "check_reg_code";
        String register = BASE_URL + "register";
        String registerV3 = BASE_URL + "registerV3";
        String register_bind = BASE_URL + "register_bind";
        String olduser_bind = BASE_URL + "olduser_bind";
        String send_rest_pwd_code = BASE_URL + "send_rest_pwd_code";
        String check_rest_pwd_code = BASE_URL + "check_rest_pwd_code";
        String reset_phone_and_email_pwd = BASE_URL + "reset_phone_and_email_pwd";
        String app_login_code = BASE_URL + "app_login_code";
        String login_v2_new = BASE_URL + "v2/login";
        String login_v3_new = BASE_URL + "v3/bindDeviceLogin";
        String v3_OneKeyLogin = BASE_URL + "v3/oneKeyLogin";
        String beforeVerifyOneLogin = BASE_URL + "beforeVerifyOneLogin";
        String sendBindDeviceCode = BASE_URL + "sendBindDeviceCode";
        String weChatAssociate = BASE_URL + "weChatAssociate";
        String wechatLoginBindPhone = BASE_URL + "wechatLoginBindPhone";
        String sendWeChatAssCode = BASE_URL + "sendWeChatAssCode";
        String checkWeChatAssCode = BASE_URL + "checkWeChatAssCode";
        String bindWeixin = BASE_URL + "bindWeixin";
        String unbindWeixin = BASE_URL + "unbindWeixin";
        String getUserInfo = BASE_URL + "getUserInfo";
        String hc_updateUser = BASE_URL + "hc_updateUser";
        String beforeBindPhoneAndEmailSendCode = BASE_URL + "beforeBindPhoneAndEmailSendCode";
        String beforeBindPhoneAndEmailCheckCode = BASE_URL + "beforeBindPhoneAndEmailCheckCode";
        String send_bind_phone_andr_email_code = BASE_URL + "send_bind_phone_andr_email_code";
        String check_bind_phone_andr_email_code = BASE_URL + "check_bind_phone_andr_email_code";
        String bind_phone_and_email = BASE_URL + "bind_phone_and_email";
        String un_bind_phone_and_email = BASE_URL + "un_bind_phone_and_email";
        String sendNormalCheckCode = BASE_URL + "sendNormalCheckCode";
        String checkCommonVerifyCode = BASE_URL + "checkCommonVerifyCode";
        String scanLoginToast = BASE_URL + "scanLoginToast";
        String scanLogin = BASE_URL + "scanLogin";
        String cancelScan = BASE_URL + "cancelScan";
        String isCanLogout = BASE_URL + "isCanLogout";
        String confirmLogout = BASE_URL + "confirmLogout";
        String updateDeviceToken = BASE_URL + "updateDeviceToken";
        String getDcsInfo = BASE_URL + "getDcsInfo";
        String isEnableModule = BASE_URL + "isEnableModule";
        String getAddImg = BASE_URL + "getAddImg";
        String getAdBanners = BASE_URL + "getAdBanners";
        String cmpDownLoadConfig = BASE_URL + "cmpDownLoadConfig";
        String v2GetVersion = BASE_URL + "v2GetVersion";

        String bindDevice = BASE_URL + "device/bindDevice";
        String bindDeviceV2 = BASE_URL + "device/bindDeviceV2";
        String getDeviceList = BASE_URL + "device/getDeviceList";
        String clearDeviceBind = BASE_URL + "device/clearDeviceBind";
        String delInvalidUserRecord = BASE_URL + "device/delInvalidUserRecord";
        String setDeviceName = BASE_URL + "device/setDeviceName";
        String downloadFileFromDevice = BASE_URL + "device/downloadFileFromDevice";
        String isOnline = BASE_URL + "device/isOnline";
        String getDeviceQrcode = BASE_URL + "device/getDeviceQrcode";
        String getInviteQrcode = BASE_URL + "device/getInviteQrcode";
        String getApplyBindList = BASE_URL + "device/getApplyBindList";
        String confirmBind = BASE_URL + "device/confirmBind";
        String hasNewApply = BASE_URL + "device/hasNewApply";
        String getDeviceCPInfo = BASE_URL + "device/getDeviceCPInfo";
        String leftCooperationProjects = BASE_URL + "device/leftCooperationProjects";
        String authManagerList = BASE_URL + "device/authManagerList";
        String outputDevice = BASE_URL + "device/outputDevice";
        String authRemove = BASE_URL + "device/authRemove";
        String uploadFile = "http://device:8080/device/uploadFile";

        String getMessageList = BASE_URL + "message/getMessageList";
        String msgRead = BASE_URL + "message/msgRead";
        String msgDelete = BASE_URL + "message/msgDelete";
        String msgUnReadCount = BASE_URL + "message/msgUnReadCount";
        String msgMarkedRead = BASE_URL + "message/msgMarkedRead";
        String msgShowMsgList = BASE_URL + "message/msgShowMsgList";
        String getPushList = BASE_URL + "message/getPushList";
        String hasNewMessage = BASE_URL + "message/hasNew.json";

        String getDeviceShareToken = BASE_URL + "share/getDeviceShareToken";
        String getDeviceShareInfo = BASE_URL + "share/getDeviceShareInfo";
        String getDeviceShareInfos = BASE_URL + "share/getDeviceShareInfos";
        String deviceShareReport = BASE_URL + "share/deviceShareReport";
    }

    /**
     * Percent-encodes the value of every query parameter of the url; the part before "?" and the
     * parameter names are kept as they are. Values that are already encoded are decoded first, so
     * a url is never encoded twice.
     */
    public static String encodeUrl(String url) {
        if (StringUtils.isEmptyOrNull(url) || !url.contains("?")) {
            return url;
        }
        int index = url.indexOf("?");
        String path = url.substring(0, index);
        String query = url.substring(index + 1);
        StringBuilder builder = new StringBuilder(path).append("?");
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            String pair = pairs[i];
            if (i > 0) {
                builder.append("&");
            }
            int eq = pair.indexOf("=");
            if (eq < 0) {
                builder.append(pair);
            } else {
                builder.append(pair, 0, eq + 1).append(Uri.encode(Uri.decode(pair.substring(eq + 1))));
            }
        }
        return builder.toString();
    }

    /**
     * 外网文件(缩略图)地址: the file server's getImages with the given parameters, encoded.
     */
    public static String getImagesUrl(HashMap<String, String> hashMap) {
        StringBuilder builder = new StringBuilder(URL.SERVER.startsWith("https") ? "https://" : "http://");
        builder.append(URL.FILE_HOST).append(URL.FILE_PATH).append("/getImages?");
        boolean first = true;
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            if (!first) {
                builder.append("&");
            }
            first = false;
            builder.append(entry.getKey()).append("=").append(Uri.encode(entry.getValue() == null ? "" : entry.getValue()));
        }
        return builder.toString();
    }

    /**
     * 设置文件完整路径地址---外网: the WAN getFile address of the entry's file (by owner, name and
     * path on the current device) becomes its file url.
     */
    public static void setFileUrlWAN(GetFileListFromClassProtocolResponse.ListPathEntity listPathEntity) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("_deviceId", WorkApp.getDeviceModel().getDeviceId());
        hashMap.put("_isSmall", "2");
        hashMap.put("_accessId", listPathEntity.getOwer());
        hashMap.put("_realName", listPathEntity.getName());
        hashMap.put("_imgName", listPathEntity.getFileMd5() + "");
        hashMap.put("_filePath", listPathEntity.getFilePath() + "");
        hashMap.put("_isUsb", "0");
        hashMap.put("storageType", "1");
        hashMap.put("deviceType", "2");
        listPathEntity.setFileUrl(getImagesUrl(hashMap).replace("getImages", "getFile"));
    }
}
