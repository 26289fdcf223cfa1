/*
 * Chooses where auto login leads. A "status" extra of 1 or more means switching to a named device:
 * a missing serial shows a toast and closes the activity, and otherwise AutoLoginDeviceFm is
 * loaded with that status. Without the extra, the most recently used device from V3DevicesAdapter
 * is used. If there is none, a logged-in user goes to the device list and anyone else to the local
 * account screen. If there is one, AllActivity.removeActivityWithou is called with this activity
 * and the fragment is loaded with CONNECT_NEW.
 */
package com.cm.sjy.ui.newuser.autologin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.ui.home.v3.V3DevicesAdapter;
import com.cm.sjy.ui.newuser.localaccount.LocalAccountActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

/**
 * 自动登录
 */
public class AutoDeviceConnectActivity extends V3AppActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AutoDeviceConnectActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only the first vararg is used, and leaving it out means 1. For example, (ctx, sn) sends
     * status 1 and (ctx, sn, 2) sends status 2.
     */
    public static void startActivityLoginOtherDevice(Context context, String deviceSN, int... status) {
        Intent intent = new Intent(context, AutoDeviceConnectActivity.class);
        intent.putExtra("deviceSN", deviceSN);
        intent.putExtra("status", status.length == 0 ? 1 : status[0]);
        context.startActivity(intent);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);

        // The plain startActivity launcher puts no "status" extra, so its launches read the
        // default 0 and take the else branch.
        int isConnectOtherDevice = getIntent().getIntExtra("status", 0);
        if (isConnectOtherDevice >= 1) {
            String deviceSN = getIntent().getStringExtra("deviceSN");
            if (StringUtils.isEmptyOrNull(deviceSN)) {
                MethodUtils.showToast(context, R.string.device_ble_disconnect_tips_title);
                finish();
            } else {
                loadRootFragment(AutoLoginDeviceFm.newInstance(deviceSN, isConnectOtherDevice));
            }
        } else {
            String latelyDevice = V3DevicesAdapter.getLatelyDevice();
            // The login check matters only when there is no recent device; with a recent device,
            // both branches load the same fragment.
            if (CMDeviceUtils.isLoginNoToast()) {
                if (StringUtils.isEmptyOrNull(latelyDevice)) {
                    DeviceListActivity.startActivity(this);
                    finish();
                } else {
                    AllActivity.removeActivityWithou(this);
                    loadRootFragment(AutoLoginDeviceFm.newInstance(V3DevicesAdapter.getLatelyDevice(), AutoLoginDeviceFm.CONNECT_NEW));
                }
            } else {
                if (StringUtils.isEmptyOrNull(latelyDevice)) {
                    LocalAccountActivity.startActivity(this);
                    finish();
                } else {
                    AllActivity.removeActivityWithou(this);
                    loadRootFragment(AutoLoginDeviceFm.newInstance(V3DevicesAdapter.getLatelyDevice(), AutoLoginDeviceFm.CONNECT_NEW));
                }
            }
        }
    }
}
