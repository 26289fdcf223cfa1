/*
 * Hosts NetworkSettingContentFragment as its root child and guards the toolbar back arrow with
 * that fragment's change check.
 */
package com.cm.sjy.ui.device.manager;

import android.os.Bundle;
import android.view.View;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

/**
 * Description:  网络设置类
 */

public class NetworkSettingFragment extends BackFragment {
    public static NetworkSettingFragment newInstance() {
        Bundle args = new Bundle();
        NetworkSettingFragment fragment = new NetworkSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    NetworkSettingContentFragment fragment;

    @Override
    protected void initView() {
        setTitle(R.string.network_setting);
        setNavigationOnClickListener(view -> {
            // The fragment field is set in initFragments, which must run before this click; a
            // changed form only shows a toast and stays, otherwise the activity handles back.
            if(fragment.vailDataIsChange()){
                MethodUtils.showToast(context,"数据有修改");
            }else{
                _mActivity.onBackPressed();
            }

        });
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        loadRootFragment(fragment = NetworkSettingContentFragment.newInstance());
    }



}
