/*
 * Form for creating a local account on the device, or for changing only its password. initView
 * picks the mode from whether WorkApp's device model already holds a local account name, and
 * prefills the account field with that name or with the user's phone. On submit, actionSet checks
 * the account, the password and the confirmation in that order, and stops at the first failure
 * with a message in input_tips. It then posts a LocalAccountSetReq under
 * CmdNamesV3.userSetLocalAt, carrying the uppercase SHA-1 of the password. On success it stores
 * the account name in the shared device model and pops back.
 */
package com.cm.sjy.ui.newuser.localaccount;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.CmdNamesV3;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NorEditText;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class LocalAccountSetFragment extends BackFragment {
    /**
     * These mode values are sent unchanged as the request type: 0 creates the account and
     * password, 1 changes only the password.
     */
    public static final int CREATE_ACCOUNT = 0;
    public static final int REST_ACCOUNT_PWD = 1  ;

    @ViewInject(R.id.et_account)
    NorEditText et_account;
    @ViewInject(R.id.et_pwd)
    NorEditText et_pwd;
    @ViewInject(R.id.et_confirm_pwd)
    NorEditText et_confirm_pwd;
    @ViewInject(R.id.input_tips)
    TextView input_tips;
    /**
     * initView always overwrites this value with the mode derived from the stored account name.
     */
    int status = CREATE_ACCOUNT;

    @Override
    protected int getContentView() {
        return R.layout.fragment_local_account_set;
    }

    public static LocalAccountSetFragment newInstance(int type) {
        LocalAccountSetFragment fragment = new LocalAccountSetFragment();
        Bundle args = new Bundle();
        args.putInt("DATA", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        String localAt = WorkApp.getDeviceModel().getLocalAT();
        // With no stored account, the form is in create mode and focus goes to the account field,
        // prefilled with the phone if there is one. Otherwise the existing name fills the field
        // and focus moves to the password.
        if (StringUtils.isEmptyOrNull(localAt)) {
            String phone = WorkApp.getUserMe().getPhone();
            if (!StringUtils.isEmptyOrNull(phone)) {
                et_account.setText(phone);
            }
            status = CREATE_ACCOUNT;
            MethodUtils.delayShowSoft(et_account);
        } else {
            et_account.setText(localAt);
            status = REST_ACCOUNT_PWD;
            MethodUtils.delayShowSoft(et_pwd);
        }

        ((BaseSupportActivity) context).addEditTexts(et_account);
        ((BaseSupportActivity) context).addEditTexts(et_pwd);
        ((BaseSupportActivity) context).addEditTexts(et_confirm_pwd);
    }


    /**
     * A fast repeat tap on submit is ignored, so at most one request is sent per burst of taps.
     */
    @Event(value = {R.id.submit})
    private void onNewClick(View v) {
        if (ViewClickUtil.isFastDoubleClick(v.getId())) {
            return;
        }
        actionSet();
    }


    /**
     * 检测账号是否符合
     *
     * @param account 预添加的账号
     * @return 是否成功
     */
    public static boolean checkLocalAccount(String account) {
        // Null or empty input is rejected before the pattern is tried.
        if (StringUtils.isEmptyOrNull(account)) {
            return false;
        }
        // The first character must be a letter or digit, followed by 2 to 31 letters, digits,
        // hyphens or underscores, giving 3 to 32 characters in total. For example, "a_1" passes,
        // while "ab" (too short) and "_abc" (bad first character) fail.
        return StringUtils.startCheck("^[A-Za-z0-9][A-Za-z0-9-_]{2,31}$", account);
    }

    private void actionSet() {
        String account = et_account.getNorText();

        // Each failed check writes its own message to input_tips and returns, so only the first
        // problem is shown.
        if (!checkLocalAccount(account)) {
            input_tips.setText(R.string.local_account_set_account_error);
            return;
        }

        String pwd = et_pwd.getNorText();
        String confirm_pwd = et_confirm_pwd.getNorText();

        if (!StringUtils.checkUserPassWord(pwd)) {
            input_tips.setText(R.string.pwd_page_step_3_title_hint);
            return;
        }


        // The confirmation must be non-empty and equal to the password that already passed
        // checkUserPassWord.
        if (StringUtils.isEmpty(confirm_pwd) || !pwd.equals(confirm_pwd)) {
            input_tips.setText(R.string.register_confirm_pwd_no_equals);
            return;
        }

        // The progress dialog is stopped in onFinish on both the success and the failure branch.
        PDialogUtil.startProgress(context);

        // Only the uppercase SHA-1 of the password is sent, never the plain text. On failure, the
        // message returned by the call is shown in input_tips and the form stays open for another
        // try.
        DeviceCmdAgent.postDevice(new LocalAccountSetReq(status,account, MethodUtils.string2Sha1AndUpper(pwd)),CmdNamesV3.userSetLocalAt, new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String msg, String data) {
                PDialogUtil.stopProgress();
                if (isSuccess()) {
                    // Writing the name to the shared model lets
                    // LocalAccountInfoFm.onSupportVisible show it after the pop.
                    WorkApp.getDeviceModel().setLocalAT(account);
                    MethodUtils.showToast(context, msg);
                    pop();
                } else {
                    input_tips.setText(msg);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true even for a dropped double tap, so the event is consumed either way.
        if (ViewClickUtil.isFastDoubleClick(item.getItemId())) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.toolbar_menu_help:
                start(LocalAccountHelpFm.newInstance(1));
                break;

        }
        return true;
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_local_help;
    }

    /**
     * Request body for the set command. Its three public fields are filled once by the constructor
     * from the mode, the account name and the hashed password.
     */
    public  static class  LocalAccountSetReq{
        /*
         * 0 为创建账号和密码
         *  1 为只修改密码
         */
        public int type;
        public String localUser;
        public String localPswd;

        public LocalAccountSetReq(int type, String localUser, String localPswd) {
            this.localUser = localUser;
            this.localPswd = localPswd;
            this.type = type;
        }

    }
}
