package com.cm.sjy.event.baseevent;

/**
 * 提示消息: the page that receives it shows msg as a toast.
 */
public class ToastEvent {
    private final String msg;

    public ToastEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
