/*
 * Listens for devices over UDP through UDPHelper: each start command runs a blocking receive on an
 * xutils background task, and the service stops itself when the receive returns normally.
 * Destroying the service closes the UDP helper.
 */
package com.cm.sjy.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.UDPHelper;

import org.xutils.x;

public class DeviceSearchService extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        x.task().run(runnable);
        return super.onStartCommand(intent, flags, startId);
    }

    private Runnable runnable = () -> {

        try {
            UDPHelper.getInstance().receive();
            stopSelf();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    };

    @Override
    public void onDestroy() {
        UDPHelper.getInstance().close();
    }

    /**
     * Starts the service only when UDPHelper reports it is not already running.
     */
    public static void checkDeviceSearchService() {
        if (!UDPHelper.getInstance().isRunning()) {
            MethodUtils.startService(WorkApp.getInstance(), DeviceSearchService.class);
        }
    }
}
