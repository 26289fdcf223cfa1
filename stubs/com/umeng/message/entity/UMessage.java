/*
 * Stand-in for the umeng push SDK's message entity (the served push 6.0.1 lacks getBadgeSet,
 * getBadgeAdd and dismiss). Holds the raw message JSON it is built from; msg_id is read from it.
 * No badge instruction is carried: getBadgeSet() is -1 (none) and getBadgeAdd() is 0.
 */
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {

    public String msg_id;
    public boolean dismiss;

    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
        this.msg_id = raw.optString("msg_id", null);
    }

    public JSONObject getRaw() {
        return raw;
    }

    public int getBadgeSet() {
        return -1;
    }

    public int getBadgeAdd() {
        return 0;
    }
}
