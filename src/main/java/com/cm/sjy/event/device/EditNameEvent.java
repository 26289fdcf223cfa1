/*
 * Pairs an int type with a name, which is stored in newName.
 */
package com.cm.sjy.event.device;

public class EditNameEvent {
    public int type;
    public String newName;

    public EditNameEvent(int type, String name) {
        this.type = type;
        this.newName = name;
    }
}
