/*
 * Posts a status-bar notification that opens the app when tapped. The shorter overloads default
 * showTimes and messageType to 0. The full form does nothing while WorkApp.getmFinalCount() is not
 * 0. Otherwise it builds an Intent to MainActivity carrying messageType, or to NewMessageActivity
 * for MESSAGE_CENTER_TYPE. It then posts the notification under the given id and calls
 * MethodUtils.wakeUpAndUnlock.
 */
package com.cm.sjy.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.message.NewMessageActivity;
import com.cm.weixiangji.R;

public class NotifaicationUtil {
    public static int id;

    public static void showNotification(Context context, String title, String text, int id) {
        showNotification(context, title, text, id, 0);
    }

    public static void showNotification(Context context, String title, String text, int id, int messageType) {
        showNotification(context, title, text, id, 0, messageType);
    }

    public static final String MESSAGE_TYPE = "messageType";
    /**
     * Values sent to MainActivity in the MESSAGE_TYPE extra; the default of 0 used by the shorter
     * overloads matches none of them.
     */
    public static final int BACKUP_TYPE = 0x02;           // 备份消息
    public static final int DOWNLOAD_TYPE = 0x03;         // 下载消息
    public static final int UPLOAD_TYPE = 0x01;           // 上传消息
    public static final int MESSAGE_CENTER_TYPE = 0x05;   // 消息中心
    public static final int OTG_UPLOAD = 6; //otg上传完成---进入上传完成界面

    public static void showNotification(Context context, String title, String text, int id, int showTimes, int messageType) {

        if(WorkApp.getmFinalCount()!=0){
            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

        Intent intent ;

        if (messageType != MESSAGE_CENTER_TYPE) {
            intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(MESSAGE_TYPE, messageType);
        } else {
            intent = new Intent(context, NewMessageActivity.class);
        }


        // Request code 0 with FLAG_CANCEL_CURRENT: a new PendingIntent for an equal Intent (extras
        // are not compared) cancels and replaces the one created by an earlier call.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);


        // Vibration and lights use the system defaults but no sound is set, and auto-cancel
        // removes the notification once it is tapped.
        Notification notification = new Notification.Builder(context)
                //- 设置状态栏的图标显示
                .setSmallIcon(R.drawable.logo)

                .setTicker(title)

                //- 标题
                .setContentTitle(title)

                //- 内容
                .setContentText(text)

                //- 获取系统时间（毫秒）
                .setWhen(System.currentTimeMillis())

                //- 设置图片在状态栏以及在通知中心显示
                .setSmallIcon(R.drawable.logo)

                //- 设置图片在通知栏中显示
                .setLargeIcon(BitmapFactory.decodeResource(WorkApp.getContext().getResources(), R.drawable.logo))
                .setAutoCancel(true)

                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                //- 延期意图
                .setContentIntent(pi).getNotification();


        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        manager.notify(id, notification);
        MethodUtils.wakeUpAndUnlock();

    }
}
