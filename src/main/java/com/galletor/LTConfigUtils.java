/*
 * Runs China Unicom one-key login. Login initialises SDKManager with the app id and key and opens
 * the authorisation activity with the UiConfig from setAuthPageConfig. It then registers click
 * listeners for the other-login, wechat_login and oauth_back views. Code 0 hands the result object
 * to the listener as JSON with type 2; other codes become showToast, and onFailed shows a toast
 * and reports null data. Protocol links are read from GalleTorManager on each call.
 */
package com.galletor;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.galletor.utils.MCViewClickUtil;
import com.sdk.base.api.OnCustomViewListener;
import com.sdk.base.api.UiOauthListener;
import com.sdk.base.framework.bean.OauthResultMode;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.mobile.handler.UiHandler;
import com.sdk.mobile.manager.login.cucc.UiOauthManager;
import com.sdk.mobile.manager.login.manager.RegisterManager;
import com.sdk.mobile.manager.login.manager.UiConfig;
import com.sdk.mobile.manager.login.views.Protocol;

import org.json.JSONObject;

/**
 * 联通一键登录相关信息
 */
public class LTConfigUtils {

    public static final String APPID = "YOUR_CU_APP_ID";
    public static final String APPKEY = "YOUR_CU_APP_KEY";

    /**
     * The click listeners are registered after openActivity is called, and each one captures this
     * call's listener.
     */
    public static void Login(Context mContext, boolean isDestroy, OnUmcResultListener onUmcResultListener) {
        SDKManager.init(mContext, APPID, APPKEY);
        UiOauthManager.getInstance(mContext)
                .openActivity(setAuthPageConfig(mContext, onUmcResultListener),
                        300, new UiOauthListener() {
                            @Override
                            public void onSuccess(OauthResultMode oauthResultMode, UiHandler activity) {
                                if (oauthResultMode.getCode() == 0) {
                                    try {
                                        // getObject() is turned into a string and parsed again; a
                                        // parse failure or a null listener falls through to
                                        // showToast with the SDK code and message.
                                        JSONObject object = new JSONObject(oauthResultMode.getObject().toString());
                                        if (onUmcResultListener != null) {
                                            // The flag repeats the code check, so it is true in
                                            // this branch.
                                            onUmcResultListener.onOnekeyLogin(object, 2, oauthResultMode.getCode() == 0);
                                            return;
                                        }
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }
                                if (onUmcResultListener != null) {
                                    onUmcResultListener.showToast(oauthResultMode.getCode(), oauthResultMode.getMsg());
                                }
                            }

                            @Override
                            public void onFailed(OauthResultMode oauthResultMode, UiHandler activity) {
                                // Shows a short toast with the fixed text onFailed first; the
                                // listener then gets a null JSONObject with flag false and has to
                                // handle that.
                                Toast.makeText(mContext, "onFailed", Toast.LENGTH_SHORT).show();
                                if (onUmcResultListener != null) {
                                    onUmcResultListener.onOnekeyLogin(null, 2, false);
                                }
                            }
                        });
        UiOauthManager.getInstance(mContext).setOtherLoginListener(new OnCustomViewListener() {
            @Override
            public void onClick(View view, UiHandler activity) {
                // Fast repeated taps are dropped; the wechat_login listener below does the same,
                // while oauth_back has no such check.
                if (MCViewClickUtil.isFastDoubleClick()) {
                    return;
                }
                if (onUmcResultListener != null) {
                    onUmcResultListener.onOtherLogin();
                }
            }
        });

        RegisterManager.getInstance().setCustomViewListener("wechat_login", new OnCustomViewListener() {
            @Override
            public void onClick(View view, UiHandler activity) {
                if (MCViewClickUtil.isFastDoubleClick()) {
                    return;
                }
                if (onUmcResultListener != null) {
                    onUmcResultListener.onWeChat();
                }

            }
        });

        // The back view maps to closePage, the same callback the other helpers use for a closed
        // page.
        RegisterManager.getInstance().setCustomViewListener("oauth_back", new OnCustomViewListener() {
            @Override
            public void onClick(View view, UiHandler activity) {
                if (onUmcResultListener != null) {
                    onUmcResultListener.closePage();
                }
            }
        });
    }


    /**
     * Builds a new UiConfig per call, with the loading indicator off and two custom protocols
     * whose links are protocolUser and protocolPrivacy as they stand at call time.
     */
    public static UiConfig setAuthPageConfig(Context context, OnUmcResultListener onUmcResultListener) {
        UiConfig uiConfig = new UiConfig();
        uiConfig.setShowLoading(false);
        Protocol protocol = new Protocol();

        // 自定义协议1
        protocol.setCustomProtocol1_id("custom_protocol_1");
        protocol.setCustomProtocol1_text("用户协议");
        protocol.setCustomProtocol1_Link(GalleTorManager.protocolUser);

        // 自定义协议2
        protocol.setCustomProtocol2_id("custom_protocol_2");
        // 设置自定义协议2名字
        protocol.setCustomProtocol2_text("隐私协议");
        // 设置自定义协议2跳转链接
        protocol.setCustomProtocol2_Link(GalleTorManager.protocolPrivacy);
        uiConfig.setProtocol(protocol);
        return uiConfig;
    }

}
