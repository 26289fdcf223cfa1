/*
 * Lets the user confirm a login code that was scanned from a QR code. startActivity launches the
 * screen for a result and passes the code in the "code" extra. Tapping the confirm button sends
 * the code through UserService.scanLogin. On success the screen sets RESULT_OK and closes; a
 * server error state shows a message and also closes. isScanLoginSuccess is the state shared
 * between the login callback and onDestroy: unless it was set, onDestroy sends cancelScan for the
 * same code, whichever way the screen was left.
 */
package com.cm.sjy.ui.newuser.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.cm.sjy.base.V3AppBackActivity;
import com.cm.sjy.http.ExceptionCom.ServerResponseCode;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.net.UserService;
import com.cm.sjy.ui.device.CaptureActivity;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ScanLoginAcvtivity extends V3AppBackActivity {

    @ViewInject(R.id.btn_login_code)
    Button btn_login_code;
    /**
     * Scanned login code read from the "code" extra in initView; it is sent unchanged by
     * scanLogin, scanLoginToast and cancelScan.
     */
    private String code;
    /**
     * Set to true only in scanLogin's success callback; onDestroy reads it to decide whether the
     * server should be told to cancel the code.
     */
    private boolean isScanLoginSuccess = false;

    /**
     * The context is cast to Activity, so callers must pass an Activity or the cast throws; the
     * outcome reaches the caller's onActivityResult under request code CaptureActivity.SCAN_LOGIN.
     */
    public static void startActivity(Context context, String code) {
        Intent intent = new Intent(context, ScanLoginAcvtivity.class);
        intent.putExtra("code", code);
        ((Activity) context).startActivityForResult(intent, CaptureActivity.SCAN_LOGIN);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_scan_login;
    }

    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        // With no intent or no "code" extra, the screen shows a toast, reports RESULT_CANCELED and
        // asks to finish.
        if (intent == null || !intent.hasExtra("code")) {
            MethodUtils.showToast(this, getString(R.string.login_code_do_not_scan_code));
            setResult(RESULT_CANCELED);
            finish();
        }

        setTitle(R.string.scan_login);
        code = intent.getStringExtra("code");
        btn_login_code.setVisibility(View.VISIBLE);
    }

    @Event({R.id.btn_login_code, R.id.btn_cancel_login_code})
    private void onClick(View v) {
        // Taps that ViewClickUtil judges too close together on the same view id are dropped, so a
        // double tap does not send two login requests.
        if (ViewClickUtil.isFastDoubleClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_login_code:
                scanLogin();
                break;
            case R.id.btn_cancel_login_code:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Runs on every exit except a successful login: the cancel button, back, or the close
        // after a server error state all send cancelScan.
        if (!isScanLoginSuccess) cancelScan();
        super.onDestroy();
    }

    /**
     * 扫描登录二维码
     */
    private void scanLogin() {
        // The progress dialog opened here is closed by onFinish, finishActivity or onFailure,
        // depending on which callback fires.
        PDialogUtil.startProgress(context);
        new UserService().scanLogin(code, new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                PDialogUtil.stopProgress();
            }

            @Override
            public void onHttpBaseSuccess(int state, String sreturn, String method) throws JSONException {
                // The flag must be set before finishActivity; otherwise onDestroy would cancel the
                // code that was just accepted.
                isScanLoginSuccess = true;
                ScanLoginAcvtivity.this.setResult(Activity.RESULT_OK);
                finishActivity();
            }

            @Override
            public void onHttpBaseFinished(int state, String sreturn, String method) {
                super.onHttpBaseFinished(state, sreturn, method);
                // Known QR states get their own message and any other state shows the server's
                // text. The screen then closes with the flag still false, so onDestroy also sends
                // cancelScan.
                if (state == ServerResponseCode.QR_CODE_INVALID) {//当前二维码已经失效
                    MethodUtils.showToast(context, getStr(R.string.qr_code_invalid));
                } else if (state == ServerResponseCode.QR_IS_USED) {//当前二维码已经使用
                    MethodUtils.showToast(context, getStr(R.string.qr_is_used));
                } else {
                    MethodUtils.showToast(context, sreturn);
                }
                finishActivity();
            }

            @Override
            public void onFailure(StateException e, String msg) {
                // A transport failure only shows the message and leaves the screen open, so the
                // user can tap confirm again.
                PDialogUtil.stopProgress();
                MethodUtils.showToast(context, msg);
            }
        });
    }

    /**
     * Closes the progress dialog, then posts finish through the xUtils task controller with a 1 ms
     * delay, so finish runs after the current callback has returned.
     */
    private void finishActivity() {
        PDialogUtil.stopProgress();
        x.task().postDelayed(() -> finish(), 1L);
    }

    /**
     * Sends the same code through scanLoginToast; success makes the confirm button visible, and
     * other outcomes only show the server text or the failure message.
     */
    private void scanLoginToast() {
        PDialogUtil.startProgress(context);
        new UserService().scanLoginToast(code, new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                PDialogUtil.stopProgress();
            }

            @Override
            public void onHttpBaseSuccess(int state, String sreturn, String method) throws JSONException {
                btn_login_code.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHttpBaseFinished(int state, String sreturn, String method) {
                super.onHttpBaseFinished(state, sreturn, method);
                showToast(sreturn);
            }

            @Override
            public void onFailure(StateException e, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Sends the cancel request without a progress dialog, so the screen can close while it is
     * still pending; each outcome is only shown as a toast.
     */
    private void cancelScan() {
        new UserService().cancelScan(code, new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int state, String sreturn, String method) throws JSONException {
                showToast(sreturn);
            }

            @Override
            public void onHttpBaseFinished(int state, String sreturn, String method) {
                super.onHttpBaseFinished(state, sreturn, method);
                showToast(sreturn);
            }

            @Override
            public void onFailure(StateException e, String msg) {
                showToast(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
