/*
 * V3 activity variant with a back navigation icon in its toolbar and a different base layout; its
 * toast and initView overrides keep the parent's behaviour.
 */
package com.cm.sjy.base;

import android.view.View;

import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

public abstract class V3AppBackActivity extends V3AppActivity {

    @Override
    protected void initToolbar(View rootView) {
        super.initToolbar(rootView);
        // Back handling is set up after the parent's toolbar setup, then the left-arrow icon
        // replaces the default navigation icon.
        setBack();
        setNavigationIcon(R.drawable.common_arrows_left);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void showToast(int errorDesc) {
        showToast(MethodUtils.getString(errorDesc));
    }

    @Override
    protected void showToast(String content) {
        if (!isFinishing() && !isDestroyed()){
            MethodUtils.showToast(this, content);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_v3_base;
    }
}
