/*
 * Opens the benefits-and-authorization screen: startActivity launches this activity from any
 * Context, and after the base fragment setup it loads a new BenefitsAndAuthFragment as the root
 * fragment.
 */
package com.cm.sjy.ui.more.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;

public class BenefitsAndAuthActivity extends V3AppActivity {

    public static void startActivity(Context mContext) {
        mContext.startActivity(new Intent(mContext, BenefitsAndAuthActivity.class));
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        loadRootFragment(BenefitsAndAuthFragment.newInstance());
    }
}
