/*
 * Holds one row of a user-authorization list: avatar URL, name, description, owner flag and an
 * arbitrary extra object.
 */
package com.cm.sjy.bean.item;

public class UsersAuthItem {
    public int exteralDevice;
    public String headUrl;
    public String name;
    public String des;
    public boolean isOwner;
    public Object extendObj;

    /**
     * Leaves exteralDevice at 0; the second constructor does the same work and also sets it.
     */
    public UsersAuthItem(String headUrl, String name, String des, boolean isOwner, Object extendObj) {
        this.headUrl = headUrl;
        this.name = name;
        this.des = des;
        this.isOwner = isOwner;
        this.extendObj = extendObj;
    }

    public UsersAuthItem(String headUrl, String name, String des, boolean isOwner, Object extendObj,int exteralDevice) {
        this.headUrl = headUrl;
        this.name = name;
        this.des = des;
        this.isOwner = isOwner;
        this.extendObj = extendObj;
        this.exteralDevice = exteralDevice;
    }
}
