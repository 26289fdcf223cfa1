/*
 * Shows one code-entry screen of the safety-box password flow. The PAGE_STATUS argument picks
 * which screen it is, and SBPassWordPresenter supplies the behaviour. The static factories pack
 * the status and any codes typed on earlier screens into the arguments, so each step of setting or
 * changing the code is a new instance pushed on top of the previous one. initView turns status 6
 * and 7 into 0 and 3 and flags the activity intent; toMain later reads that flag to decide whether
 * to just close or to open the safety-box file list. The presenter calls back into this view for
 * titles, progress, navigation and the code input.
 */
package com.cm.sjy.ui.safetybox.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.ui.safetybox.SBCon;
import com.cm.sjy.ui.safetybox.SafetyBoxActivity;
import com.cm.sjy.ui.safetybox.logic.SendSmsCodeLogic;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.V3PageTitleOne;
import com.cm.weixiangji.R;
import com.jyn.vcview.VerificationCodeView;

import me.yokeyword.fragmentation.SupportFragment;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @Description: 保险柜
 */
public class SBPassWordFm extends BackFragment implements SBCon.SBPassWordView {
    /**
     * Every factory sets it. A fragment rebuilt through its no-argument constructor has none,
     * which initView covers before calling start.
     */
    SBCon.SBPassWordPresenter presenter;

    @ViewInject(R.id.v3_page_title_layout)
    V3PageTitleOne titleLayout;

    @ViewInject(R.id.verificationcodeview)
    VerificationCodeView codeView;

    @ViewInject(R.id.btn_sb_wjma)
    Button btn_sb_wjma;

    private int accountType = 1;
    private String account = "";
    private boolean onlyClosePage = false;

