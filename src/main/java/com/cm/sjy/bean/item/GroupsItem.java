/*
 * Holds a name, a description, a file count and an attached object, with no copying or validation.
 * The three-argument constructor leaves fileNum at 0.
 */
package com.cm.sjy.bean.item;

/***
 *
 * 分享群组实体类
 *
 */
public class GroupsItem {
    public String name;
    public String des;
    public int fileNum;
    public Object extendObj;//下面可以挂载一个对象,方便后面操作

    public GroupsItem(String name, String des, Object extendObj, int fileNum) {
        this.name = name;
        this.des = des;
        this.extendObj = extendObj;
        this.fileNum = fileNum;
    }

    public GroupsItem(String name, String des, Object extendObj) {
        this.name = name;
        this.des = des;
        this.extendObj = extendObj;

    }
}
