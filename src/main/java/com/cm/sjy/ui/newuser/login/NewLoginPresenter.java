/*
 * Runs the login flows for the login fragments: password login, verification-code login, code
 * login that also registers, WeChat authorization, bound-device login and one-key login. Instance
 * methods read input through NewLoginCon.View, report validation errors as toasts, and hand off to
 * static variants that take a Context, so those variants can run without a view. Apart from the
 * WeChat steps, each login request shows a progress dialog and passes its result to a
 * LoginCallBack built from the account, the account type and a mode number (0, 1 or 2). WeChat
 * login states are posted on EventBus as LoginEvent. start() creates the UserService that the
 * instance code-login methods use, so it must run before them.
 */
package com.cm.sjy.ui.newuser.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.DeviceUtils;
import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.DownloadManager;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.dialog.PrivacyPolicyDialog;
import com.cm.sjy.event.LoginEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.ExceptionCom.ServerResponseCode;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.net.UserService;
import com.cm.sjy.protocol.request.newuser.BaseNewUserReq2;
import com.cm.sjy.protocol.request.newuser.GetImageCodeTokenReq;
import com.cm.sjy.protocol.wxj.BindDeviceLoginReq;
import com.cm.sjy.protocol.wxj.LoginReq;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeAcitivty;
import com.cm.sjy.ui.newuser.password.PwdActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.cm.weixiangji.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import views.PrivacyTextView;

public class NewLoginPresenter implements NewLoginCon.Presenter {
    /**
     * These values match the fragment's accountType, and they are sent as the vType of the
     * registration check.
     */
    public static final int ACCOUNT_TYPE_PHONE = 1;
    public static final int ACCOUNT_TYPE_EMAIL = 2;

    /**
     * Created in start(). loginInCode (first step) and loginInCodeToRegister use this instance,
     * while the static methods create their own UserService.
     */
    UserService service;


    NewLoginCon.View view;

    public NewLoginPresenter(NewLoginCon.View view) {
        this.view = view;
    }


    @Override
    public void start() {
        view.checkPrivacyPolicy();

        service = new UserService();
        String last_login_phone = WorkApp.getCustomShare().getString("last_login_phone", "");
        String last_login_email = WorkApp.getCustomShare().getString("last_login_email", "");

        // Code-login page: the button follows only the account field's validity. The prefill uses
        // the saved phone or email that matches the account type. If nothing is saved, the
        // keyboard opens on the account field.
        if (view instanceof NewPhoneLoginFragment) {
            view.getPhone().setOnInputValueListener(vaild -> {
                view.clickBtn().setEnabled(vaild);
            });

            if (view.getAccountType() == ACCOUNT_TYPE_PHONE) {
                if (!StringUtils.isEmptyOrNull(last_login_phone)) {
                    view.getPhone().setText(last_login_phone);
                    view.getPhone().setSelection(view.getPhone().getText().toString().length());
                } else {
                    MethodUtils.delayShowSoft(view.getPhone());
                }
            } else {
                if (!StringUtils.isEmptyOrNull(last_login_email)) {
                    view.getPhone().setText(last_login_email);
                    view.getPhone().setSelection(view.getPhone().getText().toString().length());
                } else {
                    MethodUtils.delayShowSoft(view.getPhone());
                }
            }

        } else if (view instanceof NewLoginFragment) {
            view.getPhone().setOnInputValueListener(vaild -> {
                view.clickBtn().setEnabled(vaild && view.getPwd().getNorText().length() > 0);
            });

            view.getPwd().setOnInputValueListener(vaild -> {
                view.clickBtn().setEnabled(vaild && view.getPhone().getNorText().length() > 0);
            });
            // A saved phone wins over a saved email. With the account filled in, the keyboard
            // opens on the password field instead.
            if (!StringUtils.isEmptyOrNull(last_login_phone) || !StringUtils.isEmptyOrNull(last_login_email)) {
                if (!StringUtils.isEmptyOrNull(last_login_phone)) {
                    view.getPhone().setText(last_login_phone);
                    view.getPhone().setSelection(view.getPhone().getText().toString().length());
                } else {
                    view.getPhone().setText(last_login_email);
                    view.getPhone().setSelection(view.getPhone().getText().toString().length());
                }
                MethodUtils.delayShowSoft(view.getPwd());
            } else {
                MethodUtils.delayShowSoft(view.getPhone());
            }
        }

        // The privacy listener is attached only on the code-login page. Taps on policy links are
        // debounced at 1000 ms.
        if (view instanceof NewPhoneLoginFragment)
            view.getPrivacy().setOnPrivacyListener(new PrivacyTextView.OnPrivacyListener() {
                @Override
                public void onPrivacyClick(String title, String url) {
                    if (ViewClickUtil.isFastDoubleClick(1000L, 1000L)) {
                        return;
                    }
                    PrivacyPolicyDialog.showPrivacy(view.getContext(), title, url);
                }

                @Override
                public void onCheckBoxClick(boolean isCheck) {
                    PrivacyPolicyDialog.setAgressSJY(isCheck);
                }
            });
    }

