/*
 * Callbacks on a Peer's connection, closure and automatic reconnect attempts.
 */
package io.rtc;

public interface OnPeerConnectListener {

    void connected(Peer peer);

    void closed(Peer peer);

    boolean startAutoToConnect(Peer peer);

    void endAutoToConnect(Peer peer, boolean isSuccess);
}
