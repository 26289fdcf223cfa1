/*
 * Serves as the single entry for the local-account screens. Each static starter stores a mode code
 * under the "DATA" extra, with extra values where a mode needs them. initFragments reads that code
 * to pick the root fragment. startActivity sets no mode, so it takes the default path to help or
 * to device search.
 */
package com.cm.sjy.ui.newuser.localaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;

public class LocalAccountActivity extends V3AppActivity {
    /**
     * Mode codes for the "DATA" extra. They only need to be distinct and to match the checks in
     * initFragments.
     */
    private static final int ACTIVITY_TO_SET_ACCOUNT = 2;
    private static final int ACTIVITY_TO_LOGIN = 1;
    private static final int ACTIVITY_TO_SCAN_TO_LOGIN = 3;
    private static final int ACTIVITY_TO_SCAN_TO_BACKTOLOGIN = 5;


    /**
     * Extra keys: the mode, the bind-first flag for login, and the serial number passed by the
     * scan starter.
     */
    private static final String TO_DATA = "DATA";
    private static final String TO_BOOL = "boolean";
    private static final String TO_BIND_SN = "deviceSN";


    public static void startActivityToLogin(Context ac, boolean isBindFirst) {
        Intent intent = new Intent(ac, LocalAccountActivity.class);
        intent.putExtra(TO_DATA, ACTIVITY_TO_LOGIN);
        intent.putExtra(TO_BOOL, isBindFirst);
        ac.startActivity(intent);
    }



    public static void startActivity(Context ac) {
        Intent intent = new Intent(ac, LocalAccountActivity.class);
        ac.startActivity(intent);
    }

    public static void startActivityToSet(Context ac) {
        Intent intent = new Intent(ac, LocalAccountActivity.class);
        intent.putExtra(TO_DATA, ACTIVITY_TO_SET_ACCOUNT);
        ac.startActivity(intent);
    }

    //从扫一扫登录
    public static void startActivityToScan(Context ac, String sarial_number) {
        Intent intent = new Intent(ac, LocalAccountActivity.class);
        intent.putExtra(TO_DATA, ACTIVITY_TO_SCAN_TO_LOGIN);
        intent.putExtra(TO_BIND_SN, sarial_number);
        ac.startActivity(intent);
    }

    public static void startActivityToBackToLogin(Context ac) {
        Intent intent = new Intent(ac, LocalAccountActivity.class);
        intent.putExtra(TO_DATA, ACTIVITY_TO_SCAN_TO_BACKTOLOGIN);
        ac.startActivity(intent);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        // A missing mode reads as 0, which matches no constant and reaches the final branch.
        int state = getIntent().getIntExtra(TO_DATA, 0);
        if (state == ACTIVITY_TO_LOGIN) {//输入密码
            // The bind-first flag defaults to false when the extra is absent.
            loadRootFragment(LocalLoginFm.newInstance(getIntent().getBooleanExtra(TO_BOOL, false)));
        } else if (state == ACTIVITY_TO_SET_ACCOUNT) {//设置本地账号
            loadRootFragment(LocalAccountInfoFm.newInstance());
        } else if (state == ACTIVITY_TO_SCAN_TO_LOGIN) {//从扫一扫-登录
            // The serial number is null if the extra was not set.
            loadRootFragment(LocalLoginInScanOne.newInstance(getIntent().getStringExtra(TO_BIND_SN)));
        } else if (state == ACTIVITY_TO_SCAN_TO_BACKTOLOGIN) {//返回搜索页面
            loadRootFragment(LocalUdpSearchDeviceFm.newInstance());
        } else {//搜索设备
            // When LocalLoginHelper says help should be shown, help opens with OTHER_TO_HELP,
            // whose back button later moves on to device search. Otherwise device search opens
            // directly.
            if (LocalLoginHelper.getInstance().showLocalLoginHelp()) {
                loadRootFragment(LocalAccountHelpFm.newInstance(LocalAccountHelpFm.OTHER_TO_HELP));
            } else {
                loadRootFragment(LocalUdpSearchDeviceFm.newInstance());
            }
        }
    }
}
