/*
 * Drives a four-step password recovery flow for a phone or email account: check that the account
 * exists, get a code token (possibly via a click-captcha dialog), send and verify a code, then
 * submit a new password and leave for the login screen. The int field type holds the current step
 * (0 account, 1 code, 2 new password, 3 success), and next() dispatches on it. Server callbacks
 * move type forward and call showLayout to swap the visible page. Two java.util.Timer countdowns
 * run on background threads and post ticks to main-looper Handlers, which own all button updates.
 */
package com.cm.sjy.ui.newuser.password;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.source.local.logout.LogoutPresenter;
import com.cm.sjy.event.IndentityEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.ExceptionCom.ServerResponseCode;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.net.UserService;
import com.cm.sjy.protocol.request.newuser.BaseNewUserReq2;
import com.cm.sjy.protocol.request.newuser.CheckRegCodeReq;
import com.cm.sjy.protocol.request.newuser.GetImageCodeTokenReq;
import com.cm.sjy.protocol.request.newuser.ResetPwdReq;
import com.cm.sjy.protocol.request.newuser.SendRegCodeReq;
import com.cm.sjy.protocol.response.newuser.IndentifyRes;
import com.cm.sjy.protocol.wxj.LoginReq;
import com.cm.sjy.ui.newuser.checkcode.IndentifyClickCode;
import com.cm.sjy.ui.newuser.login.LoginActivity;
import com.cm.sjy.utils.KeyboardUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import me.yokeyword.fragmentation.ISupportFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * Several methods cast the view to PwdFragment, so this presenter only works when the
 * Password.View it is given is a PwdFragment.
 */
public class PasswordPresenter implements Password.Presenter {

    Password.View view;
    UserService service;
    /**
     * Current step: WATING (0), SUCCESS (1), OTHER (2) or the literal 3 for the success page.
     * next() reads it, and server callbacks and resetPwdSuccess write it.
     */
    int type;
    /**
     * Holds the last captcha description parsed in getImageCodeToken. A codeType other than -1
     * means a click captcha must be solved before a code can be sent.
     */
    private IndentifyRes codeModelRes;

    public PasswordPresenter(Password.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        // The service is created here rather than in the constructor, so start() must run before
        // any request method.
        service = new UserService();
        // The shared textWatcher is attached to both password fields, but its callbacks are all
        // empty.
        view.getPwd().addTextChangedListener(textWatcher);
        view.getConfirmPwd().addTextChangedListener(textWatcher);
        String phone, email;
        // In reset mode the account comes from the signed-in user. Otherwise it comes from the
        // last values saved in the custom shared preferences, defaulting to "" so the setSelection
        // calls below get a length of 0.
        if(view.isResetPwd()){
            phone = WorkApp.getUserMe().getPhone();
            email = WorkApp.getUserMe().getEmail();
        } else {
            phone = WorkApp.getCustomShare().getString("last_login_phone", "");
            email = WorkApp.getCustomShare().getString("last_login_email", "");
        }
        // Fragment type 1 shows the phone number. Any other value switches the field to email
        // input and shows the email instead.
        if(((PwdFragment)view).type == 1){
            view.getPhone().setText(phone);
            view.getPhone().setSelection(phone.length());
        } else {
            view.getPhone().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            view.getPhone().setText(email);
            view.getPhone().setSelection(email.length());
        }
        // In reset mode the account is fixed to the signed-in user and cannot be edited.
        if(view.isResetPwd()){
            view.getPhone().setEnabled(false);
        } else {
            view.getPhone().setEnabled(true);
        }
        // Only type 2 relabels the page for email and hides the country-area selector.
        if(((PwdFragment)view).type == 2){
            view.getRegisterTitle().setText(R.string.email_account);
            view.getPhone().setHint(R.string.please_input_email_account);
            view.getCountryArea().setVisibility(View.GONE);
        }
        // Every start resets the flow to the account-entry page.
        type = WATING;
        showLayout(type);
    }

    @Override
    public void next() {
        // Each press of the main button runs only the action for the current step. A FAIL (-1) or
        // any other value does nothing.
        if (type == WATING) {
            validatePhone();
        } else if (type == SUCCESS) {
            validateCode();
        } else if(type == OTHER){
            resetPwd();
        } else if(type == 3){
            inTimeLogin();
        }
    }

