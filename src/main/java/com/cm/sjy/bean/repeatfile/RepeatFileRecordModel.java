package com.cm.sjy.bean.repeatfile;

/**
 * 去重任务状态: state 0 running, 1 finished, 2 or -1 no task; repeatType 1 is a whole-disk task,
 * otherwise a folder task.
 */
public class RepeatFileRecordModel {
    private int state;
    private int repeatType;
    private int totalRepeatCount;

    public int getState() {
        return state;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public int getTotalRepeatCount() {
        return totalRepeatCount;
    }
}