    @Override
    public void loginInCode(String account, String vCode, int type) {
        // A null vCode marks the first step: check the account format, then ask the server whether
        // it is registered. A non-null vCode goes straight to login.
        if (vCode == null) {
            if (StringUtils.isEmpty(account)) {
                validateTip(view.getPhone(), view.getPhone().getContext().getString(R.string.please_input));
                return;
            }
            if (type == ACCOUNT_TYPE_EMAIL) {
                if (!StringUtils.checkEmail(account)) {
                    validateTip(view.getPhone(), view.getPhone().getContext().getString(R.string.pwd_page_email_check));
                    return;
                }
            } else {
                if (!StringUtils.isPhone(account)) {
                    validateTip(view.getPhone(), view.getPhone().getContext().getString(R.string.pwd_page_phone_check));
                    return;
                }
            }
            // The button stays disabled until onFinish re-enables it and closes the progress
            // dialog.
            view.clickBtn().setEnabled(false);
            PDialogUtil.startProgress(view.getContext(), view.getContext().getString(R.string._loging));
            BaseNewUserReq2 mReq = new BaseNewUserReq2();
            mReq.setVType(type);
            mReq.setValue(account);
            service.verifyPhoneAndEmailExists(mReq, new WXJHttpBaseInter() {
                @Override
                public void onFinish() {
                    PDialogUtil.stopProgress();
                    view.clickBtn().setEnabled(true);
                }

                @Override
                public void onHttpBaseSuccess(int requestId, String servertime, String resultdata)
                        throws JSONException {
                    try {
                        JSONObject result = new JSONObject(resultdata);
                        // Reads the server's "isExits" key as spelled. If the key is missing,
                        // optBoolean returns false and the account is treated as unregistered.
                        boolean isExits = result.optBoolean("isExits");
                        if (isExits) {
                            //手机已注册
                            isPhoneExist(account, type);

                        } else {
                            //手机未注册
                            isPhoneNotExist(account, type);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.i("Json转换失败");
                    }
                }

                @Override
                public void onHttpBaseFinished(int errCode, String errMsg, String resultdata) {
                    // The PHONE_NO_EXIST error code also leads to the unregistered path; any other
                    // code shows the server's message.
                    if (errCode == ServerResponseCode.PHONE_NO_EXIST) {
                        //手机未注册
                        isPhoneNotExist(account, type);
                    } else {
                        showToast(errMsg);
                    }
                }

                @Override
                public void onFailure(StateException errMsg, String showMsg) {
                    // On a transport failure, the message supplied for display is shown as a
                    // toast.
                    validateTip(view.getPhone(), showMsg);
                }

            });
        } else {
            loginInCode(view.getContext(), account, vCode, type);
        }
    }


    /**
     * vType 2 marks a verification-code login, and the callback uses mode 2. A phone account fills
     * both the phone and phoneNum fields, while an email account fills only email.
     */
    public static void loginInCode(Context context, String account, String vCode, int type) {
        PDialogUtil.startProgress(context, MethodUtils.getString(R.string._loging));
        LoginReq mLoginReq = new LoginReq(WorkApp.deviceToken);
        if (type == ACCOUNT_TYPE_EMAIL) {
            mLoginReq.setEmail(account);
        } else {
            mLoginReq.setPhone(account);
            mLoginReq.setPhoneNum(account);
        }
        mLoginReq.setVType(2);
        mLoginReq.setvCode(vCode);
        mLoginReq.setDeviceKey(WorkApp.getUuid());
        new UserService().loginV2New(mLoginReq, new LoginCallBack(account, type, 2));
    }

    @Override
    public void loginInCodeToRegister(String account, String vCode, int type) {
        PDialogUtil.startProgress(view.getContext(), view.getContext().getString(R.string._loging));
        // Unlike loginInCode, a phone account goes into the mobile field, vType is not set, and
        // the request goes through LoginWithRegist on the shared service.
        LoginReq mLoginReq = new LoginReq(WorkApp.deviceToken);
        if (type == ACCOUNT_TYPE_EMAIL) {
            mLoginReq.setEmail(account);
        } else {
            mLoginReq.setMobile(account);
        }
        mLoginReq.setvCode(vCode);
        mLoginReq.setDeviceKey(WorkApp.getUuid());
        service.LoginWithRegist(mLoginReq, new LoginCallBack(account, type, 2));
    }

    /**
     * 手机已注册
     */
    public void isPhoneExist(String phone, int type) {
        // The same current-time tag is written into both static fields before the code screen
        // opens, so both hold the same value.
        NewLoginTabFragment.mCodeEventTag = System.currentTimeMillis();
        CheckCodeAcitivty.codeTag = NewLoginTabFragment.mCodeEventTag;
        // A registered account opens the get-code screen with the app-login captcha type. An
        // unregistered account instead opens the check-code screen with the flag true.
        CheckCodeAcitivty.startActivityGetCode(view.getContext(), type, phone, GetImageCodeTokenReq.CAPTCHA_TYPE_APPLOGIN);
    }

    /**
     * 手机未注册
     */
    public void isPhoneNotExist(String phone, int type) {
        NewLoginTabFragment.mCodeEventTag = System.currentTimeMillis();
        CheckCodeAcitivty.codeTag = NewLoginTabFragment.mCodeEventTag;
        CheckCodeAcitivty.startActivityCheckCode(view.getContext(), type, phone, true);
    }

    @Override
    public void forgetPwd() {
        // The view is cast to BaseSupportFragment here, so this method needs a fragment-backed
        // view.
        PwdActivity.startActivity(((BaseSupportFragment) view).getActivity(), false, 1);
    }

    @Override
    public void phoneLogin(String account, String pwd) {
        // Checks run in this order: empty account, empty password, then format. Email is tested
        // first, so any valid email gets type 2; anything else must pass the phone check.
        if (StringUtils.isEmpty(account)) {
            validateTip(view.getPhone(), view.getContext().getString(R.string.please_input));
            return;
        }
        if (StringUtils.isEmpty(pwd)) {
            validateTip(view.getPwd(), view.getContext().getString(R.string.register_please_input_pwd));
            return;
        }
        int type = ACCOUNT_TYPE_PHONE;
        if (StringUtils.checkEmail(account)) {
            type = ACCOUNT_TYPE_EMAIL;
        } else if (!StringUtils.isPhone(account)) {
            validateTip(view.getPhone(), view.getContext().getString(R.string.register_please_input_account));
            return;
        }
        login(account, pwd, type);
    }


    @Override
    public void login(String account, String pwd, int type) {
        login(view.getContext(), account, pwd, type);
    }

    public static void login(Context context, String phone, String pwd, int type) {
        PDialogUtil.startProgress(context, context.getString(R.string._loging));
        String code = WorkApp.deviceToken;
        LoginReq mLoginReq = new LoginReq(code);
        mLoginReq.setPhoneNum(phone);
        mLoginReq.setPassword(MethodUtils.string2Sha1AndUpper(pwd));
        mLoginReq.setVType(1);
        mLoginReq.setDeviceKey(WorkApp.getUuid());
        if (type == ACCOUNT_TYPE_EMAIL) {
            mLoginReq.setEmail(phone);
        }else {
            mLoginReq.setPhone(phone);
            mLoginReq.setPhoneNum(phone);
        }
        new UserService().loginV2New(mLoginReq, new LoginCallBack(phone, type, 1));
    }

    @Override
    public void weixinLogin() {
        wxLogin();
    }

    @Override
    public void bindDeviceLogin(String authCode, int type, String value) {
        bindDeviceLogin(((BaseSupportFragment) view).getActivity(), authCode, type, value);
    }

    public static void bindDeviceLogin(Context context, String authCode, int type, String value) {
        PDialogUtil.startProgress(context, MethodUtils.getString(R.string._loging));
        BindDeviceLoginReq mBindDeviceLoginReq = new BindDeviceLoginReq();
        // Builds a name like "<model>-sdk:30" from the device model and SDK level.
        mBindDeviceLoginReq.setMobileName(DeviceUtils.getModel() + "-sdk:" + DeviceUtils.getSDKVersionCode());
        mBindDeviceLoginReq.setvType(type);
        mBindDeviceLoginReq.setAuthCode(authCode);
        mBindDeviceLoginReq.setDeviceKey(WorkApp.getUuid());
        mBindDeviceLoginReq.setValue(value);
        mBindDeviceLoginReq.setDeviceToken(WorkApp.deviceToken);
        // Bound-device login is sent through loginV3New, and its callback uses mode 0.
        new UserService().loginV3New(mBindDeviceLoginReq, new LoginCallBack(value, type, 0));
    }

    @Override
    public void onKeyLogin(LoginReq req) {
        PDialogUtil.startProgress(((BaseSupportFragment) view).getActivity(), MethodUtils.getString(R.string._loging));
        // One-key login has no typed account, so the callback gets an empty account, the phone
        // type and mode 1.
        DeviceCmdAgent.getInstance().V3_OnekeyLogin(req, new LoginCallBack("", ACCOUNT_TYPE_PHONE, 1));
    }


    /**
     * The checks run in order. With no network it returns without posting any event. If a user
     * with an accessId already exists, it posts WeChat success at once. If WeChat is not
     * installed, it posts a failure with that message. Only after all three does it send the auth
     * request.
     */
    public static void wxLogin() {
        MethodUtils.onUMengEvent(AllActivity.getTopActivity(), "EVENT_305");
        if (WorkApp.isNoNetWork()) {
            LogUtils.i("if return");
            return;
        }

        // 已登录时直接通知登录成功
        if (WorkApp.getUserMe() != null && !TextUtils.isEmpty(WorkApp.getUserMe().getAccessId())) {
            LogUtils.i("不需要登录");
            EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginMsgType.LOGIN_SUCCESS_WECHAT));
            return;
        }

