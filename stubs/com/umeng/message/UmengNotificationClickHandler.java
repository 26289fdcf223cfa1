/*
 * Stand-in for the umeng push SDK's notification click handler base class (the served push 6.0.1 is
 * too old for the app's calls). No notification is ever shown by the stand-in, so nothing calls it.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void handleMessage(Context context, UMessage msg) {
    }
}
