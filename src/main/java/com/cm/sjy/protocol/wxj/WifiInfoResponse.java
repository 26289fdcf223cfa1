/*
 * Carries one integer result code that can only be read, through getCode, since the class has no
 * setter.
 */
package com.cm.sjy.protocol.wxj;

/**
 * 蓝牙配网的结果码
 */
public class WifiInfoResponse {
    private int code;

    public int getCode() {
        return code;
    }
}
