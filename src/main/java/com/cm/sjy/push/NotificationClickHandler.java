/*
 * Sends a tapped Umeng notification either into the running app or through an app reset.
 * handleMessage passes the raw payload of each message not flagged dismiss to
 * notificationClickAction. notificationClickAction is public and static, so other entry points can
 * call it with their own source label. When the user is logged in and at least one unfinished
 * activity exists, it opens the message screen and a second later hands the payload to
 * UPushMsgHandler.dealPushMsg as a message-centre call. Otherwise appRest posts the payload as a
 * sticky event, stores its device id and resets the app.
 */
package com.cm.sjy.push;

import android.content.Context;
import android.content.Intent;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.event.SystemEvent;
import com.cm.sjy.ui.message.NewMessageActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.x;

public class NotificationClickHandler extends UmengNotificationClickHandler{
    @Override
    public void handleMessage(Context context, UMessage uMessage) {

        // Messages flagged dismiss are skipped, so only the others are handled as clicks.
        if (!uMessage.dismiss) {
            notificationClickAction(context, uMessage.getRaw().toString(), "NotificationClickHandler");
        }

    }

    public static void notificationClickAction(final Context context, final String json, String form) {

        LogUtils.i("UmengNotify","notificationClickAction--from："+ form+" AllActivity.sizeNoFinish():"+ AllActivity.sizeNoFinish());
        try {
            // A logged-out user always goes through the reset path, whatever activities are open.
            if (!CMDeviceUtils.isLoginNoToast()) {
                appRest(context, json,form);
                return;
            }

            if (AllActivity.sizeNoFinish() > 0) {
                Intent intent = new Intent(context, NewMessageActivity.class);
                intent.putExtra("CLOSE_PAGE", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 启动消息Activity
                context.startActivity(intent);
                // The one-second delay lets NewMessageActivity start before dealPushMsg opens
                // detail screens or dialogs over it. Passing true means a msgId already seen on
                // arrival does not block handling of the tap.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            UPushMsgHandler.dealPushMsg(context, new JSONObject(json), true);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                },1000);
            } else {
                appRest(context, json,form);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private static void appRest(Context context, String json, String form) {
        // Posted sticky, so a subscriber that registers after the reset still receives the
        // payload.
        EventBus.getDefault().postSticky(new SystemEvent(json));
        UPushMsgHandler.checkUPushDeviceModel(json);
        WorkApp.reset();
    }
}
