/*
 * Response holding a single public string, type, which stays null until it is assigned.
 */
package com.cm.sjy.protocol.wxj;

/**
 * 绑定链路V2
 */

public class BindDeviceV2Resp {
    public String type;

}
