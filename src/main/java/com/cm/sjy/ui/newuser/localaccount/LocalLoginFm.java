/*
 * Login screen for signing into the device over the local network with a local account and
 * password. initView locks the account field to a stored account name when one exists, and may
 * push the help page first. loaclLoginAction checks the fields and hashes the password. It calls
 * action at once when InfoTransLogic reports the device online and not checking; otherwise it
 * starts a nearby check and calls action two seconds later. LocalLoginHelper performs the login.
 * On success the credentials are saved and the activity closes after one second. Leaving by back
 * without a successful login reports a cancelled login to LocalLoginHelper.
 */
package com.cm.sjy.ui.newuser.localaccount;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NorEditText;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * <p>
 * 局域网登录界面
 */

public class LocalLoginFm extends BackFragment {

    @ViewInject(R.id.et_phone)
    NorEditText et_phone;
    @ViewInject(R.id.et_pwd)
    NorEditText et_pwd;
    @ViewInject(R.id.btn_login)
    Button btn_phone_login;

    /**
     * Set only in onSuccess. actionInBack reads it so that a login which already finished is not
     * reported as cancelled.
     */
    boolean isConnectSuccess = false;

    /**
     * The flag is stored in the arguments under the key "boolean".
     */
    public static LocalLoginFm newInstance(boolean isTip) {
        LocalLoginFm fragment = new LocalLoginFm();
        Bundle args = new Bundle();
        args.putBoolean("boolean", isTip);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_local_account_login;
    }

    @Override
    protected void initView() {
        ((BaseSupportActivity) context).addEditTexts(et_phone);
        ((BaseSupportActivity) context).addEditTexts(et_pwd);

        String localAT = WorkApp.getDeviceModel().getLocalAT();
        // With a stored account, the name is fixed and focus goes to the password. Otherwise the
        // user types the name.
        if (!StringUtils.isEmptyOrNull(localAT)) {
            et_phone.setText(localAT);
            et_phone.setEnabled(false);
            MethodUtils.delayShowSoft(et_pwd);
        } else {
            MethodUtils.delayShowSoft(et_phone);
        }
        // When LocalLoginHelper asks for it, help page 1 is pushed on top right away, above the
        // login form.
        if (LocalLoginHelper.getInstance().showLocalLoginHelp()) {
            start(LocalAccountHelpFm.newInstance(1));
        }
    }


    @Event(value = {R.id.btn_wjmi, R.id.btn_login})
    private void onClick(View v) {
        // Uses the parameterless double-click check, so the two buttons share one throttle.
        if (ViewClickUtil.isFastDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.btn_login) {
            loaclLoginAction();
        } else if (v.getId() == R.id.btn_wjmi) {
            // The forgot-password button opens help page 2, while the menu and first-run paths
            // open page 1.
            start(LocalAccountHelpFm.newInstance(2));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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

    private void loaclLoginAction() {
        String pwd = et_pwd.getText().toString();
        String phone = et_phone.getText().toString();

        if (StringUtils.isEmptyOrNull(phone)) {
            validateTip(null, getContext().getString(R.string.local_account_login_account));
            return;
        }
        if (StringUtils.isEmptyOrNull(pwd)) {
            validateTip(null, getContext().getString(R.string.local_account_login_password));
            return;
        }

        String localAccount = WorkApp.getDeviceModel().getLocalAT();
        // A user logged into the app account may only log in with the device's stored local
        // account name. A user who is not logged in may type any name.
        if (CMDeviceUtils.isLoginNoToast() && !phone.equals(localAccount)) {
            validateTip(null, getContext().getString(R.string.local_account_login_error));
            return;
        }

        // The button stays disabled from here on. Only the non -1000 error branch enables it
        // again, because success and -1000 both close the activity.
        btn_phone_login.setEnabled(false);
        MethodUtils.hideSoft(context, et_pwd);
        MethodUtils.hideSoft(context, et_phone);

        //显示登录中
        PDialogUtil.startProgress(context);
        //登录设备
        LocalLoginHelper.LocalLoginReqNew localLoginReqNew = new LocalLoginHelper.LocalLoginReqNew(phone, MethodUtils.string2Sha1AndUpper(pwd));
        // deviceIsOnline(110) together with no check in progress is the condition for sending the
        // login immediately.
        if (InfoTransLogic.getInstance().deviceIsOnline(110) && !InfoTransLogic.getInstance().isChecking()) {
            action(localLoginReqNew);
        } else {
            InfoTransLogic.getInstance().checkDeviceIsNear();
            // After starting the nearby check, the login is sent after a fixed 2000 ms wait,
            // whatever that check finds.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    action(localLoginReqNew);
                }
            }, 2 * 1000);
        }
    }


    /**
     * Sends the prepared request through LocalLoginHelper and handles both outcomes. The progress
     * dialog started in loaclLoginAction is closed on every path.
     */
    public void action(LocalLoginHelper.LocalLoginReqNew localLoginReqNew) {

        LocalLoginHelper.getInstance().loadDeviceAction(context, localLoginReqNew, new LocalLoginHelper.ReLoginDevCallBack() {
            @Override
            public void onSuccess() {
                // When logged in, the credentials go to WorkApp as a LocalInfoModel; otherwise
                // they go to LocalLoginHelper.setLocalLoginInfo. In both cases the stored password
                // is the SHA-1 hash, not the typed text.
                if (CMDeviceUtils.isLoginNoToast()) {
                    WorkApp.setLocalInfo(new LocalInfoModel(WorkApp.getDeviceModel().deviceSN, localLoginReqNew.localUser, localLoginReqNew.localPswd));
                } else {
                    LocalLoginHelper.getInstance().setLocalLoginInfo(WorkApp.getDeviceModel().deviceSN, localLoginReqNew.localUser, localLoginReqNew.localPswd);
                }
                isConnectSuccess = true;
                LocalLoginHelper.getInstance().finishLocalLogin(true);
                // The progress dialog stays up for 1000 ms more, and then the activity is
                // finished.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PDialogUtil.stopProgress();
                        finishActivity();
                    }
                }, 1000);
            }

            @Override
            public void onError(int code, String msg) {
                PDialogUtil.stopProgress();
                // Code -1000 shows one failure toast and closes the screen. Any other code shows a
                // second failure toast and leaves the form open for another try.
                if (code == -1000) {
                    MethodUtils.showToast(context, MethodUtils.getString(R.string.local_login_failure));
                    finishActivity();
                } else {
                    MethodUtils.showToast(context, R.string.local_login_failure2);
                    btn_phone_login.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void actionInBack() {
        // Only an unfinished login is reported as cancelled, using the two-argument
        // finishLocalLogin. Either way, the activity is closed.
        if (!isConnectSuccess) {
            LocalLoginHelper.getInstance().finishLocalLogin(false, false);
        }
        finishActivity();
    }

    /**
     * The view argument is not used, so every validation message appears as a plain toast.
     */
    private void validateTip(View view, String str) {
        showToast(str);
    }

    @Override
    protected boolean checkActionInBack() {
        return true;
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_local_help;
    }

    /**
     * Declares a finish and an error callback, with the error carrying a code and a message.
     */
    public interface CallBack {
        void onFinish();

        void onError(int code, String msg);
    }
}
