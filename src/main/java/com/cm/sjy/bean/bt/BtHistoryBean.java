package com.cm.sjy.bean.bt;

import java.io.Serializable;
import java.util.List;

/**
 * 已检查过的下载链接 (kept so a link found on the clipboard is offered only once)
 */
public class BtHistoryBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> data;

    public BtHistoryBean(List<String> data) {
        this.data = data;
    }

    public List<String> getData() {
        return data;
    }
}
