package cc.cume.usb.event;

/**
 * 类的介绍：
 * Usb断开事件
 */
public class UsbDisConnectEvent {
}
