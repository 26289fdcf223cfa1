/*
 * Signal with no payload, asking receivers to refresh what they show.
 */
package com.cm.sjy.event;

public class RefreshEvent {

    public RefreshEvent() {
    }

}
