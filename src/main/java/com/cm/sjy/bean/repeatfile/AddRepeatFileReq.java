/*
 * Request body whose id and name are only written, through setters.
 */
package com.cm.sjy.bean.repeatfile;

/**
 * 去重任务的目录 (id and name)
 */
public class AddRepeatFileReq {
    private int id;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
