package com.cm.weixiangji.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.event.WxAuthEvent;
import com.cm.sjy.ui.newuser.login.NewLoginPresenter;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat calls this activity back with the answer of an authorisation (login or binding). The
 * caller sets wx_login_type before sending the request: 0 for a WeChat login, 2 for binding
 * WeChat to the account from the page whose hashCode is wx_from_hascode.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static int wx_login_type = 0;
    public static int wx_from_hascode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Without an answer WeChat can hand over, there is nothing to wait for.
        if (WorkApp.mWxApi == null || !WorkApp.mWxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.i("WXEntryActivity onResp type=" + baseResp.getType() + " errCode=" + baseResp.errCode);
        if (baseResp instanceof SendAuth.Resp) {
            boolean ok = baseResp.errCode == BaseResp.ErrCode.ERR_OK;
            String code = ((SendAuth.Resp) baseResp).code;
            if (wx_login_type == 2) {
                if (ok) {
                    EventBus.getDefault().postSticky(new WxAuthEvent(WxAuthEvent.WxAuthMsgType.LOGIN_SUCCESS_WECHAT, "", code, wx_from_hascode));
                } else {
                    EventBus.getDefault().postSticky(new WxAuthEvent(WxAuthEvent.WxAuthMsgType.LOGIN_FAILURE_WECHAT,
                            MethodUtils.getString(R.string.login_wx_failure), wx_from_hascode));
                }
            } else {
                if (ok) {
                    NewLoginPresenter.onWxLoginSuccess(code);
                } else {
                    NewLoginPresenter.onWxLoginFailed();
                }
            }
        }
        finish();
    }
}
