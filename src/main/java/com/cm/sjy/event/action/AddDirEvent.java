/*
 * Carries a folder name, an isSafetyBox flag that is false unless the second constructor sets it,
 * and a dirId that starts at -1.
 */
package com.cm.sjy.event.action;

public class AddDirEvent {

    public String name;
    public boolean isSafetyBox=false;
    public int dirId=-1;

    public AddDirEvent(String name) {
        this.name = name;
    }
    public AddDirEvent(String name,boolean isSafetyBox) {
        this.name = name;
        this.isSafetyBox=isSafetyBox;
    }

}
