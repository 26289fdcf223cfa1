/*
 * Signal with no payload, asking receivers to refresh the screen-on state.
 */
package com.cm.sjy.event;

/**
 * 屏幕常亮刷新
 */
public class ScreenLightEvent {

    public ScreenLightEvent() {
    }

}
