/*
 * Wraps a single data string, stored as passed to the constructor.
 */
package com.cm.sjy.event.remote;

public class RemoteLoginEvent {
    public String data;

    public RemoteLoginEvent(String data) {
        this.data = data;
    }
}
