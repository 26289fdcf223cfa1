/*
 * Stand-in for NewbieGuide (com.app.hubert.guide), which no registry here serves.
 * Entry point: NewbieGuide.with(activity) starts a guide builder for that activity.
 */
package com.app.hubert.guide;

import android.app.Activity;

import com.app.hubert.guide.core.Builder;

public final class NewbieGuide {
    private NewbieGuide() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
