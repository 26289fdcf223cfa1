/*
 * Stand-in for umeng's vivo push channel (VivoRegister, org.android.agoo.vivo, not served here).
 * Plain stand-in: there is no vendor push service, so register only logs that the channel is not
 * available. Left out: the vendor SDK and its token.
 */
package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

public final class VivoRegister {

    private VivoRegister() {
    }

    public static void register(Context context) {
        Log.w("VivoRegister", "vivo push channel: push service not available");
    }
}
