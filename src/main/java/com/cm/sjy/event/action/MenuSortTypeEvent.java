/*
 * Carries one showUploadTime flag, which stays false when the no-argument constructor is used.
 */
package com.cm.sjy.event.action;

public class MenuSortTypeEvent {

    public boolean showUploadTime=false;

    public MenuSortTypeEvent() {
    }

    public MenuSortTypeEvent(boolean showUploadTime) {
        this.showUploadTime = showUploadTime;
    }
}
