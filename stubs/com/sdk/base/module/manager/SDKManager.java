/*
 * Stand-in for the China Unicom one-tap login SDK's entry point (no registry serves the SDK).
 * Plain stand-in: init keeps nothing, there is no carrier gateway behind it.
 */
package com.sdk.base.module.manager;

import android.content.Context;

public final class SDKManager {

    private SDKManager() {
    }

    public static void init(Context context, String appId, String appSecret) {
    }
}
