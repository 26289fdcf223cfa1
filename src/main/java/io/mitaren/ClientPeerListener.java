/*
 * Single-method listener handed a peer message as an org.json JSONObject.
 */
package io.mitaren;

import org.json.JSONObject;

/**
 * 客户端收到点对点的消息时回调
 */
public interface ClientPeerListener {
    void onData(JSONObject data);
}
