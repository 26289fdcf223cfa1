/*
 * Logout signal; the no-argument constructor leaves startUI true.
 */
package com.cm.sjy.event;

public class LogOutEvent {

    public boolean startUI = true;

    public LogOutEvent() {
    }

    public LogOutEvent(boolean startUI) {
        this.startUI = startUI;
    }
}
