/*
 * Stand-in for the China Unicom one-tap login SDK's login result callback (no registry serves the SDK).
 */
package com.sdk.base.api;

import com.sdk.base.framework.bean.OauthResultMode;
import com.sdk.mobile.handler.UiHandler;

public interface UiOauthListener {
    void onSuccess(OauthResultMode resultMode, UiHandler handler);

    void onFailed(OauthResultMode resultMode, UiHandler handler);
}
