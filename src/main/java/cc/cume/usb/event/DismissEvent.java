package cc.cume.usb.event;

/**
 * 类的介绍：
 * 消失事件
 */
public class DismissEvent {
}
