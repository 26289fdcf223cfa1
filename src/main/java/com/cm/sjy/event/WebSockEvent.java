/*
 * Signal with no payload, relating to the web socket.
 */
package com.cm.sjy.event;

public class WebSockEvent {
    public WebSockEvent() {
    }
}
