/*
 * Asks the user to confirm sending a verification code to their phone or email, then waits on
 * EventBus for the CheckCodeEvent that carries the result. codeTag, set from this object's
 * hashCode, is copied into CheckCodeAcitivty.codeTag when the user confirms and compared with
 * event.tag, so only the matching instance goes on. Without a SendSmsCodeLogicBack, the flow opens
 * CheckCodeAcitivty and then SafetyBoxActivity; with one, both steps go to the callback, which has
 * to be set before the dialog is confirmed.
 */
package com.cm.sjy.ui.safetybox.logic;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.protocol.request.newuser.GetImageCodeTokenReq;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeAcitivty;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeEvent;
import com.cm.sjy.ui.safetybox.SafetyBoxActivity;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 短信验证码业务类
 */
public class SendSmsCodeLogic {
    long codeTag;
    BaseSupportFragment mFragment;
    SendSmsCodeLogicBack smsCodeLogicBack;

    public SendSmsCodeLogic(BaseSupportFragment fragment) {
        codeTag = hashCode();
        System.out.println("this.hashCode():" + codeTag);
        this.mFragment = fragment;
    }

    /**
     * Passed on to SafetyBoxActivity; it stays 0 when the one-argument constructor is used.
     */
    int mSBPwdStatus;

    public SendSmsCodeLogic(BaseSupportFragment fragment, int SBPwdStatus) {
        codeTag = hashCode();
        System.out.println("this.hashCode():" + codeTag);
        this.mFragment = fragment;
        mSBPwdStatus = SBPwdStatus;
    }

    public SendSmsCodeLogic setSmsCodeLogicBack(SendSmsCodeLogicBack smsCodeLogicBack) {
        this.smsCodeLogicBack = smsCodeLogicBack;
        return this;
    }

    int accountType = 1;
    String account = "";

    /**
     * A valid phone wins. Otherwise a valid email is used with type 2, and if neither passes, the
     * unchecked phone is kept with type 1.
     */
    public void checkUser() {
        accountType = 1;
        account = WorkApp.getUserMe().getPhone();
        if (StringUtils.isPhone(account)) {
            accountType = 1;
        } else {
            String email = WorkApp.getUserMe().getEmail();
            if (StringUtils.checkEmail(email)) {
                accountType = 2;
                account = email;
            }
        }
        sendActionTisp();
    }

    /**
     * Values other than 1 and 2 keep the given type but leave account as it was, which is empty on
     * a fresh instance.
     */
    public void checkUserWithAccountType(int accountType) {
        this.accountType = accountType;
        if (accountType == 1) {
            account = WorkApp.getUserMe().getPhone();
        }
        if (accountType == 2) {
            account = WorkApp.getUserMe().getEmail();
        }
        sendActionTisp();
    }

    private void sendActionTisp() {
        // Registration happens here rather than in the constructor, only once however often this
        // runs; Cancel undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ConfirmDialog dialog;
        // The prompt masks the account, using the phone helper for type 1 and the email helper for
        // any other type.
        dialog = new ConfirmDialog(mFragment.getActivity(), String.format(MethodUtils.getString(R.string.send_code_tips), accountType == 1 ? StringUtils.changePhoneNumber(account) : StringUtils.hideEmail(account)), new UpdateData() {

            @Override
            public void update() {
                CheckCodeAcitivty.codeTag = codeTag;//设置标记来校正是否是本对象发起的回调
                if (smsCodeLogicBack != null) {
                    smsCodeLogicBack.onSendCode(accountType, account);
                } else
                    CheckCodeAcitivty.startActivityCheckCode(mFragment.getActivity(), accountType, account, GetImageCodeTokenReq.CAPTCHA_TYPE_NORMAl);
            }

            @Override
            public void cancel() {
                unregister();
            }
        }, false, MethodUtils.getString(R.string.ok_string), true);
        dialog.show();
    }

    public void unregister() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckCodeBack(CheckCodeEvent event) {
        // Any CheckCodeEvent unregisters this instance first, even one whose tag belongs to
        // another instance.
        unregister();
        System.out.println("this.hashCode():" + hashCode() + " event.tag：" + event.tag);
        if (codeTag != event.tag) return;

        if (smsCodeLogicBack != null) {
            smsCodeLogicBack.onCheckCode(event);
        } else
            SafetyBoxActivity.startActivity(mFragment.getActivity(), mSBPwdStatus);
    }


    public interface SendSmsCodeLogicBack {

        void onSendCode(int accountType, String account);

        void onCheckCode(CheckCodeEvent event);
    }
}
