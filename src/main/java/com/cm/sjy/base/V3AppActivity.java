/*
 * Base activity for V3 screens: applies the V3 status bar colour and light mode, optionally lays
 * the window out as full screen before creation, and shows toasts only while the activity is still
 * alive.
 */
package com.cm.sjy.base;

import android.os.Bundle;
import android.view.WindowManager;

import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;
import com.jaeger.library.StatusBarUtil;

public abstract class V3AppActivity extends BaseSupportActivity {

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary_V3), 0);// 设置V3状态栏颜色
        StatusBarUtil.setLightMode(this);// 设置黑色字体
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isFullScreen()){
            // The window flags are added before super.onCreate, so they are in place before the
            // base activity creates its content.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_v3_base_nobar_white;
    }

    protected boolean isFullScreen() {
        return false;
    }


    protected void showToast(int errorDesc) {
        showToast(MethodUtils.getString(errorDesc));
    }

    protected void showToast(String content) {
        // Skips the toast once the activity is finishing or destroyed.
        if (!isFinishing() && !isDestroyed()){
            MethodUtils.showToast(this, content);
        }
    }

    /** 上报友盟事件 */
    public void onUMengEvent(String key) {
        MethodUtils.onUMengEvent(this,key);
    }
}
