/*
 * Hosts the splash ad screen: the activity inflates its own layout and loads a newly built
 * AdFragment as its root fragment.
 */
package com.cm.sjy.ui.ad;

import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.weixiangji.R;

public class AdActivity extends BaseSupportActivity {


    @Override
    protected void initFragments(Bundle savedInstanceState) {
        loadRootFragment(AdFragment.newInstance());
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_ad;
    }

    @Override
    protected void initView() {
    }


}
