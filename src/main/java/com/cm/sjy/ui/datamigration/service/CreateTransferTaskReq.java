/*
 * Request body with a getter and setter for each field. It names the migration task (taskId,
 * task_start) and how to reach the target device (id, serial, ip, port, protocol, path and disk
 * serial). Nothing is checked here: each field stays null or 0 until it is set.
 */
package com.cm.sjy.ui.datamigration.service;

/**
 * Body of createTransferTask: the task to start or resume and the address of the target device.
 */
public class CreateTransferTaskReq {
    private String taskId;
    private int task_start;
    private String deviceId;
    private String deviceSn;
    private String ip;
    /**
     * Port is held as a string, while protocol is an int.
     */
    private String port;
    private int protocol;
    private String path;
    private String diskSerial;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getTask_start() {
        return task_start;
    }

    public void setTask_start(int task_start) {
        this.task_start = task_start;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDiskSerial() {
        return diskSerial;
    }

    public void setDiskSerial(String diskSerial) {
        this.diskSerial = diskSerial;
    }
}
