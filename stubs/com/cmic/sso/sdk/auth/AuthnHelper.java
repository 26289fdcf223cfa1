/*
 * Stand-in for the China Mobile quick-login SDK (AuthnHelper), which no registry serves.
 * Plain stand-in: getNetworkType reports an unknown operator ("0"), and loginAuth always answers
 * "failed" through the TokenListener (a non-success numeric resultCode with a resultDesc). It never
 * opens the auth page and never hands out a token. Left out: the carrier gateway and the auth page.
 */
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmic.sso.sdk.AuthThemeConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthnHelper {

    /** Result code this stand-in reports: the quick-login service is not available here. */
    private static final String RESULT_NOT_AVAILABLE = "-1";
    private static final String DESC_NOT_AVAILABLE = "quick login not available";

    private static volatile AuthnHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AuthnHelper() {
    }

    public static AuthnHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AuthnHelper.class) {
                if (instance == null) {
                    instance = new AuthnHelper();
                }
            }
        }
        return instance;
    }

    public static void setDebugMode(boolean debug) {
    }

    public void setOverTime(long overTimeMillis) {
    }

    /** No carrier detection here: the operator and network type read as unknown ("0"). */
    public JSONObject getNetworkType(Context context) {
        JSONObject result = new JSONObject();
        try {
            result.put("operatorType", "0");
            result.put("networkType", "0");
        } catch (JSONException ignored) {
        }
        return result;
    }

    public void setAuthThemeConfig(AuthThemeConfig config) {
    }

    public void loginAuth(String appId, String appKey, final TokenListener listener) {
        if (listener == null) {
            return;
        }
        final JSONObject result = new JSONObject();
        try {
            result.put("resultCode", RESULT_NOT_AVAILABLE);
            result.put("resultDesc", DESC_NOT_AVAILABLE);
        } catch (JSONException ignored) {
        }
        mainHandler.post(() -> listener.onGetTokenComplete(0, result));
    }
}
