/*
 * Holds an isNext flag that starts true; no constructor sets it.
 */
package com.cm.sjy.event.file;

public class ChangeVideoEvent {
    public boolean isNext = true;

    public ChangeVideoEvent() {
    }

}
