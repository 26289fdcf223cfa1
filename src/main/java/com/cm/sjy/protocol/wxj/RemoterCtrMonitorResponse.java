package com.cm.sjy.protocol.wxj;

/**
 * 设备长连接的返回: the command answered, its code (1 success) and info; after "userLogin" data
 * holds the volume range of the device.
 */
public class RemoterCtrMonitorResponse {
    private String cmdName;
    private int code;
    private String info;
    private DataEntity data;

    public String getCmdName() {
        return cmdName;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private int maxVolume;
        private int minVolume;
        private int curVolume;

        public int getMaxVolume() {
            return maxVolume;
        }

        public int getMinVolume() {
            return minVolume;
        }

        public int getCurVolume() {
            return curVolume;
        }
    }
}
