/*
 * Carries the current progress value for the download dialog.
 */
package com.cm.sjy.event;

public class UpdateDownloadDialogEvent {

    public int progress;

    public UpdateDownloadDialogEvent(int progress) {
        this.progress = progress;
    }
}
