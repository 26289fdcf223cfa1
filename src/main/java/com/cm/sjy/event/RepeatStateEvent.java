package com.cm.sjy.event;

/**
 * 去重任务状态: code 1 means the task finished (with totalRepeatCount duplicates found); any
 * other code is the device's error code with its message.
 */
public class RepeatStateEvent {
    private int code;
    private String msg;
    private int totalRepeatCount;

    public RepeatStateEvent(int code) {
        this.code = code;
    }

    public RepeatStateEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public int getTotalRepeatCount() {
        return totalRepeatCount;
    }

    public void setTotalRepeatCount(int totalRepeatCount) {
        this.totalRepeatCount = totalRepeatCount;
    }
}
