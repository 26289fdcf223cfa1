/*
 * Shows the currently bound phone or email for the page type passed to newInstance, and offers an
 * unbind button only when both are bound. A tap goes through unBindCheckLoginPwd. If a login
 * password is set, or the page is the email page, a confirm dialog sends the unbind request and
 * clears the cached value on success. A phone unbind without a password instead offers to set one:
 * SendSmsCodeLogic sends a code, then the password page opens. The cached user from WorkApp
 * supplies the shown account and the button rule, and is written back after an unbind.
 */
package com.cm.sjy.ui.more.userInfo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.http.ExceptionCom.ServerResponseCode;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.UserInfoModel;
import com.cm.sjy.net.UserService;
import com.cm.sjy.protocol.request.newuser.BaseNewUserReq2;
import com.cm.sjy.protocol.request.newuser.GetImageCodeTokenReq;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeAcitivty;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeEvent;
import com.cm.sjy.ui.newuser.password.PwdStepThirdFragment;
import com.cm.sjy.ui.safetybox.logic.SendSmsCodeLogic;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 手机、邮箱、三方 解绑提示页面
 */
public class UnBindFragment extends BackFragment {

    /**
     * Page type codes passed through the "pageTpye" argument. initView and the unbind flow act
     * only on UNBIND_PHONE and UNBIND_EMAIL; the other two get no page setup here.
     */
    public static final int UNBIND_PHONE = 0;
    public static final int UNBIND_EMAIL = 1;
    public static final int UNBIND_APPLE = 2;
    public static final int UNBIND_WX = 3;

    @ViewInject(R.id.unbind_btn)
    Button unbind_btn;

    @ViewInject(R.id.unbind_type_logo)
    ImageView unbind_type_logo;//logo

    @ViewInject(R.id.page_tips1)
    TextView page_tips1;

    @ViewInject(R.id.page_tips2)
    TextView page_tips2;

    @ViewInject(R.id.page_tips3)
    TextView page_tips3;

    /**
     * Set from the arguments in initView and read again on every tap to choose the phone or email
     * path.
     */
    int pageTpye = UNBIND_PHONE;

    @Override
    protected int getContentView() {
        return R.layout.fragment_unbind_base;
    }

    public static UnBindFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        UnBindFragment fragment = new UnBindFragment();
        bundle.putInt("pageTpye", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        // A bundle without "pageTpye" opens the phone page.
        int type = getArguments().getInt("pageTpye", UNBIND_PHONE);
        pageTpye = type;
        if (pageTpye == UNBIND_PHONE) {
            // 解绑手机
            unbind_type_logo.setImageResource(R.drawable.userinfo_unbind_phone);
            // Both pages fill the same three texts. Two shared format strings take the account
            // kind's name, and the middle line shows the cached account passed through a
            // StringUtils helper: changePhoneNumber for phone, hideEmail for email.
            page_tips1.setText(String.format(getStr(R.string.unbind_pagetips1), getStr(R.string.multiple_menu_item_phone)));
            String phone = WorkApp.getUserMe().getPhone();
            page_tips2.setText(StringUtils.changePhoneNumber(phone));
            page_tips3.setText(String.format(getStr(R.string.unbind_pagetips0), getStr(R.string.multiple_menu_item_phone)));
            //解绑手机需要绑定邮箱，否则不允许解绑手机
            MethodUtils.setVisible(unbind_btn, canShowUnBindBtn());
        } else if (pageTpye == UNBIND_EMAIL) {
            // 解绑邮箱
            unbind_type_logo.setImageResource(R.drawable.userinfo_unbind_email);
            page_tips1.setText(String.format(getStr(R.string.unbind_pagetips1), getStr(R.string.multiple_menu_item_email_account)));
            String email = WorkApp.getUserMe().getEmail();
            page_tips2.setText(StringUtils.hideEmail(email));
            page_tips3.setText(String.format(getStr(R.string.unbind_pagetips0), getStr(R.string.multiple_menu_item_email_account)));
            //解绑邮箱需要绑定手机，否则不允许解绑邮箱
            MethodUtils.setVisible(unbind_btn, canShowUnBindBtn());
        }
    }

