/*
 * Opens a screen whose only content is NetworkSettingContentFragment, loaded as the root fragment;
 * initView adds nothing of its own.
 */
package com.cm.sjy.ui.device.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;

/**
 * Description: 网络设置Activity
 */

public class NetworkSettingActivity extends BaseSupportActivity {
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, NetworkSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        // The content fragment is created fresh each time, with empty arguments.
        loadRootFragment(NetworkSettingContentFragment.newInstance());
    }
}
