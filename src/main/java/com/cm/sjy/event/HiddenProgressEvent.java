/*
 * Signal with no payload, telling a receiver to hide its progress display.
 */
package com.cm.sjy.event;

public class HiddenProgressEvent {
    public HiddenProgressEvent() {
    }
}
