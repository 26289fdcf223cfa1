/*
 * Prompts a user with no bound WeChat account to bind one, and performs binding and unbinding on
 * behalf of a fragment. The constructor registers this object with EventBus. A sticky
 * HiddenProgressEvent delivered on the main thread while the fragment is visible triggers
 * checkBindData, which refreshes user info and shows a BindDialog when the stored unionid is
 * empty. Choosing bind sends a WeChat auth request. The returning sticky WxAuthEvent, matched by
 * the fragment's hashCode, leads to bindWeiXin, which posts the code to the server and stores the
 * returned account fields. onDestroy must be called to unregister.
 */
package com.cm.sjy.ui.home.logic;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.dialog.BindDialog;
import com.cm.sjy.event.HiddenProgressEvent;
import com.cm.sjy.event.WxAuthEvent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.UserInfoModel;
import com.cm.sjy.net.UserService;
import com.cm.sjy.protocol.request.newuser.BindWxReq;
import com.cm.sjy.ui.newuser.login.LoginCallBack;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;
import com.cm.weixiangji.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeCheckBIndWChat {
    /**
     * Static, so once any instance shows the dialog, no instance shows it again while the process
     * lives. Nothing here resets it to false.
     */
    static boolean isShowDialog;
    protected BaseSupportFragment mFragment;
    BindDialog bindWeixinDialog;
    /**
     * Optional listener notified after a successful bind or unbind. It stays null unless
     * setWxActionCallback is called.
     */
    WXActionCallback wxActionCallback;

    public HomeCheckBIndWChat(BaseSupportFragment mFragment) {
        this.mFragment = mFragment;
        // mFragment is assigned before registering because EventBus hands an already-posted sticky
        // event to the handlers during register, and those handlers read the fragment.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * 在OnResume存活后可收到粘性隐藏进度条事件
     * @param event
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHiddenProgress(HiddenProgressEvent event) {
        // When the fragment is detached or not visible, the event is not consumed and stays sticky
        // for a later delivery.
        if (mFragment.isDetached() || !mFragment.isSupportVisible()) {
            return;
        }
        System.out.println("onHiddenProgress=====" + mFragment.getClass().getCanonicalName());

        //事件移除，是粘性事件
        EventBus.getDefault().removeStickyEvent(event);
        // The sticky event is removed before the check, so one posted event triggers the check
        // once.
        checkBindData();
    }

    /**
     * 检测是否绑定了微信，
     * 没绑定弹出绑定
     * 绑定则不做操作
     */
    public void checkBindData() {
        // onFinish ignores isSuccess, so the bind check runs on whatever user record WorkApp holds
        // at that moment.
        new UserService().getUserInfo(new ActionCallback() {
            @Override
            protected void onFinish(boolean isSuccess, String data) {

                // An empty or null unionid counts as not bound. The dialog then appears unless the
                // per-account is_no_hint_bind_wx flag is true or isShowDialog is already set.
                if (StringUtils.isEmptyOrNull(WorkApp.getUserMe().getUnionid())) {
                    boolean isNoHint = WorkApp.getShare().getBooleanWithAccessId("is_no_hint_bind_wx", false);
                    if (!isNoHint && !isShowDialog) {
                        if (bindWeixinDialog == null) {
                            bindWeixinDialog = new BindDialog(mFragment.getActivity(), v -> {
                                switch (v.getId()) {
                                    case R.id.btn_no_bind:
                                        // The do-not-ask choice is stored only when the user
                                        // declines with the checkbox ticked. Choosing bind never
                                        // writes it.
                                        if (bindWeixinDialog.isChecked()) {
                                            WorkApp.getShare().putWithAccessId("is_no_hint_bind_wx", true);
                                        }
                                        bindWeixinDialog.dismiss();
                                        break;
                                    case R.id.btn_bind:
                                        bindWeixinDialog.dismiss();
                                        wxAuth();
                                        break;
                                }
                            }, R.string.dialog_bind_weixin_message);
                        }
                        if (!bindWeixinDialog.isShowing()) {
                            bindWeixinDialog.show();
                        }
                        isShowDialog = true;
                    }
                }
            }

            @Override
            public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                super.onHttpBaseSuccess(code, msg, data);
                try {
                    // Parse errors are only logged and do not propagate out of this callback.
                    LoginCallBack.praseUserInfoData(data, -1);
                } catch (Throwable e) {
                    LogUtils.e(e.toString());
                }
            }
        });
    }

    public void wxAuth() {
        // Without the WeChat app installed, only a toast is shown. No request is sent and no
        // progress dialog starts.
        if (!WorkApp.mWxApi.isWXAppInstalled()) {
            String msg = MethodUtils.getString(R.string.not_install_wechat);
            LogUtils.i("" + msg);
            MethodUtils.showToast(mFragment.getActivity(), msg);
            return;
        }
        // Stores login type 2 and the fragment's hashCode in WXEntryActivity's static fields
        // before sending. onWxAuth later drops any WxAuthEvent whose hasCode differs from this
        // hashCode.
        WXEntryActivity.wx_login_type = 2;
        WXEntryActivity.wx_from_hascode = mFragment.hashCode;
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        boolean isSendOK = WorkApp.mWxApi.sendReq(req);
        LogUtils.i("sendReq = " + isSendOK);
        // This progress dialog is closed either on LOGIN_FAILURE_WECHAT in onWxAuth or in
        // bindWeiXin's onFinish. Other message types leave it open.
        PDialogUtil.startProgress(mFragment.getActivity(), MethodUtils.getString(R.string.wx_authorization));
    }


    /**
     * 事件处理
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onWxAuth(final WxAuthEvent event) {
        try {
            // An event meant for another fragment returns before removeStickyEvent, so it stays
            // sticky for the subscriber that matches.
            if (event.hasCode != mFragment.hashCode) {
                return;
            }
            //事件移除，是粘性事件
            EventBus.getDefault().removeStickyEvent(event);

            switch (event.msgType) {
                case LOGIN_FAILURE_WECHAT:
                    PDialogUtil.stopProgress();
                    showToast(event.msg);
                    break;
                case LOGIN_SUCCESS_WECHAT:
                    // The auth code from the event is sent to the server. The running progress
                    // dialog is retitled rather than restarted.
                    bindWeiXin(event.code);
                    break;
                default:
                    break;
            }
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    private void bindWeiXin(String code) {
        PDialogUtil.setTitle(mFragment.getActivity(), MethodUtils.getString(R.string.bind_wx_ing));
        new UserService().bindWx(new BindWxReq(code), new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                PDialogUtil.stopProgress();
            }

            @Override
            public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                showToast(R.string.bind_wx_success);
                MethodUtils.onUMengEvent(WorkApp.getContext(), "EVENT_392_1");
                try {
                    // Copies unionid, openid and nickname from the response into the stored user.
                    // optString does not throw for a missing key.
                    JSONObject jsonObject = new JSONObject(data);
                    String unionid = jsonObject.optString("unionid");
                    String openid = jsonObject.optString("openid");
                    String headimgurl = jsonObject.optString("headimgurl");
                    String nickname = jsonObject.optString("nickname");
                    UserInfoModel loginModel = WorkApp.getUserMe();
                    loginModel.setUnionid(unionid);
                    loginModel.setOpenid(openid);
                    loginModel.setWxUserName(nickname);
                    // An existing head image is kept. The WeChat image is used only when the user
                    // has none.
                    if (StringUtils.isEmptyOrNull(loginModel.getHeadImg())) {
                        loginModel.setHeadImg(headimgurl);
                    }
                    WorkApp.setUserMe(loginModel);

                    if (wxActionCallback != null) {
                        wxActionCallback.result(true);
                    }

                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }

            }

            @Override
            public void onHttpBaseFinished(int code, String msg, String data) {
                super.onHttpBaseFinished(code, msg, data);
                // WX_BIND_OTHER_PHONE and BIND_WX_PLEASE_UNBIND each get their own toast. Every
                // other code gets the generic bind_wx_failed text.
                if (code == ExceptionCom.ServerResponseCode.WX_BIND_OTHER_PHONE) {
                    showToast(R.string.wx_bind_other_phone_call_customer);
                } else if (code == ExceptionCom.ServerResponseCode.BIND_WX_PLEASE_UNBIND) {
                    showToast(R.string.bind_wx_please_unbind);
                } else {
                    showToast(R.string.bind_wx_failed);
                }
            }

            @Override
            public void onFailure(StateException state, String msg) {
                showToast(msg);
            }
        });
    }


    /**
     * 解绑微信
     */
    public void unBindWeiXin() {
        // Unbinding starts its own progress dialog, which onFinish closes.
        PDialogUtil.startProgress(mFragment.getActivity(), MethodUtils.getString(R.string.unbinding));
        new UserService().unbindWx(new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                PDialogUtil.stopProgress();
            }

            @Override
            public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                showToast(R.string.unbind_wx_success);
                // Only openid and unionid are cleared, and the nickname and head image remain. A
                // later checkBindData will see the empty unionid and prompt again, unless
                // isShowDialog is already true or the user has opted out.
                UserInfoModel loginModel = WorkApp.getUserMe();
                loginModel.setOpenid(null);
                loginModel.setUnionid(null);
                WorkApp.setUserMe(loginModel);

                if (wxActionCallback != null) {
                    wxActionCallback.result(true);
                }
            }

            @Override
            public void onHttpBaseFinished(int code, String msg, String data) {
                super.onHttpBaseFinished(code, msg, data);
                // NO_BIND_WX_PLEASE_BIND gets its own toast. Every other code gets
                // unbind_wx_failed.
                if (code == ExceptionCom.ServerResponseCode.NO_BIND_WX_PLEASE_BIND) {
                    showToast(R.string.no_bind_wx_please_bind);
                } else {
                    showToast(R.string.unbind_wx_failed);
                }
            }

            @Override
            public void onFailure(StateException state, String msg) {
                showToast(msg);
            }
        });
    }


    private void showToast(int msgId) {
        showToast(MethodUtils.getString(msgId));
    }

    private void showToast(String msg) {
        MethodUtils.showToast(mFragment.getActivity(), msg);
    }

    public void setWxActionCallback(WXActionCallback wxActionCallback) {
        this.wxActionCallback = wxActionCallback;
    }

    /**
     * Call this when the owner is destroyed. While registered, the default EventBus keeps a
     * reference to this object and, through it, to the fragment.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives true after a successful bind or unbind. This class never calls it with false.
     */
    public interface WXActionCallback {
        public void result(boolean isSuccess);
    }
}
