/*
 * Stand-in for umeng's Meizu push channel receiver (org.android.agoo.mezu, not served here).
 * Plain stand-in: there is no Meizu push service, so a received broadcast carries nothing to
 * handle and is ignored.
 */
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
