/*
 * Carries the activity that the USB list screen belongs to.
 */
package com.cm.sjy.event;

import android.app.Activity;

public class USBListUI {

    public Activity activity;

    public USBListUI(Activity activity) {
        this.activity = activity;
    }

}
