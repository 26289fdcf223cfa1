/*
 * Event that carries either a cancle flag or a string payload; each constructor sets only one
 * field.
 */
package com.cm.sjy.ui.safetybox.event;

public class RestSafetyBoxCodeEvent {
    public String data;
    public boolean cancle;

    public RestSafetyBoxCodeEvent (boolean cancle) {
        this.cancle = cancle;
    }

    public RestSafetyBoxCodeEvent (String data) {
        this.data = data;
    }
}
