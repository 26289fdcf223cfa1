/*
 * Wraps a single data string, stored as passed to the constructor.
 */
package com.cm.sjy.event.remote;

public class FormatDiskEvent {

    public String data;

    public FormatDiskEvent(String data) {
        this.data = data;
    }
}
