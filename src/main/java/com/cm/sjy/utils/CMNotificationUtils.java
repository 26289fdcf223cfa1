/*
 * Builds and posts the app's status-bar notifications, and tapping any of them opens
 * SplashActivity. On API 26 and above, both show methods register the channel and then use a
 * channel-bound Notification.Builder. Below API 26 they use NotificationCompat.Builder instead.
 * The NotificationManager is looked up lazily and cached, and the last builder of each kind stays
 * in a field.
 */
package com.cm.sjy.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cm.sjy.ui.SplashActivity;
import com.cm.weixiangji.R;

public class CMNotificationUtils {

    /**
     * Created once in the constructor and attached as the tap action of both builders, so each
     * notification opens SplashActivity.
     */
    PendingIntent pendingIntent;
    public final static String CHANNEL_NAME = "CumeBox";
    public final static String CHANNEL_ID = "CumeBox";

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private Notification.Builder builder26;
    /**
     * Never reassigned, so each showNotification call posts under id 0 and replaces the
     * notification shown before it.
     */
    private int notifyId = 0;
    private Context context;

    public CMNotificationUtils(Context context) {
        this.context = context;
        Intent intent = new Intent(context, SplashActivity.class);
        // With request code 1 and FLAG_UPDATE_CURRENT, another instance reuses the same pending
        // intent and refreshes it rather than adding a second one.
        pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private NotificationManager getManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }


    @TargetApi(26)
    public void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        getManager().createNotificationChannel(channel);
    }


    @TargetApi(26)
    public Notification.Builder getChannelNotification(String title, String content) {
        // The channel must exist before anything posts to CHANNEL_ID, so it is registered on every
        // call. Registering the same id again does not add a second channel.
        createNotificationChannel();
        builder26 = new Notification.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.logo)
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setContentIntent(pendingIntent);
        return builder26;
    }


    public NotificationCompat.Builder getNotification_25(String title, String content) {
        builder = new NotificationCompat.Builder(context.getApplicationContext())
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.logo)
                .setAutoCancel(false)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent);
        return builder;
    }

    public void showNotification(String title, String content) {
        Notification notification;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notification = getChannelNotification(title, content).build();
        } else {
            notification = getNotification_25(title, content).build();
        }
        getManager().notify(notifyId, notification);
    }


    private static final int FOREGROUND_ID = 1000;

    public void showServiceForgroundNotification(Service service) {
        Notification notification = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notification = getChannelNotification(MethodUtils.getString(wspeer.R.string.app_name), MethodUtils.getString(R.string.cumebox_is_foregound_run)).build();
        else notification = getNotification_25(MethodUtils.getString(wspeer.R.string.app_name), MethodUtils.getString(R.string.cumebox_is_foregound_run)).build();
        // Id 1000 differs from notifyId 0, so this notification and the one from showNotification
        // can be shown together.
        service.startForeground(FOREGROUND_ID, notification);
    }

}
