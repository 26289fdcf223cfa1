/*
 * Stand-in for umeng's Xiaomi push channel (MiPushRegistar, org.android.agoo.xiaomi, not served here).
 * Plain stand-in: there is no vendor push service, so register only logs that the channel is not
 * available. Left out: the vendor SDK and its token.
 */
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public final class MiPushRegistar {

    private MiPushRegistar() {
    }

    public static void register(Context context, String appId, String appKey) {
        Log.w("MiPushRegistar", "Xiaomi push channel: push service not available");
    }
}
