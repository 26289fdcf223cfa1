/*
 * Carries a network code from NetWorkChangeReceiver: -1 for none, 1 for Wi-Fi, 2 for WAP or 3 for
 * both.
 */
package com.cm.sjy.event;

public class NetWorkChangeEvent {


    public int netWorkState;

    public NetWorkChangeEvent(int state) {
        this.netWorkState = state;
    }
}