    /**
     * Carries no codes, so getCode and getOldCode return "", which the presenter reads as the
     * first-time setting flow.
     */
    public static SBPassWordFm newInstance(int pageIndex) {
        Bundle args = new Bundle();
        args.putInt("PAGE_STATUS", pageIndex);
        SBPassWordFm fragment = new SBPassWordFm();
        fragment.setPresenter(new SBPassWordPresenter(fragment));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance(int), but also stores the reSet flag in the arguments.
     */
    public static SBPassWordFm newInstanceChangePwd(int pageIndex) {
        Bundle args = new Bundle();
        args.putInt("PAGE_STATUS", pageIndex);
        args.putBoolean("reSet", true);
        SBPassWordFm fragment = new SBPassWordFm();
        fragment.setPresenter(new SBPassWordPresenter(fragment));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Carries the code typed on the previous screen. For example, status 1 receives the first
     * entry from status 0 so the repeat can be compared against it, and status 4 receives the
     * verified old code from status 2.
     */
    public static SBPassWordFm newInstance(int pageIndex, String code) {
        Bundle args = new Bundle();
        args.putInt("PAGE_STATUS", pageIndex);
        args.putString("code", code);
        SBPassWordFm fragment = new SBPassWordFm();
        fragment.setPresenter(new SBPassWordPresenter(fragment));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Change-mode repeat step: code is the new code to confirm and code_old is the old one; both
     * are later hashed into the change request.
     */
    public static SBPassWordFm newInstance(int pageIndex, String oldCode, String code) {
        Bundle args = new Bundle();
        args.putInt("PAGE_STATUS", pageIndex);
        args.putString("code", code);
        args.putString("code_old", oldCode);
        SBPassWordFm fragment = new SBPassWordFm();
        fragment.setPresenter(new SBPassWordPresenter(fragment));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initToolbar(View parent) {
        super.initToolbar(parent);
        // With BACK_TO_CLOSE set on the launching intent, the toolbar back arrow closes every
        // safety-box page and the activity instead of popping this fragment.
        boolean backToClose = context.getIntent().getBooleanExtra("BACK_TO_CLOSE", false);
        if (backToClose) {
            setNavigationOnClickListener(v -> {
                AllActivity.closeAllSatetyBoxPage();
                context.finish();
            });
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Mirrors initToolbar so the system back key and the toolbar arrow behave alike; returning
        // true marks the press as consumed.
        boolean backToClose = context.getIntent().getBooleanExtra("BACK_TO_CLOSE", false);
        if (backToClose) {
            AllActivity.closeAllSatetyBoxPage();
            context.finish();
            return true;
        } else {
            return super.onBackPressedSupport();
        }
    }


    @Override
    protected void initView() {
        // Status 0 is the first entry of a new code, so the analytics event fires only there.
        if (pageStatus() == 0) {
            MethodUtils.onUMengEvent(WorkApp.getContext(), "EVENT_323_2");
        }
        // Statuses 6 and 7 are rewritten in the arguments to 0 and 3 before presenter.start reads
        // pageStatus, so the presenter never sees them. The intent flag they leave behind makes
        // toMain close the page instead of opening the file list.
        if (pageStatus() == 6) {
            context.getIntent().putExtra("INPUT_ONLY_CLOSE_PAGE", true);
            getArguments().putInt("PAGE_STATUS", 0);
        }
        if (pageStatus() == 7) {
            context.getIntent().putExtra("INPUT_ONLY_CLOSE_PAGE", true);
            getArguments().putInt("PAGE_STATUS", 3);
        }
        if (presenter == null) {
            setPresenter(new SBPassWordPresenter(this));
        }
        presenter.start();
    }

    @Override
    public void setPresenter(SBCon.SBPassWordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void setPageTips(int pageTitle, int titleText, int titleHint, boolean showButton) {
        // The toolbar title is blanked and the texts go into the page title widget. The
        // forgotten-code button shows only when the presenter asks, which it does for status 3.
        setTitle("");
        titleLayout.setTitle(titleText);
        titleLayout.setTitleHint(titleHint);
        btn_sb_wjma.setVisibility(showButton ? View.VISIBLE : View.GONE);
    }

    @Override
    public void startFragment(SupportFragment fragment) {
        start(fragment);
    }

    @Override
    public void toMain() {
        // The flag is set by statuses 6 and 7 in initView. In that mode context must be a
        // SafetyBoxActivity, and its isReSetPwd chooses between a success toast that finishes the
        // safety-box activities and simply finishing this activity.
        if (context.getIntent().getBooleanExtra("INPUT_ONLY_CLOSE_PAGE", false)) {
            SafetyBoxActivity activity = (SafetyBoxActivity) context;
            if (activity.isReSetPwd()) {
                //设置安全码成功
                MethodUtils.showToast(context, R.string.reset_safebox_pwd_success);
                AllActivity.finishSafetyActivity();
            } else {
                _mActivity.finish();
            }

        } else {
            //设置安全码成功
            CMDeviceUtils.getDeviceInfo2().hasSafetyBoxCode = true;
            // Otherwise the device is marked as having a code, and the remote file list opens on
            // the safety-box category before the safety-box activities finish.
            Bundle bundle = new Bundle();
            ClassficationBean file = new ClassficationBean();
            file.setClassficationType(Constants.CFileType.SAFETYBOX_TYPE);
            file.setClassName(Constants.ClassName.SAFETYBOX);
            file.setClassficationName(Constants.ClassficationShowName.SAFETYBOX_TYPE);
            bundle.putSerializable("getFileListFromClassType", file);
            startActivity(RemoteFileActivity.class, bundle);
            AllActivity.finishSafetyActivity();
        }
    }

    @Override
    public String getCode() {
        // An empty string, not null, stands for no code; the presenter compares against "" to tell
        // the set and change flows apart.
        return getArguments() != null ? getArguments().getString("code", "") : "";
    }

    @Override
    public String getOldCode() {
        return getArguments() != null ? getArguments().getString("code_old", "") : "";
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_safety_password;
    }

    @Override
    public void closePage() {
        // RESULT_OK tells the launching screen the result; the presenter calls this after a
        // successful change request.
        context.setResult(Activity.RESULT_OK, new Intent());
        context.finish();
    }

    /**
     * 输入框
     */
    @Override
    public VerificationCodeView codeView() {
        return codeView;
    }

    @Override
    public void showProgress() {
        PDialogUtil.startProgress(getContext(), "");
    }

    @Override
    public void hideProgress() {
        PDialogUtil.stopProgress();
    }

    /**
     * 当前页面状态
     */
    @Override
    public int pageStatus() {
        // Defaults to 0, the first-time setting screen, when the key is absent. getArguments is
        // not checked for null here, unlike getCode.
        return getArguments().getInt("PAGE_STATUS", 0);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Clears any digits each time the page becomes visible again, for example on returning
        // from a pushed step, and raises the keyboard after a delay.
        MethodUtils.delayShowSoft(codeView.reSetCode());
    }

    @Event(value = {R.id.btn_sb_wjma})
    private void onClick(View view) {
        // Ignores rapid repeat taps on the forgotten-code button.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        hintKeyBoard();
        // Created on first tap and reused; onDestroy unregisters it, so it lives as long as this
        // fragment.
        if (sendSmsCodeLogic == null) {
            sendSmsCodeLogic = new SendSmsCodeLogic(this, 6);
        }
        sendSmsCodeLogic.checkUser();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sendSmsCodeLogic != null) {
            sendSmsCodeLogic.unregister();
        }
    }

    SendSmsCodeLogic sendSmsCodeLogic;
}
