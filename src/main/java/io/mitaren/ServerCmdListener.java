/*
 * Single-method listener handed server command data as an org.json JSONObject.
 */
package io.mitaren;

import org.json.JSONObject;

/**
 * 收到服务端命令数据时回调
 */
public interface ServerCmdListener {
    void onReceiveData(JSONObject data);
}
