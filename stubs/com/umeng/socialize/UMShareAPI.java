/*
 * Stand-in for the umeng share SDK's UMShareAPI (com.umeng.socialize, not served here).
 * Plain stand-in: no share flow is ever started, so there are no activity results to route.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public final class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
