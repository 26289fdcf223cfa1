package io.mitaren;

/**
 * 连接监听者，如果需要连接到服务器，那么必须要实现此接口
 */
public interface ClientConnectListener {
    /**
     * 连接成功或者失败，会进行通知
     *
     * @param state   状态
     * @param message 错误信息
     */
    void change(WsClient.State state, String message);

    /**
     * 获取用户Cookie
     *
     * @return 获取Cookie,如果是登录，应该是主号的Cookie
     */
    String getCookie();
}
