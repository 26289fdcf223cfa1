/*
 * Signal with no payload, reporting that there is no network.
 */
package com.cm.sjy.event;

public class NoNetWorkEvent {
    public NoNetWorkEvent() {
    }
}
