/*
 * Handles the first password step: collecting a phone number or email, validating it, and asking
 * the server whether that account exists. If it exists, the check-code activity opens with the
 * reset-password captcha type, and its result reaches the host activity as a CheckCodeEvent. In
 * reset mode the field is prefilled from the signed-in user's phone or email and locked. Otherwise
 * it is prefilled with the last login phone, or the email when no phone is stored, and either kind
 * of value is accepted. The get-code button stays disabled while the existence request is in
 * flight.
 */
package com.cm.sjy.ui.newuser.password;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.ExceptionCom.ServerResponseCode;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.net.UserService;
import com.cm.sjy.protocol.request.newuser.BaseNewUserReq2;
import com.cm.sjy.protocol.request.newuser.GetImageCodeTokenReq;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeAcitivty;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NorEditText;
import com.cm.sjy.widget.V3PageTitleOne;
import com.cm.weixiangji.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PwdStepOneFragment extends BaseSupportFragment {

    @ViewInject(R.id.v3_page_title_layout)
    V3PageTitleOne pageTitleOne;
    @ViewInject(R.id.et_phone_email)
    NorEditText mEditText;
    @ViewInject(R.id.get_code)
    Button get_code;
    @ViewInject(R.id.change_type)
    Button change_type;

    UserService service;

    /**
     * True for type 1. In reset mode it selects between the phone and email layouts; in both modes
     * it decides which type the change button switches to.
     */
    private boolean isUsedPhone = true;

    public static PwdStepOneFragment newInstance(boolean isReset, int type) {
        PwdStepOneFragment fragment = new PwdStepOneFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReset", isReset);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_v3_pwd_step_one;
    }

    @Override
    protected void initView() {
        service = new UserService();

        int type = 1;
        if (getArguments() != null) {
            type = getArguments().getInt("type", 1);
        }
        // Example: type 2 gives false, so the email variant is shown in reset mode.
        isUsedPhone = type == 1;

        checkPageType();

        setBack();
    }

    @Event(value = {R.id.get_code, R.id.change_type})
    private void onClick(View view) {
        // This guard has no view id, unlike the one in PwdFragment.
        if (ViewClickUtil.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.change_type:
                // Replaces this fragment with a fresh one of the other type while keeping isReset.
                // Example: isUsedPhone true starts type 2.
                startWithPop(newInstance(isReset(), isUsedPhone ? 2 : 1));
                break;
            case R.id.get_code:
                validatePhone();
                break;
            default:
                break;
        }
    }

    private void checkPageType() {
        // Reset mode uses the current user's stored phone or email and disables editing, so a code
        // can only be requested for the account on file.
        if (isReset()) {
            String phone = WorkApp.getUserMe().getPhone();
            String email = WorkApp.getUserMe().getEmail();
            if (isUsedPhone) {
                setEditDatas(R.string.pwd_page_title_phone, R.string.pwd_page_title_phone_hint,
                        phone, R.string.pwd_page_edit_phone,
                        R.string.pwd_page_btn1,
                        InputType.TYPE_CLASS_PHONE,
                        R.string.pwd_page_btn1_small);
            } else {
                setEditDatas(R.string.pwd_page_title_email, R.string.pwd_page_title_email_hint,
                        email, R.string.pwd_page_edit_email,
                        R.string.pwd_page_btn2,
                        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                        R.string.pwd_page_btn2_small);
            }
            mEditText.setEnabled(false);
        } else {
            String phone = WorkApp.getCustomShare().getString("last_login_phone", "");
            String email = WorkApp.getCustomShare().getString("last_login_email", "");

            // When no last-login phone is stored, the last-login email is used instead.
            if (TextUtils.isEmpty(phone))
                phone = email;

            setEditDatas(R.string.pwd_page_title_phone_email,
                    R.string.pwd_page_title_phone_email_hint,
                    TextUtils.isEmpty(phone) ? "" : phone,
                    R.string.pwd_page_edit_phone_email,
                    R.string.pwd_page_btn_phone_email,
                    InputType.TYPE_CLASS_TEXT,
                    R.string.pwd_page_btn2_small);
            mEditText.setEnabled(true);
        }
    }

    /**
     * hintText becomes the field's actual text and the cursor is moved to its end. The hint
     * parameter is the placeholder resource, and smallBtnTitle labels the change-type button.
     */
    private void setEditDatas(int title, int title_hint,
                              String hintText, int hint, int btnTitle,
                              int inputType, int smallBtnTitle) {
        pageTitleOne.setTitle(title);
        pageTitleOne.setTitleHint(title_hint);
        mEditText.setInputType(inputType);
        // Caps input at 50 characters and replaces any filters already on the field.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        mEditText.setText(hintText);
        mEditText.setSelection(hintText.length());
        mEditText.setHint(hint);
        get_code.setText(btnTitle);
        change_type.setText(smallBtnTitle);
    }

    private void validatePhone() {
        final String phone = mEditText.getNorText();

        if (StringUtils.isEmpty(phone)) {
            validateTip(mEditText, mEditText.getContext().getString(R.string.please_input));
            return;
        }
        // 1 means phone and 2 means email, matching the type argument of newInstance.
        int type = isUsedPhone ? 1 : 2;
        // In reset mode only the chosen kind is checked; a valid email typed on the phone layout
        // is rejected.
        if (isReset()) {
            if (isUsedPhone && !StringUtils.isPhone(phone)) {
                validateTip(mEditText, mEditText.getContext().getString(R.string.pwd_page_phone_check));
                return;
            }
            if (!isUsedPhone && !StringUtils.checkEmail(phone)) {
                validateTip(mEditText, mEditText.getContext().getString(R.string.pwd_page_email_check));
                return;
            }
        } else {
            // In forget mode either kind is accepted. A value that passes both checks is sent as
            // type 1, because the phone check wins.
            boolean isEmail = StringUtils.checkEmail(phone);
            boolean isPhone = StringUtils.isPhone(phone);

            if (!isPhone && !isEmail) {
                validateTip(mEditText, mEditText.getContext().getString(R.string.pwd_page_title_phone_email_hint));
                return;
            }
            type = isPhone ? 1 : 2;
        }

        // Blocks duplicate requests. onFinish and each error branch enable the button again.
        get_code.setEnabled(false);
        final BaseNewUserReq2 verifyPhoneAndEmailExistsReq = new BaseNewUserReq2();
        verifyPhoneAndEmailExistsReq.setVType(type);
        verifyPhoneAndEmailExistsReq.setValue(phone);
        service.verifyPhoneAndEmailExists(verifyPhoneAndEmailExistsReq, new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                get_code.setEnabled(true);
            }

            @Override
            public void onHttpBaseSuccess(int statusCode, String des, String content) throws JSONException {
                try {
                    JSONObject json = new JSONObject(content);
                    // The key is read as the server spells it. A missing key counts as false,
                    // which takes the account-not-found branch.
                    boolean isExits = json.optBoolean("isExits");
                    if (isExits) {
                        // 验证码界面
                        CheckCodeAcitivty.startActivityCheckCode(getContext(), verifyPhoneAndEmailExistsReq.getVType(), phone, GetImageCodeTokenReq.CAPTCHA_TYPE_RESETPWD);
                    } else {
                        // 账号不存在
                        validateTip(mEditText, mEditText.getContext().getString(R.string.phone_no_exist));
                        get_code.setEnabled(true);
                    }

                } catch (Exception e) {
                    // A parse failure is only logged, and no message is shown to the user.
                    e.printStackTrace();
                    LogUtils.i("Json转换失败");
                }
            }

            @Override
            public void onHttpBaseFinished(int statusCode, String des, String content) {
                // Reports a non-success reply. PHONE_NO_EXIST gets the account-not-found message;
                // any other status shows the server's description.
                if (statusCode == ServerResponseCode.PHONE_NO_EXIST) {
                    // 账号不存在
                    validateTip(mEditText, mEditText.getContext().getString(R.string.phone_no_exist));
                } else {
                    showToast(des);
                }
                get_code.setEnabled(true);
            }

            @Override
            public void onFailure(StateException se, String message) {
                // The failure message is shown as a toast.
                validateTip(mEditText, message);
                get_code.setEnabled(true);
            }
        });
    }

    /**
     * Without arguments the fragment behaves as forget mode.
     */
    public boolean isReset() {
        if (getArguments() != null) {
            return getArguments().getBoolean("isReset", false);
        }
        return false;
    }

    /**
     * Only shows a toast; the view argument is not used.
     */
    private void validateTip(View v, String tip) {
        showToast(tip);
    }
}
