/*
 * Runs the reset-password and forgot-password flow. It is started with an isReset flag and a type,
 * and it loads PwdStepOneFragment as the root screen. When a CheckCodeEvent for the reset-password
 * captcha type arrives on the main thread, it replaces the root with PwdStepThirdFragment, passing
 * along the verified account, account type and code. isReset is read again from the launching
 * intent on every call.
 */
package com.cm.sjy.ui.newuser.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.V3AppBackActivity;
import com.cm.sjy.protocol.request.newuser.GetImageCodeTokenReq;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeEvent;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PwdActivity extends V3AppBackActivity {

    PwdStepOneFragment fragment;

    @Override
    public boolean isAlaways() {
        return true;
    }

    /**
     * A type of 1 makes step one ask for a phone number; any other value makes it ask for an
     * email.
     */
    public static void startActivity(Context context, boolean isReset, int type) {
        Intent intent = new Intent(context, PwdActivity.class);
        intent.putExtra("isReset", isReset);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_v3_base;
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        // The type falls back to 1 (phone) when the intent has no "type" extra.
        fragment = PwdStepOneFragment.newInstance(isReset(), getIntent().getIntExtra("type", 1));
        loadRootFragment(fragment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckCodeBack(CheckCodeEvent checkCodeEvent) {
        // Check-code results for any other captcha type are ignored here.
        if (checkCodeEvent.captcha_type == GetImageCodeTokenReq.CAPTCHA_TYPE_RESETPWD) {
            loadRootFragment(PwdStepThirdFragment.newInstance(isReset(), checkCodeEvent.accountType, checkCodeEvent.code, checkCodeEvent.account));
        }
    }

    public boolean isReset() {
        return getIntent().getBooleanExtra("isReset", false);
    }
}
