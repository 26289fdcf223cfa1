/*
 * Option holding an int type and a name, both public.
 */
package com.cm.sjy.bean;

public class SingleChoiceBean {
    public String name;
    public int type;

    public SingleChoiceBean(int type,String name) {
        this.name = name;
        this.type = type;
    }
}
