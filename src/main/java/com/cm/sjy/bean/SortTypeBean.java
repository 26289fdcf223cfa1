/*
 * Named subtype of SingleChoiceBean; adds no fields or behavior.
 */
package com.cm.sjy.bean;

public class SortTypeBean extends SingleChoiceBean {
    public SortTypeBean(int type, String name) {
        super(type, name);
    }
}
