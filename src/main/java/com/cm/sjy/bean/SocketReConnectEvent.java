/*
 * Event carrying one flag: whether a reconnection attempt succeeded.
 */
package com.cm.sjy.bean;

/**
 * 重连成功失败 发送 等待重连标志
 */
public class SocketReConnectEvent {

    public boolean connectSuccess;

    public SocketReConnectEvent(boolean connectSuccess) {
        this.connectSuccess = connectSuccess;
    }

}