    /**
     * 立即解绑逻辑点击
     */
    @Event(R.id.unbind_btn)
    private void onClick(View v) {
        // Drops repeated taps so that one burst opens only one dialog.
        if (ViewClickUtil.isFastDoubleClick(v.getId())) {
            return;
        }

        unBindCheckLoginPwd();
    }

    /**
     * 解绑检查登录密码
     */
    private void unBindCheckLoginPwd() {
        // The password check reads the cached user's isSetPass flag, not the server.
        if (WorkApp.getUserMe().isSetPass()) {
            //true 用户设置了密码 解绑账号
            if (pageTpye == UNBIND_PHONE) {
                unBindPhone();
            } else if (pageTpye == UNBIND_EMAIL) {
                unBindEmail();
            }
        } else {
            //未设置密码弹出对话框 设置密码
            if(pageTpye == UNBIND_EMAIL){
                unBindEmail();//邮箱无需设置密码 直接解绑
            }else{
                //弹出设置密码 对话框
                String messageStr = String.format(getStr(R.string.unbind_no_set_pwd),
                        getStr(pageTpye == UNBIND_PHONE ? R.string.multiple_menu_item_phone : R.string.multiple_menu_item_email_account));
                // Confirming starts the send-code-then-set-password flow for the phone account;
                // cancel does nothing.
                ConfirmDialog dialog = new ConfirmDialog(context, messageStr, new UpdateData() {
                    @Override
                    public void update() {
                        //发送验证码后进入设置密码
                        toChangePwdShowTips(pageTpye == UNBIND_PHONE);
                    }

                    @Override
                    public void cancel() {

                    }
                }, getStr(R.string.string_ok2), getStr(R.string.cancel), false);
                dialog.show();
            }
        }
    }

    /**
     * 向某个类型账号发送验证码
     */
    SendSmsCodeLogic sendSmsCodeLogic;

    /**
     * Creates the SendSmsCodeLogic once per fragment, bound to this fragment, and reuses it
     * afterwards. onDestroy unregisters it only if it was created.
     */
    public SendSmsCodeLogic sendSmsCodeLogic() {
        if (sendSmsCodeLogic == null) {
            sendSmsCodeLogic = new SendSmsCodeLogic(this);
        }
        return sendSmsCodeLogic;
    }

    /**
     * 根据验证码跳转验证码设置密码页
     *
     * @param aboutPhone 手机 or 邮箱账号
     */
    private void toChangePwdShowTips(final boolean aboutPhone) {
        // The callback is installed before checkUserWithAccountType is called, where 1 selects
        // phone and 2 selects email. onSendCode opens the check-code activity with the
        // reset-password purpose. onCheckCode pushes the password page with the verified account
        // and code.
        sendSmsCodeLogic().setSmsCodeLogicBack(new SendSmsCodeLogic.SendSmsCodeLogicBack() {
            @Override
            public void onSendCode(int accountType, String mAccountName) {
                // 验证码
                CheckCodeAcitivty.startActivityCheckCode(context, accountType, mAccountName, GetImageCodeTokenReq.CAPTCHA_TYPE_RESETPWD);
            }

            @Override
            public void onCheckCode(CheckCodeEvent event) {
                // 设置密码
                start(PwdStepThirdFragment.newInstanceInMore(true, aboutPhone ? 1 : 2, event.account, event.code));
            }
        }).checkUserWithAccountType(aboutPhone ? 1 : 2);
    }

