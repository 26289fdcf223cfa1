/*
 * Holds one menu row: id, left icon resource, name, description and badge flag. The shorter
 * constructors chain into the five-argument one, so des defaults to an empty string and badge to
 * false.
 */
package com.cm.sjy.bean.item;

public class MoreMenuItem {
    public int id;
    public int leftDrawableId;
    public String name = "";
    public String des = "";
    public boolean badge = false;

    public MoreMenuItem(int id, int leftDrawableId, String name) {
        this(id, leftDrawableId, name, "");
    }

    public MoreMenuItem(int id, int leftDrawableId, String name,String des) {
        this(id, leftDrawableId, name,des,false);
    }

    public MoreMenuItem(int id, int leftDrawableId, String name,String des,boolean badge) {
        this.id = id;
        this.leftDrawableId = leftDrawableId;
        this.name = name;
        this.des = des;
        this.badge = badge;
    }
}
