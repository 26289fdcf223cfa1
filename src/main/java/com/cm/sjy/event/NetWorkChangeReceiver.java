/*
 * Reacts to a connectivity broadcast by collapsing the device's current networks into one code and
 * handing it to netWorkSetting. The codes are -1 for none, 1 for Wi-Fi only, 2 for a non-Wi-Fi
 * network only and 3 for both. netWorkSetting stores the matching status on WorkApp and resets the
 * InfoTransLogic connection state when a device id is present. It then posts a NetWorkChangeEvent
 * carrying the raw code and, unless there is no network, asks DeviceManager to recheck the online
 * state. The static helpers interpret the same codes for readers of that event.
 */
package com.cm.sjy.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.LogUtil;

/**
 * 监听网络变化广播
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        LogUtil.i("网络状态发生变化");

        ConnectivityManager manager = null;
        // Starts at NONE, so if no connected network is found the result stays -1.
        int net_type = NetWorkState.NONE;

        // Before API 21 only the per-type lookups exist; a missing NetworkInfo counts as
        // not connected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
            boolean mobileConnected = mobileNetInfo != null && mobileNetInfo.isConnected();

            // Four cases from two booleans: both give 3, Wi-Fi alone gives 1, mobile alone gives
            // WAP (2), and neither gives NONE.
            if (wifiConnected && mobileConnected) {
                LogUtil.i("WIFI已连接,移动数据已连接");
                net_type = 3;//WIFI与移动数据
                netWorkSetting(net_type);
            } else if (wifiConnected && !mobileConnected) {
                LogUtil.i("WIFI已连接,移动数据已断开");
                net_type = 1;//WIFI
                netWorkSetting(net_type);
            } else if (!wifiConnected && mobileConnected) {
                LogUtil.i("WIFI已断开,移动数据已连接");
                net_type = NetWorkState.WAP;
                netWorkSetting(net_type);
            } else {
                LogUtil.i("WIFI已断开,移动数据已断开");
                net_type = NetWorkState.NONE;
                netWorkSetting(net_type);
            }

        } else {

            System.out.println("API level 大于23");

            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Each connected network is folded into net_type in turn, and the result does not
            // depend on their order. Wi-Fi then mobile goes -1, 1, 3; mobile then Wi-Fi goes -1,
            // 2, 3.
            Network[] networks = manager.getAllNetworks();

            for (Network network : networks) {
                NetworkInfo net = manager.getNetworkInfo(network);
                if (net != null) {

                    // Concatenating with an empty string turns a null type name into the text
                    // null, so toLowerCase below does not throw.
                    String typeName = "" + net.getTypeName();

                    LogUtil.i(typeName + " connect is " + net.isConnected());

                    boolean isConnect = net.isConnected();
                    // A network that is not connected (a Wi-Fi that dropped) counts for nothing.
                    if (!isConnect) {
                        continue;
                    }

                    // Any connected type whose name lacks wifi, not only mobile, is counted on the
                    // WAP side.
                    if (typeName.toLowerCase().contains("wifi")) {
                        //有wifi网络连接
                        if (NetWorkState.WAP != net_type && 3 != net_type) {
                            // Becomes 1 only if no non-Wi-Fi network has been seen yet, so a
                            // second Wi-Fi network keeps it at 1.
                            net_type = 1;
                        } else {
                            net_type = 3;
                        }
                    } else {
                        //有其他网络连接
                        if (1 != net_type && 3 != net_type) {
                            // Becomes 2 only if no Wi-Fi has been seen; once a Wi-Fi has been
                            // seen, the pair gives 3.
                            net_type = NetWorkState.WAP;
                        } else {
                            net_type = 3;
                        }
                    }
                }
            }

            //设置网络
            netWorkSetting(net_type);
        }
    }

    /**
     * Applies a network code; every value other than NONE and WAP, in practice 1 or 3, is stored
     * as Wi-Fi status.
     */
    private void netWorkSetting(int net_type) {
        // Cleared on every network change, whatever the new code is.
        WorkApp.getInstance().isCanWapUploadUserClick = false;
        if (net_type == 3) {
            LogUtils.i("WIFI已连接,移动数据已连接");
        } else if (net_type == 1) {
            LogUtils.i("WIFI已连接,移动数据已断开");
        } else if (net_type == NetWorkState.WAP) {
            LogUtils.i("WIFI已断开,移动数据已连接");
        } else {
            LogUtils.i("WIFI已断开,移动数据已断开");
        }

        // The connection-state reset runs in all three branches, but only when the device model
        // has a non-empty device id.
        if (net_type == NetWorkState.NONE) {
            WorkApp.setNetworkStatus(MethodUtils.None_NetWork);
            if (!StringUtils.isEmptyOrNull(WorkApp.getDeviceModel().getDeviceId())) {
                InfoTransLogic.getInstance().reSetConnectState();
            }

        } else if (net_type == NetWorkState.WAP) {
            WorkApp.setNetworkStatus(MethodUtils.Wap_NetWork);
            if (!StringUtils.isEmptyOrNull(WorkApp.getDeviceModel().getDeviceId())) {
                InfoTransLogic.getInstance().reSetConnectState();
            }
        } else {
            //网络状态等于3是WIFI与移动数据都连接 等于1是Wi-Fi
            WorkApp.setNetworkStatus(MethodUtils.Wifi_NetWork);
            if (!StringUtils.isEmptyOrNull(WorkApp.getDeviceModel().getDeviceId())) {
                InfoTransLogic.getInstance().reSetConnectState();
            }
        }

        // Posted after WorkApp's status is set, so a subscriber reading that status sees the new
        // value; the event carries the raw code, including 3.
        EventBus.getDefault().post(new NetWorkChangeEvent(net_type));

        //判断没有网络不去查询在线状态
        if (net_type == NetWorkState.NONE) {
            return;
        }
        //在登陆且绑定状态下切换网络重新请求在线状态
        if (CMDeviceUtils.isLoginNoToast()) {
            if (CMDeviceUtils.isDeviceExist()) {
                DeviceManager.getInstance().isOnlineWithConnectDevice(true);
            }
        }
    }

    /**
     * Named codes for the two special states; Wi-Fi alone (1) and Wi-Fi with mobile (3) appear as
     * bare literals.
     */
    public interface NetWorkState {
        /**
         * none
         */
        int NONE = -1;
        /**
         * WAP
         */
        int WAP = 2;
    }


    public static void handNetWorkCheck() {
    }

    /**
     * 判断当前是不是新的网络。
     */
    public static boolean isNewWifi(int current_netEnv) {
        // True for any code other than -1 and 2, so both 1 and 3 count: 3 gives true, 2 gives
        // false.
        return NetWorkState.NONE != current_netEnv && NetWorkState.WAP != current_netEnv;
    }


    /**
     * 没有网络
     */
    public static boolean isNoneNewWork(int current_netEnv) {
        // True only for -1; 1, 2 and 3 all give false.
        return NetWorkState.NONE == current_netEnv;
    }


}
