/*
 * Hosts the transfer list. startActivity stores the isExlinkAction flag in an intent extra, and
 * initFragments reads it back, defaulting to false, to create TransfersContentFragment as the root
 * fragment.
 */
package com.cm.sjy.ui.transfers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cm.sjy.base.V3AppActivity;

/**
 * 传输列表页
 */

public class TransferActivity extends V3AppActivity {

    public static void startActivity(Context context, boolean isExlinkAction) {
        Intent intent = new Intent(context, TransferActivity.class);
        // The key "boolean" must match the key read in initFragments.
        intent.putExtra("boolean", isExlinkAction);
        context.startActivity(intent);
    }

    @Override
    protected void initToolbar(View toolbar) {
        super.initToolbar(toolbar);
    }

    @Override
    protected void initView() {
        super.initView();
    }


    @Override
    protected void initFragments(Bundle saveInstanceState) {
        super.initFragments(saveInstanceState);
        loadRootFragment(TransfersContentFragment.newInstance(getIntent().getBooleanExtra("boolean", false)));
    }
}
