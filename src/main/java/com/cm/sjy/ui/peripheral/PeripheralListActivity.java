/*
 * Hosts the peripheral list screen: startActivity launches it from any Context, and initFragments
 * loads a fresh PeripheralFm, with its presenter attached, as the root fragment.
 */
package com.cm.sjy.ui.peripheral;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;

public class PeripheralListActivity extends BaseSupportActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PeripheralListActivity.class);

        context.startActivity(intent);
    }


    @Override
    protected void initView() {

    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        loadRootFragment(PeripheralFm.newInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
