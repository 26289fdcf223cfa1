/*
 * Opens the BT task detail screen. startActivity stores the BtTaskBean in the Intent extras under
 * "DATA", and initFragments passes those same extras to BtDetailFragment as the root fragment.
 */
package com.cm.sjy.ui.bt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.bean.bt.BtTaskBean;

public class BtDetailActivity extends BaseSupportActivity {

    public static void startActivity(Context context, BtTaskBean bean) {
        Intent intent = new Intent(context, BtDetailActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("DATA", bean);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        // The extras go on unchanged, so the content fragment later reads the "DATA" key set in
        // startActivity.
        loadRootFragment(BtDetailFragment.newInstance(getIntent().getExtras()));
    }
}
