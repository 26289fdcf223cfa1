/*
 * Settings page of the safety box with one action: its button opens SBPassWordFm at status 2, the
 * old-code step that starts the change flow 2 → 4 → 5.
 */
package com.cm.sjy.ui.safetybox.fragment;

import android.os.Bundle;
import android.view.View;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;

/**
 * @Description: 保险柜设置
 */
public class SBSettingFm extends BackFragment {

    public static SBSettingFm newInstance() {
        Bundle args = new Bundle();
        SBSettingFm fragment = new SBSettingFm();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_safety_setting;
    }

    @Override
    protected void initView() {
        setTitle(R.string.setting_title);
    }

    @Event(value = {R.id.btu_sb_setting_resetpwd})
    private void onClick(View view) {
        // Rapid repeat taps are ignored, so only one code screen is pushed per press.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        start(SBPassWordFm.newInstance(2));

    }
}
