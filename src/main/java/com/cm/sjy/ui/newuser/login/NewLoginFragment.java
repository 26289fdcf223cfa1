/*
 * A password login screen for a phone number or email account, working as the view half of a pair
 * with NewLoginPresenter. initView reads the account type from the arguments and registers both
 * input fields with the host activity. It shows only the button that switches to the other account
 * type, then starts the presenter, which wires the input listeners and prefills the last used
 * account. Clicks go through one xUtils @Event handler: login and forgot-password go to the
 * presenter, code login switches tabs over EventBus, and the account-type buttons rebuild the
 * login root. Results from the reset-password and register screens arrive in onFragmentResult and
 * either refill the fields or log in at once.
 */
package com.cm.sjy.ui.newuser.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.ui.newuser.localaccount.LocalAccountActivity;
import com.cm.sjy.utils.KeyboardUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NorEditText;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import views.PrivacyTextView;

public class NewLoginFragment extends BaseSupportFragment implements NewLoginCon.View {
    /**
     * A RESULT_OK result with this request code refills the account field from the returned
     * "phone" and moves focus to the password field.
     */
    public static final int RESET_PWD_CODE = 12000;
    /**
     * A RESULT_OK result with this request code logs in right away with the returned phone,
     * password and type.
     */
    public static final int REGISTER_CODE = 12001;

    @ViewInject(R.id.et_phone)
    NorEditText et_phone;

    @ViewInject(R.id.et_pwd)
    NorEditText et_pwd;

    @ViewInject(R.id.txt_code_login)
    TextView txt_code_login;

    @ViewInject(R.id.txt_forget_pwd)
    TextView txt_forget_pwd;

    @ViewInject(R.id.btn_phone_login)
    Button btn_phone_login;

    @ViewInject(R.id.btn_change_email_login)
    ImageView btn_change_email_login;

    @ViewInject(R.id.btn_change_phone_login)
    ImageView btn_change_phone_login;

    @ViewInject(R.id.btn_weixin_login)
    ImageView btn_weixin_login;

    @Override
    public PrivacyTextView getPrivacy() {
        // The presenter's start() asks for the privacy view only when the view is a
        // NewPhoneLoginFragment, so this null is not used there.
        return null;
    }

    @Override
    public void checkPrivacyPolicy() {

    }

    /**
     * Set by newInstance, or created in initView if still null; onClick does nothing while it is
     * null.
     */
    NewLoginCon.Presenter mPresenter;

    public NewLoginCon.Presenter getmPresenter() {
        return mPresenter;
    }


    /**
     * Holds 1 for phone or 2 for email, the same values as NewLoginPresenter.ACCOUNT_TYPE_PHONE
     * and ACCOUNT_TYPE_EMAIL; it falls back to 1 when the argument is missing.
     */
    int accountType = 1;//1表示手机号 2表示邮箱

    @Override
    protected void initToolbar(View rootView) {
        super.initToolbar(rootView);

    }

    public static NewLoginFragment newInstance(Bundle bundle) {
        NewLoginFragment fragment = new NewLoginFragment();
        fragment.setArguments(bundle);
        // The presenter is attached here, but initView still creates one if the fragment reaches
        // it without a presenter.
        fragment.setPresenter(new NewLoginPresenter(fragment));
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_login;
    }

