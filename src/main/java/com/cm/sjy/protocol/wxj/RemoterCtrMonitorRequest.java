package com.cm.sjy.protocol.wxj;

/**
 * 设备长连接的命令: the command of an account to a device, with its optional data.
 */
public class RemoterCtrMonitorRequest<T> {
    private String accessId;
    private String cmdName;
    private String deviceId;
    private T data;

    public RemoterCtrMonitorRequest(String accessId, String cmdName, String deviceId) {
        this.accessId = accessId;
        this.cmdName = cmdName;
        this.deviceId = deviceId;
    }

    public RemoterCtrMonitorRequest(String accessId, String cmdName, String deviceId, T data) {
        this(accessId, cmdName, deviceId);
        this.data = data;
    }
}
