/*
 * Holds one int position; the -1 initializer is always replaced by the constructor.
 */
package com.cm.sjy.event.action;

public class SetSelectEvent {

    public int position = -1;

    public SetSelectEvent(int position) {
        this.position = position;
    }


}
