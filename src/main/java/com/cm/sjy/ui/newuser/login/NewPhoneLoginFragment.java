/*
 * Code-login page for phone or e-mail, acting as the view half of NewLoginCon for a presenter. The
 * "accountType" argument is read in initView and decides the title, hints, button text, input type
 * and which switch button shows. Clicks either go to the presenter or navigate: they replace the
 * root with a fresh tab host of the other account type, post a page change to the host pager, or
 * open the local account screen. The presenter is attached in newInstance and again in initView if
 * still missing, and initView then starts it.
 */
package com.cm.sjy.ui.newuser.login;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.dialog.PrivacyPolicyDialog;
import com.cm.sjy.ui.newuser.localaccount.LocalAccountActivity;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NorEditText;
import com.cm.sjy.widget.V3PageTitleOne;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import views.PrivacyTextView;

public class NewPhoneLoginFragment extends BaseSupportFragment implements NewLoginCon.View {
    @ViewInject(R.id.phone_login_et)
    NorEditText etPhone;
    @ViewInject(R.id.btn_getcode)
    Button codeBtn;
    @ViewInject(R.id.v3_page_title_layout)
    V3PageTitleOne v3_page_title_layout;
    @ViewInject(R.id.btn_change_email_login)
    ImageView btn_change_email_login;
    @ViewInject(R.id.btn_change_phone_login)
    ImageView btn_change_phone_login;
    @ViewInject(R.id.privacy)
    PrivacyTextView privacy;
    @ViewInject(R.id.btn_login_in_account_pwd)
    Button btn_login_in_account_pwd;

    /**
     * Read by the tab host through getmPresenter to route verification-code results, so it must be
     * set before such results arrive.
     */
    NewLoginCon.Presenter mPresenter;

    // 1 = phone, 2 = e-mail
    int accountType = 1;

    public static NewPhoneLoginFragment newInstance(Bundle bundle) {
        NewPhoneLoginFragment fragment = new NewPhoneLoginFragment();
        fragment.setArguments(bundle);
        // Attaching the presenter here makes getmPresenter non-null as soon as the instance
        // exists, before any view is built.
        fragment.setPresenter(new NewLoginPresenter(fragment));
        return fragment;
    }

    @Override
    protected void initToolbar(View toolbar) {
        super.initToolbar(toolbar);
    }

    @Override
    protected void initView() {
        // A missing argument falls back to 1, the phone layout.
        accountType = getArguments().getInt("accountType", 1);
        // Each layout shows only the button that leads to the other account type: the e-mail page
        // shows the switch-to-phone button and the phone page the switch-to-e-mail one.
        MethodUtils.setVisible(btn_change_phone_login, accountType == NewLoginPresenter.ACCOUNT_TYPE_EMAIL);
        MethodUtils.setVisible(btn_change_email_login, accountType == NewLoginPresenter.ACCOUNT_TYPE_PHONE);
        // Only the e-mail case changes the layout; the phone case keeps what the layout file
        // defines. The plain text input type lets e-mail characters be typed.
        if (accountType == NewLoginPresenter.ACCOUNT_TYPE_EMAIL) {
            v3_page_title_layout.setTitle(R.string.user_login_email);
            v3_page_title_layout.setTitleHint(R.string.user_login_email_hint);
            etPhone.setHint(R.string.user_login_emial_eidt_hint);
            codeBtn.setText(R.string.pwd_page_btn2);
            etPhone.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // Covers instances created without newInstance, so start() below always has a presenter.
        if (mPresenter == null) {
            setPresenter(new NewLoginPresenter(this));
        }
        // Runs after accountType is read, so the presenter sees the right type through
        // getAccountType.
        mPresenter.start();
    }


    @Override
    public PrivacyTextView getPrivacy() {
        return privacy;
    }

    @Event({R.id.btn_getcode, R.id.btn_weixin_login, R.id.btn_local_login, R.id.btn_login_in_account_pwd, R.id.btn_change_email_login, R.id.btn_change_phone_login})
    private void onClick(final View view) {
        // Repeated taps on the same view id within ViewClickUtil's window, or a missing presenter,
        // are ignored.
        if (ViewClickUtil.isFastDoubleClick(view.getId()) || mPresenter == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_getcode:
                // Getting a code, WeChat login and local login all require privacy agreement
                // first; without it the click stops here.
                if (!PrivacyPolicyDialog.checkAgressToast(context))
                    return;
                // The code is null at this step; the tab host calls loginInCode again with the
                // entered code when a CheckCodeEvent arrives.
                mPresenter.loginInCode(etPhone.getNorText(), null, accountType);
                break;
            case R.id.btn_weixin_login:
                if (!PrivacyPolicyDialog.checkAgressToast(context))
                    return;
                mPresenter.weixinLogin();
                break;
            case R.id.btn_change_phone_login:
                // Other activities are cleared first, then the top activity's root becomes a new
                // tab host with type 1 (phone) or 2 (e-mail).
                AllActivity.removeActivityWithouLogin();
                ((BaseSupportActivity) AllActivity.getTopActivity()).replaceLoadRootFragment(NewLoginTabFragment.newInstance(1));
                break;
            case R.id.btn_change_email_login:
                AllActivity.removeActivityWithouLogin();
                ((BaseSupportActivity) AllActivity.getTopActivity()).replaceLoadRootFragment(NewLoginTabFragment.newInstance(2));
                break;
            case R.id.btn_login_in_account_pwd:
                // Asks the host pager to show page 1, the account and password page.
                EventBus.getDefault().post(new NewLoginTabFragment.ChangeLoginPageEvent(1));
                break;
            case R.id.btn_local_login:
                if (!PrivacyPolicyDialog.checkAgressToast(context))
                    return;
                LocalAccountActivity.startActivity(context);
                break;
        }
    }

    @Override
    public void checkPrivacyPolicy() {
        // Mirrors the stored agreement state into the privacy checkbox text view.
        privacy.setCheckPrivacy(PrivacyPolicyDialog.isAgressSJY());
    }

    @Override
    public NorEditText getPhone() {
        return etPhone;
    }

    @Override
    public Button clickBtn() {
        return codeBtn;
    }

    @Override
    public int getAccountType() {
        return accountType;
    }

    @Override
    public void setPresenter(NewLoginCon.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // The page counts as active while the fragment is attached to its activity.
        return isAdded();
    }

    @Override
    public NorEditText getPwd() {
        // This page has no password field, so it returns null.
        return null;
    }

    public NewLoginCon.Presenter getmPresenter() {
        return mPresenter;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_v3_phone_login;
    }
}
