/*
 * Handles the final password step: entering a new password twice, validating it, and sending it
 * with the account, type and check code taken from arguments. newInstance is used by the password
 * flow: it hides the toolbar, picks the title from isReset, and registers both fields with the
 * host activity. newInstanceInMore sets isMore, which shows a back button; there isChange selects
 * a password change, and otherwise an old-user bind is performed. On success the signed-in user is
 * marked as having a password, and the fragment either pops back or finishes its activity.
 */
package com.cm.sjy.ui.newuser.password;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.UserInfoModel;
import com.cm.sjy.net.UserService;
import com.cm.sjy.protocol.request.newuser.OldUserBindReq;
import com.cm.sjy.protocol.request.newuser.ResetPwdReq;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NorEditText;
import com.cm.sjy.widget.V3PageTitleOne;
import com.cm.weixiangji.R;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PwdStepThirdFragment extends BaseSupportFragment {

    @ViewInject(R.id.v3_page_title_layout)
    V3PageTitleOne pageTitleOne;
    @ViewInject(R.id.et_pwd)
    NorEditText et_pwd;
    @ViewInject(R.id.et_confirm_pwd)
    NorEditText et_confirm_pwd;
    @ViewInject(R.id.pwd_set_sub)
    Button pwd_set_sub;


    UserService service;

    public static PwdStepThirdFragment newInstance(boolean isReset, int type, String checkCode, String account) {
        PwdStepThirdFragment fragment = new PwdStepThirdFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReset", isReset);
        bundle.putInt("type", type);
        bundle.putString("checkCode", checkCode);
        bundle.putString("account", account);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Takes account before checkCode, the reverse of newInstance, although both store them under
     * the same keys.
     */
    public static PwdStepThirdFragment newInstanceInMore(boolean isChange, int type, String account, String checkCode) {
        PwdStepThirdFragment fragment = new PwdStepThirdFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isMore", true);
        bundle.putBoolean("isChange", isChange);
        bundle.putInt("type", type);
        bundle.putString("checkCode", checkCode);
        bundle.putString("account", account);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_v3_pwd_step_third;
    }

    @Override
    protected void initToolbar(View rootView) {
        super.initToolbar(rootView);
        // Only the more-mode screen gets a back button; in the password flow the toolbar is
        // hidden.
        if (isMore()) {
            setBack();
        } else {
            mVgToolbar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        service = new UserService();

        if (isMore()) {
            //到账号管理中来的重置密码
            pageTitleOne.setTitle(R.string.pwd_page_step_3_title3);
            if (isChange()) {
                // 修改密码
            } else {
                // 账号绑定
            }
        } else {
            pageTitleOne.setTitle(isReset() ? R.string.pwd_page_step_3_title2 : R.string.pwd_page_step_3_title1);
            MethodUtils.delayShowSoft(et_pwd);

            ((BaseSupportActivity) context).addEditTexts(et_confirm_pwd);
            ((BaseSupportActivity) context).addEditTexts(et_pwd);
        }
    }

    @Event(value = {R.id.pwd_set_sub})
    private void onClick(View v) {
        if (ViewClickUtil.isFastDoubleClick())
            return;

        resetPwd();
    }

    private void resetPwd() {
        String pwd = et_pwd.getText().toString();
        String confirm = et_confirm_pwd.getText().toString();

        // Length must be 8 to 20 inclusive and also pass checkUserPassWord. Example: a 7-character
        // password fails here, and a 20-character one moves on to that check.
        if (StringUtils.isEmpty(pwd) || pwd.length() < 8
                || pwd.length() > 20 || !StringUtils.checkUserPassWord(pwd)) {
            validateTip(et_pwd, et_pwd.getContext().getString(R.string.pwd_page_step_3_title_hint));
            return;
        }

        // The confirmation must match exactly, including case.
        if (StringUtils.isEmpty(confirm) || !pwd.equals(confirm)) {
            validateTip(et_confirm_pwd, et_confirm_pwd.getContext().getString(R.string.register_confirm_pwd_no_equals));
            return;
        }

        // The button and the progress dialog are both reset in bindCallback.onFinish.
        pwd_set_sub.setEnabled(false);
        MethodUtils.hideSoft(context, et_pwd);
        MethodUtils.hideSoft(context, et_confirm_pwd);

        PDialogUtil.startProgress(context);
        // A bind happens only in more mode without isChange. The password flow and more-mode
        // changes both take the reset path.
        if (isMore() && !isChange()) {
            oldUserBind(pwd);
        } else {
            reSetPwd(pwd);
        }
    }

    private void oldUserBind(String pwd) {
        OldUserBindReq oldUserBindReq = new OldUserBindReq();
        oldUserBindReq.setVType(getType());
        oldUserBindReq.setValue(getAccount());
        oldUserBindReq.setVCode(checkCode());
        // The password is sent only after passing through string2Sha1AndUpper, never as typed.
        oldUserBindReq.setPassword(MethodUtils.string2Sha1AndUpper(pwd));

        service.oldUserBind(oldUserBindReq, bindCallback);
    }

    private void reSetPwd(String pwd) {
        // The check code goes in through the constructor, and the rest is set on the request
        // afterwards.
        ResetPwdReq rest = new ResetPwdReq(checkCode());
        rest.setVType(getType());
        rest.setPwd(MethodUtils.string2Sha1AndUpper(pwd));
        rest.setValue(getAccount());

        service.resetPhoneAndEmailPwd(rest, bindCallback);
    }

    /**
     * A single callback serves both the bind and reset requests.
     */
    private WXJHttpBaseInter bindCallback = new WXJHttpBaseInter() {
        @Override
        public void onFinish() {
            PDialogUtil.stopProgress();
            pwd_set_sub.setEnabled(true);
        }

        @Override
        public void onHttpBaseSuccess(int statusCode, String des, String content) throws JSONException {
            // Records on the cached user that a password is now set, then stores that user back.
            UserInfoModel userInfoModel = WorkApp.getUserMe();
            userInfoModel.setSetPass(true);
            WorkApp.setUserMe(userInfoModel);

            // In more mode a bind returns RESULT_OK to the caller and a change shows the server
            // message; both then go back. The password flow shows the message, sets the result and
            // finishes the whole activity.
            if (isMore()) {
                if (!isChange()) {
                    setFragmentResult(Activity.RESULT_OK, new Bundle());
                } else {
                    showToast(des);
                }
                _mActivity.onBackPressed();
            } else {
                showToast(des);
                setFragmentResult(Activity.RESULT_OK, new Bundle());
                getActivity().finish();
            }
        }

        @Override
        public void onHttpBaseFinished(int statusCode, String des, String content) {
            // A non-success reply only shows the server's description and leaves the user on this
            // screen.
            showToast(des);
        }

        @Override
        public void onFailure(StateException se, String message) {
            showToast(message);
        }
    };

    public boolean isMore() {
        if (getArguments() != null) {
            return getArguments().getBoolean("isMore", false);
        }
        return false;
    }

    public boolean isChange() {
        if (getArguments() != null) {
            return getArguments().getBoolean("isChange", false);
        }
        return false;
    }

    /**
     * Returns an empty string when the argument or the arguments are absent.
     */
    public String checkCode() {
        if (getArguments() != null) {
            return getArguments().getString("checkCode", "");
        }
        return "";
    }

    public String getAccount() {
        if (getArguments() != null) {
            return getArguments().getString("account", "");
        }
        return "";
    }

    /**
     * Defaults to 1 (phone), the same default used by the other password screens.
     */
    public int getType() {
        if (getArguments() != null) {
            return getArguments().getInt("type", 1);
        }
        return 1;
    }

    public boolean isReset() {
        if (getArguments() != null) {
            return getArguments().getBoolean("isReset", false);
        }
        return false;
    }

    private void validateTip(View v, String tip) {
        showToast(tip);
    }
}
