/*
 * Marker object without fields; posting its type is the whole message.
 */
package com.cm.sjy.event.action;

public class MenuSelectAllEvent {

    public MenuSelectAllEvent() {
    }
}