        //检查是否已安装微信
        if (!WorkApp.mWxApi.isWXAppInstalled()) {
            String errMsg = MethodUtils.getString(R.string.not_install_wechat);
            EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginMsgType.LOGIN_FAILURE_WECHAT, errMsg));
            LogUtils.i("" + errMsg);
            return;
        }
        // Reset to 0 before every authorization request.
        WXEntryActivity.wx_login_type = 0;
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";

        // sendReq only reports whether the request was dispatched. true posts LOGINING, and false
        // posts a WeChat failure with the login_wx_failure string.
        boolean isAuthSuc = WorkApp.mWxApi.sendReq(req);
        LogUtils.i("sendReq = " + isAuthSuc);
        if (isAuthSuc) {
            EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginMsgType.LOGINING));
        } else {
            EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginMsgType.LOGIN_FAILURE_WECHAT, MethodUtils.getString(R.string.login_wx_failure)));
        }


    }

    public static void onWxLoginFailed() {
        String errMsg = MethodUtils.getString(R.string.login_failure);
        EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginMsgType.LOGIN_FAILURE_WECHAT, errMsg));
    }

    /**
     * Sends the WeChat authorization code as a vType 0 login with an empty account and mode 0, and
     * shows no progress dialog.
     */
    public static void onWxLoginSuccess(String code) {
        EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginMsgType.LOGINING, "onWxLoginSuccess"));
        LoginReq req = new LoginReq(WorkApp.deviceToken);
        req.setCode(code);
        req.setVType(0);
        req.setDeviceKey(WorkApp.getUuid());
        new UserService().loginV2New(req, new LoginCallBack("", 0, 0));
    }

    private void validateTip(View view, String value) {
        showToast(value);
    }

    /**
     * The view is cast to BaseSupportFragment. The toast is skipped when the activity is gone,
     * finishing or destroyed, so callbacks that finish after the screen closes show nothing.
     */
    private void showToast(String msg) {
        if (view != null) {
            FragmentActivity activity = ((BaseSupportFragment) view).getActivity();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                MethodUtils.showToast(activity, msg);
            }
        }
    }


    /**
     * Goes on only when a user is logged in (checked without a toast) and the network is
     * available.
     */
    public void checkLogin() {
        boolean is_login = CMDeviceUtils.isLoginNoToast() && !WorkApp.isNoNetWork();
        if (!is_login) {
            LogUtils.i("if return");
            return;
        }
        updateDeviceToken();
    }


    private void updateDeviceToken() {
        try {
            // A value of 2 means another update is running, so this retries every 3000 ms until
            // the value changes. The value is 1 while this update runs. It returns to 0 either at
            // once, when there is no device token, or in the callback whether the call succeeded
            // or not. Both paths copy the user's accessId into WorkApp.accessId.
            if (DeviceManager.isRequestUpdateInfo == 2) {
                x.task().postDelayed(() -> updateDeviceToken(), 3000);
                return;
            }
            DeviceManager.isRequestUpdateInfo = 1;
            if (WorkApp.deviceToken == null || WorkApp.deviceToken.equals("")) {
                LogUtils.i("上报私家云服务器,更新deviceToken:" + WorkApp.deviceToken);
                DeviceManager.isRequestUpdateInfo = 0;
                WorkApp.accessId = WorkApp.getUserMe().getAccessId();
                LogUtils.i("  WorkApp.accessId updated");
                return;
            }
            LoginReq mReq = new LoginReq(WorkApp.deviceToken);
            mReq.setDeviceKey(WorkApp.getUuid());
            mReq.setAppChannel(DownloadManager.getChannel());
            DeviceCmdAgent.getInstance().updateDeviceToken(mReq, new ActionCallback() {
                @Override
                protected void onFinish(boolean success, String resultStr) {
                    LogUtils.i("上报私家云服务器,更新deviceToken:" + WorkApp.deviceToken);
                    DeviceManager.isRequestUpdateInfo = 0;
                    WorkApp.accessId = WorkApp.getUserMe().getAccessId();
                    LogUtils.i("  WorkApp.accessId updated");
                }
            });
        } catch (Exception e) {
            // Any exception, such as one thrown by getUserMe() returning null, is only logged, and
            // the update stops.
            LogUtils.e(e.toString());
        }
    }
}
