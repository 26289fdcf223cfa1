/*
 * Holds counts of upload tasks by state: executing, waiting, succeeded and failed. getTaskNum adds
 * only the executing and waiting counts, so finished and failed tasks are left out.
 */
package com.cm.sjy.data.source.remote.upload;

public class UploadTasksInfo {
    public int mExecutedTasks; //执行中
    public int mWaitingTasks;  //等待
    public int mSuccessTasks;  //成功
    public int mErrorTasks;  //错误

    public UploadTasksInfo(int mExecutedTasks, int mWaitingTasks, int mSuccessTasks, int mErrorTasks) {
        this.mExecutedTasks = mExecutedTasks;
        this.mWaitingTasks = mWaitingTasks;
        this.mSuccessTasks = mSuccessTasks;
        this.mErrorTasks = mErrorTasks;
    }

    public int getTaskNum() {
        return mExecutedTasks + mWaitingTasks;
    }
}
