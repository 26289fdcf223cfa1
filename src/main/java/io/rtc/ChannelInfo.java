/*
 * Holds one data channel with its label, owning task id, lifecycle state and a creation timestamp,
 * built through Builder, which checks the label with AssistCheck.notEmpty. State starts at Create
 * and is moved by other code through setState. release closes the native channel on a new thread,
 * and isLongTime reports whether more than 30 seconds have passed since creteTime.
 */
package io.rtc;

import io.mitaren.util.AssistCheck;
import io.mitaren.util.LogUtils;

import org.webrtc.DataChannel;

public class ChannelInfo{
    String label;
    DataChannel dataChannel;
    String taskId;
    State state;
    /**
     * Stays 0 until ChannelHelper.add or getFreeChannel sets it, so isLongTime on a fresh instance
     * measures from the epoch and returns true.
     */
    long creteTime = 0;

    ChannelInfo(Builder builder){
        label = builder.label;
        dataChannel = builder.dataChannel;
        taskId = builder.taskId;
        this.setState(State.Create);
    }

    @Override
    public String toString() {
        return "ChannelInfo{" +
                "label='" + label + '\'' +
                ", dataChannel=" + dataChannel +
                ", taskId='" + taskId + '\'' +
                ", state=" + state +
                ", creteTime=" + creteTime +
                '}';
    }

    public String getLabel() {
        return label;
    }

    public DataChannel getDataChannel() {
        return dataChannel;
    }

    public String getTaskId() {
        return taskId;
    }

    public State getState() {
        return state;
    }

    public void setCreteTime(long creteTime) {
        this.creteTime = creteTime;
    }

    public static enum State{
        Create, Ready, Operate,WaitFree, Close
    }

    public void setState(State state) {
        this.state = state;
    }

    public void release(){
        // With no channel there is nothing to close, and the state is left unchanged.
        if(dataChannel == null) return ;
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Locking on the instance and checking Close lets concurrent release calls run the
                // teardown only once.
                synchronized (ChannelInfo.this){
                    if(ChannelInfo.this.state == ChannelInfo.State.Close) return;
                    ChannelInfo.this.setState(ChannelInfo.State.Close);
                    if(dataChannel != null){
                        String state = ChannelInfo.this.dataChannel.state().name();
                        // The state name is captured before teardown for the log line; the channel
                        // is then unregistered, closed and disposed, and the field is cleared.
                        ChannelInfo.this.dataChannel.unregisterObserver();
                        ChannelInfo.this.dataChannel.close();
                        ChannelInfo.this.dataChannel.dispose();
                        ChannelInfo.this.dataChannel = null;
                        LogUtils.d("释放DataChannel：" + label+" state:"+state);
                    }
                }
            }
        }.start();

    }


    public static class Builder {
        String label;
        DataChannel dataChannel;
        String taskId;

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Builder dataChannel(DataChannel dataChannel) {
            this.dataChannel = dataChannel;
            return this;
        }

        public Builder taskId(String taskId) {
            this.taskId = taskId;
            return this;
        }

        public ChannelInfo build(){
            AssistCheck.notEmpty(label, "label must not be empty or null!");
            return new ChannelInfo(this);
        }
    }

    public boolean isLongTime() {
        // The threshold is 30000 ms: a creteTime set 40 seconds ago gives true and logs the age
        // and state.
        if(System.currentTimeMillis() - this.creteTime > 30000) {
            LogUtils.d("DataChannel："+label+" time:"+(System.currentTimeMillis() - this.creteTime)+"state:"+this.state);
            return true;
        }
        return false;
    }
}
