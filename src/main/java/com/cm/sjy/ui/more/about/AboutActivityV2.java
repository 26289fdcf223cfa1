/*
 * Shows the about screen: the activity builds no views of its own and, after the base fragment
 * setup, loads AboutContentFragment as its root.
 */
package com.cm.sjy.ui.more.about;

import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;

public class AboutActivityV2 extends BaseSupportActivity {
    @Override
    protected void initView() {

    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        loadRootFragment(AboutContentFragment.newInstance());
    }
}
