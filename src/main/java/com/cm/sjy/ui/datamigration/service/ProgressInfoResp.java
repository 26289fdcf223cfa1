package com.cm.sjy.ui.datamigration.service;

import java.io.Serializable;

/**
 * Progress of a migration task as the device reports it. Serializable so it can be passed between
 * screens in an Intent.
 */
public class ProgressInfoResp implements Serializable {
    private String taskId;
    /**
     * Stage of the task, 0 to 6; 6 and above means finished.
     */
    private int task_start;
    /**
     * 3 means the task stopped with an error.
     */
    private int status;
    private long completeSize;
    private long allSize;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getTask_start() {
        return task_start;
    }

    public int getStatus() {
        return status;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public long getAllSize() {
        return allSize;
    }
}
