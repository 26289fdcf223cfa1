/*
 * Stand-in for the China Telecom one-tap login SDK's (obfuscated) login button listener, which the
 * app reads from AuthActivity's field "e" by reflection (no registry serves the SDK).
 * Plain stand-in: a click starts no login, since there is no carrier gateway here.
 */
package cn.com.chinatelecom.account.sdk.ui;

import android.view.View;

public class b implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
}
