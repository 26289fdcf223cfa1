/*
 * Active-side text task that stores a session id in passID and supplies empty handlers for every
 * callback. Its connect differs from the base only in how the active side gets its label: through
 * Dispatcher when isFirstInit is set, otherwise through MainTaskManager with PeerType.TEXT.
 */
package io.rtc;

import io.mitaren.util.LogUtils;

public abstract class BaseTextTask extends NewChannelBaseTask {

    boolean isFirstInit = false;        //init(ice)时，自动会创建一个TEXT。再创建文件的时候需要ContainerId和CreatTextPeer

    public BaseTextTask(String id, String target, String sessionId) {    //sessionId : 用于区分多数字人用户，同一用户创建的PEER
        super(id, target, SendType.TEXT);
        passID = sessionId;
    }

    @Override
    public BaseTask connect() {
        if(channelInfo != null || state == State.Close ) {
            LogUtils.d("当前"+state+"不可再进行连接！");
            return this;
        }
        if(this.isActivity){                //主动链接任务 需分配conatinerid 并申请channel ， 否则直接创建
            if(isFirstInit){
                label = Dispatcher.getInstance().createTextChannel(this);
            } else {
                // This branch is the default, since isFirstInit starts false and nothing in this
                // class sets it.
                label = MainTaskManager.getInstance().createChannel(this.id, this.target, this, PeerType.TEXT);
            }
            startTimer();
        }else {
            if((channelInfo = Dispatcher.getInstance().createChannelByLabel(this, label)) == null){
                channelInfo = Dispatcher.getInstance().createChannelByLabel(this, label);
            }
        }
        setState(State.Connetted);
        return this;
    }

    @Override
    protected void onMessage(String value) {

    }

    @Override
    protected void onData(byte[] value) {

    }

    @Override
    protected void onError(int errType, String error) {

    }

    @Override
    protected void onRead() {

    }
}