    /**
     * Account text read from the input when the flow begins. Later steps send it as the account
     * and the success step hands it back to the previous fragment.
     */
    String value;
    /**
     * Code token parsed from the "codeToken" JSON field, either directly from the token response
     * or from the click-captcha result in valiIndentify. sendCode needs it.
     */
    private String token;

    /**
     * Re-reads and re-checks the account, then asks the server for a code token. If the server
     * answers with a captcha, a click-captcha dialog is shown and the flow resumes in
     * valiIndentify. Otherwise the token is taken directly and sendCode runs.
     */
    private void getImageCodeToken() {
        value = view.getPhone().getText().toString();
        if (StringUtils.isEmpty(value)) {
            validateTip(view.getPhone(), view.getContext().getString(R.string.please_input));
            return;
        }
        // Unlike validatePhone, this only switches registerType to email and never back to 1, so a
        // value set earlier is kept.
        if(StringUtils.checkEmail(value)){
            registerType = 2;
        }
        if (registerType == 1 && !StringUtils.isPhone(value)) {
            validateTip(view.getPhone(), view.getContext().getString(R.string.register_please_input_phone));
            return;
        }

        view.getBtnNext().setEnabled(false);
        GetImageCodeTokenReq req = new GetImageCodeTokenReq();
        req.setPhoneUUID(WorkApp.getUuid());
        req.setAccount(value);
        // The request is tagged with the reset-password captcha type, so the token is tied to this
        // flow.
        req.setCaptchaTypeCode(GetImageCodeTokenReq.CAPTCHA_TYPE_RESETPWD);
        service.getImageCodeToken(req, new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int code, String msg, String result) throws JSONException {
                Gson gson = new Gson();
                // A failed Gson parse is only logged, and the finally block still chooses the next
                // step from whatever codeModelRes holds.
                try{
                    codeModelRes = gson.fromJson(result, IndentifyRes.class);
                } catch (Exception e){
                    e.printStackTrace();
                } finally {
                    try{
                        if (codeModelRes != null && codeModelRes.getCodeType() != -1) {// the server asks for a click captcha first
                            PDialogUtil.stopProgress();
                            // Progress is stopped before the dialog opens. Its outcome returns
                            // through valiIndentify, which continues with the same account value.
                            new IndentifyClickCode(view.getContext(), codeModelRes, value, req.getCaptchaType()).show();
                        } else {
                            // No captcha needed: the result is read again as plain JSON for the
                            // token, and an absent key yields an empty string, which sendCode
                            // rejects.
                            JSONObject jsonObject = new JSONObject(result);
                            token = jsonObject.optString("codeToken");
                            getCode(false);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Runs after every outcome, so the main button is re-enabled whether or not the
                // token arrived.
                view.getBtnNext().setEnabled(true);
            }

            @Override
            public void onFailure(StateException e, String msg) {
                showToast(msg);
                PDialogUtil.stopProgress();
            }

            @Override
            public void onHttpBaseFinished(int code, String msg, String result) {
                // A known rate-limit code gets a fixed localized message, and any other server
                // error shows the server's own text.
                if(code == ServerResponseCode.CAPTCHA_90S_LIMIT){
                    showToast(MethodUtils.getString(R.string.get_code_not_in_90s));
                } else {
                    showToast(msg);
                }
                PDialogUtil.stopProgress();
            }
        });
    }

    @Override
    public void getCode(boolean isGetImageCode) {
        sendCode(isGetImageCode);
    }

    @Override
    public void valiIndentify(IndentityEvent event) {
        try {
            view.getBtnNext().setEnabled(true);
            if(event.isOk){
                JSONObject jsonObject = new JSONObject(event.token);
                token = jsonObject.optString("codeToken");
                getCode(false);
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Switches to the code page and starts the resend countdown. The first tick fires at once
     * (start date now, then every 1000 ms), so the label drops from 90 to 89 almost immediately
     * and the button re-enables after about 89 seconds.
     */
    private void startTimer() {
        type = SUCCESS;
        showLayout(type);
        view.getBtnCode().setText(view.getContext().getString(R.string.get_code_wait, waitTime));
        view.getBtnCode().setEnabled(false);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread must not touch views, so each tick is posted as a WATING
                // message to the main-looper handler, which does the counting.
                timerHandler.sendEmptyMessage(WATING);
            }
        }, new Date(), 1000);
    }

    /**
     * Shows exactly one page for the given step and sets the main button's label. Focus and the
     * soft keyboard are moved to that page's input after a 500 ms delay, giving the layout time to
     * become visible.
     */
    private void showLayout(int step) {
        if (step == WATING) {
            view.getLayoutPhone().setVisibility(View.VISIBLE);
            view.getLayoueMessage().setVisibility(View.GONE);
            view.getLayoutCode().setVisibility(View.GONE);
            view.getLayoutPwd().setVisibility(View.GONE);
            view.getBtnNext().setText(R.string.register_getcode);
            // In reset mode the account field is disabled, so it gets neither focus nor the
            // keyboard.
            if(!view.isResetPwd()){
                view.getPhone().requestFocus();
                x.task().postDelayed(() -> KeyboardUtils.showKeyBoard(view.getContext(), view.getPhone()), 500);
            }
        } else if (step == SUCCESS) {
            view.getLayoutPhone().setVisibility(View.GONE);
            // The explanatory text shows the account in partly hidden form, built from value.
            view.getMessage().setText(view.getContext().getString(R.string.reset_pwd_message, StringUtils.hiddenSomePhoneNumber(value)));
            view.getLayoutCode().setVisibility(View.VISIBLE);
            view.getLayoutPwd().setVisibility(View.GONE);
            view.getBtnNext().setText(R.string.reset_pwd_btn_next);
            view.getLayoueMessage().setVisibility(View.GONE);
            view.getCode().requestFocus();
            x.task().postDelayed(() -> KeyboardUtils.showKeyBoard(view.getContext(), view.getCode()), 500);
        } else if (step == OTHER) {
            view.getLayoutPhone().setVisibility(View.GONE);
            view.getLayoutCode().setVisibility(View.GONE);
            view.getLayoutPwd().setVisibility(View.VISIBLE);
            view.getBtnNext().setText(R.string.reset_pwd_btn_submit);
            view.getLayoueMessage().setVisibility(View.GONE);
            view.getPwd().requestFocus();
            x.task().postDelayed(() -> KeyboardUtils.showKeyBoard(view.getContext(), view.getPwd()), 500);
        } else if (step == 3) {
            view.getLayoutPhone().setVisibility(View.GONE);
            view.getLayoutCode().setVisibility(View.GONE);
            view.getLayoutPwd().setVisibility(View.GONE);
            view.getBtnNext().setVisibility(View.GONE);
            view.getLayoueMessage().setVisibility(View.VISIBLE);
            view.getMessageTitle().setText(R.string.resetpwd_success);
            // The success page starts a second, five-step countdown that ends in an automatic
            // inTimeLogin. Like the resend timer, its first tick fires immediately.
            view.getMessageBtn().setText(view.getContext().getString(R.string.at_once_success, inTimeCount));
            inTimer = new Timer();
            inTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    inTimeLoginHandler.sendEmptyMessage(20);
                }
            }, new Date(), 1000);
        }
    }

    /**
     * First step: validates the account format locally, deciding phone versus email by whether it
     * parses as an email, then asks the server whether the account exists before requesting a
     * token. The progress dialog started here stays open across getImageCodeToken and sendCode
     * until a later callback stops it.
     */
    private void validatePhone() {
        // Progress starts before validation, so every early return must stop it again.
        PDialogUtil.startProgress(view.getContext());
        value = view.getPhone().getText().toString();
        if (StringUtils.isEmpty(value)) {
            PDialogUtil.stopProgress();
            validateTip(view.getPhone(), view.getContext().getString(R.string.please_input));
            return;
        }
        // registerType is recomputed on each attempt here (2 for email, otherwise 1), and later
        // requests send it as vType.
        if(StringUtils.checkEmail(value)){
            registerType = 2;
        } else {
            registerType = 1;
        }
        if (registerType == 1 && !StringUtils.isPhone(value)) {
            PDialogUtil.stopProgress();
            validateTip(view.getPhone(), view.getContext().getString(R.string.register_please_input_phone));
            return;
        }
        // The button stays disabled through the existence check. Each non-continuing branch
        // re-enables it, and the continuing branch leaves that to getImageCodeToken's onFinish.
        view.getBtnNext().setEnabled(false);
        BaseNewUserReq2 req = new BaseNewUserReq2();
        req.setVType(registerType);
        req.setValue(value);
        service.verifyPhoneAndEmailExists(req, new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int code, String msg, String result) throws JSONException {
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    // The server key is "isExits" as written, and a missing key reads as false,
                    // which is reported as an unknown account.
                    if(json.optBoolean("isExits")){
                        getImageCodeToken();
                    } else {
                        validateTip(view.getPhone(), view.getContext().getString(R.string.phone_no_exist));
                        view.getBtnNext().setEnabled(true);
                        PDialogUtil.stopProgress();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    LogUtils.i("Json转换失败");
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(StateException e, String msg) {
                validateTip(view.getPhone(), msg);
                view.getBtnNext().setEnabled(true);
                PDialogUtil.stopProgress();
            }

            @Override
            public void onHttpBaseFinished(int code, String msg, String result) {
                // A known "no such account" code gets the localized text, and other server errors
                // show the server's own message.
                if(code == ServerResponseCode.PHONE_NO_EXIST){
                    validateTip(view.getPhone(), view.getContext().getString(R.string.phone_no_exist));
                } else {
                    showToast(msg);
                }
                view.getBtnNext().setEnabled(true);
                PDialogUtil.stopProgress();
            }
        });
    }

    /**
     * These values serve both as page steps and as what-codes for timerHandler's messages. MAX_DIS
     * is the resend wait in timer ticks.
     */
    final int MAX_DIS = 90;
    final int WATING = 0;
    final int SUCCESS = 1;
    final int OTHER = 2;
    final int FAIL = -1;
    String code;
    /**
     * Seconds left on the resend countdown. It is reset to MAX_DIS whenever the countdown ends or
     * is cancelled.
     */
    int waitTime = MAX_DIS;
    Timer timer;

    /**
     * With false, sends the code using the stored token. With true, it restarts from
     * getImageCodeToken to obtain a fresh token, which then calls back here with false. Every
     * server outcome is routed through timerHandler so the countdown logic runs in one place on
     * the main thread.
     */
    private void sendCode(boolean isGetImageCode) {
        if(!isGetImageCode){
            type = SUCCESS;
            // The code page is shown before the token check, so an empty token leaves the user on
            // the code page with only a failure toast.
            showLayout(type);
            if (StringUtils.isEmptyOrNull(token)) {
                PDialogUtil.stopProgress();
                showToast(MethodUtils.getString(R.string.get_code_fail));
                return;
            }
            view.getBtnCode().setEnabled(false);
            SendRegCodeReq req = new SendRegCodeReq();
            req.setCodeToken(token);
            req.setValue(value);
            req.setVType(registerType);
            req.setVersion("v3");
            service.sendResetPwdCode(req, new WXJHttpBaseInter() {
                @Override
                public void onHttpBaseSuccess(int code, String msg, String result) throws JSONException {
                    // Success does not start the countdown directly. The SUCCESS message makes the
                    // handler show the toast and call startTimer.
                    Message message = timerHandler.obtainMessage();
                    message.what = SUCCESS;
                    message.obj = view.getContext().getString(R.string.send_code_success);
                    timerHandler.sendMessage(message);
                }

                @Override
                public void onFinish() {
                    PDialogUtil.stopProgress();
                    view.getBtnNext().setEnabled(true);
                }

                @Override
                public void onFailure(StateException e, String msg) {
                    Message message = timerHandler.obtainMessage();
                    message.what = FAIL;
                    // Network failure sends FAIL with a fallback text when msg is empty. The
                    // handler only re-enables the code button, leaving any running countdown
                    // alone.
                    message.obj = StringUtils.isEmpty(msg) ? view.getContext().getString(R.string.get_code_failer) : msg;
                    timerHandler.sendMessage(message);
                }

                @Override
                public void onHttpBaseFinished(int code, String msg, String result) {
                    // Server error codes send OTHER, which stops the countdown and restores the
                    // button. Frequent-send and 90-second-limit codes get their own fallback texts
                    // when the server gives none.
                    Message message = timerHandler.obtainMessage();
                    message.what = OTHER;
                    if(code == ServerResponseCode.SEND_CODE_OFTEN){
                        message.obj = StringUtils.isEmpty(msg) ? view.getContext().getString(R.string.send_code_often) : msg;
                    } else if(code == ServerResponseCode.CAPTCHA_90S_LIMIT){
                        message.obj = StringUtils.isEmpty(msg) ? view.getContext().getString(R.string.get_code_not_in_90s) : msg;
                    } else {
                        message.obj = StringUtils.isEmpty(msg) ? view.getContext().getString(R.string.get_code_failer) : msg;
                    }
                    timerHandler.sendMessage(message);
                }
            });
        } else {
            // The progress dialog opens here because getImageCodeToken does not start one itself,
            // and its callbacks stop it.
            PDialogUtil.startProgress(view.getContext());
            getImageCodeToken();
        }
    }

    /**
     * The parameter view shadows the presenter's view field, so the delayed focus goes to the
     * field that failed. The 500 ms delay lets the toast appear first.
     */
    private void validateTip(View view, String msg) {
        showToast(msg);
        timerHandler.postDelayed(() -> {
            view.requestFocus();
        }, 500);
    }

    /**
     * Code step: sends the typed code with the account for server checking. On success the code is
     * kept in the code field for resetPwd, and the flow moves to the password page.
     */
    private void validateCode() {
        code = view.getCode().getText().toString();
        if (StringUtils.isEmpty(code)) {
            validateTip(view.getCode(), view.getContext().getString(R.string.register_please_input_code));
            return;
        }
        // code is stored before the check, and resetPwd later sends this same value with the new
        // password.
        CheckRegCodeReq req = new CheckRegCodeReq(code);
        req.setVType(registerType);
        req.setValue(value);
        view.getBtnNext().setEnabled(false);
        service.checkResetPwdCode(req, new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int code, String msg, String result) throws JSONException {
                // On a valid code the resend countdown is no longer needed, so it is cancelled and
                // the code button restored to its idle state.
                type = OTHER;
                showLayout(type);
                waitTime = MAX_DIS;
                view.getBtnCode().setText(view.getContext().getString(R.string.register_getcode));
                view.getBtnCode().setEnabled(true);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }

            @Override
            public void onFinish() {
                view.getBtnNext().setEnabled(true);
            }

            @Override
            public void onFailure(StateException e, String msg) {
                validateTip(view.getCode(), msg);
            }

            @Override
            public void onHttpBaseFinished(int code, String msg, String result) {
                if(code == ServerResponseCode.CODE_IS_ERROR){
                    validateTip(view.getCode(), WorkApp.getContext().getString(R.string.code_is_error));
                } else {
                    validateTip(view.getCode(), msg);
                }
            }

        });
    }

    /**
     * All three callbacks are empty, so typing in the password fields triggers no checks.
     * Validation happens only in resetPwd.
     */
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
     * Password step: checks locally, then submits the new password together with the verified
     * code, account and account type. The stored code field must already be set by validateCode.
     */
    private void resetPwd() {
        String pwd = view.getPwd().getText().toString();
        String pwd2 = view.getConfirmPwd().getText().toString();

        // Length must be 8 to 20 characters inclusive: "abc12345" (8) passes, and a 7- or
        // 21-character password is rejected.
        if (StringUtils.isEmpty(pwd) || pwd.length() < 8 || pwd.length() > 20) {
            validateTip(view.getPwd(), view.getContext().getString(R.string.register_please_input_pwd_tip));
            return;
        }
        // An empty confirmation or any mismatch is rejected, and focus goes to the confirm field.
        if (StringUtils.isEmpty(pwd2) || !pwd.equals(pwd2)) {
            validateTip(view.getConfirmPwd(), view.getContext().getString(R.string.register_confirm_pwd_no_equals));
            return;
        }

        view.getBtnNext().setEnabled(false);
        hideInput();

        // The request carries the code from validateCode, so this step depends on the code step
        // having succeeded in the same presenter.
        ResetPwdReq req = new ResetPwdReq(code);
        req.setVType(registerType);
        // The password is passed through MethodUtils.string2Sha1AndUpper before sending, so the
        // raw text is not placed in the request.
        req.setPwd(MethodUtils.string2Sha1AndUpper(pwd));
        req.setValue(value);
        service.resetPhoneAndEmailPwd(req, new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int code, String msg, String result) throws JSONException {
                resetPwdSuccess(msg);
            }

            @Override
            public void onFinish() {
                view.getBtnNext().setEnabled(true);
            }

            @Override
            public void onFailure(StateException e, String msg) {
                showToast(msg);
            }

            @Override
            public void onHttpBaseFinished(int code, String msg, String result) {
                showToast(msg);
            }
        });
    }

    /**
     * Hides the soft keyboard using the password field's window token. The null checks make it a
     * no-op once the view or its context is gone.
     */
    private void hideInput() {
        if (view == null || view.getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getPwd().getWindowToken(), 0);
        }
    }

    /**
     * Moves to step 3, whose page starts the automatic-login countdown.
     */
    private void resetPwdSuccess(String msg) {
        showToast(msg);
        type = 3;
        showLayout(type);
    }

    /**
     * Main-thread handler for resend countdown ticks and code-send outcomes. Because every change
     * to the code button and to timer passes through here, there are no races with the timer
     * thread.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WATING:
                    // Example: starting at 90, ticks give 89, 88 … and the 90th tick reaches 0,
                    // which restores the label, enables the button and cancels the timer.
                    --waitTime;
                    if (waitTime == 0) {
                        waitTime = MAX_DIS;
                        view.getBtnCode().setText(WorkApp.getContext().getString(R.string.register_getcode));
                        view.getBtnCode().setEnabled(true);
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    } else {
                        view.getBtnCode().setText(WorkApp.getContext().getString(R.string.get_code_wait, waitTime + ""));
                    }
                    break;
                // A successful send shows the message and then starts the countdown, which also
                // switches to the code page.
                case SUCCESS:
                    String message = (String) msg.obj;

                    showToast(message);

                    startTimer();
                    break;
                case FAIL:
                    String showMsg = (String) msg.obj;

                    showToast(showMsg);

                    view.getBtnCode().setEnabled(true);
                    break;
                // OTHER fully ends the countdown. It is sent with a text for server errors and
                // with no text by stopTimer, in which case no toast is shown.
                case OTHER:
                    if (msg.obj != null) {
                        String txt = (String) msg.obj;
                        if (!StringUtils.isEmptyOrNull(txt)) {
                            showToast(txt);
                        }
                    }
                    if (view != null && view.getBtnCode() != null) {
                        view.getBtnCode().setText(WorkApp.getContext().getString(R.string.register_getcode));
                        view.getBtnCode().setEnabled(true);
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
     * Stops the resend countdown through the handler rather than directly, so the cancel runs on
     * the main thread after any pending ticks.
     */
    public void stopTimer(){
        Message message = timerHandler.obtainMessage();
        message.what = OTHER;
        timerHandler.sendMessage(message);
    }

    int inTimeMaxCount = 5;
    /**
     * Seconds left before automatic login. The immediate first tick turns 5 into 4 at once, so
     * login fires after about four seconds.
     */
    int inTimeCount = 5;
    Timer inTimer;
    /**
     * Ignores the message code. Each tick decrements the count, and at 0 it cancels the timer and
     * leaves the flow.
     */
    Handler inTimeLoginHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            --inTimeCount;
            if(inTimeCount == 0){
                if(inTimer != null){
                    inTimer.cancel();
                    inTimer = null;
                }
                inTimeLogin();
            } else {
                view.getMessageBtn().setText(view.getContext().getString(R.string.at_once_success, inTimeCount));
            }
        }
    };

    /**
     * Guards inTimeLogin so that a button press on step 3 and the countdown reaching 0 lead to the
     * exit only once, and the flag is never cleared.
     */
    boolean isToLogin = false;

    /**
     * Leaves the flow from the success page. The countdown is cancelled first, so a manual press
     * stops further ticks.
     */
    private void inTimeLogin(){
        if(inTimer != null){
            inTimer.cancel();
            inTimer = null;
        }
        if(!isToLogin){
            isToLogin = true;
            // Outside reset mode, the account is returned to the previous fragment under the key
            // "phone" with RESULT_OK before this fragment is popped.
            if(!((PwdFragment)view).isReset()){
                Bundle bundle = new Bundle();
                bundle.putString("phone", value);
                ((PwdFragment)view).setFragmentResult(ISupportFragment.RESULT_OK, bundle);
                ((PwdFragment)view).pop();
            } else {
                // In reset mode the device token is cleared on the server, local logout runs,
                // every activity is finished and the login screen is started.
                logoutWXJServer();
                new LogoutPresenter().logout();
                AllActivity.finishApp();
                LoginActivity.startActivity(view.getContext());
            }
        }
    }

    /**
     * Account type sent as vType: 1 for phone and 2 for email. validatePhone sets it before any
     * request uses it.
     */
    private int registerType = 1;
    private void logoutWXJServer() {
        // A LoginReq built with null is sent through updateDeviceToken with no callback, so its
        // result is not observed.
        LoginReq req = new LoginReq(null);
        DeviceCmdAgent.getInstance().updateDeviceToken(req, null);
    }

    /**
     * Skips the toast when the presenter has no view.
     */
    private void showToast(String txt) {
        if (view != null) {
            MethodUtils.showToast(view.getContext(), txt);
        }
    }

}
