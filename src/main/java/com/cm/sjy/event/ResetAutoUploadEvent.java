/*
 * Carries one read-only upload flag, set once in the constructor and read through isUpload.
 */
package com.cm.sjy.event;

public class ResetAutoUploadEvent {

    private boolean isUpload = false;


    public ResetAutoUploadEvent(boolean isUpload) {
        this.isUpload = isUpload;
    }


    public boolean isUpload() {
        return isUpload;
    }

}
