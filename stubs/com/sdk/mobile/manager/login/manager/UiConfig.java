/*
 * Stand-in for the China Unicom one-tap login SDK's auth page settings (no registry serves the
 * SDK). Plain stand-in: the settings are accepted and kept nowhere, since no auth page is shown.
 */
package com.sdk.mobile.manager.login.manager;

import com.sdk.mobile.manager.login.views.Protocol;

public class UiConfig {

    public void setShowLoading(boolean showLoading) {
    }

    public void setProtocol(Protocol protocol) {
    }
}
