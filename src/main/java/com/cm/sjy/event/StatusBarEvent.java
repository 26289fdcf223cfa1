/*
 * Signal with no payload, asking receivers to update the status bar.
 */
package com.cm.sjy.event;

public class StatusBarEvent {


    public StatusBarEvent() {
    }

}
