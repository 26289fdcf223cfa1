package com.cm.sjy.testing;

import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.WorkApp;
import com.cm.weixiangji.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The WeChat app on the test phone: installed, keeps each request the app sends to it, and
 * answers an authorisation by starting the app's WXEntryActivity with the answer, as WeChat does
 * (the SDK's handleIntent reads the answer back from the intent).
 */
public final class WeChat {

    public final List<BaseReq> sent = new ArrayList<>();

    /** Puts this WeChat in place of the SDK's link to the real app (WorkApp.mWxApi). */
    public static WeChat install() {
        WeChat weChat = new WeChat();
        WorkApp.mWxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "sendReq":
                            weChat.sent.add((BaseReq) args[0]);
                            return true;
                        case "handleIntent":
                            Bundle extras = ((Intent) args[0]).getExtras();
                            if (extras == null || !extras.containsKey("test_wx_auth_resp")) return false;
                            ((IWXAPIEventHandler) args[1]).onResp(new SendAuth.Resp(extras));
                            return true;
                        case "getWXAppSupportAPI":
                            return 0x27000D00;
                        case "isWXAppInstalled":
                        case "registerApp":
                        case "openWXApp":
                        case "sendResp":
                            return true;
                        default:
                            return null;
                    }
                });
        return weChat;
    }

    /** WeChat's answer to the last authorisation: the user allowed it (code) or refused (code null). */
    public WXEntryActivity answer(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = code == null ? -4 : 0;
        resp.code = code;
        resp.state = sent.isEmpty() ? null : ((SendAuth.Req) sent.get(sent.size() - 1)).state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putBoolean("test_wx_auth_resp", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }
}
