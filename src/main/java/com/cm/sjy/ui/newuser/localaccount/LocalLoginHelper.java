/*
 * Keeps the app's local login to a device: a persisted flag and saved credentials in WorkApp's
 * shared store, plus the device cookie and app key held in memory from the device's reply.
 * checkToLoginDevice picks the app cookie or the saved account, deviceListClickConnect runs it
 * through loadDeviceAction, and a failed cookie attempt may retry once with saved credentials
 * before prompting. On success, in local-only mode, the reply replaces WorkApp's device and user
 * models. canShowDialog gates the global prompts raised by requetToDeviceCallback20403 and
 * showDisConnectDialog. When no cookie exists, checkToLoginDevice reads deviceModel.deviceSN
 * directly, so setDeviceModel must come first.
 */
package com.cm.sjy.ui.newuser.localaccount;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import cn.com.chinatelecom.account.sdk.ui.AuthActivity;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.HttpJsonData;
import com.cm.sjy.http.NetParams;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.model.UserInfoModel;
import com.cm.sjy.protocol.CmdNamesV3;
import com.cm.sjy.protocol.wxj.WXJBaseReqProtocol;
import com.cm.sjy.ui.SplashActivity;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.ui.newuser.login.LoginActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;
import com.cmic.sso.sdk.activity.LoginAuthActivity;
import com.sdk.mobile.manager.login.cucc.OauthActivity;

