/*
 * Named subtype of SingleChoiceBean; adds no fields or behavior.
 */
package com.cm.sjy.bean;

public class ListTypeBean extends SingleChoiceBean {
    public ListTypeBean(int type, String name) {
        super(type, name);
    }
}
