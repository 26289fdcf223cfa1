/*
 * Event object carrying one public name string, set by its constructor.
 */
package com.cm.sjy.event.action;

public class AddLabelEvent {

    public String name;

    public AddLabelEvent(String name) {
        this.name = name;
    }

}