import io.WsPeerManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalLoginHelper {

    /**
     * Target device for login; set by setDeviceModel or taken from WorkApp in loadDeviceAction,
     * and its address and UDP fields are copied into any model parsed from the reply.
     */
    private DeviceModel deviceModel;
    private final int CHECK_COOKIE_ERROE = 2601;//cookie失效

    /**
     * Shared-store key for the local-login flag; is_LoaclLogin_info keys the saved LocalInfoModel.
     */
    String loaclLogin = "is_LoaclLogin";//是否本地登录
    public static String is_LoaclLogin_info = "is_LoaclLogin_info";//本地登录信息储存

    /**
     * devCookies and AppKey are filled from each successful device login and reset by
     * clearLocalLoginDatas.
     */
    public String devCookies = "";//长连接建立cookie
    public String AppKey = "YOUR_APP_KEY";//心跳维持

    public LoginDevCallBack loginDevCallBack;

    /**
     * Non-null while a prompt from showScanDeviceConnectError is open; canShowDialog refuses while
     * it shows, and every close path sets it back to null.
     */
    private ConfirmDialog localLoginTipsDialog = null;//全局本地登录恢复提示弹窗


    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that creation happen once.
     */
    public static LocalLoginHelper getInstance() {
        return HelperInstance.INSTANCE;
    }

    private static class HelperInstance {
        private static final LocalLoginHelper INSTANCE = new LocalLoginHelper();
    }

    public void setLocalLogin(boolean localLogin) {
        WorkApp.getShare().put(loaclLogin, localLogin);
    }

    public boolean isLocalLogin() {
        return WorkApp.getShare().getBoolean(loaclLogin, false);
    }

    /**
     * The three values are stored as one LocalInfoModel; checkToLoginDevice accepts it only when
     * its d field equals the current device's SN.
     */
    public void setLocalLoginInfo(String userModel, String pswd, String devicesn) {
        LocalInfoModel localInfoModel = new LocalInfoModel(userModel, pswd, devicesn);
        WorkApp.getShare().saveDao(is_LoaclLogin_info, localInfoModel);
    }

    public LocalInfoModel loadLoginInfo() {
        return WorkApp.getShare().getDao("is_LoaclLogin_info", LocalInfoModel.class);
    }

    /**
     * Allows only one cookie retry per 20403 at a time; cleared on retry success or when the
     * prompt is confirmed, cancelled or dismissed.
     */
    private boolean is20403ReTryInCookie = false;


    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * In local-only mode, any URL HttpBus classes as its own network is refused. Otherwise a
     * request is refused only when there is no online login and the URL is such a URL ending in
     * device/directTransfer.json; e.g. with no online login, that URL gives false || false ||
     * false, which is false.
     */
    public boolean checkNetQequestCanDo(String url) {
        if (isLocalLoginNoWebLogin() && !WorkApp.isLoginOut) {
            return !HttpBus.getInstance().isToSjyNetUrl(url);
        }
        return (CMDeviceUtils.isLoginNoToast() || !HttpBus.getInstance().isToSjyNetUrl(url) || !url.endsWith("device/directTransfer.json"));
    }

    /**
     * Afterwards isLocalLogin is false and both the app-key holders and the cookie are back to
     * their defaults.
     */
    public void clearLocalLoginDatas() {
        WsPeerManager.getInstance().setAppKey("YOUR_APP_KEY");
        setAppKey("YOUR_APP_KEY");
        setDevCookies("");
        setLocalLogin(false);
        WorkApp.getShare().saveDao(is_LoaclLogin_info, null);
    }

    /**
     * 处理本地登录请求设备
     */
    public void checkToLoginDevice(Context context, LocalInfoModel localModel, LoginDevCallBack loginDevCallBack) {
        this.loginDevCallBack = loginDevCallBack;

        // An existing app cookie wins and makes a type 1 request. Without one, saved credentials
        // must exist, report success and match this device, or the progress is closed and the
        // local account login opens.
        String cookie = NetParams.cookies();//是否是app登录 是否store本地
        LocalLoginReqNew localLoginReq;
        if (StringUtils.isEmptyOrNull(cookie)) {
            if (localModel == null || !localModel.isSuccess() || !localModel.d.equals(deviceModel.deviceSN)) {
                this.loginDevCallBack.closeConnectDeviceProgress();
                LocalAccountActivity.startActivityToLogin(context, false);
                return;
            }
            localLoginReq = new LocalLoginReqNew(localModel.a, localModel.p);
        } else {
            localLoginReq = new LocalLoginReqNew(cookie);
        }
        // isCookiesCheck is passed as the flag, so only an attempt begun with a cookie may fall
        // back and show the prompt; an attempt begun with credentials simply finishes with false.
        deviceListClickConnect(context, localLoginReq, localLoginReq.isCookiesCheck());
    }

    private void deviceListClickConnect(Context context, LocalLoginReqNew localLoginReqNew, boolean isCheckCookieAction) {

        // Example: a cookie attempt fails, so the saved info for this SN is loaded and, if it
        // reports success, a type 2 attempt runs with the flag still true. If that also fails,
        // isCookiesCheck is false, so it goes straight to the prompt; this allows at most one
        // fallback.
        loadDeviceAction(context, localLoginReqNew, new ReLoginDevCallBack() {
            @Override
            public void onSuccess() {
                finishLocalLogin(true);
            }

            @Override
            public void onError(int code, String message) {
                if (isCheckCookieAction) {
                    if (localLoginReqNew.isCookiesCheck()) {
                        // Reads the info saved for this SN through the user model, not through
                        // loadLoginInfo.
                        LocalInfoModel localModel = WorkApp.getUserMe().loadLocalInfo(LocalLoginHelper.this.deviceModel.deviceSN);
                        if (localModel.isSuccess()) {
                            //auto登录
                            deviceListClickConnect(context, new LocalLoginReqNew(localModel.a, localModel.p), true);
                            return;
                        }
                    }
                    if (loginDevCallBack != null) {
                        loginDevCallBack.closeConnectDeviceProgress();
                    }
                    // Cancel reports finishLocalLogin(false). Confirm opens the local login from
                    // inside the dialog, and this empty update adds nothing to it.
                    showScanDeviceConnectError(context, false, new UpdateData() {
                        @Override
                        public void cancel() {
                            LocalLoginHelper.this.finishLocalLogin(false);
                        }

                        @Override
                        public void update() {
                        }
                    });
                } else {
                    finishLocalLogin(false);
                }
            }
        });
    }


    /**
     * Sends userLoginDev for the device's id with a 5000 timeout. Success stores the cookie and
     * app key and parses the models before calling onSuccess; failures reach onError with the
     * server code or -1000.
     */
    public void loadDeviceAction(Context context, LocalLoginReqNew localLoginReqNew, ReLoginDevCallBack reLoginDevCallBack) {
        if (deviceModel == null) deviceModel = WorkApp.getDeviceModel();
        WXJBaseReqProtocol baseReqProtocol = HttpJsonData.getWXJBaseReqProtocol(CmdNamesV3.userLoginDev, localLoginReqNew);
        baseReqProtocol.setDeviceId(deviceModel.getDeviceId());
        HttpBus.getInstance().loginDev(baseReqProtocol, 5000, new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int errCode, String msg, String result) throws JSONException {
                // A cookie check means the app login already exists, so only a credential login
                // sets the local flag.
                if (!localLoginReqNew.isCookiesCheck()) LocalLoginHelper.this.setLocalLogin(true);

                JSONObject jsonObject = new JSONObject(result);
                // A missing devCookie stores an empty string and a missing appKey stores the
                // default; WsPeerManager receives the same key as this helper.
                LocalLoginHelper.getInstance().setDevCookies(jsonObject.optString("devCookie"));
                LocalLoginHelper.getInstance().setAppKey(jsonObject.optString("appKey", "YOUR_APP_KEY"));
                WsPeerManager.getInstance().setAppKey(LocalLoginHelper.getInstance().getAppKey());
                // Both parsers act only in local-only mode, so with an online login WorkApp's
                // models stay as they are.
                praseDeviceModel(jsonObject);
                praseUserModel(jsonObject);

                if (reLoginDevCallBack != null) reLoginDevCallBack.onSuccess();
            }

            @Override
            public void onHttpBaseFinished(int errCode, String msg, String result) {
                super.onHttpBaseFinished(errCode, msg, result);
                if (reLoginDevCallBack != null) reLoginDevCallBack.onError(errCode, msg);
            }

            @Override
            public void onFailure(StateException e, String msg) {
                // -1000 marks a failure reported through onFailure rather than a code from the
                // server.
                if (reLoginDevCallBack != null) reLoginDevCallBack.onError(-1000, msg);
            }

            private void praseDeviceModel(JSONObject jsonObject) throws JSONException {
                if (jsonObject.has("deviceModel") && isLocalLoginNoWebLogin()) {
                    JSONObject deviceJson = jsonObject.optJSONObject("deviceModel");

                    // Nested portInfo and upnpPortinfo objects are put back as their JSON text
                    // before Gson parsing.
                    JSONObject portInfo = deviceJson.optJSONObject("portInfo");
                    if (portInfo != null)
                        deviceJson.put("portInfo", portInfo.toString());

                    JSONObject upnpPortinfo = deviceJson.optJSONObject("upnpPortinfo");
                    if (upnpPortinfo != null)
                        deviceJson.put("upnpPortinfo", upnpPortinfo.toString());

                    DeviceModel deviceModel = GsonUtils.createGson().fromJson(deviceJson.toString(), DeviceModel.class);
                    // Keeps the locally found IP and UDP state from the current model; otherwise
                    // the new model would carry whatever the reply held for these fields.
                    deviceModel.setLocationIp(LocalLoginHelper.this.deviceModel.locationIp);
                    deviceModel.udpIp = LocalLoginHelper.this.deviceModel.udpIp;
                    deviceModel.udpStatus = LocalLoginHelper.this.deviceModel.udpStatus;
                    WorkApp.setDeviceModel(deviceModel);
                }
            }

            private void praseUserModel(JSONObject jsonObject) throws JSONException {
                if (jsonObject.has("userModel") && isLocalLoginNoWebLogin()) {
                    JSONObject userJson = jsonObject.optJSONObject("userModel");

                    // Builds a user with the fixed code "local" from the reply's fields, and also
                    // mirrors accessId into WorkApp.accessId.
                    UserInfoModel userInfoModel = new UserInfoModel();
                    userInfoModel.setAccessId(userJson.optString("accessId"));
                    userInfoModel.setUserCode("local");
                    userInfoModel.setUserName(userJson.optString("userName"));
                    userInfoModel.setHeadImg(userJson.optString("avatar"));
                    WorkApp.setUserMe(userInfoModel);
                    WorkApp.accessId = userInfoModel.getAccessId();
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * Request body for userLoginDev: loginType 1 sets only cookie and type 2 sets only the account
     * fields, leaving the others null.
     */
    public static class LocalLoginReqNew {
        public int loginType;//1:cookie 2:账号登录
        public String localUser;
        public String localPswd;
        public String cookie;

        public LocalLoginReqNew(String cookie) {
            this.cookie = cookie;
            this.loginType = 1;
        }

        public LocalLoginReqNew(String account, String pswd) {
            this.localUser = account;
            this.localPswd = pswd;
            this.loginType = 2;
        }

        public boolean isCookiesCheck() {
            return loginType == 1;
        }
    }

    public interface ReLoginDevCallBack {
        void onSuccess();

        void onError(int errCode, String errMsg);
    }


    public String getDevCookies() {
        return devCookies;
    }

    public void setDevCookies(String devCookies) {
        this.devCookies = devCookies;
    }

    public String getAppKey() {
        return AppKey;
    }

    public void setAppKey(String appKey) {
        AppKey = appKey;
    }

    /**
     * True only when the local flag is set and there is no online login.
     */
    public boolean isLocalLoginNoWebLogin() {
        return !CMDeviceUtils.isLoginNoToast() && isLocalLogin();
    }

    public boolean isAppLogin() {
        boolean isOnlineLogin = CMDeviceUtils.isLoginNoToast();
        boolean isLocalLogin = isLocalLogin();
        LogUtils.i("isAppLogin:" + isOnlineLogin+" | "+isLocalLogin);
        return isOnlineLogin || isLocalLogin;
    }

    /**
     * Only the first vararg is used, as a string resource for the toast; with none given, a
     * default message shows. Returns false only in local-only mode.
     */
    public boolean checkActionCanDotoWeb(Context context, int... tips) {
        if (isLocalLoginNoWebLogin()) {
            if (tips.length != 0) {
                MethodUtils.showToast(context, tips[0]);
            } else {
                MethodUtils.showToast(context, R.string.local_login_to_request_net_tips);
            }

            return false;
        }
        return true;
    }

    /**
     * True until setLocalLoginHelpIsShow has stored the flag.
     */
    public boolean showLocalLoginHelp() {
        return !WorkApp.getShare().getBoolean("localLoginHelp", false);
    }

    public void setLocalLoginHelpIsShow() {
        WorkApp.getShare().put("localLoginHelp", true);
    }


    public interface LoginDevCallBack {
        void onFinish(boolean islocalLogin, boolean... isCancel);

        void closeConnectDeviceProgress();
    }

    /**
     * isCancel is forwarded as the same array; with no callback registered the call does nothing.
     */
    public void finishLocalLogin(boolean islocalLogin, boolean... isCancel) {
        if (loginDevCallBack != null) {
            loginDevCallBack.onFinish(islocalLogin, isCancel);
        }
    }

    /**
     * Returns the top activity only when a prompt may show. Null results: no live activity, a
     * prompt already open, the local login or help page on top, any listed login, splash, SDK auth
     * or device-list screen on top, the disconnect pop showing, no login of either kind, or a
     * device without an id.
     */
    private Activity canShowDialog() {
        Activity activity = AllActivity.getTopActivity();

        if (activity == null || activity.isFinishing()) return null;

        if (localLoginTipsDialog != null && localLoginTipsDialog.isShowing()) return null;
        //本地登录时，页面不显示
        if (activity instanceof LocalAccountActivity) {
            LocalAccountActivity localAccountActivity = (LocalAccountActivity) activity;
            if (localAccountActivity.getTopFragment() instanceof LocalLoginFm) {
                return null;
            }
            if (localAccountActivity.getTopFragment() instanceof LocalAccountHelpFm) {
                return null;
            }
        }


        if (activity instanceof LoginActivity || activity instanceof SplashActivity
                || activity instanceof LoginAuthActivity || activity instanceof OauthActivity
                || activity instanceof AuthActivity || activity instanceof DeviceListActivity) {
            return null;
        }

        if (LocalLoginDisConnectPop.isShow()) return null;
        if (!isAppLogin()) return null;
        if (StringUtils.isEmptyOrNull(WorkApp.getDeviceModel().getDeviceId())) return null;

        return activity;
    }

    /**
     * In local-only mode the 20403 prompt shows directly. Otherwise one silent retry uses the app
     * cookie: success clears the guard, while failure shows the generic prompt and the guard stays
     * set until that prompt closes.
     */
    public void requetToDeviceCallback20403() {
        Activity activity = canShowDialog();
        if (activity == null) return;

        if (isLocalLoginNoWebLogin()) {
            showScanDeviceConnectError(activity, true, null);
        } else {

            if (is20403ReTryInCookie) return;
            is20403ReTryInCookie = true;

            String cookie = NetParams.cookies();
            loadDeviceAction(activity, new LocalLoginReqNew(cookie), new ReLoginDevCallBack() {
                @Override
                public void onSuccess() {
                    is20403ReTryInCookie = false;
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    showScanDeviceConnectError(activity, false, null);
                }
            });

        }
    }


    /**
     * Shows the disconnect pop only when canShowDialog allows it.
     */
    public void showDisConnectDialog() {
        Activity activity = canShowDialog();
        if (activity == null) return;
        LocalLoginDisConnectPop.showLocalDisConnectDialog(activity);
    }


    /**
     * is20403 swaps in the 20403 title and text. Confirm opens the local account login with true,
     * and cancel logs out locally in local-only mode; each then forwards to updateData when it is
     * given.
     */
    private void showScanDeviceConnectError(Context context, boolean is20403, UpdateData updateData) {
        String title = MethodUtils.getString(R.string.local_account_try_login_title);
        String message = MethodUtils.getString(R.string.local_account_try_login_content);

        if (is20403) {
            title = MethodUtils.getString(R.string.string_wxtips);
            message = MethodUtils.getString(R.string.local_account_20403_login_content);
        }

        localLoginTipsDialog = new ConfirmDialog(context,
                title, message,
                MethodUtils.getString(R.string.local_account_login_title),
                MethodUtils.getString(R.string.cancel),
                new UpdateData() {
                    @Override
                    public void update() {
                        is20403ReTryInCookie = false;
                        localLoginTipsDialog = null;
                        LocalAccountActivity.startActivityToLogin(context, true);
                        if (updateData != null) updateData.update();
                    }

                    @Override
                    public void cancel() {
                        is20403ReTryInCookie = false;
                        localLoginTipsDialog = null;
                        if (isLocalLoginNoWebLogin()) WorkApp.localLogOut();
                        if (updateData != null) updateData.cancel();
                    }
                }, false);


        // Resets the guard and the dialog reference on any dismissal, including ones that bypass
        // both buttons.
        localLoginTipsDialog.setOnDismissListener((DialogInterface dialog) -> {
            is20403ReTryInCookie = false;
            localLoginTipsDialog = null;
        });
        localLoginTipsDialog.show();
    }
}
