/*
 * Carries a label change as a name plus two ids; the constructors set one, two or all three
 * fields, and any id not passed stays 0.
 */
package com.cm.sjy.event;

/**
 * Description: 修改标签 eventbus
 */
public class ChangeLabelEvent {

    public String name;
    public int lableId;
    public int id;

    public ChangeLabelEvent(String name) {
        this.name = name;
    }

    public ChangeLabelEvent(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public ChangeLabelEvent(String name, int lableId, int id) {
        this.name = name;
        this.lableId = lableId;
        this.id = id;
    }

}
