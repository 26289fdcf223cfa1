package com.cm.sjy.protocol.request.v3;

import java.io.Serializable;

/**
 * 去重结果: how many duplicates were deleted and the space freed, or the error; isRequest marks a
 * result that came from the delete request itself.
 */
public class RepeatFileCompleteResp implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean isRequest = false;
    private boolean success = true;
    private String errorInfo;
    private int deleteRepeatCount;
    private long deleteRepeatSpace;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public int getDeleteRepeatCount() {
        return deleteRepeatCount;
    }

    public long getDeleteRepeatSpace() {
        return deleteRepeatSpace;
    }
}
