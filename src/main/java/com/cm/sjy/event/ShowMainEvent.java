/*
 * Carries one flag saying whether showing the main screen is skipped.
 */
package com.cm.sjy.event;

public class ShowMainEvent {

    public boolean skip;//是否跳过

    public ShowMainEvent(boolean skip) {
        this.skip = skip;
    }
}
