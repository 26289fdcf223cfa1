/*
 * Stand-in for the umeng push SDK's PushAgent (the served com.umeng.umsdk:push 6.0.1 is too old for
 * the calls the app makes). Plain stand-in: there is no push service here. register, enable and
 * disable answer onFailure("push service not available"); no device token is ever handed out and no
 * message ever arrives. The settings are accepted and kept nowhere. setBadgeNum only records the
 * number (read back through the badge store proguard.w). Left out: the push channel, notifications,
 * launcher badges. It declares the field isZyb, by which the served common SDK (9.x) tells a push SDK of
 * a version it supports (6.2.0 on) from an older one that it warns of with a toast at every start.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.proguard.w;

public final class PushAgent {

    static final String ERROR_CODE = "-1";
    static final String ERROR_MESSAGE = "push service not available";

    /** The mark of a push SDK that the common SDK 9.x accepts (UMConfigure looks it up by name). */
    static final boolean isZyb = true;

    private static volatile PushAgent instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PushAgent() {
    }

    public static PushAgent getInstance(Context context) {
        if (instance == null) {
            synchronized (PushAgent.class) {
                if (instance == null) {
                    instance = new PushAgent();
                }
            }
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void setResourcePackageName(String packageName) {
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
    }

    public void setMuteDurationSeconds(int seconds) {
    }

    public void setNotificationOnForeground(boolean show) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
    }

    public void register(final UPushRegisterCallback callback) {
        if (callback != null) {
            mainHandler.post(() -> callback.onFailure(ERROR_CODE, ERROR_MESSAGE));
        }
    }

    public void enable(final IUmengCallback callback) {
        if (callback != null) {
            mainHandler.post(() -> callback.onFailure(ERROR_CODE, ERROR_MESSAGE));
        }
    }

    public void disable(final IUmengCallback callback) {
        if (callback != null) {
            mainHandler.post(() -> callback.onFailure(ERROR_CODE, ERROR_MESSAGE));
        }
    }

    public void setBadgeNum(int number) {
        w.a().b(number);
    }
}
