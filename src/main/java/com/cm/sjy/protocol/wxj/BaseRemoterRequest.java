package com.cm.sjy.protocol.wxj;

/**
 * 遥控长连接的请求: the command of an account to a device, with its data.
 */
public class BaseRemoterRequest<T> {
    private String accessId;
    private String cmdName;
    private String deviceId;
    public T data;

    public BaseRemoterRequest(String accessId, String cmdName, String deviceId) {
        this.accessId = accessId;
        this.cmdName = cmdName;
        this.deviceId = deviceId;
    }
}
