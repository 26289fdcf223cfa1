/*
 * Opens the SMART info screen for one storage path: startActivity packs the path into the
 * launching Intent under "internalPath", and initFragments reads it back and hands it to
 * SmartInfoFragment as the root fragment.
 */
package com.cm.sjy.ui.device.manager.smart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;

/**
 * 查看SMART信息
 */
public class SmartInfoActivity extends BaseSupportActivity {

    public static void startActivity(Context context, String internalPath) {
        Intent intent = new Intent(context, SmartInfoActivity.class);
        intent.putExtra("internalPath", internalPath);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        // getStringExtra gives null when the extra is absent, and that null is passed on
        // unchanged.
        loadRootFragment(SmartInfoFragment.newInstance(getIntent().getStringExtra("internalPath")));
    }
}
