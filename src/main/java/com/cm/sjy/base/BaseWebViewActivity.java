/*
 * Activity shell that builds a WebFragment from the launching intent's extras and makes the
 * hardware back key step through that fragment's web history before the default back handling.
 */
package com.cm.sjy.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cm.sjy.ui.webview.WebFragment;

public class BaseWebViewActivity extends BaseSupportActivity {
    public static void startActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start it from a context that is not an activity.
     */
    public static void startActivityNewTask(Context context, Bundle bundle) {
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {

    }

    WebFragment mWebFragment;

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        // The intent extras go straight to WebFragment.getInstance as its arguments.
        mWebFragment = WebFragment.getInstance(getIntent().getExtras());
        loadRootFragment(mWebFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is used up only while the fragment has history; otherwise it falls to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebFragment != null) {
                if (mWebFragment.canBack()) {
                    mWebFragment.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
