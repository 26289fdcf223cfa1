/*
 * Drives a screen where the user asks for an SMS or email verification code for one account and
 * then types it in, with captchaTypeCode choosing which server endpoints are used for sending and
 * checking. On open it fetches a pre-send token; when the response asks for human verification a
 * dialog is shown, and the send continues only when onIndentifyEvent gets a successful result;
 * otherwise sendCode(false) sends at once with the token. The outcome of sending goes through
 * getCodeCallback into timerHandler on the main thread, which shows toasts and runs the resend
 * countdown. When every digit is entered, get-code mode logs in, binds, or posts a CheckCodeEvent
 * directly, while check mode first validates with the server through CheckCodeCallback. The mode
 * flags and scene come from Intent extras written by the static starter methods.
 */
package com.cm.sjy.ui.newuser.checkcode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.cm.sjy.base.V3AppBackActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.event.BtnCodeEnableEvent;
import com.cm.sjy.event.IndentityEvent;
import com.cm.sjy.event.LoginEvent;
import com.cm.sjy.event.baseevent.ToastEvent;
import com.cm.sjy.http.ExceptionCom.ServerResponseCode;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.net.UserService;
import com.cm.sjy.protocol.request.newuser.CheckBindCodeReq;
import com.cm.sjy.protocol.request.newuser.CheckRegCodeReq;
import com.cm.sjy.protocol.request.newuser.GetImageCodeTokenReq;
import com.cm.sjy.protocol.request.newuser.SendRegCodeReq;
import com.cm.sjy.protocol.response.newuser.IndentifyRes;
import com.cm.sjy.service.CoreService;
import com.cm.sjy.ui.newuser.login.NewLoginPresenter;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.widget.V3PageTitleOne;
import com.cm.weixiangji.R;
import com.google.gson.Gson;
import com.jyn.vcview.VerificationCodeView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CheckCodeAcitivty extends V3AppBackActivity {
    /**
     * Read from the Intent in initView with a default of 1; isEmailCode compares it with
     * NewLoginPresenter.ACCOUNT_TYPE_EMAIL to pick the email title and hint texts.
     */
    private int accountType; // 登录类型(1:手机号, 2:邮箱)
    private String account; // 账号   手机号或者是邮箱

    @ViewInject(R.id.v3_page_title_layout)
    V3PageTitleOne pageTitleOne;
    @ViewInject(R.id.verificationcodeview)
    VerificationCodeView codeView;


    /**
     * Selects the send branch in sendCode and the check branch in validateCode; initView replaces
     * this default with the Intent value.
     */
    private int captchaTypeCode = GetImageCodeTokenReq.CAPTCHA_TYPE_BINDUUID; // 短信验证码使用场景  1、注册;2、绑定手机号/邮箱(登录后绑定);3、重置密码;6、绑定手机号/邮箱（登录前）;7、强制绑定手机号/邮箱;8、登录
    private int loginType = -1; // 登录类型

    /**
     * onComplete tests isGetCodeAction before this flag, so if both were true the get-code path
     * would win; each starter sets only one of them.
     */
    boolean isCheckAction = false; // 执行校验验证码操作
    boolean isGetCodeAction = false; // 执行获取验证码操作

    boolean isRegister = false; // 表示注册流程

    /**
     * Only read in get-code mode for scenes other than APPLOGIN and BINDUUID; when false the
     * screen stays open after posting the CheckCodeEvent.
     */
    boolean closePage = true; // 验证是否需要关闭当前页面

    /**
     * Matters only for CAPTCHA_TYPE_BIND: when true, sending uses sendRegCode and validateCode
     * checks with checkRegCode; when false, validateCode sends no request for that scene.
     */
    boolean isOldUser = false; // 是否老用户
    @ViewInject(R.id.btn_getcode)
    Button btn_getcode;
    /**
     * Created by startTimer and cancelled when the countdown reaches zero, on an OTHER message,
     * and in onDestroy.
     */
    Timer timer;
    /**
     * Holds the last parsed pre-send response; a failed parse leaves the earlier value in place,
     * which is null on the first request.
     */
    private IndentifyRes codeModelRes;  //验证码前置返回参数bean
    /**
     * Filled from the "codeToken" field of the pre-send response or of a successful
     * IndentityEvent; sendCode(false) refuses to send while it is null or empty, and several check
     * requests carry it too.
     */
    private String token; //获取验证码前置返回参数
    String code;
    UserService service;

    /**
     * Static, so one value is shared by every instance; it is copied into the tag of each
     * CheckCodeEvent this screen posts so subscribers can match the event to their request.
     */
    public static long codeTag; //区别发送验证码请求

    /**
     * Opens the screen in check mode, where the typed code is validated with the server before a
     * CheckCodeEvent is posted.
     */
    public static void startActivityCheckCode(Context context, int actType, String account, int captchaTypeCode) {
        Intent intent = new Intent(context, CheckCodeAcitivty.class);
        intent.putExtra("accountType", actType);
        intent.putExtra("account", account);
        intent.putExtra("captchaTypeCode", captchaTypeCode);
        intent.putExtra("isCheckAction", true);
        context.startActivity(intent);
    }

    /**
     * Same as the check-mode starter but also sets isOldUser, which is what enables sending and
     * checking in the CAPTCHA_TYPE_BIND scene.
     */
    public static void startActivityCheckCodeCheckOldUser(Context context, int actType, String account, int captchaTypeCode) {
        Intent intent = new Intent(context, CheckCodeAcitivty.class);
        intent.putExtra("accountType", actType);
        intent.putExtra("account", account);
        intent.putExtra("captchaTypeCode", captchaTypeCode);
        intent.putExtra("isCheckAction", true);
        intent.putExtra("isOldUser", true);
        context.startActivity(intent);
    }

    /**
     * Check mode with the scene fixed to CAPTCHA_TYPE_REGISTER, so validateCode uses checkRegCode.
     */
    public static void startActivityCheckCode(Context context, int actType, String account, boolean isRegister) {
        Intent intent = new Intent(context, CheckCodeAcitivty.class);
        intent.putExtra("accountType", actType);
        intent.putExtra("account", account);
        intent.putExtra("isCheckAction", true);
        intent.putExtra("isRegister", isRegister);
        intent.putExtra("captchaTypeCode", GetImageCodeTokenReq.CAPTCHA_TYPE_REGISTER);
        context.startActivity(intent);
    }

    /**
     * Opens the screen in get-code mode; only the first value of isClose is read, e.g. passing
     * false keeps the page open after the event is posted, and passing nothing keeps closePage at
     * true.
     */
    public static void startActivityGetCode(Context context, int actType, String account, int captchaTypeCode, boolean... isClose) {
        Intent intent = new Intent(context, CheckCodeAcitivty.class);
        intent.putExtra("accountType", actType);
        intent.putExtra("account", account);
        intent.putExtra("captchaTypeCode", captchaTypeCode);
        intent.putExtra("isGetCodeAction", true);
        if (isClose.length != 0) {
            intent.putExtra("closePage", isClose[0]);
        }
        context.startActivity(intent);
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_checkcode;
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        // Missing extras fall back to phone account type, BINDUUID scene, both modes off, and
        // closePage true.
        accountType = getIntent().getIntExtra("accountType", 1);
        account = getIntent().getStringExtra("account");
        captchaTypeCode = getIntent().getIntExtra("captchaTypeCode", GetImageCodeTokenReq.CAPTCHA_TYPE_BINDUUID);
        isCheckAction = getIntent().getBooleanExtra("isCheckAction", false);
        isGetCodeAction = getIntent().getBooleanExtra("isGetCodeAction", false);
        loginType = getIntent().getIntExtra("loginType", -1);
        isRegister = getIntent().getBooleanExtra("isRegister", false);
        isOldUser = getIntent().getBooleanExtra("isOldUser", false);
        closePage = getIntent().getBooleanExtra("closePage", true);
        // Only the email case changes the title; for a phone account the title is left as it was.
        if (isEmailCode()) {
            pageTitleOne.setTitle(getStr(R.string.code_page_title_email));
        }
        pageTitleOne.setTitleHintLine(2);
        service = new UserService();
        pageTitleOne.setTitleHint(R.string.bind_device_to_login);

        // onComplete fires once all digits are entered; onTextChange does nothing.
        codeView.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onComplete(View view, String content) {
                LogUtils.i("CodeFinishListener---" + content);
                CoreService.checkCoreService();

                if (isGetCodeAction) { // 执行获取验证码操作
                    if (captchaTypeCode == GetImageCodeTokenReq.CAPTCHA_TYPE_APPLOGIN) {// 接收短信验证码后登录
                        // The listener is installed before the login call so a LOGIN_FAILURE_SJY
                        // reported during that login clears the entry and reopens the keyboard; it
                        // removes itself only on failure and passes every event back unchanged.
                        CoreService.onLoginEventListener = loginEvent -> {
                            if (loginEvent.mType == LoginEvent.LoginMsgType.LOGIN_FAILURE_SJY) {
                                CoreService.onLoginEventListener = null;
                                MethodUtils.delayShowSoft(codeView.reSetCode());
                            }
                            return loginEvent;
                        };
                        NewLoginPresenter.loginInCode(view.getContext(), account, content, accountType);
                    } else if (captchaTypeCode == GetImageCodeTokenReq.CAPTCHA_TYPE_BINDUUID) {// 接收短信验证码强制绑定
                        // Same failure handling as the login branch, but the entered code is used
                        // for device binding.
                        CoreService.onLoginEventListener = loginEvent -> {
                            if (loginEvent.mType == LoginEvent.LoginMsgType.LOGIN_FAILURE_SJY) {
                                CoreService.onLoginEventListener = null;
                                MethodUtils.delayShowSoft(codeView.reSetCode());
                            }
                            return loginEvent;
                        };
                        NewLoginPresenter.bindDeviceLogin(view.getContext(), content, accountType, account);
                    } else { // 接收短信验证码后执行的操作
                        // Other scenes do no server check here: the raw code is posted so a
                        // subscriber can use it.
                        CheckCodeEvent event = new CheckCodeEvent(captchaTypeCode, content, account, accountType);
                        event.tag = codeTag;
                        EventBus.getDefault().post(event);
                        if (!closePage) {
                            return;
                        }
                        finish();
                    }
                } else if (isCheckAction) { // 执行校验验证码操作
                    // The server decides validity; CheckCodeCallback posts the event and closes
                    // the screen only on success.
                    validateCode(content);
                }
            }

            @Override
            public void onTextChange(View view, String content) {
            }
        });
        // The first code request starts by itself 200 ms after the view is set up, without the
        // user pressing the button.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                getImageCodeToken();
            }
        }, 200);
    }

    /**
     * 获取验证码点击事件
     */
    @Event(value = {R.id.btn_getcode})
    private void onClick(View view) {
        // A button press always fetches a new pre-send token instead of reusing the stored one.
        switch (view.getId()) {
            case R.id.btn_getcode:
                sendCode(true); //  获取验证码
                break;
            default:
                break;
        }
    }

    /**
     * 校验短信验证码
     *
     * @param content 短信验证码
     */
    private void validateCode(final String content) {
        // One request object is built and then filled differently per scene; each branch passes a
        // new CheckCodeCallback holding the typed code so it can be put into the posted event.
        final CheckRegCodeReq reqModel = new CheckRegCodeReq(content);
        reqModel.setVType(accountType);
        reqModel.setValue(account);
        if (captchaTypeCode == GetImageCodeTokenReq.CAPTCHA_TYPE_REGISTER) { // 注册
            service.checkRegCode(reqModel, new CheckCodeCallback(content));
        } else if (captchaTypeCode == GetImageCodeTokenReq.CAPTCHA_TYPE_RESETPWD) { // 重置密码
            service.checkResetPwdCode(reqModel, new CheckCodeCallback(content));
        } else if (captchaTypeCode == GetImageCodeTokenReq.CAPTCHA_TYPE_WECHAT_BIND_PHONE) { // 微信确认服务
            reqModel.setCodeToken(token);
            reqModel.setVersion("v3");
            service.checkWeChatAssCode(reqModel, new CheckCodeCallback(content));
        } else if (captchaTypeCode == GetImageCodeTokenReq.CAPTCHA_TYPE_NORMAl) { // 通用验证码
            reqModel.setCodeToken(token);
            reqModel.setVersion("v3");
            reqModel.setScene(GetImageCodeTokenReq.CAPTCHA_TYPE_NORMAl_SCENE);
            service.checkNormalCode(reqModel, new CheckCodeCallback(content));
        } else if (captchaTypeCode == GetImageCodeTokenReq.CAPTCHA_TYPE_WECHAT_OLD_USER_BIND_PHONE) { // 微信登录绑定手机
            reqModel.setCodeToken(token);
            reqModel.setVersion("v3");
            reqModel.setScene(GetImageCodeTokenReq.CAPTCHA_TYPE_NORMAl_SCENE_wechatLoginBindPhone);
            service.checkNormalCode(reqModel, new CheckCodeCallback(content));
        } else if (captchaTypeCode == GetImageCodeTokenReq.CAPTCHA_TYPE_CHECKUSER) { // 登录前绑定手机号或邮箱
            // This scene sends bindCodeReq, which is built from account type, account and code.
            CheckBindCodeReq bindCodeReq = new CheckBindCodeReq(accountType, account, content);
            reqModel.setCodeToken(token);
            reqModel.setVersion("v3");
            service.beforeBindPhoneAndEmailCheckCode(bindCodeReq, new CheckCodeCallback(content));
        } else if (captchaTypeCode == GetImageCodeTokenReq.CAPTCHA_TYPE_BIND) { // 自动登录验证码
            if (isOldUser) {
                reqModel.setCodeToken(token);
                reqModel.setVersion("v3");
                service.checkRegCode(reqModel, new CheckCodeCallback(content));
            }
        }
    }

    /**
     * 获取验证码前置参数
     */
    private void getImageCodeToken() {
        // The progress dialog started here is stopped before the verification dialog, in
        // onHttpBaseFinished or onFailure, in sendCode when the token is empty, or by
        // getCodeCallback.onFinish after a send.
        PDialogUtil.startProgress(this);
        btn_getcode.setEnabled(false); // 获取验证码的时候不能点击按钮
        GetImageCodeTokenReq req = new GetImageCodeTokenReq();
        req.setPhoneUUID(WorkApp.getUuid());
        req.setAccount(account);
        req.setCaptchaTypeCode(captchaTypeCode);
        service.getImageCodeToken(req, new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                btn_getcode.setEnabled(true);
            }

            @Override
            public void onHttpBaseSuccess(int errorCode, String message, String response) throws JSONException {
                Gson gson = new Gson();
                try {
                    // A parse exception is only printed; the finally block still runs, falling
                    // back to reading codeToken from the raw response when codeModelRes is null.
                    codeModelRes = gson.fromJson(response, IndentifyRes.class);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (codeModelRes != null) {
                            // A codeType of -1 means no human verification is needed and the code
                            // is sent straight away.
                            if (codeModelRes.getCodeType() != -1) { // 需要人机验证时弹出验证码对话框

                                PDialogUtil.stopProgress();
                                IndentifyClickCode dialog = new IndentifyClickCode(context, codeModelRes, account, req.getCaptchaType());
                                dialog.show();

                            } else {
                                // optString returns an empty string when codeToken is missing, and
                                // sendCode(false) then shows the get_code_fail toast and
                                // re-enables the button.
                                token = new JSONObject(response).optString("codeToken");
                                sendCode(false); //  获取验证码1
                            }
                        } else {
                            token = new JSONObject(response).optString("codeToken");
                            sendCode(false); //  获取验证码2
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }

            @Override
            public void onHttpBaseFinished(int errorCode, String message, String response) {
                PDialogUtil.stopProgress();
                // The 90-second server limit gets a local message; any other server error shows
                // the server's own text.
                if (errorCode == ServerResponseCode.CAPTCHA_90S_LIMIT) {//5012-短信/邮件/语音验证码90秒内已有一条，请稍后再试
                    showToast(MethodUtils.getString(R.string.get_code_not_in_90s));
                } else {
                    showToast(message);
                }
                btn_getcode.setEnabled(true); // 获取失败时可以点击按钮了
            }

            @Override
            public void onFailure(StateException se, String message) {
                PDialogUtil.stopProgress();
                showToast(message);
                if (btn_getcode != null) {
                    btn_getcode.setEnabled(true); // 异常时可点击按钮
                }
            }
        });
    }


    /**
     * 统一发送验证码方法，参数为 true 时先获取验证码前置参数，为 false 时使用已有 token 发送验证码
     */
    private void sendCode(boolean firstGetToken) {
        // false sends with the stored token; true restarts from the token request, which itself
        // calls sendCode(false) when no human check is needed.
        if (!firstGetToken) {
            // token为空时提示获取失败
            if (StringUtils.isEmptyOrNull(token)) {
                PDialogUtil.stopProgress();
                showToast(MethodUtils.getString(R.string.get_code_fail));
                btn_getcode.setEnabled(true); // 异常时可点击按钮
                return;
            }
            btn_getcode.setEnabled(false); // 获取验证码的时候不能点击按钮
            SendRegCodeReq sendRegCodeReq = new SendRegCodeReq();
            sendRegCodeReq.setCodeToken(token);
            sendRegCodeReq.setValue(account);
            sendRegCodeReq.setVType(accountType);
            sendRegCodeReq.setVersion("v3");
            // Scene dispatch for sending; a scene not listed falls through to service.sendCode,
            // the same endpoint as RESETPWD.
            if (captchaTypeCode == GetImageCodeTokenReq.CAPTCHA_TYPE_REGISTER) { // 注册
                service.sendRegCode(sendRegCodeReq, getCodeCallback);
            } else if (captchaTypeCode == GetImageCodeTokenReq.CAPTCHA_TYPE_BIND) { // 登录后绑定手机号/邮箱
                if (isOldUser) {
                    service.sendRegCode(sendRegCodeReq, getCodeCallback); // 获取自动登录验证码
                } else {
                    service.sendBindPhoneAndEmailCode(sendRegCodeReq, getCodeCallback);
                }
            } else if (captchaTypeCode == GetImageCodeTokenReq.CAPTCHA_TYPE_CHECKUSER) { // 登录前绑定手机号或邮箱
                service.beforeBindPhoneAndEmailSendCode(sendRegCodeReq, getCodeCallback);
            } else if (captchaTypeCode == GetImageCodeTokenReq.CAPTCHA_TYPE_APPLOGIN) { // 接收短信验证码后登录
                service.sendAppLoginCode(sendRegCodeReq, getCodeCallback);
            } else if (captchaTypeCode == GetImageCodeTokenReq.CAPTCHA_TYPE_BINDUUID) {
                service.sendBindDeviceCode(sendRegCodeReq, getCodeCallback); // 强制绑定手机号
            } else if (captchaTypeCode == GetImageCodeTokenReq.CAPTCHA_TYPE_RESETPWD) {
                service.sendCode(sendRegCodeReq, getCodeCallback); // 重置密码
            } else if (captchaTypeCode == GetImageCodeTokenReq.CAPTCHA_TYPE_WECHAT_BIND_PHONE) {
                service.sendWeChatAssCode(sendRegCodeReq, getCodeCallback); // 微信确认服务
            } else if (captchaTypeCode == GetImageCodeTokenReq.CAPTCHA_TYPE_NORMAl) {
                // NORMAl and WECHAT_OLD_USER_BIND_PHONE share sendNormalCode and differ only in
                // the scene value set on the request.
                sendRegCodeReq.setScene(GetImageCodeTokenReq.CAPTCHA_TYPE_NORMAl_SCENE);
                service.sendNormalCode(sendRegCodeReq, getCodeCallback); // 通用验证码
            } else if (captchaTypeCode == GetImageCodeTokenReq.CAPTCHA_TYPE_WECHAT_OLD_USER_BIND_PHONE) {
                sendRegCodeReq.setScene(GetImageCodeTokenReq.CAPTCHA_TYPE_NORMAl_SCENE_wechatLoginBindPhone);
                service.sendNormalCode(sendRegCodeReq, getCodeCallback); // 微信登录绑定手机
            } else {
                service.sendCode(sendRegCodeReq, getCodeCallback); // 短信验证码(默认)
            }
        } else {
            getImageCodeToken(); //  获取验证码前置参数
        }
    }

    //人机验证结果
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onIndentifyEvent(IndentityEvent event) {
        // The event is sticky, so it is removed after delivery; otherwise EventBus would hand the
        // same result to the next subscriber that registers.
        EventBus.getDefault().removeStickyEvent(IndentityEvent.class);
        try {
            if (event.isOk) {
                // event.token is a JSON string holding codeToken; a JSONException is only printed
                // and leaves the button state unchanged.
                token = new JSONObject(event.token).optString("codeToken");
                PDialogUtil.startProgress(CheckCodeAcitivty.this);
                sendCode(false); //  获取验证码
            } else {
                // A failed human check re-enables the button and clears the entry so the user can
                // try again.
                btn_getcode.setEnabled(true);
                MethodUtils.delayShowSoft(codeView.reSetCode());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBtnCodeEnableEvent(BtnCodeEnableEvent event) {
        EventBus.getDefault().removeStickyEvent(BtnCodeEnableEvent.class);
        btn_getcode.setEnabled(event.enable);
    }

    /**
     * 倒计时handle
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WATING:
                    // One tick per second: with waitTime at 90, the first tick, which fires as
                    // soon as the timer starts, shows 89, and the 90th tick reaches 0 and resets
                    // the button.
                    waitTime--;
                    if (waitTime == 0) { // 剩余倒计时的时间
                        // Resetting to MAX_DIS here prepares the next countdown, which starts from
                        // this field.
                        waitTime = MAX_DIS;
                        btn_getcode.setText(WorkApp.getContext().getString(R.string.code_page_getBtn));// 文字复原
                        btn_getcode.setEnabled(true); // 可以点击按钮了
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        codeView.reSetCode();
                    } else {
                        btn_getcode.setText(WorkApp.getContext().getString(R.string.get_code_wait, "" + waitTime)); // 显示倒计时的时间
                    }
                    break;
                // Only a successful send starts the countdown.
                case SUCCESS: // 验证码发送成功的时候重新开始计时
                    String sSuccess = (String) msg.obj;
                    showToast(sSuccess);
                    startTimer();
                    break;
                // Two toasts are shown: the specific failure message first and then the generic
                // send_failure text.
                case FAIL:
                    // 获取验证码失败可以继续点击按钮
                    String sFail = (String) msg.obj;
                    showToast(sFail);
                    btn_getcode.setEnabled(true);
                    MethodUtils.delayShowSoft(codeView.reSetCode());
                    showToast(R.string.send_failure);
                    break;
                // A server-side rejection stops any running countdown and restores the button so a
                // new request can be made at once.
                case OTHER:
                    if (msg.obj != null) {
                        String sErrorCode = (String) msg.obj;
                        if (!StringUtils.isEmptyOrNull(sErrorCode)) {
                            showToast(sErrorCode);
                        }
                    }
                    if (btn_getcode != null) {
                        btn_getcode.setText(WorkApp.getContext().getString(R.string.code_page_getBtn));
                        btn_getcode.setEnabled(true);
                    }
                    waitTime = MAX_DIS;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    break;
            }
        }
    };



    /**
     * 获取验证码业务接口回调
     */
    private WXJHttpBaseInter getCodeCallback = new WXJHttpBaseInter() {
        @Override
        public void onFinish() {

            PDialogUtil.stopProgress();
        }

        @Override
        public void onHttpBaseSuccess(int errorCode, String message, String response) throws JSONException {
            Message msg = timerHandler.obtainMessage();
            msg.what = SUCCESS;
            msg.obj = getString(R.string.send_code_success);
            timerHandler.sendMessage(msg);

        }

        @Override
        public void onHttpBaseFinished(int errorCode, String message, String response) {
            Message msg = timerHandler.obtainMessage();
            msg.what = OTHER;
            // A non-empty server message always wins; otherwise a local default is chosen by error
            // code.
            if (errorCode == ServerResponseCode.SEND_CODE_OFTEN) {
                msg.obj = StringUtils.isEmpty(message) ? getString(R.string.send_code_often) : message;
            } else if (errorCode == ServerResponseCode.CAPTCHA_90S_LIMIT) { //5012-90秒内已有一条，请稍后再试
                msg.obj = StringUtils.isEmpty(message) ? getString(R.string.get_code_not_in_90s) : message;
            } else {
                msg.obj = StringUtils.isEmpty(message) ? getString(R.string.get_code_failer) : message;
            }
            timerHandler.sendMessage(msg);
        }

        @Override
        public void onFailure(StateException se, String message) {
            Message msg = timerHandler.obtainMessage();
            msg.what = FAIL;
            msg.obj = StringUtils.isEmpty(message) ? getString(R.string.get_code_failer) : message;
            timerHandler.sendMessage(msg);
        }
    };
    /**
     * Countdown length in seconds, the same span as the 90-second limit handled for
     * CAPTCHA_90S_LIMIT.
     */
    final int MAX_DIS = 90;
    /**
     * Message codes for timerHandler: WATING is a tick, SUCCESS a sent code, FAIL a failed
     * request, OTHER a server rejection.
     */
    final int WATING = 0;
    final int SUCCESS = 1;
    final int FAIL = -1;
    final int OTHER = 2;
    /**
     * Seconds left before the button can be pressed again.
     */
    int waitTime = MAX_DIS;

    private void startTimer() {
        // The button shows the full count first; the first tick then lowers it right away.
        btn_getcode.setText(getString(R.string.get_code_wait, waitTime));
        if (isEmailCode()) {
            // The hint shows the account masked, as an email or phone number depending on
            // accountType.
            pageTitleOne.setTitleHint(MethodUtils.getString(R.string.code_page_title_email_hint, StringUtils.hideEmail(account)));
        } else {
            pageTitleOne.setTitleHint(MethodUtils.getString(R.string.code_page_title_hint, StringUtils.hiddenSomePhoneNumber(account)));
        }
        btn_getcode.setEnabled(false); // 发送验证码的时候不能点击按钮
        // The old entry is cleared and the keyboard reopened for the new code.
        MethodUtils.delayShowSoft(codeView.reSetCode());
        timer = new Timer();
        // Scheduled from now with a 1000 ms period, so the first tick runs without delay.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(WATING);
            }
        }, new Date(), 1000);
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops the tick thread from posting to a destroyed screen.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onToastEvent(ToastEvent event) {
        // The sticky toast is removed after showing so it is not shown again when the next
        // subscriber registers.
        EventBus.getDefault().removeStickyEvent(ToastEvent.class);
        showToast(event.getMsg());
    }

    /**
     * Carries the typed code so that a successful check can post it; every failure path clears the
     * entry and reopens the keyboard.
     */
    public class CheckCodeCallback extends WXJHttpBaseInter {
        private String content;

        public CheckCodeCallback(String content) {
            this.content = content;
        }

        @Override
        public void onFinish() {

            // Clears the entered digits whichever way the request ended.
            codeView.reSetCode();
        }

        @Override
        public void onHttpBaseSuccess(int errorCode, String message, String response) throws JSONException {
            // The event carries the scene, code, account and account type, tagged with the static
            // codeTag.
            CheckCodeEvent event = new CheckCodeEvent(captchaTypeCode, content, account, accountType);
            event.tag = codeTag;
            EventBus.getDefault().post(event);
            finish();
        }

        @Override
        public void onHttpBaseFinished(int errorCode, String message, String response) {
            // A wrong code shows a local message; other server errors show the server text.
            if (errorCode == ServerResponseCode.CODE_IS_ERROR) {
                showToast(R.string.code_is_error);
            } else {
                showToast(message);
            }
            MethodUtils.delayShowSoft(codeView.reSetCode());
        }

        @Override
        public void onFailure(StateException se, String message) {
            showToast(message);
            MethodUtils.delayShowSoft(codeView.reSetCode());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onCodeErrorEvent(CodeErrorEvent event) {
        // Removes this exact sticky instance, unlike the other handlers, which remove by class.
        EventBus.getDefault().removeStickyEvent(event);
        MethodUtils.delayShowSoft(codeView.reSetCode());
    }

    /**
     * Carries no data; receiving it only clears the entry and reopens the keyboard.
     */
    public static class CodeErrorEvent {
        public CodeErrorEvent() {

        }
    }

    private boolean isEmailCode() {
        return accountType == NewLoginPresenter.ACCOUNT_TYPE_EMAIL;
    }
}
