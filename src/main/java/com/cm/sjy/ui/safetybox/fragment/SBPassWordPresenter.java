/*
 * Drives the code-entry screens of SBPassWordFm. start picks the texts for the current status and
 * installs a completion listener whose action depends on that status. First-time setting runs 0 →
 * 1, where the second entry must match the first before setSafetyBoxCode sends it. Changing runs 2
 * → 4 → 5, where checkInputPwd verifies the old code with the server before the new one is entered
 * twice. Each step is a new fragment carrying earlier entries in its arguments, so the presenter
 * keeps none of the typed codes itself; both server calls send entries converted by
 * MethodUtils.string2Sha1AndUpper.
 */
package com.cm.sjy.ui.safetybox.fragment;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.ui.safetybox.SBCon;
import com.cm.sjy.ui.safetybox.SafetyBoxService;
import com.cm.sjy.ui.safetybox.req.ReqCheckSafetyBoxPwd;
import com.cm.sjy.ui.safetybox.req.ReqSetSafetyBoxPwd;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;
import com.jyn.vcview.VerificationCodeView;

import org.json.JSONException;
import org.xutils.x;

public class SBPassWordPresenter implements SBCon.SBPassWordPresenter {

    SBCon.SBPassWordView view;

    public SBPassWordPresenter(SBCon.SBPassWordView view) {
        this.view = view;
    }

