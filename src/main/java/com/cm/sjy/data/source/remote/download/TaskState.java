package com.cm.sjy.data.source.remote.download;

/**
 * 传输任务状态; the value is what the task tables store. Only the states of a task that is queued
 * or transferring (WAITING, STARTED) lie below FINISHED (2), so "value() < FINISHED.value()" means
 * the task is under way; STOPPED and ERROR lie above it. OTHER stands for no particular state
 * (e.g. a section or a filter that matches any state).
 */
public enum TaskState {
    WAITING(0),
    STARTED(1),
    FINISHED(2),
    STOPPED(3),
    ERROR(4),
    OTHER(5);

    private final int value;

    TaskState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * The state of a stored value; unknown values are OTHER.
     */
    public static TaskState valueOf(int value) {
        for (TaskState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return OTHER;
    }
}
