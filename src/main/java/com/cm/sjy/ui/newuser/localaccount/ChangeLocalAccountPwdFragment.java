/*
 * Lets the user set a new password for the local account and sends it to the device. A submit tap,
 * with fast double taps ignored, checks both fields. It then disables the button, hides the
 * keyboard, shows progress and posts the Base64 password with the localPwdModify command through
 * DeviceCmdAgent. On success the server message is shown and the fragment is popped. On a
 * finished-with-error or failure callback the button is enabled again. validateTip shows each
 * message and, when a field is given, moves focus and the keyboard to it.
 */
package com.cm.sjy.ui.newuser.localaccount;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.CmdNamesV3;
import com.cm.sjy.utils.KeyboardUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NorEditText;
import com.cm.weixiangji.R;

import java.util.HashMap;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChangeLocalAccountPwdFragment extends BaseSupportFragment {

    @ViewInject(R.id.et_pwd)
    NorEditText et_pwd;
    @ViewInject(R.id.et_confirm_pwd)
    NorEditText et_confirm_pwd;
    @ViewInject(R.id.pwd_set_sub)
    Button pwd_set_sub;

    public static ChangeLocalAccountPwdFragment newInstance() {
        ChangeLocalAccountPwdFragment fragment = new ChangeLocalAccountPwdFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void initView() {
        // Opens the keyboard on the first password field.
        MethodUtils.delayShowSoft(et_pwd);
        ((BaseSupportActivity) context).addEditTexts(et_confirm_pwd);
        ((BaseSupportActivity) context).addEditTexts(et_pwd);

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_local_account_set;
    }

    @Event(R.id.pwd_set_sub)
    private void onClick(View view) {
        if (ViewClickUtil.isFastDoubleClick()) {
            return;
        }
        resetPwd();
    }

    /**
     * Checks both fields, then sends the new password to the device. The submit button is
     * enabled again after a failure.
     */
    private void resetPwd() {
        // Both values are read as plain text; a check fails at the first bad rule, and the user is
        // sent to the field at fault.
        String pwd = et_pwd.getText().toString();
        String password2 = et_confirm_pwd.getText().toString();
        //输入密码
        if (StringUtils.isEmpty(pwd) ||
                (!StringUtils.checkUserPassWord(pwd)) ||
                pwd.length() < 8 ||
                pwd.length() > 20) {
            // The password must be non-empty, pass checkUserPassWord and be 8 to 20 characters
            // long; a 7-character password stops here.
            validateTip(et_pwd, et_pwd.getContext().getString(R.string.pwd_page_step_3_title_hint));
            return;
        }
        //确认密码
        if (StringUtils.isEmpty(password2) ||
                (!pwd.equals(password2))) {
            // The confirmation must equal the password exactly, including case.
            validateTip(et_confirm_pwd, et_confirm_pwd.getContext().getString(R.string.register_confirm_pwd_no_equals));
            return;
        }
        // Disabled before the request to block a repeat submit. It is enabled again on failure.
        pwd_set_sub.setEnabled(false);
        MethodUtils.hideSoft(context, et_pwd);
        MethodUtils.hideSoft(context, et_confirm_pwd);
        PDialogUtil.startProgress(context);
        HashMap map = new HashMap<>();
        // Only the Base64 form is sent. NO_WRAP keeps line breaks out of the value, and the bytes
        // come from the platform default charset.
        map.put("password", Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP));
        DeviceCmdAgent.postDevice(map, CmdNamesV3.localPwdModify, new WXJHttpBaseInter() {

            @Override
            public void onFinish() {
                // Progress is stopped here, so the success and failure paths do not stop it
                // themselves.
                PDialogUtil.stopProgress();
            }


            @Override
            public void onHttpBaseSuccess(int respCd, String msg, String result) throws JSONException {
                // A null view only shows the toast, with no focus change, before the fragment
                // pops.
                validateTip(null, msg);
                pop();
            }

            @Override
            public void onHttpBaseFinished(int state, String info, String str) {
                // The button is enabled again only after the base handling has run.
                super.onHttpBaseFinished(state, info, str);
                pwd_set_sub.setEnabled(true);
            }

            @Override
            public void onFailure(StateException stateExceptio, String msg) {
                pwd_set_sub.setEnabled(true);
                validateTip(null, msg);
            }
        });
    }


    private void validateTip(final View view, String tip) {
        showToast(tip);
        if (view == null) {
            return;
        }

        // Focus is requested after 500 ms, while the keyboard is asked for at once.
        x.task().postDelayed(view::requestFocus, 500);
        KeyboardUtils.showKeyBoard(view.getContext(), view);
    }


}
