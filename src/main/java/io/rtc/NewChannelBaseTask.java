/*
 * Channel task on NewChannelBaseTaskV2 whose connect either has MainTaskManager open a new
 * labelled channel on a peer (active side) or attaches to an existing label through the Dispatcher
 * (passive side). Its release also frees that label on the peer's channel helper.
 */
package io.rtc;

import io.mitaren.common.ServerCode;

public abstract class NewChannelBaseTask extends NewChannelBaseTaskV2 {
    public NewChannelBaseTask(String id, String target, String passID) {
        super(id, target, passID);
    }

    public NewChannelBaseTask(String id, String target, SendType sendType) {
        super(id, target, sendType);
    }

    public NewChannelBaseTask(String id, String target, SendType sendType, long timeOut) {
        super(id, target, sendType, timeOut);
    }

    public NewChannelBaseTask(String id, String target, boolean isActivity, SendType sendType, String passID, long timeOut) {
        super(id, target, isActivity, sendType, passID, timeOut);
    }


    /**
     * 连接
     */
    @Override
    public BaseTask connect() {
        // Connects once: a task that already has channelInfo or is in Close state only logs.
        if (channelInfo == null
                && state != BaseTask.State.Close
        ) {
            if (isActivity) {
                // Active side: createChannel picks the label and registers this task; a null label
                // means no usable peer, and the timer starts only after success.
                label = MainTaskManager.getInstance().createChannel(id, target, this, peerType);
                if (label == null) {
                    // State stays unchanged on this path.
                    onError(ServerCode.CREATE_CHANNEL_FAIL, "Channel创建失败");
                    return this;
                }
                startTimer();
            } else {
                // Passive side uses a label set beforehand and tries twice; the state becomes
                // Connetted even if both attempts return null.
                channelInfo = Dispatcher.getInstance().createChannelByLabel(this, label);
                if (channelInfo == null) {
                    channelInfo = Dispatcher.getInstance().createChannelByLabel(this, label);
                }
            }
            setState(BaseTask.State.Connetted);
        } else {
            log("当前" + state + "不可再进行连接！");
        }
        return this;
    }


    @Override
    public void release() {
        // After the base release, frees this label on the peer's channel helper; getPeerNoCreate
        // avoids creating a peer just to release it, and a null passID means nothing is bound.
        super.release();
        try {
            if (passID == null) {
                return;
            }
            Peer peer = PeerHelper.getPeerNoCreate(passID);
            log("释放channel");
            if (peer != null && peer.channelHelper != null) {
                peer.channelHelper.release(label);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
