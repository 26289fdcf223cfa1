/*
 * Holds the package and certificate endpoints of the open edition and sends each request through
 * HttpBus as a WAN call. Every request method builds a HashMap body, wraps it with
 * HttpJsonData.getWXJBaseReqProtocol and passes the caller's callback to startHttpWAN, so results
 * arrive only through that callback. The single shared instance also caches the latest package
 * state per device serial number: callers fill it with addPackageState and read it back for the
 * current device with getPackageState. toWebPage opens the package page in WebViewActivity.
 */
package com.cm.sjy.ui.openedition.service;

import android.content.Context;
import android.content.Intent;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.HttpJsonData;
import com.cm.sjy.http.WXJDeviceHttpConfigs;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.wxj.WXJBaseReqProtocol;
import com.cm.sjy.ui.webview.WebViewActivity;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class OpenEditionService {
    /**
     * Each endpoint is BASE_URL plus a fixed path, built once when the singleton is created.
     */
    String certificate_lisl = WXJDeviceHttpConfigs.URL.BASE_URL + "openpackage/license/list";
    String certificate_item_refresh = WXJDeviceHttpConfigs.URL.BASE_URL + "openpackage/license/refresh";
    String opendevice_package_state = WXJDeviceHttpConfigs.URL.BASE_URL + "openpackage/getPackageState";
    String getFreePackage = WXJDeviceHttpConfigs.URL.BASE_URL + "openpackage/getFreePackage";
    String freePackageState = WXJDeviceHttpConfigs.URL.BASE_URL + "openpackage/freePackageState";
    String isEnterPackage = WXJDeviceHttpConfigs.URL.BASE_URL + "openpackage/isEnterPackage";

    //按设备SN缓存的套餐状态
    public ConcurrentHashMap<String, OpenDevicePackageStateResp> mPackageStateMap = new ConcurrentHashMap();

    /**
     * The holder class is loaded only on the first call, so the instance is created lazily, and
     * JVM class initialization makes that creation happen once even across threads.
     */
    public static OpenEditionService getInstance() {
        return OpenEditionServiceInstance.INSTANCE;
    }

    private static class OpenEditionServiceInstance {
        private static final OpenEditionService INSTANCE = new OpenEditionService();
    }

    /**
     * IS_ERROR is not a server code. The helper in this package uses it for local failures such as
     * a failed request or an offline device, and NOT_OPEN is the code that clears the cached
     * state.
     */
    public interface ResponseCode {
        int IS_OPEN = 1;//已开通套餐
        int NOT_OPEN = 40035;
        int IS_ERROR = -1;//未知错误
        int TIME_OUT = 40036;
        int RECEIVED = 40037;
    }

    /**
     * 获取套餐数据
     */
    public OpenDevicePackageStateResp getPackageState() {
        // Looks up the entry for the current device's SN and returns null when nothing is cached
        // for it.
        String sn = WorkApp.getDeviceModel().deviceSN;
        if (mPackageStateMap.containsKey(sn)) {
            return mPackageStateMap.get(sn);
        }
        return null;
    }

    /**
     * 设备开启套餐状态
     */
    public void addPackageState(OpenDevicePackageStateResp resp) {
        // A null response removes the current device's entry. A real response is stored under the
        // SN it carries, which need not be the current device's.
        if (resp == null) {
            mPackageStateMap.remove(WorkApp.getDeviceModel().deviceSN);
        } else {
            mPackageStateMap.put(resp.getSn(), resp);
        }
    }

    /**
     * 获取证书列表
     *
     * @param page
     * @param callBack
     */
    public void loadCertificateList(int page, WXJHttpBaseInter callBack) {
        HashMap hashMap = new HashMap();
        // pageSize is fixed at 20, and CertificateListFm.calToalPage compares against the same
        // number to decide whether to allow another page.
        hashMap.put("pageNo", page);
        hashMap.put("pageSize", 20);
        // The first three arguments are empty strings here and in every other request of this
        // class.
        WXJBaseReqProtocol protocol = HttpJsonData.getWXJBaseReqProtocol("", "", "", hashMap);
        HttpBus.getInstance().startHttpWAN(certificate_lisl, protocol, callBack);
    }

    /**
     * 刷新证书
     *
     * @param deviceId
     * @param callBack
     */
    public void refreshCertificateList(String deviceId, WXJHttpBaseInter callBack) {
        HashMap hashMap = new HashMap();
        hashMap.put("deviceId", deviceId);
        WXJBaseReqProtocol protocol = HttpJsonData.getWXJBaseReqProtocol("", "", "", hashMap);
        HttpBus.getInstance().startHttpWAN(certificate_item_refresh, protocol, callBack);
    }

    /**
     * 查询是否开启套餐
     *
     * @param deviceId
     * @param callBack
     */
    public void opendevicePackageState(String deviceId, WXJHttpBaseInter callBack) {
        HashMap hashMap = new HashMap();
        hashMap.put("deviceId", deviceId);
        WXJBaseReqProtocol protocol = HttpJsonData.getWXJBaseReqProtocol("", "", "", hashMap);
        HttpBus.getInstance().startHttpWAN(opendevice_package_state, protocol, callBack);
    }

    /**
     * 查询是否赠送套餐
     *
     * @param deviceId
     * @param callBack
     */
    public void freePackageState(String deviceId, WXJHttpBaseInter callBack) {
        HashMap hashMap = new HashMap();
        hashMap.put("deviceId", deviceId);
        WXJBaseReqProtocol protocol = HttpJsonData.getWXJBaseReqProtocol("", "", "", hashMap);
        HttpBus.getInstance().startHttpWAN(freePackageState, protocol, callBack);
    }

    /**
     * 领取赠送套餐
     *
     * @param deviceId
     * @param callBack
     */
    public void getFreePackage(String deviceId, WXJHttpBaseInter callBack) {
        HashMap hashMap = new HashMap();
        hashMap.put("deviceId", deviceId);
        WXJBaseReqProtocol protocol = HttpJsonData.getWXJBaseReqProtocol("", "", "", hashMap);
        HttpBus.getInstance().startHttpWAN(getFreePackage, protocol, callBack);
    }

    /**
     * 进入套餐
     *
     * @param deviceId
     * @param callBack
     */
    public void isEnterPackage(String deviceId, WXJHttpBaseInter callBack) {
        HashMap hashMap = new HashMap();
        hashMap.put("deviceId", deviceId);
        WXJBaseReqProtocol protocol = HttpJsonData.getWXJBaseReqProtocol("", "", "", hashMap);
        HttpBus.getInstance().startHttpWAN(isEnterPackage, protocol, callBack);
    }

    public void toWebPage(Context context) {
        // The package page URL is OPEN_PACKAHE_HOST followed directly by the current device id,
        // with no separator added here.
        String url = WXJDeviceHttpConfigs.URL.OPEN_PACKAHE_HOST + WorkApp.getDeviceModel().getDeviceId();
        toWebPage(context, url);
    }

    public void toWebPage(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The URL travels under WEB_VIEW_URL; the number under WEB_VIEW is passed as given.
        intent.putExtra("WEB_VIEW", 20131);
        intent.putExtra("WEB_VIEW_URL", url);
        context.startActivity(intent);
    }
}
