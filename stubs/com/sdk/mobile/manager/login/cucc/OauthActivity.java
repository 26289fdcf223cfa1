/*
 * Stand-in for the China Unicom one-tap login SDK's auth page (no registry serves the SDK).
 * Plain stand-in: the class exists so the app's instanceof checks and its login() call compile;
 * this stand-in never starts it, so it needs no manifest entry. Left out: the whole auth page.
 */
package com.sdk.mobile.manager.login.cucc;

import android.app.Activity;

public class OauthActivity extends Activity {

    public void login() {
        // No login to start here: there is no carrier gateway behind this stand-in.
    }
}
