package com.cm.sjy.http;

import android.net.Uri;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;

import org.xutils.http.RequestParams;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * https 处理: the device serves https with its own certificate, so requests to it accept any
 * certificate; device addresses get the scheme the device uses.
 */
public class HttpsUtil {

    private static volatile HttpsUtil instance;
    private SSLSocketFactory sslSocketFactory;

    private HttpsUtil() {
    }

    public static HttpsUtil getInstance() {
        if (instance == null) {
            synchronized (HttpsUtil.class) {
                if (instance == null) {
                    instance = new HttpsUtil();
                }
            }
        }
        return instance;
    }

    private static final X509TrustManager TRUST_ALL = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    private static final HostnameVerifier ALL_HOSTS = (hostname, session) -> true;

    private synchronized SSLSocketFactory getSslSocketFactory() {
        if (sslSocketFactory == null) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{TRUST_ALL}, new SecureRandom());
                sslSocketFactory = sslContext.getSocketFactory();
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }
        return sslSocketFactory;
    }

    /**
     * With trustDevice set, an https request accepts the device's own certificate and host name; a
     * request to the cloud server keeps the standard checks.
     */
    public void initSslSocketFactory(RequestParams params, boolean trustDevice) {
        if (params == null || !trustDevice || String.valueOf(params.getUri()).startsWith(WXJDeviceHttpConfigs.URL.SERVER)) {
            return;
        }
        SSLSocketFactory factory = getSslSocketFactory();
        if (factory != null) {
            params.setSslSocketFactory(factory);
        }
        params.setHostnameVerifier(ALL_HOSTS);
    }

    /**
     * 检测替换pro地址: an address of the current device gets the configured device address (see
     * WXJDeviceHttpConfigs.DEVICE_URL_KEY) or, otherwise, the scheme the device uses (https when
     * DeviceModel.checkProtocolIsHttps(isCheckOtherIsHttps)); other addresses are returned as they
     * are.
     */
    public String checkRequestUrl(String url, boolean isCheckOtherIsHttps) {
        if (StringUtils.isEmptyOrNull(url)) {
            return url;
        }
        try {
            Uri uri = Uri.parse(url);
            DeviceModel deviceModel = WorkApp.getDeviceModel();
            String host = uri.getHost();
            if (host == null || !isDeviceHost(deviceModel, host)) {
                return url;
            }
            String deviceUrl = WXJDeviceHttpConfigs.deviceUrl();
            String origin = uri.getScheme() + "://" + uri.getEncodedAuthority();
            if (deviceUrl != null) {
                return deviceUrl + url.substring(origin.length());
            }
            if (deviceModel.checkProtocolIsHttps(isCheckOtherIsHttps)) {
                if (url.startsWith("http://")) {
                    url = "https://" + url.substring("http://".length());
                }
            } else if (url.startsWith("https://")) {
                url = "http://" + url.substring("https://".length());
            }
        } catch (Throwable e) {
            LogUtils.e(e.toString());
        }
        return url;
    }

    /**
     * The host is one of the addresses the current device was found at (LAN, UDP or UPnP).
     */
    static boolean isDeviceHost(DeviceModel deviceModel, String host) {
        return host.equals(deviceModel.locationIp) || host.equals(deviceModel.udpIp) || host.equals(deviceModel.realIp);
    }
}