    /**
     * 解绑手机
     */
    private void unBindPhone() {
        // Nothing is sent until the user confirms. The request carries only vType 1 and sets no
        // account value.
        ConfirmDialog dialog = new ConfirmDialog(context, getStr(R.string.phone_unbind_tip), new UpdateData() {
            @Override
            public void update() {
                BaseNewUserReq2 req = new BaseNewUserReq2();
                req.setVType(1);
                PDialogUtil.startProgress(context, "");
                new UserService().unBindPhoneAndEmail(req, new WXJHttpBaseInter() {
                    @Override
                    public void onFinish() {
                        PDialogUtil.stopProgress();
                    }

                    @Override
                    public void onHttpBaseSuccess(int msgCode, String response, String message) throws JSONException {
                        // On success the cached phone becomes an empty string, so canShowUnBindBtn
                        // returns false afterwards, and then the page pops.
                        MethodUtils.showToast(context, getStr(R.string.unbind_account_success));
                        UserInfoModel userInfo = WorkApp.getUserMe();
                        userInfo.setPhone("");
                        WorkApp.setUserMe(userInfo);//清空缓存手机
                        _mActivity.onBackPressed();
                    }

                    @Override
                    public void onFailure(StateException error, String msg) {
                        MethodUtils.showToast(context, getStr(R.string.unbind_fail));
                    }

                    @Override
                    public void onHttpBaseFinished(int msgCode, String response, String message) {
                        super.onHttpBaseFinished(msgCode, response, message);
                        // HAS_UNBIND_PHONE shows the already-unbound toast and every other code
                        // shows the generic failure. Neither path clears the cached phone or
                        // closes the page.
                        if (msgCode == ServerResponseCode.HAS_UNBIND_PHONE) {
                            MethodUtils.showToast(context, getStr(R.string.is_unbind_phone));
                        } else {
                            MethodUtils.showToast(context, getStr(R.string.unbind_fail));
                        }
                    }
                });
            }

            @Override
            public void cancel() {

            }
        }, getStr(R.string.ok_string), getStr(R.string.cancel), false);
        dialog.show();
    }

    /**
     * 解绑邮箱
     */
    private void unBindEmail() {
        // Same flow as unBindPhone but with vType 2; here the progress dialog starts before the
        // request object is built.
        ConfirmDialog dialog = new ConfirmDialog(context, getStr(R.string.email_unbind_tip), new UpdateData() {
            @Override
            public void update() {
                PDialogUtil.startProgress(context, "");
                BaseNewUserReq2 req = new BaseNewUserReq2();
                req.setVType(2);
                new UserService().unBindPhoneAndEmail(req, new WXJHttpBaseInter() {
                    @Override
                    public void onFinish() {
                        PDialogUtil.stopProgress();
                    }

                    @Override
                    public void onHttpBaseSuccess(int msgCode, String response, String message) throws JSONException {
                        MethodUtils.showToast(context, getStr(R.string.unbind_account_success));
                        UserInfoModel userInfo = WorkApp.getUserMe();
                        // Sets the cached email to an empty string, which hides the unbind button
                        // on later visits.
                        userInfo.setEmail("");
                        WorkApp.setUserMe(userInfo);//清空缓存邮箱
                        _mActivity.onBackPressed();
                    }

                    @Override
                    public void onFailure(StateException error, String msg) {
                        MethodUtils.showToast(context, getStr(R.string.unbind_fail));
                    }

                    @Override
                    public void onHttpBaseFinished(int msgCode, String response, String message) {
                        super.onHttpBaseFinished(msgCode, response, message);
                        // HAS_UNBIND_EMAIL shows the already-unbound toast and every other code
                        // shows the generic failure. The cached email and the page are left as
                        // they are.
                        if (msgCode == ServerResponseCode.HAS_UNBIND_EMAIL) {
                            MethodUtils.showToast(context, getStr(R.string.is_unbinded_email));
                        } else {
                            MethodUtils.showToast(context, getStr(R.string.unbind_fail));
                        }
                    }
                });
            }

            @Override
            public void cancel() {

            }
        }, getStr(R.string.ok_string), getStr(R.string.cancel), false);
        dialog.show();
    }

    /**
     * 是否显示解绑按钮（手机和邮箱都已绑定时显示）
     */
    private boolean canShowUnBindBtn() {
        // Reads the cached user for both values. It returns true only when both are non-empty, so
        // the page never offers to remove the last binding. For example, with a phone set and
        // email "" the result is false and the button stays hidden.
        String phone = WorkApp.getUserMe().getPhone();
        String email = WorkApp.getUserMe().getEmail();
        boolean isNoPhone = StringUtils.isEmptyOrNull(phone);
        boolean isNoEmail = StringUtils.isEmptyOrNull(email);
        if (isNoEmail || isNoPhone) {
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if sendSmsCodeLogic was created, which happens only when the
        // set-password flow ran.
        if (sendSmsCodeLogic != null) {
            sendSmsCodeLogic.unregister();
        }
    }

}
