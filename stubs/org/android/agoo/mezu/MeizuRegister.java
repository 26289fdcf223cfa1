/*
 * Stand-in for umeng's Meizu push channel (MeizuRegister, org.android.agoo.mezu, not served here).
 * Plain stand-in: there is no vendor push service, so register only logs that the channel is not
 * available. Left out: the vendor SDK and its token.
 */
package org.android.agoo.mezu;

import android.content.Context;
import android.util.Log;

public final class MeizuRegister {

    private MeizuRegister() {
    }

    public static void register(Context context, String appId, String appKey) {
        Log.w("MeizuRegister", "Meizu push channel: push service not available");
    }
}
