/*
 * An Android service that puts itself in the foreground when it is created, by showing a
 * notification. From API 26 on, it creates a high-importance channel and shows an icon-only
 * notification. On older versions it builds a compat notification with title and text, whose tap
 * opens the class of the current top activity. onStartCommand keeps the default return value, and
 * binding is not supported.
 */
package com.cm.sjy.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

public class WhiteService extends Service {

    private static final String TAG = "WhiteService";
    /**
     * Both startForeground calls use this id, so both branches show under the same notification.
     */
    private static final int FOREGROUND_ID = 1000;
    private String CHANNEL_ID_STRING = "CumeBox";
    public WhiteService() {
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "WhiteService->onCreate");
        super.onCreate();
        init();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d("WhiteService->onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    private void init(){
        NotificationManager notificationManager = (NotificationManager) WorkApp.getInstance().getSystemService(NOTIFICATION_SERVICE);

        // From Android O a notification must belong to a channel, which is created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_STRING,
                    "CumeBox", NotificationManager.IMPORTANCE_HIGH);

            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(),
                    CHANNEL_ID_STRING).setSmallIcon(R.drawable.logo).build();
            startForeground(FOREGROUND_ID, notification);
        }else {

            //8.0以下api的服务
            NotificationCompat.Builder mBuilderCompat;

            mBuilderCompat = new NotificationCompat.Builder(this, CHANNEL_ID_STRING);

            mBuilderCompat.setSmallIcon(R.drawable.logo);
            mBuilderCompat.setContentTitle(MethodUtils.getString(wspeer.R.string.app_name));
            mBuilderCompat.setContentText(MethodUtils.getString(R.string.cumebox_is_foregound_run));
            mBuilderCompat.setContentInfo(MethodUtils.getString(wspeer.R.string.app_name));
            mBuilderCompat.setWhen(System.currentTimeMillis());
            // With no top activity, this returns before startForeground, so on older versions the
            // service stays in the background.
            if(AllActivity.getTopActivity()==null){
                LogUtils.d("topActivity is null!!!");
                return;
            }
            mBuilderCompat.setContentIntent(PendingIntent.getActivity(this, 1,
                    new Intent(this, AllActivity.getTopActivity().getClass()),
                    PendingIntent.FLAG_UPDATE_CURRENT));

            startForeground(FOREGROUND_ID, mBuilderCompat.build());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service can only be started, not bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        LogUtils.d("WhiteService->onDestroy");
        super.onDestroy();
    }
}
