package io.rtc.model;

import io.mitaren.model.SecretReq;
import io.mitaren.util.JsonUtils;

import java.util.UUID;

/**
 * Envelope of a request sent to the device over a P2P channel, and of its reply: the reply carries
 * the request's uuid back, so it can be matched to the caller, and the reply data in content.
 */
public class BaseBody {

    private String uuid;
    private Object content;

    public BaseBody(SecretReq content) {
        this.uuid = UUID.randomUUID().toString();
        this.content = content;
    }

    public String getUuid() {
        return uuid;
    }

    public Object getContent() {
        return content;
    }

    /**
     * The envelope as JSON, ready to send.
     */
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