    @Override
    public void start() {
        // Read once and captured by the listener below, so the status must already be final;
        // SBPassWordFm.initView rewrites 6 and 7 before this runs.
        final int status = view.pageStatus();
        // Statuses outside 0–5 set no texts; only 3 shows the forgotten-code button.
        switch (status) {
            case 0:
                view.setPageTips(R.string.SB_password_page, R.string.SB_password_title, R.string.SB_password_title_hint, false);
                break;
            case 1:
                view.setPageTips(R.string.SB_password_page, R.string.SB_password_title_repeat, R.string.SB_password_title_hint, false);
                break;
            case 3:
                view.setPageTips(R.string.SB_page, R.string.SB_password_title_input, R.string.SB_password_title_hint, true);
                break;
            case 4:
                view.setPageTips(R.string.SB_password_change_page, R.string.SB_password_title_reset_new, R.string.SB_password_title_hint, false);
                break;
            case 5:
                view.setPageTips(R.string.SB_password_change_page, R.string.SB_password_title_reset_new_repeat, R.string.SB_password_title_hint, false);
                break;
            case 2:
                view.setPageTips(R.string.SB_password_change_page, R.string.SB_password_title_input_old, R.string.SB_password_title_hint, false);
                break;
        }
        view.codeView().setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onComplete(View view, String content) {
                switch (status) {
                    // Entering a new code: 0 leads to 1 and 4 leads to 5. A fresh set carries only
                    // this entry. In change mode, getCode holds the verified old code, which moves
                    // into code_old while this entry becomes code.
                    case 0:
                    case 4:
                        if (SBPassWordPresenter.this.view.getCode().equals("")) {
                            SBPassWordPresenter.this.view.startFragment(SBPassWordFm.newInstance(status == 0 ? 1 : 5, content));
                        } else {
                            //修改模式
                            SBPassWordPresenter.this.view.startFragment(SBPassWordFm.newInstance(status == 0 ? 1 : 5, SBPassWordPresenter.this.view.getCode(), content));
                        }
                        break;
                    // Repeat screens confirm the entry and submit it.
                    case 1:
                    case 5:
                        setSafetyBoxCode(content);
                        break;
                    // Both 3 (opening the box) and 2 (old code before a change) verify against the
                    // server; checkInputPwd tells them apart by status.
                    case 3:
                        checkInputPwd(content);

                        break;
                    case 2:
                        checkInputPwd(content);
                        break;
                }
            }

            @Override
            public void onTextChange(View view, String content) {

            }
        });
        MethodUtils.delayShowSoft(view.codeView().reSetCode());
    }

    protected void checkInputPwd(final String content) {
        view.showProgress();
        // Only the converted value goes into the request, not the typed digits.
        String data = MethodUtils.string2Sha1AndUpper(content);
        ReqCheckSafetyBoxPwd pwd = new ReqCheckSafetyBoxPwd(data);
        SafetyBoxService.getInstance().checkSafetyBoxPwd(pwd, new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                view.hideProgress();
            }

            @Override
            public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                // Status 2 passes the raw old code on to status 4, where it later becomes code_old
                // in the change request. Any other status has unlocked the box and leaves through
                // toMain.
                if (view.pageStatus() == 2) {
                    view.codeView().reSetCode();
                    view.startFragment(SBPassWordFm.newInstance(4, content));
                } else {
                    view.hideProgress();
                    view.toMain();
                }

            }

            @Override
            public void onFailure(StateException e, String msg) {
                // On failure the entry is cleared and the keyboard reopened so the user can retry
                // on the same screen.
                view.hideProgress();
                showToast(msg);
                MethodUtils.delayShowSoft(view.codeView().reSetCode());
            }

            @Override
            public void onHttpBaseFinished(int code, String msg, String data) {
                super.onHttpBaseFinished(code, msg, data);
                showToast(msg);
                MethodUtils.delayShowSoft(view.codeView().reSetCode());
            }
        });
    }

    /**
     * Once set, it stays true for this presenter, so a successful request closes the page with
     * RESULT_OK rather than going to toMain.
     */
    boolean isResetPassWord = false;

    protected void setSafetyBoxCode(String content) {
        // getCode holds the first entry. For example, typing 123456 then 123456 submits, but
        // 123456 then 654321 takes the mismatch branch.
        if (content.equals(view.getCode())) {
            view.showProgress();
            String new_psw = MethodUtils.string2Sha1AndUpper(content);
            // First-time request: empty old value and mode 0. It is replaced below by mode 1 with
            // the converted old code when code_old is present.
            ReqSetSafetyBoxPwd safetyBoxPwd = new ReqSetSafetyBoxPwd("", new_psw, 0);
            if (!view.getOldCode().equals("")) {
                //修改模式
                String old_psw = MethodUtils.string2Sha1AndUpper(view.getOldCode());
                safetyBoxPwd = new ReqSetSafetyBoxPwd(old_psw, new_psw, 1);
                isResetPassWord = true;
            }
            SafetyBoxService.getInstance().setSafetyBoxPwd(safetyBoxPwd, new WXJHttpBaseInter() {
                @Override
                public void onFinish() {
                    view.hideProgress();
                }

                @Override
                public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                    view.hideProgress();
                    if (isResetPassWord) {
                        view.closePage();
                    } else {
                        view.toMain();
                    }
                }

                @Override
                public void onFailure(StateException e, String msg) {
                    view.hideProgress();
                    showToast(msg);
                    MethodUtils.delayShowSoft(view.codeView().reSetCode());
                }

                @Override
                public void onHttpBaseFinished(int code, String msg, String data) {
                    super.onHttpBaseFinished(code, msg, data);
                    view.hideProgress();
                    showToast(msg);
                    MethodUtils.delayShowSoft(view.codeView().reSetCode());
                }
            });
        } else {
            // Mismatch: hide the keyboard, show the toast, then after 100 ms clear the entry and
            // reopen the keyboard on the same screen.
            MethodUtils.hideSoft(WorkApp.getInstance(), view.codeView());
            showToast(R.string.register_confirm_pwd_no_equals);
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MethodUtils.delayShowSoft(view.codeView().reSetCode());
                }
            }, 100L);
        }
    }

    /**
     * Accepts either a message string or a string resource id; other types are ignored. The view
     * is cast to BaseSupportFragment, and nothing is shown if its activity is gone, destroyed or
     * finishing.
     */
    private void showToast(Object message) {
        if (view != null) {
            FragmentActivity ac = ((BaseSupportFragment) view).getActivity();
            if (ac != null && !ac.isDestroyed() && !ac.isFinishing()) {
                if (message instanceof String) {
                    MethodUtils.showToast(ac, (String) message);
                } else if (message instanceof Integer) {
                    MethodUtils.showToast(ac, ac.getResources().getString((int) message));
                }
            }
        }
    }
}
