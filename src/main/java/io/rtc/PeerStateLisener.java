/*
 * Notifies of data channel cleanup and of peer state changes carrying a buffer.
 */
package io.rtc;

import org.webrtc.DataChannel;

public interface PeerStateLisener {
    //清理任务
    void onDataChannelRelease(Peer peer, ChannelInfo channelInfo);
    //Peer状态变更
    void onPeerChange(Peer peer, ChannelInfo channelInfo, DataChannel.Buffer buffer);
}
