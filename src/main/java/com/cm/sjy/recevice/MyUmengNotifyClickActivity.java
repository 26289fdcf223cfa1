/*
 * Handles taps on push notifications delivered through the Umeng SDK. The SDK passes the message
 * intent to onMessage, which hands the body extra to NotificationClickHandler and then closes the
 * activity.
 */
package com.cm.sjy.recevice;

import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.push.NotificationClickHandler;
import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;
import com.umeng.message.UmengNotifyClickActivity;

public class MyUmengNotifyClickActivity extends UmengNotifyClickActivity {

    public static final String TAG = "UmengNotify";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("MyUmengNotifyClickActivity");
        setContentView(R.layout.activity_base);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        try {
            if (intent!=null){
                String body =  intent.getStringExtra("body");
                LogUtils.i("MyUmengNotifyClickActivity--body："+body);
                // The application context is used rather than this activity, which is finished
                // right after.
                NotificationClickHandler.notificationClickAction(WorkApp.getContext(), body, MyUmengNotifyClickActivity.class.getName());
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }finally {
            // finish runs in finally, so the activity closes even when the handler throws; any
            // Throwable is only printed.
            finish();
        }
    }
}
