/*
 * Stand-in for the umeng push SDK's vendor-channel click activity base class (the served push 6.0.1
 * is too old for the app's calls). When started, it hands its intent to onMessage once onCreate has
 * run. Left out: unpacking vendor (Huawei/Xiaomi/...) payloads, since there are no vendor channels.
 */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isFinishing()) {
                onMessage(intent);
            }
        });
    }

    public void onMessage(Intent intent) {
    }
}
