/*
 * Callback for a pong received for a commId and target pair.
 */
package io.rtc;

public interface PingListener {
    //接收pong
    void pong(String commId, String target);
}
