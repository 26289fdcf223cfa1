package io.mitaren;

import org.json.JSONObject;

/**
 * Gives business code the incoming request body and a way to reply to its sender.
 */
public interface ClientRequestLisetner {
    /**
     * 获取请求过来要求的参数
     * request的Content的body
     *
     * @return jsonObject
     */
    JSONObject getRequestData();

    /**
     * 发起请求的信息
     *
     * @return 者请求发起的from信息
     */
    String getFrom();

    /**
     * 向来源发送一个请求体信息
     *
     * @param response 发送的response
     */
    void toSendResponse(JSONObject response);
}
