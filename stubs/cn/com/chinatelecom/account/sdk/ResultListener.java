/*
 * Stand-in for the China Telecom one-tap login SDK's result callback (no registry serves the SDK).
 */
package cn.com.chinatelecom.account.sdk;

public interface ResultListener {
    void onResult(String result);
}
