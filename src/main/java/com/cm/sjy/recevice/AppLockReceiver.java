/*
 * Opens the app-lock verification screen on any broadcast this receiver gets, but only when the
 * shared preference appLockOpen equals 1.
 */
package com.cm.sjy.recevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.ui.newuser.applock.VailAppLockActivity;

public class AppLockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing key reads as 0, so the lock stays off until the flag is saved.
        int appLockOpen = WorkApp.getShare().getInt("appLockOpen",0);
        if (appLockOpen == 1) {
            VailAppLockActivity.startActivity(context);
        }
    }
}
