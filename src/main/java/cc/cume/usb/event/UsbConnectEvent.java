package cc.cume.usb.event;

/**
 * 类的介绍：
 * Usb连接事件
 */
public class UsbConnectEvent {
}
