package com.cm.sjy.ui.projection;

/**
 * 刷新状态Event
 */
public class RefreshProjectionEvent {

}
