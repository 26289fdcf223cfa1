/*
 * Keeps one WsClient per user id in a static ConcurrentHashMap, along with the cookies, device
 * token and share id it was set up with. initExlink creates and connects a client, reuses it when
 * the cookies match, or releases and replaces it when they differ; releaseWsClient removes and
 * releases it. The send helpers pick the client by the request's from id and send only when its
 * state is Connected. Setup and release are synchronized on the class, while lookups read the map
 * directly.
 */
package io.mitaren;

import io.mitaren.util.LogUtils;
import io.mitaren.util.SecretUtils;
import io.netty.util.internal.StringUtil;
import io.rtc.Rtc;

import java.util.concurrent.ConcurrentHashMap;

public class Mitaren {
    /**
     * Keyed by user id; initExlink puts entries and removeUserWsClientInfo takes them out.
     */
    static ConcurrentHashMap<String, UserWsClientInfo> mWsClients = new ConcurrentHashMap<String, UserWsClientInfo>();

    public static synchronized WsClient init(String id, String cookies, String host, int port, String protocol, long retryConnectTime, ClientConnectListener clientConnectListener) {
        // Same as initExlink with an empty share id and device token.
        return Mitaren.initExlink(id, cookies, "", "", host, port, protocol, retryConnectTime, clientConnectListener);
    }

    /**
     * @param id                   用户ID
     * @param cookies              用户ID 的Cookies
     * @param shareID              分享ID
     * @param deviceToken          设备Token
     * @param host                 服务器地址
     * @param port                 服务器端口
     * @param protocol             服务器使用的协议
     * @param retryConnectTime     连接断开之后的重连时间
     * @param clientConnectListener 连接的Listener
     */
    public static synchronized WsClient initExlink(String id, String cookies, String shareID, String deviceToken, String host, int port, String protocol, long retryConnectTime, ClientConnectListener clientConnectListener) {
        // An unknown id gets a fresh holder whose wsClient is null, so the first branch below
        // creates and connects a client.
        UserWsClientInfo info = mWsClients.get(id);
        if (info == null) {
            info = new UserWsClientInfo();
        }
        boolean isNew = false;
        if (info.wsClient == null) {
            // create already calls connectServer, which is why isNew makes the code skip
            // checkConnect below.
            info.wsClient = create(id, cookies, host, port, protocol, retryConnectTime);
            isNew = true;
        } else {
            //cookies不同时重新创建连接，相同时复用已有连接
            if (!info.cookies.equals(cookies)) {
                if (info.wsClient != null) {
                    info.wsClient.release();
                }
                info.wsClient = create(id, cookies, host, port, protocol, retryConnectTime);
                isNew = true;
            }
        }

        //每次调用都添加listener
        info.wsClient.addClientConnectLisener(clientConnectListener);
        if (!isNew) {
            // A reused client is asked to check its connection instead, for example on a second
            // init with the same cookies after a drop.
            info.wsClient.checkConnect();
        }
        // These fields are overwritten on every call, so the latest device token and share id win
        // even when the client is reused; for a new id, put makes the entry visible only after its
        // client exists.
        info.id = id;
        info.cookies = cookies;
        info.deviceToken = deviceToken;
        info.shareId = shareID;
        mWsClients.put(id, info);
        return info.wsClient;
    }

    /**
     * 使用ID和Cookie连接服务
     *
     * @param id               ID 必须项
     * @param cookie           用户Cookie
     * @param host             服务器地址
     * @param port             服务器端口
     * @param protocol         使用的协议
     * @param retryConnectTime 连接断开之后的重连时间
     */
    private static WsClient create(String id, String cookie, String host, int port, String protocol, long retryConnectTime) {
        // Only ID, AppId and Cookie are set; Signature stays null and TimeStamp 0 when the header
        // goes to SecretUtils.getCodeLoginReq, whose result is passed to the WsClient.Builder.
        LoginHeader loginHeader = new LoginHeader();
        loginHeader.setID(id);
        loginHeader.setAppId("YOUR_APP_ID");
        loginHeader.setCookie(cookie);
        WsClient.Builder builder = new WsClient.Builder(SecretUtils.getCodeLoginReq(loginHeader));
        WsClient client = builder.setHost(host).setPort(port).setProtocol(protocol).setRetryConnectTime(retryConnectTime).build();
        // The client starts connecting before it is returned; Rtc.getInstance() is then called and
        // its result is not kept.
        client.connectServer();
        Rtc.getInstance();
        return client;
    }

