/*
 * Empty event that UPushMsgHandler posts when a bindDevice push with code 2 arrives.
 */
package com.cm.sjy.push;

public class UserBindDeviceSuccessEvent {

    public UserBindDeviceSuccessEvent() {

    }
}
