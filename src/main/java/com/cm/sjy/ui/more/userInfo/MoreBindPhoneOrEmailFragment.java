/*
 * Lets the user enter a phone number or email to bind, checks with the server that it is not
 * already taken, and then opens the check-code activity. When that screen posts a CheckCodeEvent
 * back, onCheckCodeBack either sends the bind request itself or, for the flow built by
 * newInstanceOldUser, opens the password page with request code 1000 and finishes in
 * onFragmentResult. initView reads vType, oCode, oAccount and isOldUser from the arguments, and
 * they steer every later branch. mInputValue carries the entered account into the cached user on
 * success.
 */
package com.cm.sjy.ui.more.userInfo;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import com.cm.sjy.base.AllActivity;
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
import com.cm.sjy.protocol.request.newuser.BindInfoReq;
import com.cm.sjy.protocol.request.newuser.GetImageCodeTokenReq;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeAcitivty;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeEvent;
import com.cm.sjy.ui.newuser.password.PwdStepThirdFragment;
import com.cm.sjy.utils.KeyboardUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NorEditText;
import com.cm.sjy.widget.V3PageTitleOne;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 绑定 or 更换 手机和邮箱
 */
public class MoreBindPhoneOrEmailFragment extends BackFragment {
    /**
     * Bind type codes; they are also sent as the request vType.
     */
    public static int BIND_PHONE = 1;
    public static int BIND_EMIAL = 2;
    /**
     * Defaults to phone, but initView overwrites it from the "bindType" argument. Any value other
     * than BIND_PHONE gets the email title, hint and text input type there.
     */
    public int vType = BIND_PHONE;

    @ViewInject(R.id.v3_page_title_layout)
    V3PageTitleOne v3_page_title_layout;
    @ViewInject(R.id.bind_account)
    NorEditText bind_account;
    @ViewInject(R.id.btn_next)
    Button btn_next;

    UserService mUserService = new UserService();//用户service
    /**
     * Holds the account last read from the input field. checkAcountExist sets it before
     * verification and bindPhoneAndEmail sets it again; it is written to the cached user after a
     * successful bind or password step.
     */
    String mInputValue;

    /**
     * Old code and old account taken from newInstance and sent as oCode and oValue in the bind
     * request. Both stay empty for the old-user factory, which does not put them in the bundle.
     */
    String oCode = "";
    String oAccount = "";
    /**
     * True only when the fragment is built through newInstanceOldUser. It switches the button
     * text, the check-code launcher and the step after the code check, which then becomes the
     * password page.
     */
    boolean isOldUser = false;