    public static UserWsClientInfo getUserWsClientInfo(String id) {
        // Null or empty ids short-circuit to null, and each lookup helper below treats that as an
        // absent user.
        if (StringUtil.isNullOrEmpty(id)) {
            return null;
        }
        return mWsClients.get(id);
    }

    public static UserWsClientInfo removeUserWsClientInfo(String id) {
        if (StringUtil.isNullOrEmpty(id)) {
            return null;
        }
        return mWsClients.remove(id);
    }

    public static String getDeviceToken(String id) {
        UserWsClientInfo info = getUserWsClientInfo(id);
        if (info == null) {
            return "";
        }
        // Can still be null if a null token was stored; only a missing entry maps to an empty
        // string.
        return info.deviceToken;
    }

    public static String getShareId(String id) {
        UserWsClientInfo info = getUserWsClientInfo(id);
        if (info == null) {
            return "";
        }
        return info.shareId;
    }
    /**
     * 获取用户对应的WsClient，没有则返回null
     */
    public static WsClient getWsClient(String id) {
        UserWsClientInfo info = getUserWsClientInfo(id);
        if (info == null) {
            return null;
        }
        return info.wsClient;
    }

    /**
     * 释放连接和资源
     */
    public static synchronized void releaseWsClient(String id) {
        // The entry is removed before release, so lookups made after this point no longer find the
        // client.
        UserWsClientInfo info = removeUserWsClientInfo(id);
        if (info != null && info.wsClient != null) {
            info.wsClient.release();
            info.wsClient = null;
        }
    }

    public static boolean isWsClientConnected(String id) {
        UserWsClientInfo info = getUserWsClientInfo(id);
        // True only when the entry, its client and the Connected state all line up; each send
        // helper below checks this first.
        return info != null
                && info.wsClient != null
                && info.wsClient.getState() == WsClient.State.Connected;
    }

    /**
     * The request's from must be the id passed to init; when that client is not connected the call
     * is only logged and callback is never invoked.
     */
    public static void wsClientSendDataEnqueue(Request request, Callback callback) {
        String from = request.getFrom();
        if (isWsClientConnected(from)) {
            getWsClient(from).newCall(request).enqueue(callback);
        } else {
            LogUtils.d("isWsClientConnected:false");
        }
    }

    /**
     * Same routing as wsClientSendDataEnqueue but delivers the raw body string or a code/info JSON
     * string; a sender that is not connected gets no callback.
     */
    public static void wsClientSendDataEnqueueServerString(Request request, TCall<String> callback) {
        String from = request.getFrom();
        if (isWsClientConnected(from)) {
            getWsClient(from).newCall(request).enqueueServerString(callback);
        } else {
            LogUtils.d("isWsClientConnected:false");
        }
    }

    /**
     * Unlike the async helpers this returns a result either way: a sender that is not connected
     * yields a Response with code -1 and a message instead of an exception.
     */
    public static Response wsClientSyncSend(Request request) {
        String from = request.getFrom();
        if (isWsClientConnected(from)) {
            return getWsClient(from).newCall(request).execute();
        } else {
            LogUtils.d("isWsClientConnected:false");
            return new Response.Builder(request).code(-1).message("wsClientConnected not connect").build();
        }
    }


    /**
     * Per-id record; cookies decide whether initExlink reuses wsClient, while deviceToken and
     * shareId are only stored for the getters.
     */
    static class UserWsClientInfo {
        public String id;
        public String cookies;
        public String deviceToken;
        public String shareId;
        public WsClient wsClient;
    }
}
