/*
 * Holds one push record (title, link, image link and creation time), readable only through
 * getters, and Serializable so it can be passed whole between components.
 */
package com.cm.sjy.data.message;

import java.io.Serializable;

/**
 * 推送记录
 */
public class Push implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String url;
    private String img_url;
    private long created_at;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImg_url() {
        return img_url;
    }

    public long getCreated_at() {
        return created_at;
    }
}
