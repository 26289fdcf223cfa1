/*
 * Hosts BitDiskBakFragment as its root fragment, and the static startActivity opens it with an
 * explicit intent from any Context.
 */
package com.cm.sjy.ui.bitdisk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;

public class BitDiskBakActivity extends BaseSupportActivity{
    @Override
    protected void initView() {

    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        loadRootFragment(BitDiskBakFragment.newInstance());
    }

    public static void startActivity(Context context){
        Intent intent = new Intent(context, BitDiskBakActivity.class);
        context.startActivity(intent);
    }
}
