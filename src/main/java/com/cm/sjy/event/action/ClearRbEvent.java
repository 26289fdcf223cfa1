/*
 * Empty marker object with no fields; only its type carries meaning.
 */
package com.cm.sjy.event.action;

public class ClearRbEvent {

    public ClearRbEvent() {
    }
}
