/*
 * Stand-in for the umeng push SDK's message handler base class (the served push 6.0.1 is too old
 * for the app's calls). Plain stand-in: no message ever arrives here, so the base behaviour shows
 * nothing. Left out: building and posting the notification.
 */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithNotificationMessage(Context context, UMessage msg) {
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /** Returns null: the default notification, which this stand-in never builds. */
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
