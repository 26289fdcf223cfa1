/*
 * Stand-in for the China Unicom one-tap login SDK's login manager (no registry serves the SDK).
 * Plain stand-in: openActivity never opens the auth page and always answers onFailed (code -1,
 * "one-tap login not available", no token). Left out: the carrier gateway and the auth page.
 */
package com.sdk.mobile.manager.login.cucc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sdk.base.api.OnCustomViewListener;
import com.sdk.base.api.UiOauthListener;
import com.sdk.base.framework.bean.OauthResultMode;
import com.sdk.mobile.manager.login.manager.UiConfig;

public final class UiOauthManager {

    private static volatile UiOauthManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UiOauthManager() {
    }

    public static UiOauthManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UiOauthManager.class) {
                if (instance == null) {
                    instance = new UiOauthManager();
                }
            }
        }
        return instance;
    }

    public void openActivity(UiConfig uiConfig, int timeoutSeconds, final UiOauthListener listener) {
        if (listener == null) {
            return;
        }
        final OauthResultMode failed = new OauthResultMode(-1, "one-tap login not available", null);
        mainHandler.post(() -> listener.onFailed(failed, null));
    }

    /** Kept for the app's call; the auth page that would fire it never opens. */
    public void setOtherLoginListener(OnCustomViewListener listener) {
    }
}
