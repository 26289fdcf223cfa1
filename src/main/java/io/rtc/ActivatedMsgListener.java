/*
 * Callback interface that receives an IActivatedTask through its single method.
 */
package io.rtc;

public interface ActivatedMsgListener {
    void onReceive(IActivatedTask task);
}
