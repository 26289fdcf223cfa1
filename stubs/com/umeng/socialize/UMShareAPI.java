/*
 * Stand-in for the umeng share SDK's UMShareAPI (com.umeng.socialize, not served here).
 * Plain stand-in: no share flow is ever started, so there are no activity results to route.
 * It declares the field isZyb, by which the served common SDK (9.x) tells a share SDK of a version it
 * supports (7.1.0 on) from an older one that it warns of with a toast at every start.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public final class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    /** The mark of a share SDK that the common SDK 9.x accepts (UMConfigure looks it up by name). */
    static final boolean isZyb = true;

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
