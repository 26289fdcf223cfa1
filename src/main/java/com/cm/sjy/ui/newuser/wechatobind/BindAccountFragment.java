/*
 * A page where the user enters a phone number or email address to bind to the account given by
 * unionId. accountType picks phone or email checks and hints. actionType picks the flow: 3 for
 * binding from the more-bind page, anything else for a first bind, with 1 also tagging the request
 * as "weChatAss". The get-code button checks the input and asks the server whether the account
 * exists. Depending on the answer, it opens CheckCodeAcitivty with a captcha type. When the code
 * is verified, a CheckCodeEvent arrives in onCheckCodeBack, which calls register, associate or
 * WeChat-login bind with a LoginCallBack.
 */
package com.cm.sjy.ui.newuser.wechatobind;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.http.ExceptionCom.ServerResponseCode;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.net.UserService;
import com.cm.sjy.protocol.request.newuser.BaseNewUserReq2;
import com.cm.sjy.protocol.request.newuser.GetImageCodeTokenReq;
import com.cm.sjy.protocol.wxj.LoginReq;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeAcitivty;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeEvent;
import com.cm.sjy.ui.newuser.login.LoginCallBack;
import com.cm.sjy.ui.newuser.login.NewLoginPresenter;
import com.cm.sjy.utils.KeyboardUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NorEditText;
import com.cm.sjy.widget.V3PageTitleOne;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BindAccountFragment extends BaseSupportFragment {
    /**
     * Set once, from the clock, when the class loads. It is stored in CheckCodeAcitivty.codeTag
     * before the register flow starts, and onCheckCodeBack accepts a register event only when the
     * event's tag equals it.
     */
    public static final long bindPhoneCodeEventTag = System.currentTimeMillis();

    public static BindAccountFragment newInstance(Bundle b) {
        BindAccountFragment f = new BindAccountFragment();
        f.setArguments(b);
        return f;
    }

    UserService service;

    @ViewInject(R.id.v3_page_title_layout)
    V3PageTitleOne v3_page_title_layout;
    @ViewInject(R.id.bind_account)
    NorEditText bind_account;
    @ViewInject(R.id.btn_getcode)
    Button btn_getcode;

    private String unionId;
    /**
     * Flow selector from the "type" argument, default 1. The value 3 takes the more-bind branch in
     * the existence callback; any other value takes the first-bind branch.
     */
    private int actionType;

    /**
     * Default 1, replaced by the "accountType" argument. It is compared with
     * NewLoginPresenter.ACCOUNT_TYPE_EMAIL and ACCOUNT_TYPE_PHONE to choose hints, checks and
     * messages. Events whose accountType differs are dropped.
     */
    private int accountType = 1;

    @Override
    protected int getContentView() {
        return R.layout.activity_v3_bind_account;
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    @Override
    protected void initView() {
        service = new UserService();
        unionId = getArguments().getString("unionId");
        actionType = getArguments().getInt("type", 1);
        accountType = getArguments().getInt("accountType", 1);

        bind_account.requestFocus();
        // Focus is set at once, but the soft keyboard is requested 500 ms later.
        bind_account.postDelayed(() -> KeyboardUtils.showKeyBoard(bind_account.getContext(), bind_account), 500L);

        // Only the email type changes the title, hints and input type; any other value keeps what
        // the layout defines.
        if (accountType == NewLoginPresenter.ACCOUNT_TYPE_EMAIL) {
            v3_page_title_layout.setTitle(R.string.bind_account_email);
            v3_page_title_layout.setTitleHint(R.string.bind_account_email_hint);
            bind_account.setHint(R.string.more_bind_edit_email_hint);
            bind_account.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    @Event({R.id.btn_getcode})
    private void onClick(View v) {
        if (ViewClickUtil.isFastDoubleClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            //校验手机或邮箱格式，判断该手机或邮箱是否注册过。如果没有注册过，显示校验码页面
            case R.id.btn_getcode:
                checkPhone();
                break;
        }
    }

    /**
     * 校验手机或邮箱号
     */
    private void checkPhone() {
        // Checks run in order: empty input first, then email or phone format depending on
        // accountType; each failure shows a toast and sends nothing.
        String phone = bind_account.getNorText();
        if (StringUtils.isEmpty(phone)) {
            validateTip(bind_account, bind_account.getContext().getString(R.string.please_input));
            return;
        }
        if (accountType == NewLoginPresenter.ACCOUNT_TYPE_EMAIL) {
            if (!StringUtils.checkEmail(phone)) {
                validateTip(bind_account, bind_account.getContext().getString(R.string.pwd_page_email_check));
                return;
            }
        } else {
            if (!StringUtils.isPhone(phone)) {
                validateTip(bind_account, bind_account.getContext().getString(R.string.pwd_page_phone_check));
                return;
            }
        }

        // The button stays disabled while the existence check is pending and is re-enabled in
        // onFinish, so only one check runs at a time.
        btn_getcode.setEnabled(false);
        BaseNewUserReq2 req = new BaseNewUserReq2();
        req.setVType(accountType);
        req.setValue(phone);
        //type=weChatAss(微信绑定)
        if (actionType == 1) {
            req.setType("weChatAss");
        }
        service.verifyPhoneAndEmailExists(req, new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                btn_getcode.setEnabled(true);
            }

            @Override
            public void onHttpBaseSuccess(int state, String sreturn, String method) throws JSONException {
                try {
                    // The JSON is parsed from the third callback argument. For example, on a first
                    // bind {"isExits":true,"type":"weChatAss"} opens the conflict dialog,
                    // {"isExits":true} starts the existing-account code check, and
                    // {"isExits":false} starts the register code check.
                    JSONObject json = new JSONObject(method);
                    boolean isUserRegsisted = json.optBoolean("isExits");
                    String type = "";
                    if (json.has("type")) {
                        type = json.optString("type");
                    }
                    //更多绑定手机或邮箱页面
                    if (actionType == 3) {
                        // On the more-bind page an account that already exists is refused with a
                        // toast; only a new one goes on to the code check.
                        if (isUserRegsisted) {
                            showToast(accountType == NewLoginPresenter.ACCOUNT_TYPE_PHONE ? R.string.phone_is_exist_tips : R.string.email_is_exist_tips);
                        } else {
                            isPhoneNoExistToBindWeChat(phone);
                        }
                    }
                    //初次绑定页面
                    else {
                        //将绑定过的手机或邮箱切换该微信账号才提示,新手机或邮箱，直接绑定
                        if (isUserRegsisted) {
                            //手机号是专属微信号，存在冲突
                            if (!TextUtils.isEmpty(type) && type.equals("weChatAss")) {
                                showPhoneIsExit();
                            } else {
                                isPhoneExistToBindWeChat(phone);
                            }
                        } else {
                            isPhoneNotExist(phone);
                        }
                    }
                } catch (Exception e) {
                    // A parse error is only logged, so the user gets no message and stays on the
                    // page.
                    e.printStackTrace();
                    LogUtils.i("Json转换失败");
                }
            }

            @Override
            public void onHttpBaseFinished(int state, String sreturn, String method) {
                // The PHONE_NO_EXIST state starts the register code check in both flows; any other
                // state only shows the server's text.
                if(state == ServerResponseCode.PHONE_NO_EXIST){
                    isPhoneNotExist(phone);
                }else{
                    showToast(sreturn);
                }
            }

            @Override
            public void onFailure(StateException e, String msg) {
                // Transport failures are shown through the same toast used for input errors.
                validateTip(bind_account, msg);
            }
        });
    }

    /**
     * Both dialog buttons do nothing, so the dialog only informs the user and the page stays as it
     * is.
     */
    private void showPhoneIsExit() {
        int msg = accountType == NewLoginPresenter.ACCOUNT_TYPE_PHONE ? R.string.pwd_page_phone_check_isExit : R.string.pwd_page_email_check_isExit;
        new ConfirmDialog(context, null, MethodUtils.getString(msg), new UpdateData() {
            @Override
            public void update() {
            }

            @Override
            public void cancel() {
            }
        }, false).show();
    }

    /**
     * 该手机未注册过，检验码验证
     */
    private void isPhoneNotExist(String phone) {
        // The tag must be stored before the code page opens, because the register branch of
        // onCheckCodeBack accepts only events carrying this tag.
        CheckCodeAcitivty.codeTag = bindPhoneCodeEventTag;
        CheckCodeAcitivty.startActivityCheckCode(context, this.accountType, phone, true);
    }

    /**
     * 该手机已经注册过，检验码验证
     */
    private void isPhoneExistToBindWeChat(String phone) {
        // This captcha type makes onCheckCodeBack call LoginWeChatAssociate once the code is
        // verified.
        CheckCodeAcitivty.startActivityCheckCode(context, this.accountType, phone, GetImageCodeTokenReq.CAPTCHA_TYPE_WECHAT_BIND_PHONE);
    }

    /**
     * 该手机未注册过，检验码验证
     */
    private void isPhoneNoExistToBindWeChat(String phone) {
        // This captcha type makes onCheckCodeBack call LoginWechatLoginBindPhone once the code is
        // verified.
        CheckCodeAcitivty.startActivityCheckCode(context, this.accountType, phone, GetImageCodeTokenReq.CAPTCHA_TYPE_WECHAT_OLD_USER_BIND_PHONE);
    }

    private void validateTip(View view, String validate) {
        // The message is shown only as a toast; the view argument is not used for display.
        showToast(validate);
    }

    /**
     * 验证码校验成功之后，按验证码类型走注册、绑定或微信登录绑定流程
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckCodeBack(CheckCodeEvent event) {
        // Events meant for the other account type are ignored before any branch runs.
        if (event.accountType != this.accountType) return;

        // Only the register branch also checks the tag; the two WeChat bind branches accept a
        // matching captcha type from any source.
        if (event.captcha_type == GetImageCodeTokenReq.CAPTCHA_TYPE_REGISTER//注册
                && event.tag == bindPhoneCodeEventTag) {
            PDialogUtil.startProgress(context, "");
            // All three branches build the request the same way. An email goes into email; a phone
            // number is copied into mobile, phone and phoneNum. Each request also carries the
            // device key, the verified code and unionId, and is handled by a LoginCallBack with
            // the account, its type and 0.
            LoginReq req = new LoginReq(WorkApp.deviceToken);
            if (event.accountType == NewLoginPresenter.ACCOUNT_TYPE_EMAIL) {
                req.email = event.account;
            } else {
                req.mobile = event.account;
                req.phone = event.account;
                req.phoneNum = event.account;
            }
            req.deviceKey = WorkApp.getUuid();
            req.vCode = event.code;
            req.unionid = unionId;
            LogUtils.e("================432432432432===========");
            //注册
            service.LoginWithRegist(req, new LoginCallBack(event.account, event.accountType, 0));
        }
        //微信绑定
        else if (event.captcha_type == GetImageCodeTokenReq.CAPTCHA_TYPE_WECHAT_BIND_PHONE) {
            PDialogUtil.startProgress(context, "");
            LoginReq req = new LoginReq(WorkApp.deviceToken);
            if (event.accountType == NewLoginPresenter.ACCOUNT_TYPE_EMAIL) {
                req.email = event.account;
            } else {
                req.mobile = event.account;
                req.phone = event.account;
                req.phoneNum = event.account;
            }
            req.deviceKey = WorkApp.getUuid();
            req.vCode = event.code;
            req.unionid = unionId;
            //绑定
            service.LoginWeChatAssociate(req, new LoginCallBack(event.account, event.accountType, 0));
        }
        //微信绑定，微信登录时选择的绑定手机号
        else if (event.captcha_type == GetImageCodeTokenReq.CAPTCHA_TYPE_WECHAT_OLD_USER_BIND_PHONE) {
            // The progress dialog is opened here with no text; closing it is left to the
            // LoginCallBack.
            PDialogUtil.startProgress(context, "");
            LoginReq req = new LoginReq(WorkApp.deviceToken);
            if (event.accountType == NewLoginPresenter.ACCOUNT_TYPE_EMAIL) {
                req.email = event.account;
            } else {
                req.mobile = event.account;
                req.phone = event.account;
                req.phoneNum = event.account;
            }
            req.deviceKey = WorkApp.getUuid();
            req.vCode = event.code;
            req.unionid = unionId;
            //微信登录，输入的号码
            service.LoginWechatLoginBindPhone(req, new LoginCallBack(event.account, event.accountType, 0));
        }
    }
}
