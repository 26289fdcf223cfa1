/*
 * Fragment form of the scan-login confirmation, placed inside a host activity. The code comes from
 * the fragment arguments. Confirming sends it through UserService.scanLogin. On success a toast is
 * shown, the host's result is set to RESULT_OK and the host is finished after 3 s. A server error
 * state shows a message and also finishes the host after 3 s. A transport failure only shows a
 * toast, and leaving this screen sends no cancel request.
 */
package com.cm.sjy.ui.newuser.scan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.http.ExceptionCom.ServerResponseCode;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.net.UserService;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.x;

public class ScanLoginFragment extends BackFragment {
    String code;

    /**
     * No code is stored here, so initView's default of "" becomes the code sent to the server.
     */
    public static ScanLoginFragment newInstance() {
        ScanLoginFragment f = new ScanLoginFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    public static ScanLoginFragment newInstance(String code) {
        ScanLoginFragment f = new ScanLoginFragment();
        Bundle b = new Bundle();
        b.putString("code", code);
        f.setArguments(b);
        return f;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_scan_login;
    }

    @Override
    protected void initView() {
        setTitle(R.string.scan_login);
        // When the arguments have no "code" key, the code becomes an empty string.
        code = getArguments().getString("code", "");
        LogUtils.i("code -->" + code);

    }

    @Event({R.id.btn_login_code, R.id.btn_cancel_login_code})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_code:
                scanLogin();
                break;
            case R.id.btn_cancel_login_code:
                // The cancel button closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
        }
    }

    /**
     * 扫描登录二维码
     */
    private void scanLogin() {
        new UserService().scanLogin(code, new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int state, String sreturn, String method) throws JSONException {
                showToast(R.string.login_success);
                // The fragment may already be detached when the response arrives, so the result is
                // set only when a host activity is still attached.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                }

                // Closing waits 3000 ms so the toast can be seen. By then the fragment may be
                // detached or the host already finishing, so both cases are checked before calling
                // finish.
                x.task().postDelayed(() -> {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().finish();
                    }
                }, 3000L);

            }

            @Override
            public void onHttpBaseFinished(int state, String sreturn, String method) {
                super.onHttpBaseFinished(state, sreturn, method);
                // Known QR states get their own message, and any other state shows the server's
                // text; the host is then closed after the same 3 s delay as on success.
                if (state == ServerResponseCode.QR_CODE_INVALID) {//当前二维码已经失效
                    MethodUtils.showToast(context, getStr(R.string.qr_code_invalid));
                } else if (state == ServerResponseCode.QR_IS_USED) {//当前二维码已经使用
                    MethodUtils.showToast(context, getStr(R.string.qr_is_used));
                } else {
                    MethodUtils.showToast(context, sreturn);
                }

                x.task().postDelayed(() -> {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().finish();
                    }
                }, 3000L);
            }

            @Override
            public void onFailure(StateException e, String msg) {
                // On a transport failure the host stays open, so the user can confirm again.
                MethodUtils.showToast(context, msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
