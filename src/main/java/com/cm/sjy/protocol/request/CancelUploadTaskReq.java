/*
 * Carries an array of upload task ids to cancel in one request.
 */
package com.cm.sjy.protocol.request;

public class CancelUploadTaskReq {

    public String[] taskId;

    public CancelUploadTaskReq(String[] taskId) {
        this.taskId = taskId;
    }
}
