/*
 * Extra data that arrives with a push message, read through public fields. msgId starts at -1,
 * ypType at 1 and badge at 0, and each keeps that value whenever the source leaves it out.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;

/**
 * 推送消息额外获取的数据
 */
public class PushExtraResp implements Serializable {
    private static final long serialVersionUID = 3171706975596774481L;

    /**
     * 消息类型
     */
    public int msgType;

    public String deviceId; // 设备id

    public int taskId;

    /**
     * 笔记id
     */
    public int msgId = -1;

    /**
     * yuanpei 类型
     * 1 乐喵派 私有云
     * 2 乐喵派Lite
     */
    public int ypType = 1;

    /**
     * 0 没有 >0 展示红点
     */
    public int badge = 0;

    public int code;

    /**
     * 发送时间
     */
    public long date;

    /**
     * 视频点播
     */
    public String url;


    public String message;


    /**
     * Prints every field except message, so a message body never shows up in the output.
     */
    @Override
    public String toString() {
        return "PushExtraResp{" +
                "code=" + code +

                ", msgType=" + msgType +
                ", msgId=" + msgId +
                ", taskId=" + taskId +
                ", ypType=" + ypType +
                ", badge=" + badge +
                ", date=" + date +
                ", deviceId='" + deviceId + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
