/*
 * Shows the phone or email registration and binding screen, and forwards its clicks to a
 * Register.Presenter. Each factory method stores the mode in an arguments bundle and attaches a
 * RegisterPresenter. initView copies that bundle into fields before calling start(), and onResume
 * picks the title from those fields. The register button is enabled only while both agreement
 * checkboxes are ticked. Those boxes are also set from sticky RegisterUrlEvents posted by the
 * agreement pages this fragment opens.
 */
package com.cm.sjy.ui.newuser.register;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.data.http.WXJHttpConfig;
import com.cm.sjy.event.IndentityEvent;
import com.cm.sjy.event.baseevent.ToastEvent;
import com.cm.sjy.event.register.RegisterUrlEvent;
import com.cm.sjy.utils.KeyboardUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.jaeger.library.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class RegisterFragment extends BackFragment implements Register.View,CompoundButton.OnCheckedChangeListener {

    /**
     * Registration mode: 1 for phone and 2 for email, per the factory docs. It stays 0 only when
     * the fragment has no arguments, and onResume then shows the phone title.
     */
    public int type = 0;
    @ViewInject(R.id.et_phone)
    EditText et_Phone;
    @ViewInject(R.id.et_pwd)
    EditText et_pwd;
    @ViewInject(R.id.et_confirm_pwd)
    EditText et_confirm_pwd;
    @ViewInject(R.id.et_code)
    EditText et_code;

    @ViewInject(R.id.txt_protocol)
    TextView txt_protocol;

    @ViewInject(R.id.btn_getcode)
    Button btn_getcode;

    @ViewInject(R.id.btn_register)
    Button btn_register;

    /**
     * Set by setPresenter from each factory method, or created in initView if it is still null.
     */
    Register.Presenter mPresenter;

    @ViewInject(R.id.register_title)
    TextView register_title;

    @ViewInject(R.id.layout_content)
    LinearLayout layout_content;

    /**
     * Third-party id passed in by the unionId factories. When it is non-empty and moreBind is
     * false, isNewWxBind() returns true.
     */
    public String unionId;
    @ViewInject(R.id.layout_custom_message_root)
    LinearLayout layout_custom_message_root;
    @ViewInject(R.id.layout_custom_message_title)
    TextView layout_custom_message_title;
    @ViewInject(R.id.layout_custom_message_btn)
    Button layout_custom_message_btn;
    @ViewInject(R.id.layout_custom_message_cancel_btn)
    Button layout_custom_message_cancel_btn;
    @ViewInject(R.id.layout_phone)
    LinearLayout layout_phone;

    @ViewInject(R.id.cb_agree)
    CheckBox mCbAgree;
    @ViewInject(R.id.cb_agree2)
    CheckBox mCbAgree2;
    @ViewInject(R.id.layout_pwd)
    LinearLayout layout_pwd;
    @ViewInject(R.id.layout_code)
    LinearLayout layout_code;
    @ViewInject(R.id.txt_country_area)
    TextView txt_country_area;
    @ViewInject(R.id.pwd_send_message)
    TextView pwd_send_message;
    @ViewInject(R.id.layout_invite_code)
    LinearLayout layout_invite_code;
    @ViewInject(R.id.et_invite_code)
    EditText et_invite_code;
    @ViewInject(R.id.layout_txt_protocol)
    LinearLayout layout_txt_protocol;
    @ViewInject(R.id.layout_privacy_protocol)
    LinearLayout layout_privacy_protocol;

    /**
     * Empty bundle: initView still sees non-null arguments, so type becomes 1 (phone), unionId is
     * null and both flags are false.
     */
    public static RegisterFragment newInstance() {
        RegisterFragment registerFragment = new RegisterFragment();
        registerFragment.setArguments(new Bundle());
        RegisterPresenter mPresenter = new RegisterPresenter(registerFragment);
        registerFragment.setPresenter(mPresenter);
        return registerFragment;
    }

    /**
     * 手机号注册   type为1   邮箱注册type为2
     * @param type
     * @return
     */
    public static RegisterFragment newInstance(int type) {
        RegisterFragment registerFragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        registerFragment.setArguments(bundle);
        RegisterPresenter mPresenter = new RegisterPresenter(registerFragment);
        registerFragment.setPresenter(mPresenter);
        return registerFragment;
    }
    /**
     * With only a unionId, moreBind stays false, so isNewWxBind() is true and the title becomes
     * bind_platform.
     */
    public static RegisterFragment newInstance(String unionId) {
        RegisterFragment registerFragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("unionId", unionId);
        registerFragment.setArguments(bundle);
        RegisterPresenter mPresenter = new RegisterPresenter(registerFragment);
        registerFragment.setPresenter(mPresenter);
        return registerFragment;
    }

    /**
     * True for the bind flows. onResume then ignores unionId and titles by type: 1 gives phone
     * binding, and any other value gives email binding.
     */
    public boolean moreBind ;

    public static RegisterFragment newInstance(String unionId, boolean flag) {
        RegisterFragment registerFragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("unionId", unionId);
        bundle.putBoolean("moreBind", flag);
        registerFragment.setArguments(bundle);
        RegisterPresenter mPresenter = new RegisterPresenter(registerFragment);
        registerFragment.setPresenter(mPresenter);
        return registerFragment;
    }


    public static RegisterFragment newInstance(String unionId, boolean flag,int type) {
        RegisterFragment registerFragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("unionId", unionId);
        bundle.putBoolean("moreBind", flag);
        bundle.putInt("type", type);
        registerFragment.setArguments(bundle);
        RegisterPresenter mPresenter = new RegisterPresenter(registerFragment);
        registerFragment.setPresenter(mPresenter);
        return registerFragment;
    }
    /**
     * Only variant that sets isOldUser; all others leave it false.
     */
    public static RegisterFragment newInstance(String unionId, boolean flag,int type,boolean isOldUser) {
        RegisterFragment registerFragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("unionId", unionId);
        bundle.putBoolean("moreBind", flag);
        bundle.putBoolean("isOldUser",isOldUser);
        bundle.putInt("type", type);
        registerFragment.setArguments(bundle);
        RegisterPresenter mPresenter = new RegisterPresenter(registerFragment);
        registerFragment.setPresenter(mPresenter);
        return registerFragment;
    }

    /**
     * 默认为false
     */
    public boolean isOldUser = false ;

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        StatusBarUtil.setColor(context,getColor(R.color.colorPrimary),1);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_register;
    }

    @Override
    protected void initView() {
        // Defaults apply per key, so a bundle without "type" yields 1, not the field's initial 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            unionId = bundle.getString("unionId");
            moreBind = bundle.getBoolean("moreBind",false);
            isOldUser = bundle.getBoolean("isOldUser",false);
            type = bundle.getInt("type",1);
            LogUtils.i("unionId-->"+unionId);
            LogUtils.i("moreBind-->"+moreBind);
        }
        mCbAgree.setOnCheckedChangeListener(this);
        mCbAgree2.setOnCheckedChangeListener(this);
        // Covers a fragment built without a factory method, which would otherwise have no
        // presenter.
        if (mPresenter == null)
            setPresenter(new RegisterPresenter(this));
        // start() runs after the fields above are set, so type, unionId and the flags are already
        // current if the presenter reads them through this view.
        mPresenter.start();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: moreBind true with type 2 gives bind_email, and moreBind false with a unionId
        // set gives bind_platform. Otherwise type 2 gives email_register, and any other type gives
        // phone_register.
        if(moreBind){
            if(type==1){
                setTitle(R.string.bind_phone);
            }else {
                setTitle(R.string.bind_email);
            }

        }else {
            if(isNewWxBind()){
                setTitle(R.string.bind_platform);
            }else {
                if(type==2){
                    setTitle(R.string.email_register);
                }else {
                    setTitle(R.string.phone_register);
                }

            }

        }
    }

    @Override
    public EditText getPhone() {
        return et_Phone;
    }

    @Override
    public EditText getPwd() {
        return et_pwd;
    }

    @Override
    public EditText getCode() {
        return et_code;
    }

    @Override
    public TextView getProtocol() {
        return txt_protocol;
    }

    @Override
    public Button getSendCode() {
        return btn_getcode;
    }

    @Override
    public Button getBtnRegister() {
        return btn_register;
    }

    @Override
    public EditText getConfirmPwd() {
        return et_confirm_pwd;
    }
    @Override
    public ImageView getImageShowPwd() {
        return null;
    }

    @Override
    public LinearLayout getLayoutContent() {
        return layout_content;
    }

    @Override
    public void setPresenter(Register.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public LinearLayout getLayoueMessage() {
        return layout_custom_message_root;
    }

    @Override
    public TextView getMessageTitle() {
        return layout_custom_message_title;
    }

    @Override
    public Button getMessageBtn() {
        return layout_custom_message_btn;
    }

    @Override
    public Button getMessageCancelBtn() {
        return layout_custom_message_cancel_btn;
    }

    @Override
    public LinearLayout getLayoutPhone() {
        return layout_phone;
    }

    @Override
    public LinearLayout getLayoutPwd() {
        return layout_pwd;
    }


    @Override
    public LinearLayout getLayoutCode() {
        return layout_code;
    }
    @Override
    public TextView getMessage() {
        return pwd_send_message;
    }

    @Override
    public TextView getRegisterTitle() {
        return register_title;
    }

    @Override
    public TextView getCountryArea() {
        return txt_country_area;
    }

    @Override
    public boolean isNewWxBind() {
        // A null or empty unionId, or any bind flow, counts as not a new platform binding.
        if(StringUtils.isEmptyOrNull(unionId)||moreBind)
            return false;
        return true;
    }

    @Override
    public EditText getInviteCode() {
        return et_invite_code;
    }

    @Event({R.id.btn_register,
            R.id.layout_custom_message_btn
            ,R.id.layout_custom_message_cancel_btn,
            R.id.btn_getcode,
            R.id.layout_txt_protocol,
            R.id.layout_privacy_protocol
           })
    private void onClick(View view) {
        // When ViewClickUtil reports a fast repeat click for this view id, the click is dropped
        // before anything reaches the presenter.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        if (mPresenter == null)
            return;
        switch (view.getId()) {
            case R.id.btn_getcode:
                //点击获取验证码
                mPresenter.getCode(true);
                break;
            case R.id.btn_register:
                //点击下一步
                mPresenter.next();
                break;
            case R.id.layout_custom_message_btn:
                mPresenter.messgeOK();
                break;
            case R.id.layout_custom_message_cancel_btn:
                mPresenter.finish();
                break;
            // The keyboard is hidden before leaving for the agreement page. That page reports back
            // through a sticky RegisterUrlEvent handled in onRegisterUrl.
            case R.id.layout_privacy_protocol:
                KeyboardUtils.hideKeyboard(context,et_Phone);
                RegisterUrlActivity.startActivity(context, WXJHttpConfig.URL_PERMIT,getStr(R.string.string_privacy_policy_title));
                break;
            // Same flow as the privacy page, but opens the user agreement, whose answer drives the
            // first checkbox.
            case R.id.layout_txt_protocol:
                KeyboardUtils.hideKeyboard(context,et_Phone);
                RegisterUrlActivity.startActivity(context, WXJHttpConfig.USER_AGT,getStr(R.string.string_user_agreement_title));
                break;
            case R.id.txt_protocol:
                mPresenter.showProtocol();
                break;
            case R.id.txt_privacy_policy:
                mPresenter.showPrivacyPolicy();
                break;
            default:
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            ((RegisterPresenter) mPresenter).stopTimer();
            mPresenter.onDestory();
        }
    }

    @Override
    public void finish() {
        if (getActivity() != null)
            getActivity().finish();
    }


    @Override
    public LinearLayout getLayoutInviteCode() {
        return layout_invite_code;
    }

    @Override
    public LinearLayout getLayoutTxtProtocol() {
        return layout_txt_protocol;
    }

    @Override
    public LinearLayout getLayoutPrivaceProtocol() {
        return layout_privacy_protocol;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onIndentifyEvent(IndentityEvent event) {
        // The sticky event is removed before use, so it is handled once and not replayed to a
        // later subscriber.
        EventBus.getDefault().removeStickyEvent(event);
        if (mPresenter != null)
            mPresenter.valiIndentify(event);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard, using the phone field as the anchor, so it does not stay open after
        // the view is gone.
        KeyboardUtils.hideKeyboard(context,et_Phone);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean b) {
        LogUtils.i("isChecked:" + b);

        // Reads both boxes instead of trusting b, since either box triggers this. For example,
        // ticking the second box while the first is clear keeps the button disabled.
        boolean isChecked = (mCbAgree.isChecked()&&mCbAgree2.isChecked());
        btn_register.setClickable(isChecked);
        btn_register.setEnabled(isChecked);
    }



    @Subscribe
    public void onToastEvent(ToastEvent event){
        // Removing any sticky copy keeps the same toast from being delivered again to a later
        // sticky subscriber.
        EventBus.getDefault().removeStickyEvent(event);
        showToast(event.getMsg());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRegisterUrl(RegisterUrlEvent event){
        EventBus.getDefault().removeStickyEvent(event);
        // The privacy-policy page (URL_PERMIT) drives the second box, and the user agreement
        // (USER_AGT) drives the first. For example, leaving the agreement page without agreeing
        // posts isAgree false, which clears the first box and so disables the register button.
        if(WXJHttpConfig.URL_PERMIT.equals(event.url))
            mCbAgree2.setChecked(event.isAgree);
        else if(WXJHttpConfig.USER_AGT.equals(event.url))
            mCbAgree.setChecked(event.isAgree);
    }

}
