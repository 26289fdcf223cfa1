/*
 * Hosts the gesture-lock check screen. The static launcher starts it in a new task, and
 * initFragments loads VailAppLockFragment as the root fragment inside the shared base layout. The
 * back key is consumed here, so the screen stays until the fragment finishes the activity.
 */
package com.cm.sjy.ui.newuser.applock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cm.sjy.base.V3AppActivity;
import com.cm.weixiangji.R;

public class VailAppLockActivity extends V3AppActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, VailAppLockActivity.class);
        // Android requires this flag when the given context is not an Activity, such as an
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_base_new;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        replaceLoadRootFragment(VailAppLockFragment.newInstance());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back press, so the base class never gets to close the
            // lock screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
