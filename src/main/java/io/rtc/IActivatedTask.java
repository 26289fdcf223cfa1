package io.rtc;

/**
 * Describes a request that arrived on a non-activated peer before any task claimed its channel.
 */
public interface IActivatedTask {

    //返回发起方commID
    String getId();

    //发起方TEXT passID
    String getTarget();

    //判断是否是数据通道
    boolean isFileChannel();

    //获取通道标记
    String getLabel();

    //获取接收到的文件
    byte[] getFile();

    //获取接收到的数据
    String getData();

    //发送文件至对端 isFileChannel 为true的情况下
    boolean sendByteData(byte[] data);
}
