/*
 * Carries one piece of system content as text.
 */
package com.cm.sjy.event;

public class SystemEvent {

    public String content;
    public SystemEvent(String content) {
        this.content = content;
    }

}
