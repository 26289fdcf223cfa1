/*
 * Signal with no payload, used to make the home fragment show its content.
 */
package com.cm.sjy.event;

/**
 * Description: 在sdkVersion>30版本上，由于android系统的自身原因，导致社区,生活tab第一次点击无法显示界面，需切换tab后，才能显示
 */
public class HomeFragmentShowContentEvent {
    public HomeFragmentShowContentEvent() {
    }
}