    /**
     * Used when an existing binding is being changed. The old code and account travel in the
     * bundle and reach the server only through bindPhoneAndEmail.
     */
    public static MoreBindPhoneOrEmailFragment newInstance(int type, String oCode, String oAccount) {
        Bundle bundle = new Bundle();
        MoreBindPhoneOrEmailFragment fragment = new MoreBindPhoneOrEmailFragment();
        bundle.putInt("bindType", type);
        bundle.putString("oCode", oCode);
        bundle.putString("oAccount", oAccount);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Puts no old code or account in the bundle, so initView falls back to empty strings for both.
     */
    public static MoreBindPhoneOrEmailFragment newInstanceOldUser(int type) {
        Bundle bundle = new Bundle();
        MoreBindPhoneOrEmailFragment fragment = new MoreBindPhoneOrEmailFragment();
        bundle.putInt("bindType", type);
        bundle.putBoolean("oldUser", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_more_bind_edit_phone_email;
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    @Override
    protected void initView() {
        // The defaults mean a bundle missing these keys still opens as the phone screen, with no
        // old account and the normal (non-old-user) flow.
        vType = getArguments().getInt("bindType", BIND_PHONE);
        oCode = getArguments().getString("oCode", "");
        oAccount = getArguments().getString("oAccount", "");
        isOldUser = getArguments().getBoolean("oldUser", false);

        if (vType == BIND_PHONE) {
            // 手机绑定界面
            v3_page_title_layout.setTitle(R.string.more_bind_edit_phone);
            v3_page_title_layout.setTitleHint(R.string.more_bind_edit_phone_hint);
            bind_account.setHint(R.string.more_bind_edit_phone_et_hint);
        } else {
            v3_page_title_layout.setTitle(R.string.more_bind_edit_email);
            v3_page_title_layout.setTitleHint(R.string.more_bind_edit_email_hint);
            bind_account.setHint(R.string.more_bind_edit_email_et_hint);
            bind_account.setInputType(InputType.TYPE_CLASS_TEXT);//输入类型英文
        }

        if (isOldUser) {
            btn_next.setText(R.string.more_bind_next);
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        MethodUtils.delayShowSoft(bind_account);
    }

    @Event(R.id.btn_next)
    private void onNextAction(View v) {
        // Repeated taps inside ViewClickUtil's window are dropped, so one tap burst starts only
        // one existence check and one progress dialog.
        if (ViewClickUtil.isFastDoubleClick(v.getId())) {
            return;
        }
        checkAcountExist();
    }

    /**
     * 点击下一步检查账号存在
     */
    private void checkAcountExist() {
        mInputValue = bind_account.getNorText();
        //判断 邮箱 or 手机号 是否合法
        if (vType == BIND_PHONE && !StringUtils.isPhone(mInputValue)) {
            showToast(R.string.register_please_input_phone);
            return;
        } else if (vType == BIND_EMIAL && !StringUtils.checkEmail(mInputValue)) {
            showToast(R.string.register_please_input_email);
            return;
        }

        // The progress dialog started here is stopped in the callback's onFinish.
        PDialogUtil.startProgress(context);
        MethodUtils.hideSoft(context, bind_account);//隐藏软键盘
        BaseNewUserReq2 req = new BaseNewUserReq2();
        req.setVType(vType);
        req.setValue(mInputValue);
        mUserService.verifyPhoneAndEmailExists(req, new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                PDialogUtil.stopProgress();
            }

            @Override
            public void onHttpBaseSuccess(int msgCode, String response, String message) throws JSONException {
                try {
                    // The result flag is read from the message string, parsed as JSON, under the
                    // key "isExits". A missing key reads as false and goes on to the code screen.
                    // Text that is not JSON lands in the catch and is only logged.
                    JSONObject json = new JSONObject(message);
                    boolean isExist = json.optBoolean("isExits");
                    if (isExist) {
                        if (vType == BIND_PHONE) {
                            showToast(R.string.phone_is_exist_tips);
                        } else {
                            showToast(R.string.email_is_exist_tips);
                        }
                        // An account that is already bound keeps the user on this screen, with the
                        // keyboard raised so another value can be entered.
                        MethodUtils.delayShowSoft(bind_account);//弹起软键盘
                    } else {
                        // Maps to the 1 or 2 account type the code screen expects; the trailing
                        // CAPTCHA_TYPE_BIND passed below is a purpose code that the code screen must
                        // share.
                        int type = vType == BIND_PHONE ? 1 : 2;
                        // Old users go through the check-code variant that takes no boolean flag.
                        // In both branches the verified code comes back as a CheckCodeEvent to
                        // onCheckCodeBack.
                        if (isOldUser) {
                            CheckCodeAcitivty.startActivityCheckCodeCheckOldUser(context,
                                    type,
                                    mInputValue,
                                    GetImageCodeTokenReq.CAPTCHA_TYPE_BIND);
                        } else {
                            CheckCodeAcitivty.startActivityGetCode(context, type, mInputValue, GetImageCodeTokenReq.CAPTCHA_TYPE_BIND, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("Json转换失败");
                }
            }

            @Override
            public void onHttpBaseFinished(int msgCode, String response, String message) {
                // A server-side finish code and a network failure are handled the same way:
                // validateTip shows the text as a toast, then refocuses the field and raises the
                // keyboard.
                validateTip(bind_account, message);
            }

            @Override
            public void onFailure(StateException error, String msg) {
                validateTip(bind_account, msg);
            }
        });
    }

    /**
     * 是否完成绑定
     */
    private boolean isBindSuccess = false;

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Popping here rather than in the bind callback waits until this fragment is visible
        // again, after AllActivity has closed the check-code activities.
        if(isBindSuccess){
            _mActivity.onBackPressed();//finish 事件
        }
    }

    /**
     * 绑定邮箱或手机
     *
     * @param vCode 验证码
     */
    private void bindPhoneAndEmail(String vCode) {
        // Reads the field again at bind time, so the cached user receives whatever the field holds
        // at that moment.
        mInputValue = bind_account.getNorText();
        BindInfoReq req = new BindInfoReq();
        req.setValue(mInputValue);
        req.setVType(vType);
        req.setVCode(vCode);
        req.setoCode(oCode);
        req.setoValue(oAccount);
        // onCheckCodeBack starts the progress dialog before calling this method, and this
        // callback's onFinish stops it.
        mUserService.bindPhoneAndEmailNew(req, new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                PDialogUtil.stopProgress();
            }

            @Override
            public void onHttpBaseSuccess(int msgCode, String response, String message) throws JSONException {
                //绑定成功后的回调
                UserInfoModel user = WorkApp.getUserMe();
                // Only the field matching vType is updated on the cached user, which is then saved
                // back through setUserMe. The email branch also logs an analytics event.
                if (vType == BIND_PHONE) {
                    user.setPhone(mInputValue);
                } else if (vType == BIND_EMIAL) {
                    user.setEmail(mInputValue);
                    MethodUtils.onUMengEvent(context, "EVENT_393_2");
                }
                WorkApp.setUserMe(user);
                KeyboardUtils.hideKeyboard(context, bind_account);
                showToast(R.string.bind_phone_success);
                isBindSuccess = true;
                //关闭所有验证码界面
                AllActivity.closeAllCheckCodeActivity();
            }

            @Override
            public void onFailure(StateException error, String msg) {
                showToast(msg);
                // Shows the failure text and posts CodeErrorEvent on the default EventBus. The
                // check-code screens are not closed on this path.
                EventBus.getDefault().post(new CheckCodeAcitivty.CodeErrorEvent());
            }

            @Override
            public void onHttpBaseFinished(int msgCode, String response, String message) {
                super.onHttpBaseFinished(msgCode, response, message);
                // An already-bound email or phone is treated like success: the check-code screens
                // close and isBindSuccess makes this page pop when it is visible again. Any other
                // code shows the message and posts CodeErrorEvent.
                if (msgCode == ServerResponseCode.HAS_BIND_EMAIL) {
                    showToast(R.string.is_bind_email);
                    KeyboardUtils.hideKeyboard(context, bind_account);
                    isBindSuccess = true;
                    //关闭所有验证码界面
                    AllActivity.closeAllCheckCodeActivity();
                } else if (msgCode == ServerResponseCode.HAS_BIND_PHONE) {
                    showToast(R.string.is_bind_phone);
                    KeyboardUtils.hideKeyboard(context, bind_account);
                    //关闭所有验证码界面
                    AllActivity.closeAllCheckCodeActivity();
                    isBindSuccess = true;
                } else {
                    showToast(message);
                    EventBus.getDefault().post(new CheckCodeAcitivty.CodeErrorEvent());
                }
            }
        });
    }

    /**
     * 输入提示
     *
     * @param accountEditText 输入框
     * @param tip             提示
     */
    private void validateTip(final View accountEditText, String tip) {
        showToast(tip);
        // Focus is requested 500 ms later through the xutils task queue, while the keyboard is
        // requested at once.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                accountEditText.requestFocus();
            }
        }, 500);
        KeyboardUtils.showKeyBoard(accountEditText.getContext(), accountEditText);
    }

    /**
     * 验证码成功
     *
     * @param event 验证结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckCodeBack(CheckCodeEvent event) {
        // Runs on the main thread. Old users take the verified account and code to the password
        // page as request 1000. All other users bind immediately with the code, and the progress
        // dialog is shown on the top activity because the check-code activity is still in front.
        if (isOldUser) {
            startForResult(PwdStepThirdFragment.newInstanceInMore(false, vType, event.account, event.code), 1000);
        } else {
            PDialogUtil.startProgress(AllActivity.getTopActivity());
            bindPhoneAndEmail(event.code);
        }
    }

    /**
     * 设置密码页回调成功，弹出绑定成功提示
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // RESULT_OK is the success result the password page returns.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // Picks the title and hint strings from vType; any type other than phone gets the
            // email texts.
            String title = getStr(vType == BIND_PHONE ?
                    R.string.more_bind_phone_success : R.string.more_bind_email_success);
            String tips = getStr(vType == BIND_PHONE ?
                    R.string.more_bind_phone_success_hint : R.string.more_bind_email_success_hint);
            // Only the dialog's confirm action writes the account into the cached user, marks the
            // password as set and leaves the page; cancel does nothing. setCancelable(false) keeps
            // back from dismissing the dialog.
            ConfirmDialog dialog = new ConfirmDialog(context, title, tips, new UpdateData() {
                @Override
                public void update() {
                    UserInfoModel user = WorkApp.getUserMe();
                    if (vType == BIND_PHONE) {
                        user.setPhone(mInputValue);
                    } else if (vType == BIND_EMIAL) {
                        user.setEmail(mInputValue);
                    }
                    user.setSetPass(true);
                    WorkApp.setUserMe(user);
                    _mActivity.onBackPressed();
                }

                @Override
                public void cancel() {

                }
            }, false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
