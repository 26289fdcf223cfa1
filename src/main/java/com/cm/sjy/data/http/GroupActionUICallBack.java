/*
 * Single-method callback reporting completion, whether an error occurred, and an accompanying info
 * string.
 */
package com.cm.sjy.data.http;

public interface GroupActionUICallBack {
    void onFinish(boolean isError, String info);
}
