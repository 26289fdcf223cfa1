/*
 * Stand-in for the China Mobile quick-login SDK's auth page (no registry serves the SDK).
 * Plain stand-in: the class exists so the app's instanceof checks and its onClick call compile;
 * this stand-in never starts it, so it needs no manifest entry. Left out: the whole auth page.
 */
package com.cmic.sso.sdk.activity;

import android.app.Activity;
import android.view.View;

public class LoginAuthActivity extends Activity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // No login to start here: there is no carrier gateway behind this stand-in.
    }
}