    @Override
    protected void initView() {
        // This needs the arguments bundle to be set, because getArguments() is dereferenced
        // directly.
        accountType = getArguments().getInt("accountType", 1);
        ((BaseSupportActivity) context).addEditTexts(et_phone);
        ((BaseSupportActivity) context).addEditTexts(et_pwd);
        // Only the button for the other account type shows. For example, accountType 2 (email)
        // shows the switch-to-phone button and hides the switch-to-email one.
        MethodUtils.setVisible(btn_change_phone_login, accountType == NewLoginPresenter.ACCOUNT_TYPE_EMAIL);
        MethodUtils.setVisible(btn_change_email_login, accountType == NewLoginPresenter.ACCOUNT_TYPE_PHONE);
        if (mPresenter == null) {
            setPresenter(new NewLoginPresenter(this));
        }
        // Must run after the fields are injected and the presenter is set, because start() reaches
        // the inputs and the login button through getPhone, getPwd and clickBtn.
        mPresenter.start();
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    @Override
    public NorEditText getPhone() {
        return et_phone;
    }

    @Override
    public NorEditText getPwd() {
        return et_pwd;
    }

    @Override
    public Button clickBtn() {
        return btn_phone_login;
    }

    @Override
    public int getAccountType() {
        return accountType;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void setPresenter(NewLoginCon.Presenter mPresenter) {
        this.mPresenter = mPresenter;
    }


    @Override
    public boolean isActive() {
        // Lets the presenter check that the fragment is still attached before touching the UI.
        return isAdded();
    }

    /**
     * btn_local_login is handled here by id even though it has no injected field.
     */
    @Event({R.id.btn_phone_login,
            R.id.btn_weixin_login, R.id.txt_code_login,
            R.id.txt_forget_pwd, R.id.btn_local_login,
            R.id.btn_change_phone_login, R.id.btn_change_email_login})
    private void onClick(View view) {

        // Repeated taps on the same view id within the debounce window are dropped before any
        // action runs.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }

        if (mPresenter == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.btn_phone_login:
                mPresenter.phoneLogin(et_phone.getNorText(), et_pwd.getNorText());
                break;
            case R.id.btn_weixin_login:
                mPresenter.weixinLogin();
                break;
            case R.id.txt_code_login:
                // The typed account is saved under the phone key or the email key, whichever
                // format it matches. The presenter's start() reads these keys to prefill the next
                // login page. Input that is neither a phone number nor an email is not saved.
                if (StringUtils.isPhone(et_phone.getNorText())) {
                    SharedPreferences.Editor editor = WorkApp.getCustomShare().edit();
                    editor.putString("last_login_phone", et_phone.getNorText());
                    editor.apply();
                } else if (StringUtils.checkEmail(et_phone.getNorText())) {
                    SharedPreferences.Editor editor = WorkApp.getCustomShare().edit();
                    editor.putString("last_login_email", et_phone.getNorText());
                    editor.apply();
                }
                EventBus.getDefault().post(new NewLoginTabFragment.ChangeLoginPageEvent(0));

                MethodUtils.onUMengEvent(context, "EVENT_308");
                break;

            case R.id.btn_change_phone_login:
            case R.id.btn_change_email_login:
                // Removes the other activities, then loads a fresh NewLoginTabFragment as the root
                // of the top activity. Tapping change_phone passes ACCOUNT_TYPE_PHONE and tapping
                // change_email passes ACCOUNT_TYPE_EMAIL.
                AllActivity.removeActivityWithouLogin();
                ((BaseSupportActivity) AllActivity.getTopActivity()).loadRootFragment(NewLoginTabFragment.newInstance(view.getId() == R.id.btn_change_phone_login ? NewLoginPresenter.ACCOUNT_TYPE_PHONE : NewLoginPresenter.ACCOUNT_TYPE_EMAIL));
                break;

            case R.id.btn_local_login:
                LocalAccountActivity.startActivity(context);
                break;
            case R.id.txt_forget_pwd:
                MethodUtils.onUMengEvent(context, "EVENT_309");
                // The keyboard is hidden before the password-reset screen opens.
                KeyboardUtils.hideKeyboard(context, et_phone);
                mPresenter.forgetPwd();
                break;
        }
    }


    /**
     * Used only to delay showing the keyboard after a password reset.
     */
    Handler handler = new Handler() {
    };

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESET_PWD_CODE) {
                if (data != null) {
                    String phone = data.getString("phone");
                    et_phone.setText(phone);
                    // Puts the caret after the returned phone so the user can keep editing.
                    et_phone.setSelection(phone.length());
                    et_pwd.requestFocus();
                    // Shows the keyboard on the password field 500 ms after it takes focus.
                    handler.postDelayed(() -> {
                        KeyboardUtils.showKeyBoard(context, et_pwd);
                    }, 500);
                }
            } else if (requestCode == REGISTER_CODE) {
                if (data != null) {
                    String phone = data.getString("phone");
                    String pwd = data.getString("pwd");
                    // getInt returns 0 when "type" is absent; that value is passed on to the
                    // presenter unchanged.
                    int type = data.getInt("type");
                    mPresenter.login(phone, pwd, type);
                }
            }
        }
    }
}
