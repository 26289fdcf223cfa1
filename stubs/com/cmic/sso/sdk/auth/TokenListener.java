/*
 * Stand-in for the China Mobile quick-login SDK's result callback (no registry serves the SDK).
 */
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(int requestCode, JSONObject result);
}
