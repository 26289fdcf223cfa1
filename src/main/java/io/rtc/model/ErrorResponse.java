package io.rtc.model;

import com.google.gson.JsonObject;

/**
 * A failure reported to a caller in the same shape as a reply: {"code":..., "info":...}.
 */
public class ErrorResponse {

    private final int code;
    private final String info;

    public ErrorResponse(int code, String info) {
        this.code = code;
        this.info = info;
    }

    public JsonObject toJsonObject() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code", code);
        jsonObject.addProperty("info", info);
        return jsonObject;
    }
}
