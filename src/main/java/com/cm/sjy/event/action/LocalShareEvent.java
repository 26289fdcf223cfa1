/*
 * Holds one int type; the -1 initializer is always replaced by the constructor.
 */
package com.cm.sjy.event.action;

public class LocalShareEvent {


    public int type = -1;

    public LocalShareEvent(int type) {
        this.type = type;
    }

}
