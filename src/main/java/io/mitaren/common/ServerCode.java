/*
 * Holds the integer status codes used for server responses and for peer and channel failures. The
 * values are not contiguous (1, 105, 400s, 700s), so callers compare against these constants
 * rather than ranges.
 */
package io.mitaren.common;

public class ServerCode {

    /**
     * The private constructor keeps the class from being instantiated; only its static constants
     * are used.
     */
    private ServerCode() {
    }

    /**
     * 响应成功
     */
    public static final int SUCCESS = 1;

    /**
     * 服务器异常
     */
    public static final int SERVER_EXCETION = 400;

    /**
     * 远端不在线
     */
    public static final int REMOTE_OFFLINE = 404;

    /**
     * 获取资源异常
     */
    public static final int GET_SOURCE_EXCETION = 408;

    /**
     * 超时
     */
    public static final int TIME_OUT = 105;

    /**
     * 对端连接超时
     */
    public static final int  PEER_CONNECT_TIME_OUT = 701;

    /**
     * 对端已关闭
     */
    public static final int  PEER_CLOESED = 702;


    /**
     * 创建通道失败
     */
    public static final int CREATE_CHANNEL_FAIL = 711;

    /**
     * 通道满了
     */
    public static final int CHANNEL_FULL = 710;
}
