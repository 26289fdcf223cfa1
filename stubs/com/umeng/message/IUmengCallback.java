/*
 * Stand-in for the umeng push SDK's enable/disable callback (the served push 6.0.1 is too old for
 * the app's calls).
 */
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String errorCode, String errorMessage);
}
