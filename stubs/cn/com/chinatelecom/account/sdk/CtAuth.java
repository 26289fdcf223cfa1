/*
 * Stand-in for the China Telecom one-tap login SDK (CtAuth), which no registry serves.
 * Plain stand-in: init keeps nothing, pre-login and login always answer "failed" through the
 * ResultListener (a JSON string with a non-zero "result" and a "msg"). It never opens the auth
 * page and never hands out a token. Left out: the carrier gateway, number masking, the auth page.
 */
package cn.com.chinatelecom.account.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class CtAuth {

    /** Result code this stand-in reports: the one-tap service is not available here. */
    static final int RESULT_NOT_AVAILABLE = -1;
    static final String MSG_NOT_AVAILABLE = "one-tap login not available";

    private static final CtAuth INSTANCE = new CtAuth();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CtAuth() {
    }

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret, boolean debug) {
        // Nothing to set up: there is no carrier gateway behind this stand-in.
    }

    public void requestPreLogin(Object config, ResultListener listener) {
        answerFailed(listener);
    }

    public void openAuthActivity(Context context, AuthPageConfig pageConfig, AuthViewConfig viewConfig,
                                 ResultListener listener) {
        answerFailed(listener);
    }

    private void answerFailed(final ResultListener listener) {
        if (listener == null) {
            return;
        }
        String result;
        try {
            result = new JSONObject().put("result", RESULT_NOT_AVAILABLE).put("msg", MSG_NOT_AVAILABLE).toString();
        } catch (Exception e) {
            result = "{\"result\":" + RESULT_NOT_AVAILABLE + ",\"msg\":\"" + MSG_NOT_AVAILABLE + "\"}";
        }
        final String answer = result;
        mainHandler.post(() -> listener.onResult(answer));
    }
}
