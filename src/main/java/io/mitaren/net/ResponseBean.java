/*
 * Mutable bean for one reply off the signalling socket. Every field has a setter, but only method,
 * uuid, content, code and info have getters. So from, to and version are stored but read only by
 * toString.
 */
package io.mitaren.net;

import io.mitaren.Content;

/**
 * A reply read off the signalling socket, before it is turned into a Response.
 */
public class ResponseBean {

    private String method;
    private String from;
    private String to;
    private String version;
    /**
     * Kept as a long; it stays 0 when the reply carries none.
     */
    private long uuid;
    private Content content;
    /**
     * Plain replies carry no code and count as success; only server error replies set another
     * code.
     */
    private int code = 1;
    /**
     * Null unless the reply supplies it, so callers must allow for a missing info even when code
     * is not 1.
     */
    private String info;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getUuid() {
        return uuid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public String toString() {
        // content is left out, so logging a bean prints the routing fields, code and info but not
        // the reply payload.
        return "ResponseBean{" +
                "method='" + method + '\'' +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", version='" + version + '\'' +
                ", uuid=" + uuid +
                ", code=" + code +
                ", info='" + info + '\'' +
                '}';
    }
}
