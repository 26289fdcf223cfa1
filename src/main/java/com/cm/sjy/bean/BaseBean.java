package com.cm.sjy.bean;

import java.io.Serializable;

/**
 * 列表数据的基类: getItemType gives the row type of an item in a multi-type list (0 by default).
 */
public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int getItemType() {
        return 0;
    }
}
