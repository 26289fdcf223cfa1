package cc.cume.usb.event;

/**
 * 类的介绍：
 * 停止当前这一轮发送的事件
 */
public class SendStopCurrEvent {
}
