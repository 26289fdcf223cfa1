/*
 * Hosts HomeServiceFragment as the root fragment inside the shared activity_base layout, and
 * startActivity opens this screen from any Context with a plain explicit Intent.
 */
package com.cm.sjy.ui.home.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;
import com.cm.weixiangji.R;

public class HomeServiceActivity extends V3AppActivity {


    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, HomeServiceActivity.class));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_base;
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        loadRootFragment(HomeServiceFragment.newInstance());
    }

}
