/*
 * Wraps a single data string, stored as passed to the constructor.
 */
package com.cm.sjy.event.remote;

public class ClearOperateCodeEvent {

    public String data;

    public ClearOperateCodeEvent(String data) {
        this.data = data;
    }
}
