/*
 * Carries one flag saying whether the code button should be enabled.
 */
package com.cm.sjy.event;

public class BtnCodeEnableEvent {

    public boolean enable;

    public BtnCodeEnableEvent(boolean enable) {
        this.enable = enable;
    }

}
