/*
 * Acts as the Password.View for a PasswordPresenter. The fragment only exposes its injected form
 * widgets (phone, code, password, confirm, message panel, titles) through getters, and the
 * presenter reads and drives them. initView reads the isReset and type arguments, picks the title,
 * makes sure a presenter exists and starts it. Button clicks are debounced per view and forwarded
 * to the presenter. Sticky identity and toast events are consumed once and removed. onDestroy
 * stops the presenter's timer.
 */
package com.cm.sjy.ui.newuser.password;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.event.IndentityEvent;
import com.cm.sjy.event.baseevent.ToastEvent;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PwdFragment extends BackFragment implements Password.View {

    @ViewInject(R.id.layout_phone)
    LinearLayout layout_phone;
    @ViewInject(R.id.et_phone)
    EditText et_phone;
    @ViewInject(R.id.et_code)
    EditText et_code;
    @ViewInject(R.id.et_pwd)
    EditText et_pwd;
    @ViewInject(R.id.et_confirm_pwd)
    EditText et_confirm_pwd;
    @ViewInject(R.id.pwd_send_message)
    TextView pwd_send_message;
    @ViewInject(R.id.btn_getcode)
    Button btn_getcode;
    @ViewInject(R.id.btn_next)
    Button btn_next;
    @ViewInject(R.id.layout_pwd)
    LinearLayout layout_pwd;
    @ViewInject(R.id.layout_code)
    LinearLayout layout_code;
    @ViewInject(R.id.layout_custom_message_root)
    LinearLayout layout_custom_message_root;
    @ViewInject(R.id.layout_custom_message_title)
    TextView layout_custom_message_title;
    @ViewInject(R.id.layout_custom_message_btn)
    Button layout_custom_message_btn;
    @ViewInject(R.id.register_title)
    TextView register_title;
    @ViewInject(R.id.txt_country_area)
    TextView txt_country_area;

    /**
     * Stays false until initView reads the "isReset" argument. Every getter that reports reset
     * mode returns this field.
     */
    boolean isReset = false;

    /**
     * Defaults to 1 and is replaced by the "type" argument in initView when arguments exist.
     */
    public int type = 1;

    Password.Presenter mPresenter;

    /**
     * Each factory installs a presenter directly on the instance, but that presenter is not stored
     * in the Bundle. A fragment recreated from its arguments alone therefore starts with a null
     * presenter, which initView covers.
     */
    public static PwdFragment newInstance() {
        PwdFragment fragment = new PwdFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        fragment.setPresenter(new PasswordPresenter(fragment));
        return fragment;
    }

    public static PwdFragment newInstance(boolean isReset) {
        PwdFragment fragment = new PwdFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReset", isReset);
        fragment.setArguments(bundle);
        fragment.setPresenter(new PasswordPresenter(fragment));
        return fragment;
    }

    public static PwdFragment newInstance(boolean isReset, int type) {
        PwdFragment fragment = new PwdFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReset", isReset);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        fragment.setPresenter(new PasswordPresenter(fragment));
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_reset_pwd_old;
    }

    @Override
    protected void initView() {
        // With no arguments, isReset stays false and type stays 1, so the forget-password title is
        // shown.
        if (getArguments() != null) {
            isReset = getArguments().getBoolean("isReset", false);
            type = getArguments().getInt("type", 1);
        }

        if (isReset) {
            setTitle(R.string.reset_pwd_title);
        } else {
            setTitle(R.string.forget_pwd_title);
        }

        // Guarantees mPresenter is non-null before start() and before any click is forwarded.
        if (mPresenter == null) {
            setPresenter(new PasswordPresenter(this));
        }
        mPresenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Event(value = {R.id.btn_next, R.id.btn_getcode, R.id.layout_custom_message_btn})
    private void onClick(View v) {
        // The double-click guard is keyed by view id, so a fast tap on the same button is dropped.
        if (ViewClickUtil.isFastDoubleClick(v.getId())) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_next:
                mPresenter.next();
                break;
            case R.id.btn_getcode:
                // The true argument is passed straight to the presenter's getCode.
                mPresenter.getCode(true);
                break;
            // The custom message panel's button triggers the same next() step as btn_next.
            case R.id.layout_custom_message_btn:
                mPresenter.next();
                break;
            default:
                break;
        }
    }

    @Override
    public EditText getPhone() {
        return et_phone;
    }

    @Override
    public EditText getCode() {
        return et_code;
    }

    @Override
    public EditText getPwd() {
        return et_pwd;
    }

    @Override
    public EditText getConfirmPwd() {
        return et_confirm_pwd;
    }

    @Override
    public Button getBtnNext() {
        return btn_next;
    }

    @Override
    public Button getBtnCode() {
        return btn_getcode;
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
    public void setPresenter(Password.Presenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * Returns the context field inherited from the base fragment rather than Fragment's own
     * lookup.
     */
    @Override
    public Context getContext() {
        return this.context;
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
    public boolean isResetPwd() {
        return isReset;
    }

    @Override
    public TextView getRegisterTitle() {
        return register_title;
    }

    @Override
    public TextView getCountryArea() {
        return txt_country_area;
    }

    /**
     * Reports true only while the fragment is attached to an activity.
     */
    @Override
    public boolean isActive() {
        return isAdded();
    }

    public boolean isReset() {
        return isReset;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cast assumes a PasswordPresenter, which is what every factory and initView install.
        if (mPresenter != null) {
            ((PasswordPresenter) mPresenter).stopTimer();
        }
    }

    /**
     * Sticky delivery means an event posted before this fragment registered is still received.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onIndentifyEvent(IndentityEvent event) {
        // Removing the sticky event first keeps it from being delivered again to a later
        // registration.
        EventBus.getDefault().removeStickyEvent(event);
        // The presenter validates the event only if it exists; otherwise the event is dropped
        // after removal.
        if (mPresenter != null)
            mPresenter.valiIndentify(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onToastEvent(ToastEvent event) {
        // Removed for the same reason as the identity event, so each toast is shown only once.
        EventBus.getDefault().removeStickyEvent(event);
        showToast(event.getMsg());
    }

}
