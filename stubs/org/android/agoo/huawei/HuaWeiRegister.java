/*
 * Stand-in for umeng's Huawei push channel (HuaWeiRegister, org.android.agoo.huawei, not served here).
 * Plain stand-in: there is no vendor push service, so register only logs that the channel is not
 * available. Left out: the vendor SDK and its token.
 */
package org.android.agoo.huawei;

import android.content.Context;
import android.util.Log;

public final class HuaWeiRegister {

    private HuaWeiRegister() {
    }

    public static void register(Context context) {
        Log.w("HuaWeiRegister", "Huawei push channel: push service not available");
    }
}
