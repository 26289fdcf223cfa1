/*
 * Stand-in for the umeng push SDK's register callback (missing from the served push 6.0.1).
 */
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorMessage);
}
