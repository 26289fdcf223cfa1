package com.cm.sjy.ui.users.v3;

/**
 * Posted by an editor when its input becomes valid or invalid; the page title's right button
 * (save / complete) follows it.
 */
public class RefreshTitleEnableEvent {
    private boolean rightEnable;

    public boolean isRightEnable() {
        return rightEnable;
    }

    public void setRightEnable(boolean rightEnable) {
        this.rightEnable = rightEnable;
    }
}
