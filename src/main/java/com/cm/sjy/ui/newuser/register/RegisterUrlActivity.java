/*
 * Hosts one agreement page: startActivity packs the url and title into intent extras, and
 * initFragments reads them back and loads a RegisterUrlFragment as the root fragment.
 */
package com.cm.sjy.ui.newuser.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;

public class RegisterUrlActivity extends BaseSupportActivity {

    public static void startActivity(Context context, String url,String title) {
        Intent intent = new Intent(context, RegisterUrlActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras arrive as null and are passed on to the fragment unchanged.
        RegisterUrlFragment registerUrlFragment = RegisterUrlFragment.newInstance(intent.getStringExtra("url"),
                intent.getStringExtra("title"));
        loadRootFragment(registerUrlFragment);
    }

}
