package com.cm.sjy.log.bean;

/**
 * 日志上报: where (tag, class) and what (content) happened, its level, and the phone, app version
 * and account it happened with.
 */
public class LogRequest {
    public String tag;
    public String className;
    public String content;
    public int level;
    public String phoneModel;
    public String osVersion;
    public String appVersion;
    public String accessId;
    public String deviceId;
    public long time;
}
