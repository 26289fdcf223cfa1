/*
 * Stand-in for the China Telecom one-tap login SDK's auth page (no registry serves the SDK).
 * Plain stand-in: the class exists so the app's instanceof checks compile; this stand-in never
 * starts it, so it needs no manifest entry. Left out: the whole auth page.
 */
package cn.com.chinatelecom.account.sdk.ui;

import android.app.Activity;

public class AuthActivity extends Activity {
}
