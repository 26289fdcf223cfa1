/*
 * Stand-in for umeng's OPPO push channel (OppoRegister, org.android.agoo.oppo, not served here).
 * Plain stand-in: there is no vendor push service, so register only logs that the channel is not
 * available. Left out: the vendor SDK and its token.
 */
package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

public final class OppoRegister {

    private OppoRegister() {
    }

    public static void register(Context context, String appKey, String appSecret) {
        Log.w("OppoRegister", "OPPO push channel: push service not available");
    }
}
