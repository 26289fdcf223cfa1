/*
 * Wraps a peer and one of its channels as an IActivatedTask, exposing the peer's id and target,
 * the channel label, and the text or file payload handed to the constructor. Outgoing bytes go
 * through sendByteData to the private sendData. sendData checks canSend before and during its wait
 * for the buffer to drain, then writes one buffer to the data channel captured at construction.
 */
package io.rtc;

import io.mitaren.util.LogUtils;

import java.nio.ByteBuffer;

import org.webrtc.DataChannel;

public class ActivatedTaskImlp implements IActivatedTask{

    private final Peer peer;
    private final ChannelInfo channelInfo;
    private final DataChannel dataChannel;
    private byte[] file;
    private String data = "";

    public ActivatedTaskImlp(Peer peer, ChannelInfo channelInfo, byte[] file, String data){
        this.peer = peer;
        this.channelInfo = channelInfo;
        // The data channel reference is copied once here, so channelInfo must be non-null and
        // later changes to channelInfo.dataChannel are not seen by sendData.
        this.dataChannel = channelInfo.dataChannel;
        this.data = data;
        this.file = file;

    }
    @Override
    public String getId() {
        return peer != null ? peer.id : "";
    }

    @Override
    public String getTarget() {
        return peer != null ? peer.target : "";
    }

    @Override
    public String getLabel() {
        return channelInfo != null ? channelInfo.label : "";
    }

    @Override
    public boolean isFileChannel() {
        // Any label other than Peer.DEFAULT_LABEL counts as a file channel.
        return Peer.DEFAULT_LABEL.equals(this.channelInfo.label) ? false : true;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public byte[] getFile() {
        return file;
    }

    @Override
    public boolean sendByteData(byte[] data) {
        // The binary flag is always false, so the WebRTC channel delivers these bytes as a text
        // message.
        return sendData(data, false);
    }

    /**
     * Blocks the calling thread, polling every 100 ms, while more than 1048576 bytes are still
     * buffered; it gives up when the peer or channel can no longer send or the thread is interrupted.
     */
    private boolean sendData(byte[] data, boolean binary) {
        if(!canSend()) return false;
        while (dataChannel.bufferedAmount() > BaseTask.MAX_BUFFER_SIZE2){
            if(!canSend()) return false;
            try {
                LogUtils.d("缓冲区过大："+dataChannel.bufferedAmount());
                Thread.sleep(BaseTask.SEND_SLEEP_TIME);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers further up can still see the interruption
                // after this returns false.
                Thread.currentThread().interrupt();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.dataChannel.send(new DataChannel.Buffer(ByteBuffer.wrap(data), binary));
        return true;
    }

    private void checkBufferedAmount() {
        while (dataChannel.bufferedAmount() > 0){
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Checks run in the order peer, peer connection state, channel, channel state; the first
     * failure is logged and yields false.
     */
    private boolean canSend() {
        if(peer == null) {
            LogUtils.e("peer为空！");
            return false;
        }
        if(peer.state != Peer.State.PeerConnected) {
            LogUtils.e("peer未连接成功！");
            return false;
        }
        if(dataChannel == null) {
            LogUtils.e("dataChannel为空！");
            return false;
        }
        if(dataChannel.state() == DataChannel.State.CLOSED) {
            LogUtils.e("dataChannel已关闭！");
            return false;
        }
        return true;
    }
}
