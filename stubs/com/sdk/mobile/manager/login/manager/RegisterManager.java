/*
 * Stand-in for the China Unicom one-tap login SDK's custom view registry (no registry serves the
 * SDK). Plain stand-in: the listeners are accepted; the auth page that would fire them never opens.
 */
package com.sdk.mobile.manager.login.manager;

import com.sdk.base.api.OnCustomViewListener;

public final class RegisterManager {

    private static final RegisterManager INSTANCE = new RegisterManager();

    private RegisterManager() {
    }

    public static RegisterManager getInstance() {
        return INSTANCE;
    }

    public void setCustomViewListener(String viewName, OnCustomViewListener listener) {
    }
}
