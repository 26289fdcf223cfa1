/*
 * Holds one file-category row: an id, icon and background drawable ids, a title, and a description
 * that later carries that category's file count.
 */
package com.vellaria.model;

public class FileManagerItem {

    public int id;
    // 图片的ID
    public int leftDrawableId;
    // 背景
    public int bgDrawId;
    // 标题
    public String name = "";
    // 描述
    public String des = "";

    /**
     * Passes an empty description, so the row shows no count text until the count task fills it
     * in.
     */
    public FileManagerItem(int id, int leftDrawableId, int bgDrawId, String name) {
        this(id, leftDrawableId, bgDrawId, name, "");
    }

    public FileManagerItem(int id, int leftDrawableId, int bgDrawId, String name, String des) {
        this.id = id;
        this.leftDrawableId = leftDrawableId;
        this.bgDrawId = bgDrawId;
        this.name = name;
        this.des = des;
    }
}
