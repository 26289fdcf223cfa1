/*
 * Runs a step-by-step screen that registers a new account, or binds a phone number or email to an
 * account, using a verification code. The int field type holds the current step, next() acts on
 * it, and showLayout shows the matching sections of the view; network callbacks move type forward.
 * Getting a code chains several requests: an existence check, then a captcha token request with an
 * optional click-captcha dialog, then the send-code request. A successful send starts a 90-second
 * countdown, driven by a Timer that posts to a main-looper Handler. The final request reports
 * through a second Handler, which shows the result panel, and messgeOK returns a result bundle or
 * closes the screen. Flags read from RegisterFragment pick between the register and bind
 * endpoints, and start() must run before any request because it creates the service.
 */
package com.cm.sjy.ui.newuser.register;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.event.IndentityEvent;
import com.cm.sjy.http.ExceptionCom.ServerResponseCode;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.UserInfoModel;
import com.cm.sjy.net.UserService;
import com.cm.sjy.protocol.request.newuser.BaseNewUserReq2;
import com.cm.sjy.protocol.request.newuser.CheckRegCodeReq;
import com.cm.sjy.protocol.request.newuser.GetImageCodeTokenReq;
import com.cm.sjy.protocol.request.newuser.NewRegisterUserReq;
import com.cm.sjy.protocol.request.newuser.OldUserBindReq;
import com.cm.sjy.protocol.request.newuser.SendRegCodeReq;
import com.cm.sjy.protocol.response.newuser.IndentifyRes;
import com.cm.sjy.ui.newuser.checkcode.IndentifyClickCode;
import com.cm.sjy.ui.newuser.login.NewLoginPresenter;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.FileUtils;
import com.cm.sjy.utils.KeyboardUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class RegisterPresenter implements Register.Presenter {
    /**
     * Length of the resend countdown in seconds; waitTime is reset to this value whenever a
     * countdown ends or is stopped.
     */
    final int MAX_DIS = 90;
    /**
     * These four values are the Message.what codes for both timerHandler and registerHandler: a
     * countdown tick, a success, a failed call, and a server refusal or reset.
     */
    final int WATING = 0;
    final int SUCCESS = 1;
    final int FAIL = -1;
    final int OTHER = 2;
    /**
     * Seconds left before a code can be requested again; each WATING tick lowers it by one.
     */
    int waitTime = MAX_DIS;
    /**
     * Current step. 0 is account entry, 1 is code entry, 2 is password entry, 3 and 4 are result
     * panels, and 5 is the bind prompt shown first when isNewWxBind is true.
     */
    int type = 0;
    Register.View view;
    /**
     * The account (phone or email) read from the phone field by validatePhone and
     * getImageCodeToken; every later step and request reuses it.
     */
    String value;
    /**
     * Account kind copied from RegisterFragment.type and compared with
     * NewLoginPresenter.ACCOUNT_TYPE_PHONE and ACCOUNT_TYPE_EMAIL; it is also sent as vType.
     */
    int registerType = 0;
    UserService service;
    /**
     * Non-null only while a countdown runs; it is cancelled and set to null when the countdown
     * reaches zero or an OTHER message arrives.
     */
    Timer timer;
    String code;
    /**
     * codeToken obtained through the captcha flow; getCode(false) refuses to send a code while
     * this is empty or null.
     */
    private String token;

    /**
     * Parsed captcha response. When it is non-null and its codeType is not -1, the user must solve
     * a click captcha before a code is sent.
     */
    private IndentifyRes codeModelRes;

    /**
     * Only stores the view; the service is created later in start(), so no request may be made
     * before start() runs.
     */
    public RegisterPresenter(Register.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        service = new UserService();
        view.getPwd().addTextChangedListener(textWatcher);
        view.getConfirmPwd().addTextChangedListener(textWatcher);
        // A new bind opens on the bind prompt (step 5) instead of on account entry.
        if (view.isNewWxBind()) {
            type = 5;
        } else {
            type = 0;
        }
        // Casts the view to RegisterFragment, as many methods here do, so the view must be that
        // fragment.
        registerType = ((RegisterFragment) view).type;
        showLayout(type);
    }

    /**
     * Shows the sections for the given step; steps 3 and 4 hand off to the result-panel methods,
     * and any other value leaves the layout as it is.
     */
    private void showLayout(int type) {
        if (type == 0) {
            view.getLayoueMessage().setVisibility(View.GONE);
            view.getLayoutContent().setVisibility(View.VISIBLE);
            view.getLayoutPhone().setVisibility(View.VISIBLE);
            view.getLayoutCode().setVisibility(View.GONE);
            view.getLayoutPwd().setVisibility(View.GONE);
            // Email mode changes the title and hint, hides the country area and sets an email
            // input type; phone mode keeps the layout defaults.
            if (registerType == NewLoginPresenter.ACCOUNT_TYPE_EMAIL) {
                view.getRegisterTitle().setText(R.string.email_account);
                view.getPhone().setHint(R.string.please_input_email_account);
                view.getCountryArea().setVisibility(View.GONE);
                view.getPhone().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
            view.getBtnRegister().setText(R.string.register_getcode);
            view.getPhone().requestFocus();
            // The keyboard opens 500 ms later so that it targets the field that has just been
            // focused.
            x.task().postDelayed(() -> {
                KeyboardUtils.showKeyBoard(view.getContext(), view.getPhone());
            }, 500);
        } else if (type == 1) {
            view.getLayoueMessage().setVisibility(View.GONE);
            view.getLayoutContent().setVisibility(View.VISIBLE);
            view.getLayoutPhone().setVisibility(View.GONE);
            view.getMessage().setVisibility(View.VISIBLE);
            // The prompt shows the account partly masked by StringUtils.hiddenSomePhoneNumber.
            view.getMessage().setText(view.getContext().getString(R.string.reset_pwd_message, StringUtils.hiddenSomePhoneNumber(value)));
            view.getLayoutCode().setVisibility(View.VISIBLE);
            view.getLayoutPwd().setVisibility(View.GONE);
            // In a new bind, the button reads "bind" when isExist is true and "next" otherwise.
            if (view.isNewWxBind()) {
                if (isExist) {
                    view.getBtnRegister().setText(R.string.string_bind);
                } else {
                    view.getBtnRegister().setText(R.string.reset_pwd_btn_next);
                }
            } else {
                view.getBtnRegister().setText(R.string.reset_pwd_btn_next);
            }
            view.getLayoueMessage().setVisibility(View.GONE);
            view.getCode().requestFocus();
            x.task().postDelayed(() -> {
                KeyboardUtils.showKeyBoard(view.getContext(), view.getCode());
            }, 500);
            view.getLayoutTxtProtocol().setVisibility(View.GONE);
            view.getLayoutPrivaceProtocol().setVisibility(View.GONE);
        } else if (type == 2) {
            // The password step also shows the invite code field, which register() sends as the
            // referral code.
            view.getLayoutInviteCode().setVisibility(View.VISIBLE);
            view.getLayoueMessage().setVisibility(View.GONE);
            view.getLayoutContent().setVisibility(View.VISIBLE);
            view.getLayoutPhone().setVisibility(View.GONE);
            view.getLayoutCode().setVisibility(View.GONE);
            view.getLayoutPwd().setVisibility(View.VISIBLE);
            view.getBtnRegister().setText(R.string.string_complete);
            view.getPwd().requestFocus();
            x.task().postDelayed(() -> {
                KeyboardUtils.showKeyBoard(view.getContext(), view.getPwd());
            }, 500);
        } else if (type == 3) {
            registerSuccess();
        } else if (type == 4) {
            bindWxSuccess();
        } else if (type == 5) {
            // The bind prompt hides the form and shows the message panel with a cancel button;
            // stopTimer clears any running countdown.
            KeyboardUtils.hideKeyboard(view.getContext(), view.getLayoueMessage());
            view.getLayoutContent().setVisibility(View.GONE);
            view.getLayoueMessage().setVisibility(View.VISIBLE);
            stopTimer();
            view.getMessageTitle().setText(R.string.wx_login_success_need_bind_platform);
            view.getMessageBtn().setText(R.string.string_bind);
            view.getMessageCancelBtn().setVisibility(View.VISIBLE);
        }
    }


    /**
     * Checks the account again, then asks for a captcha token (bind type when moreBind is set,
     * register type otherwise). The reply either opens an IndentifyClickCode dialog, whose result
     * comes back through valiIndentify, or already holds a codeToken, in which case getCode(false)
     * sends the code at once.
     */
    private void getImageCodeToken() {
        final String phone = view.getPhone().getText().toString();
        value = phone;
        if (registerType == NewLoginPresenter.ACCOUNT_TYPE_PHONE && !StringUtils.isPhone(phone)) {
            validateTip(view.getPhone(), view.getContext().getString(R.string.register_please_input_phone));
            return;
        }
        if (registerType == NewLoginPresenter.ACCOUNT_TYPE_EMAIL && !StringUtils.checkEmail(value)) {
            validateTip(view.getPhone(), view.getContext().getString(R.string.register_please_input_email));
            return;
        }
        // Disabled to block repeated taps while the request runs; onFinish enables it again.
        view.getBtnRegister().setEnabled(false);

        final GetImageCodeTokenReq req = new GetImageCodeTokenReq();
        req.setPhoneUUID(WorkApp.getUuid());
        req.setAccount(value);
        req.setCaptchaTypeCode(((RegisterFragment) view).moreBind ? GetImageCodeTokenReq.CAPTCHA_TYPE_BIND : GetImageCodeTokenReq.CAPTCHA_TYPE_REGISTER);
        service.getImageCodeToken(req, new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                view.getBtnRegister().setEnabled(true);
            }

            @Override
            public void onHttpBaseSuccess(int state, String msg, String obj) throws JSONException {
                // The decision sits in finally so that it still runs if parsing throws; in that
                // case codeModelRes keeps whatever value it held before.
                Gson gson = new Gson();
                try {
                    codeModelRes = gson.fromJson(obj, IndentifyRes.class);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // codeType -1 means no click captcha is needed, so the token is read
                        // straight from the raw JSON under "codeToken".
                        if (codeModelRes != null && codeModelRes.getCodeType() != -1) {
                            PDialogUtil.stopProgress();
                            IndentifyClickCode indentify = new IndentifyClickCode(view.getContext(), codeModelRes, value, req.getCaptchaType());
                            indentify.show();
                        } else {
                            JSONObject jsonObject = new JSONObject(obj);
                            token = jsonObject.optString("codeToken");
                            getCode(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onHttpBaseFinished(int state, String msg, String obj) {
                // The 90-second limit state gets a local message; any other refusal shows the
                // server's msg.
                if (ServerResponseCode.CAPTCHA_90S_LIMIT == state) {
                    showToast(MethodUtils.getString(R.string.get_code_not_in_90s));
                } else {
                    showToast(msg);
                }
                PDialogUtil.stopProgress();
            }

            @Override
            public void onFailure(final StateException exception, final String msg) {
                showToast(msg);
                PDialogUtil.stopProgress();
            }
        });
    }

    @Override
    public void onDestory() {
        // Deletes the files in the captcha image directory when the screen is torn down.
        FileUtils.deleteFileByDirtory(new File(CMFileUtils.IMAGE_CODE_DIR));
    }

    /**
     * Receives the click-captcha result. The button is enabled in both outcomes; on success,
     * event.token is JSON whose "codeToken" is stored before the code is sent.
     */
    @Override
    public void valiIndentify(IndentityEvent event) {
        try {
            view.getBtnRegister().setEnabled(true);
            if (event.isOk) {
                JSONObject jsonObject = new JSONObject(event.token);
                token = jsonObject.optString("codeToken");
                getCode(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showPrivacyPolicy() {
        ((RegisterFragment) view).startWebView(Constants.WebViewType.USER_AGREEMENT);
    }

    /**
     * Result panel after a bind; it has only an OK button, which leads to messgeOK.
     */
    private void bindWxSuccess() {
        KeyboardUtils.hideKeyboard(view.getContext(), view.getLayoueMessage());
        view.getLayoutContent().setVisibility(View.GONE);
        view.getLayoueMessage().setVisibility(View.VISIBLE);
        view.getMessageTitle().setText(R.string.bind_wx_success);
        view.getMessageBtn().setText(R.string.ok_string);
        view.getMessageCancelBtn().setVisibility(View.GONE);
    }

    /**
     * Handles step 0. It checks the account format, then asks the server whether the account
     * exists. If it exists, the user gets a tip and stays on the step; otherwise the captcha flow
     * begins.
     */
    private void validatePhone() {
        final String phone = view.getPhone().getText().toString();
        value = phone;
        if (registerType == NewLoginPresenter.ACCOUNT_TYPE_PHONE && !StringUtils.isPhone(phone)) {
            validateTip(view.getPhone(), view.getContext().getString(R.string.register_please_input_phone));
            return;
        }
        if (registerType == NewLoginPresenter.ACCOUNT_TYPE_EMAIL && !StringUtils.checkEmail(value)) {
            validateTip(view.getPhone(), view.getContext().getString(R.string.register_please_input_email));
            return;
        }
        view.getBtnRegister().setEnabled(false);
        BaseNewUserReq2 req = new BaseNewUserReq2();
        req.setVType(registerType);
        req.setValue(value);
        service.verifyPhoneAndEmailExists(req, new WXJHttpBaseInter() {
            // Left empty so that the button stays disabled on the success path while
            // getImageCodeToken takes over; the error callbacks enable it.
            @Override
            public void onFinish() {

            }

            @Override
            public void onHttpBaseSuccess(int state, String msg, String obj) throws JSONException {
                try {
                    JSONObject jsonObject = new JSONObject(obj);
                    // The server key is read as "isExits"; optBoolean returns false when the key
                    // is missing, so a missing key is treated as a new account.
                    isExist = jsonObject.optBoolean("isExits");
                    if (isExist) {
                        validateTip(view.getPhone(), view.getContext().getString(R.string.phone_is_exist));
                        view.getBtnRegister().setEnabled(true);
                    } else {
                        getImageCodeToken();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("Json转换失败");
                }
            }

            @Override
            public void onHttpBaseFinished(int state, String msg, String obj) {
                validateTip(view.getPhone(), msg);
                view.getBtnRegister().setEnabled(true);
            }

            @Override
            public void onFailure(StateException exception, String msg) {
                validateTip(view.getPhone(), msg);
                view.getBtnRegister().setEnabled(true);
            }
        });

    }

    /**
     * Shows the message and opens the keyboard at once; focus moves after 500 ms through a posted
     * Runnable, which handleMessage never sees.
     */
    private void validateTip(View viewToFocus, String message) {
        showToast(message);
        timerHandler.postDelayed(() -> {
            viewToFocus.requestFocus();
        }, 500);
        KeyboardUtils.showKeyBoard(viewToFocus.getContext(), viewToFocus);
    }

    /**
     * Switches the password field between masked and plain text, swaps the eye icon, and puts the
     * cursor back at the end of the text.
     */
    @Override
    public void showPwd() {
        EditText pwdEdit = view.getPwd();
        if (pwdEdit.getTransformationMethod() instanceof PasswordTransformationMethod) {
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            view.getImageShowPwd().setImageResource(R.drawable.common_password_visible);
        } else {
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            view.getImageShowPwd().setImageResource(R.drawable.common_password_invisible);
        }
        pwdEdit.setSelection(pwdEdit.getText().toString().length());
    }

    /**
     * fromImageCode true starts the captcha flow again. false switches to the code step first and
     * then checks the account and token, so a failed check leaves the code screen showing with a
     * toast.
     */
    @Override
    public void getCode(boolean fromImageCode) {
        if (!fromImageCode) {
            type = 1;
            showLayout(1);
            if (registerType == NewLoginPresenter.ACCOUNT_TYPE_PHONE && !StringUtils.isPhone(value)) {
                validateTip(view.getPhone(), MethodUtils.getString(R.string.register_please_input_phone));
                return;
            }
            if (registerType == NewLoginPresenter.ACCOUNT_TYPE_EMAIL && !StringUtils.checkEmail(value)) {
                validateTip(view.getPhone(), MethodUtils.getString(R.string.register_please_input_email));
                return;
            }
            if (StringUtils.isEmptyOrNull(token)) {
                showToast(MethodUtils.getString(R.string.get_code_fail));
                return;
            }
            view.getSendCode().setEnabled(false);
            final SendRegCodeReq req = new SendRegCodeReq();
            req.setCodeToken(token);
            req.setValue(value);
            req.setVType(registerType);
            // A new-user bind (moreBind set, not isOldUser) uses the bind-code endpoint with
            // version "v3"; every other case, old-user bind included, uses sendRegCode.
            if (((RegisterFragment) view).moreBind && !((RegisterFragment) view).isOldUser) {
                req.setVersion("v3");
                service.sendBindPhoneAndEmailCode(req, getCodeCallback);
            } else {
                service.sendRegCode(req, getCodeCallback);
            }
        } else {
            getImageCodeToken();
        }
    }

    /**
     * Starts the resend countdown. The label shows the full wait and the send button is disabled.
     * A Timer thread posts a WATING tick every second starting now, and timerHandler makes the
     * view changes on the main thread.
     */
    private void satrtTimer() {
        type = 1;
        showLayout(1);
        view.getSendCode().setText(view.getContext().getString(R.string.get_code_wait, waitTime));
        view.getSendCode().setEnabled(false);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(WATING);
            }
        }, new Date(), 1000);
    }

    @Override
    public void showProtocol() {
        ((RegisterFragment) view).startWebView(Constants.WebViewType.USER_AGT);
    }

    /**
     * Handles the last step. The password must be 8 to 20 characters: "abc12345" (8) passes,
     * "abc1234" (7) fails. The confirmation must match exactly and the code must not be empty.
     * Each failure focuses the field at fault and returns before any request.
     */
    @Override
    public void register() {
        if (registerType == NewLoginPresenter.ACCOUNT_TYPE_PHONE && !StringUtils.isPhone(value)) {
            validateTip(view.getPhone(), view.getContext().getString(R.string.register_please_input_phone));
            return;
        }
        if (registerType == NewLoginPresenter.ACCOUNT_TYPE_EMAIL && !StringUtils.checkEmail(value)) {
            validateTip(view.getPhone(), view.getContext().getString(R.string.register_please_input_email));
            return;
        }
        String pwd = view.getPwd().getText().toString();
        if (StringUtils.isEmpty(pwd) || pwd.length() < 8 || pwd.length() > 20) {
            validateTip(view.getPwd(), view.getContext().getString(R.string.register_please_input_pwd_tip));
            return;
        }
        String cPwd = view.getConfirmPwd().getText().toString();
        if (StringUtils.isEmpty(cPwd) || !pwd.equals(cPwd)) {
            validateTip(view.getConfirmPwd(), view.getContext().getString(R.string.register_confirm_pwd_no_equals));
            return;
        }
        String code = view.getCode().getText().toString();

        if (StringUtils.isEmpty(code)) {
            validateTip(view.getCode(), view.getContext().getString(R.string.register_please_input_code));
            return;
        }
        PDialogUtil.startProgress(view.getContext(), "");
        view.getBtnRegister().setEnabled(false);
        final NewRegisterUserReq req = new NewRegisterUserReq();
        // The password is sent only as the output of MethodUtils.string2Sha1AndUpper; the old-user
        // bind request below gets the same value.
        req.setPassword(MethodUtils.string2Sha1AndUpper(pwd));
        if (registerType == NewLoginPresenter.ACCOUNT_TYPE_PHONE)
            req.setPhone(value);
        else
            req.setEmail(value);

        // Device name is the model, then "-sdk:", then the SDK int; a model "X" on SDK 30 gives
        // "X-sdk:30".
        String deviceName = DeviceUtils.getModel() + "-sdk:"
                + DeviceUtils.getSDKVersionCode();

        req.setAppVersion(AppUtils.getAppVersionName());
        req.setDeviceName(deviceName);
        req.setDeviceKey(WorkApp.getUuid());
        // The nickname is set to the account value itself.
        req.setNickName(value);
        req.setVCode(code);
        req.setReferral_code(view.getInviteCode().getText().toString());
        // Endpoint choice: a new bind uses registerBind with the fragment's unionId; an old-user
        // bind sends a separate request holding only vType, value, vCode and password; anything
        // else is a plain register. All three report to registerCallback.
        if (view.isNewWxBind()) {
            req.setUnionid(((RegisterFragment) view).unionId);
            service.registerBind(req, registerCallback);
        } else if (((RegisterFragment) view).moreBind && ((RegisterFragment) view).isOldUser) {
            OldUserBindReq oldUserBindReq = new OldUserBindReq();
            oldUserBindReq.setVType(registerType);
            oldUserBindReq.setValue(value);
            oldUserBindReq.setVCode(code);
            oldUserBindReq.setPassword(MethodUtils.string2Sha1AndUpper(pwd));
            service.oldUserBind(oldUserBindReq, registerCallback);
        } else {
            service.register(req, registerCallback);
        }
    }

    /**
     * For a new bind, the panel shows bind success and waits for OK. In every other case the title
     * becomes register success and messgeOK runs straight away, so with moreBind the bind text set
     * first is overwritten.
     */
    private void registerSuccess() {
        KeyboardUtils.hideKeyboard(view.getContext(), view.getLayoueMessage());
        view.getLayoutContent().setVisibility(View.GONE);
        view.getLayoueMessage().setVisibility(View.VISIBLE);
        if (((RegisterFragment) view).moreBind) {
            view.getMessageTitle().setText(R.string.bind_phone_success);
            view.getMessageBtn().setText(R.string.ok_string);
            view.getMessageCancelBtn().setVisibility(View.GONE);
        }
        if (view.isNewWxBind()) {
            view.getMessageTitle().setText(R.string.bind_phone_success);
            view.getMessageBtn().setText(R.string.ok_string);
            view.getMessageCancelBtn().setVisibility(View.GONE);
        } else {
            view.getMessageTitle().setText(R.string.register_success);
            messgeOK();
        }
    }

    /**
     * Posts OTHER with no text, which resets the send button, waitTime and the Timer on the main
     * thread without a toast.
     */
    void stopTimer() {
        Message msg = timerHandler.obtainMessage();
        msg.what = OTHER;
        timerHandler.sendMessage(msg);
    }

    /**
     * Runs from the panel's OK button, and directly from registerSuccess outside a new bind. Type
     * 4 returns the phone and pops. In a new bind, it returns phone, type and password after a
     * successful register, and goes back to account entry otherwise. An old-user bind updates the
     * cached user and closes the activity. Any other case returns phone, type and password and
     * pops.
     */
    @Override
    public void messgeOK() {
        if (type == 4) {
            Bundle bundle = new Bundle();
            bundle.putString("phone", value);
            ((RegisterFragment) view).setFragmentResult(Activity.RESULT_OK, bundle);
            ((RegisterFragment) view).pop();
        } else {
            if (view.isNewWxBind()) {
                if (isRegister) {
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", value);
                    bundle.putInt("type", registerType);
                    bundle.putString("pwd", view.getPwd().getText().toString());
                    ((RegisterFragment) view).setFragmentResult(Activity.RESULT_OK, bundle);
                    ((RegisterFragment) view).pop();
                } else {
                    type = 0;
                    showLayout(0);
                }
            } else if (((RegisterFragment) view).moreBind && ((RegisterFragment) view).isOldUser) {
                // Puts the new phone or email on WorkApp's cached user so that the rest of the app
                // sees it after the activity closes.
                UserInfoModel userInfoModel = WorkApp.getUserMe();
                if (registerType == NewLoginPresenter.ACCOUNT_TYPE_PHONE) {
                    userInfoModel.setPhone(value);
                } else if (registerType == NewLoginPresenter.ACCOUNT_TYPE_EMAIL) {
                    userInfoModel.setEmail(value);
                }
                WorkApp.setUserMe(userInfoModel);
                ((RegisterFragment) view).getActivity().finish();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("phone", value);
                bundle.putInt("type", registerType);
                bundle.putString("pwd", view.getPwd().getText().toString());
                ((RegisterFragment) view).setFragmentResult(Activity.RESULT_OK, bundle);
                ((RegisterFragment) view).pop();
            }
        }
    }

    /**
     * Main-thread handler for countdown ticks and send-code results, so Timer-thread ticks and
     * network callbacks change the view on the UI thread.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String tip;
            switch (msg.what) {
                case WATING:
                    // Example: starting from 90, ticks 1 to 89 show 89 down to 1; the 90th tick
                    // reaches 0, which resets the wait to 90, enables the button and cancels the
                    // Timer.
                    --waitTime;
                    if (waitTime == 0) {
                        waitTime = MAX_DIS;
                        view.getSendCode().setText(WorkApp.getContext().getString(R.string.register_getcode));
                        view.getSendCode().setEnabled(true);
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    } else {
                        view.getSendCode().setText(WorkApp.getContext().getString(R.string.get_code_wait, String.valueOf(waitTime)));
                    }
                    break;
                // A sent code shows its toast, then satrtTimer moves to step 1 and starts the
                // countdown.
                case SUCCESS:
                    tip = (String) msg.obj;
                    showToast(tip);
                    satrtTimer();
                    break;
                // A server refusal or a stopTimer call shows a toast only when there is text, then
                // resets the countdown state.
                case OTHER:
                    if (msg.obj != null) {
                        tip = (String) msg.obj;
                        if (!StringUtils.isEmptyOrNull(tip)) {
                            showToast(tip);
                        }
                    }
                    view.getSendCode().setText(WorkApp.getContext().getString(R.string.register_getcode));
                    view.getSendCode().setEnabled(true);
                    waitTime = MAX_DIS;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    break;
                // A failed call shows a toast and enables the send button; the Timer is left as it
                // is.
                case FAIL:
                    tip = (String) msg.obj;
                    showToast(tip);
                    view.getSendCode().setEnabled(true);
                    break;
            }
        }
    };

    /**
     * Turns send-code outcomes into timerHandler messages; an empty server msg is replaced by a
     * local text chosen from the state (sending too often, the 90-second limit, or a generic
     * failure).
     */
    private WXJHttpBaseInter getCodeCallback = new WXJHttpBaseInter() {
        @Override
        public void onFinish() {
            view.getBtnRegister().setEnabled(true);
        }

        @Override
        public void onHttpBaseSuccess(int state, String msg, String obj) throws JSONException {
            Message m = timerHandler.obtainMessage();
            m.what = SUCCESS;
            m.obj = view.getContext().getString(R.string.send_code_success);
            timerHandler.sendMessage(m);
        }

        @Override
        public void onHttpBaseFinished(int state, String msg, String obj) {
            Message m = timerHandler.obtainMessage();
            m.what = OTHER;
            if (state == ServerResponseCode.SEND_CODE_OFTEN) {
                m.obj = StringUtils.isEmpty(msg) ? view.getContext().getString(R.string.send_code_often) : msg;
            } else if (state == ServerResponseCode.CAPTCHA_90S_LIMIT) {
                m.obj = StringUtils.isEmpty(msg) ? view.getContext().getString(R.string.get_code_not_in_90s) : msg;
            } else {
                m.obj = StringUtils.isEmpty(msg) ? view.getContext().getString(R.string.get_code_failer) : msg;
            }
            timerHandler.sendMessage(m);
        }

        @Override
        public void onFailure(final StateException exception, final String msg) {
            Message m = timerHandler.obtainMessage();
            m.what = FAIL;
            m.obj = StringUtils.isEmpty(msg) ? view.getContext().getString(R.string.get_code_failer) : msg;
            timerHandler.sendMessage(m);
        }
    };

    /**
     * Passes every outcome of the final register or bind call to registerHandler; the success text
     * says bind when isNewWxBind or moreBind is set, and register otherwise.
     */
    private WXJHttpBaseInter registerCallback = new WXJHttpBaseInter() {
        @Override
        public void onFinish() {

        }

        @Override
        public void onHttpBaseSuccess(int state, String msg, String obj) throws JSONException {
            Message m = registerHandler.obtainMessage();
            m.what = SUCCESS;
            if (view.isNewWxBind() || ((RegisterFragment) view).moreBind) {
                m.obj = MethodUtils.getString(R.string.bind_phone_success);
            } else {
                m.obj = MethodUtils.getString(R.string.register_success);
            }
            registerHandler.sendMessage(m);
        }

        @Override
        public void onHttpBaseFinished(int state, String msg, String obj) {
            Message m = registerHandler.obtainMessage();
            m.what = OTHER;
            m.obj = msg;
            registerHandler.sendMessage(m);
        }

        @Override
        public void onFailure(final StateException exception, final String msg) {
            Message m = registerHandler.obtainMessage();
            m.what = FAIL;
            m.obj = msg;
            registerHandler.sendMessage(m);
        }
    };

    /**
     * Set from the existence check in validatePhone, and read by showLayout for the step 1 button
     * label.
     */
    private boolean isExist = false;
    /**
     * Set after a successful final request; messgeOK reads it in a new bind to choose between
     * returning the result and going back to account entry.
     */
    private boolean isRegister = false;
    /**
     * Every outcome shows the message, stops the progress dialog, enables the button and hides the
     * keyboard. Only SUCCESS opens the result panel; isRegister is set after it, which is early
     * enough because it is read only when OK is tapped in a new bind.
     */
    private Handler registerHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String tip = (String) msg.obj;
            showToast(tip);
            PDialogUtil.stopProgress();
            view.getBtnRegister().setEnabled(true);
            KeyboardUtils.hideKeyboard(view.getContext(), view.getPhone());
            if (msg.what == SUCCESS) {
                registerSuccess();
                isRegister = true;
            }
        }
    };

    /**
     * A valid code moves to the password step and stops the countdown; the CODE_IS_ERROR state is
     * replaced with a local message, and the focus returns to the code field.
     */
    private WXJHttpBaseInter checkCodeCallback = new WXJHttpBaseInter() {
        @Override
        public void onFinish() {
            view.getBtnRegister().setEnabled(true);
        }

        @Override
        public void onHttpBaseSuccess(int state, String result, String obj) throws JSONException {
            RegisterPresenter.this.type = 2;
            showLayout(RegisterPresenter.this.type);
            stopTimer();
        }

        @Override
        public void onHttpBaseFinished(int state, String msg, String obj) {
            if (state == ServerResponseCode.CODE_IS_ERROR) {
                msg = WorkApp.getContext().getString(R.string.code_is_error);
            }
            validateTip(view.getCode(), msg);
        }

        @Override
        public void onFailure(final StateException exception, final String msg) {
            validateTip(view.getCode(), msg);
        }

    };

    /**
     * Handles step 1. A plain register and an old-user bind verify the code with checkRegCode and
     * then go to the password step. A new-user bind sends the code to bindPhoneAndEmail, which
     * finishes the bind in one call: it updates the cached user, closes the activity after 500 ms
     * if it is still open, and stops the countdown.
     */
    private void validateCode() {
        code = view.getCode().getText().toString();
        if (StringUtils.isEmpty(code)) {
            validateTip(view.getCode(), view.getContext().getString(R.string.register_please_input_code));
            return;
        }
        view.getBtnRegister().setEnabled(false);
        CheckRegCodeReq req = new CheckRegCodeReq(code);
        req.setVType(registerType);
        req.setValue(value);
        if (((RegisterFragment) view).moreBind) {
            if (((RegisterFragment) view).isOldUser) {
                service.checkRegCode(req, checkCodeCallback);
            } else {
                service.bindPhoneAndEmail(req, new WXJHttpBaseInter() {
                    @Override
                    public void onFinish() {
                        view.getBtnRegister().setEnabled(true);
                    }

                    @Override
                    public void onHttpBaseSuccess(int state, String msg, String obj) throws JSONException {
                        showToast(MethodUtils.getString(R.string.bind_phone_success));

                        UserInfoModel userInfoModel = WorkApp.getUserMe();
                        if (registerType == NewLoginPresenter.ACCOUNT_TYPE_PHONE) {
                            userInfoModel.setPhone(value);
                        } else if (registerType == NewLoginPresenter.ACCOUNT_TYPE_EMAIL) {
                            userInfoModel.setEmail(value);
                        }
                        WorkApp.setUserMe(userInfoModel);

                        KeyboardUtils.hideKeyboard(view.getContext(), view.getPhone());
                        x.task().postDelayed(() -> {
                            Activity activity = ((RegisterFragment) view).getActivity();
                            if (activity != null && !activity.isFinishing()) {
                                activity.finish();
                            }
                        }, 500);
                        stopTimer();
                    }

                    @Override
                    public void onHttpBaseFinished(int state, String msg, String obj) {
                        // States for an email or phone that is already bound get specific local
                        // messages; any other refusal shows the server msg.
                        if (state == ServerResponseCode.HAS_BIND_EMAIL) {
                            showToast(MethodUtils.getString(R.string.is_bind_email));
                        } else if (state == ServerResponseCode.HAS_BIND_PHONE) {
                            showToast(MethodUtils.getString(R.string.is_bind_phone));
                        } else {
                            showToast(msg);
                        }
                    }

                    @Override
                    public void onFailure(final StateException exception, final String msg) {
                        showToast(msg);
                    }
                });
            }
        } else {
            service.checkRegCode(req, checkCodeCallback);
        }
    }

    /**
     * Moves forward only from steps 0, 1 and 2; the result panels and the bind prompt are handled
     * by messgeOK instead.
     */
    @Override
    public void next() {
        KeyboardUtils.hideKeyboard(view.getContext(), view.getPhone());
        if (type == 0) {
            validatePhone();
        } else if (type == 1) {
            validateCode();
        } else if (type == 2) {
            register();
        }
    }

    @Override
    public void finish() {
        ((RegisterFragment) view).pop();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Callbacks can arrive after the screen is closed, so a toast is shown only while the view,
     * its context and its activity are alive; this assumes the context is an Activity.
     */
    private void showToast(String toast) {
        if (view != null && view.getContext() != null && !((Activity) view.getContext()).isDestroyed() && !((Activity) view.getContext()).isFinishing()) {
            MethodUtils.showToast(view.getContext(), toast);
        }
    }

}
