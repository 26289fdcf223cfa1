/*
 * Title and text of a push message. Only the text has a setter, so callers can replace it while
 * the title stays as received.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;

/**
 * 推送消息的正文 (title and text)
 */
public class PushBodyResp implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String text;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
