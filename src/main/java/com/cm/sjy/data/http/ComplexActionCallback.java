/*
 * Extends the finish callback with an error hook that receives an integer code and a message.
 */
package com.cm.sjy.data.http;

public interface ComplexActionCallback extends GroupActionUICallBack {
    void onError(int code, String info);
}
