/*
 * Carries one flag saying whether uploads should be reset.
 */
package com.cm.sjy.event;

public class ResetUploadEvent {

    public boolean isReset;

    public ResetUploadEvent(boolean isReset) {
        this.isReset = isReset;
    }

}
