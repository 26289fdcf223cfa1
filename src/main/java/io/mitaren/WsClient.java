/*
 * A Netty WebSocket client keeps one connection to a ws or wss endpoint, sends JSON requests as
 * text frames and matches each reply to its request uuid through the WsClientHandler in the
 * pipeline. Builder assembles the URI and timeouts, and the constructor creates one Bootstrap that
 * every connect attempt reuses. connectServer opens the socket and starts the handshake, execute
 * blocks for a reply, and enqueue waits for one on blockingThreadPool. Every state change goes
 * through setState: Close tears the channel down and queues a delayed reconnect, and Connected
 * starts a timer that refreshes TURN servers. release stops the timer and blocks further
 * reconnects.
 */
package io.mitaren;

import io.mitaren.common.ServerCode;
import io.mitaren.net.AsyncCall;
import io.mitaren.net.ResponseBean;
import io.mitaren.util.AssistCheck;
import io.mitaren.util.LogUtils;
import io.mitaren.util.StringUtils;
import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.timeout.IdleStateHandler;
import io.rtc.PeerHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

/**
 * As a Call.Factory, newCall is the public entry point, while execute and enqueue are the
 * package-level blocking and callback paths that do the actual sending.
 */
public class WsClient implements Call.Factory {

    /**
     * Static, so these pools are shared by every client in the process; enqueue runs each
     * AsyncCall here, and that call holds its thread until a reply arrives or the timeout passes.
     */
    public static ExecutorService nonBlockingThreadPool = Executors.newCachedThreadPool();
    public static ExecutorService blockingThreadPool = Executors.newCachedThreadPool();

    /**
     * Public and static, so changing it redirects the TURN-address request of every client.
     */
    public static String dcsPointName = "wei-photo-rpc";

    URI uri;
    int timeout;
    int sendTimeout;
    /**
     * Reused for each handshake: Target is set once in the constructor, and Cookie is overwritten
     * on each connect attempt when the listener supplies one.
     */
    HttpHeaders headers;
    TCall<ClientRequestLisetner> clientRequestLisener;
    ClientConnectListener clientConnectListener;
    Bootstrap boot;
    WebSocketClientHandshaker handshaker;
    LoginHeader loginHeader;
    boolean userPeerListener;
    State state;
    /**
     * Delay in milliseconds between a Close and the next connectServer attempt.
     */
    private long waitConnectTime;
    Channel channel = null;
    /**
     * Once true it is never reset, and setState then neither tears down nor reconnects.
     */
    private boolean activityRelease = false;
    /**
     * A single thread, so queued reconnect attempts run one after another and never overlap.
     */
    private ExecutorService singlePool = Executors.newSingleThreadExecutor();
    private boolean isSSL = false;
    private ServerCmdListener serverCmdListener;

    /**
     * Time of the last reconnect forced by checkConnect; it throttles the forced reconnects made
     * while not connected.
     */
    private long lastConnectedTime;

    private TimerTask task;
    private Timer iceTimer;

    WsClient(Builder builder) {
        activityRelease = false;
        this.timeout = builder.timeout;
        this.sendTimeout = builder.sendTimeout;
        this.uri = builder.uri;
        this.isSSL = builder.isSSL();
        this.loginHeader = builder.loginHeader;
        this.userPeerListener = builder.userPeerListener;
        // A non-positive builder value falls back to 15000, so retryConnectTime 0 means a 15 s
        // wait before reconnecting.
        this.waitConnectTime = builder.retryConnectTime > 0 ? builder.retryConnectTime : 15 * 1000;
        headers = new DefaultHttpHeaders();
        headers.add("Target", loginHeader.toString());
        createBootstrap();
    }

    /**
     * Builds the Bootstrap once; initChannel runs for each new channel, so every reconnect gets a
     * fresh pipeline and a fresh WsClientHandler.
     */
    private void createBootstrap() {
        state = State.Unconnected;
        Boolean KEEP_ALIVE = true;
        Boolean TCP_NODELAY = true;
        // The connect timeout reuses the open timeout (30000 ms by default), and
        // boot.connect(...).sync() fails when it is exceeded.
        int CONNET_TIME_OUT_MILLIS = timeout;
        // One event-loop thread handles all I/O for this client.
        NioEventLoopGroup nioEventLoopGroup = new NioEventLoopGroup(1);
        boot = new Bootstrap()
                .group(nioEventLoopGroup)
                .option(ChannelOption.SO_KEEPALIVE, KEEP_ALIVE)
                .option(ChannelOption.TCP_NODELAY, TCP_NODELAY)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNET_TIME_OUT_MILLIS)
                .channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel channel) throws Exception {
                        ChannelPipeline pipeline = channel.pipeline();
                        // The SSL handler is added first so the HTTP codec and WebSocket traffic
                        // run inside TLS; the "HTTPS" identification algorithm makes the engine
                        // check the certificate host name against uri's host.
                        if (isSSL) {
                            SslHandler sslHandler = SslContextBuilder.forClient().build()
                                    .newHandler(channel.alloc(), uri.getHost(), uri.getPort());
                            SSLEngine sslEngine = sslHandler.engine();
                            SSLParameters sslParameters = sslEngine.getSSLParameters();
                            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                            sslEngine.setSSLParameters(sslParameters);
                            pipeline.addLast(sslHandler);
                        }
                        // The aggregator merges HTTP parts into full messages of up to 8192 * 1280
                        // = 10,485,760 bytes, which the handshake response needs.
                        pipeline.addLast(new HttpClientCodec(), new HttpObjectAggregator(8192 * 1280));
                        // The handler is named so that execute, enqueue and close can fetch it
                        // from the pipeline by that name.
                        pipeline.addLast("WsClientHandler",
                                new WsClientHandler(WsClient.this));
                    }
                });
    }

    /**
     * Blocks the caller until the TCP connect finishes, then starts the handshake without waiting
     * for it to complete; state stays Connecting until a later setState changes it.
     */
    public void connectServer() {
        if (state == State.Connected || state == State.Connecting) {
            LogUtils.i(state + "状态不可连接！");
            return;
        }
        try {
            // The cookie is asked for again on each attempt; a null cookie leaves the previous
            // Cookie header in place.
            if (clientConnectListener != null) {
                String cookie = clientConnectListener.getCookie();
                if (cookie != null) {
                    headers.set("Cookie", cookie);
                }
            }
            // A new handshaker is made for each attempt, so isHandshakeComplete reflects the
            // current channel and not an earlier one.
            handshaker = WebSocketClientHandshakerFactory.newHandshaker(uri, WebSocketVersion.V13, null, true, headers);
            setState(State.Connecting, "开始连接：" + uri);
            // sync() throws if the connect fails or times out, which sends control to the catch
            // below.
            ChannelFuture sync = boot.connect(uri.getHost(), uri.getPort()).sync();
            channel = sync.channel();
            if (channel != null) {
                handshaker.handshake(channel);
            } else {
                //连接异常进行重连
                setState(State.Close, "连接异常进行重连！");
            }
        } catch (Throwable e) {
            //连接异常进行重连
            setState(State.Close, "连接异常进行重连！" + e.getMessage());
        }
    }


    /**
     * Blocking send: it returns code 400 when not fully connected, maps a null reply to TIME_OUT,
     * a SUCCESS reply to a body built from the content, any other reply to its own code and info,
     * and any exception to GET_SOURCE_EXCETION.
     */
    Response execute(Request request, final int timeout) {
        Response.Builder builder = new Response.Builder(request);
        // All four checks must pass; in particular, the handshake must be complete, because frames
        // sent earlier would not be WebSocket traffic.
        if (state == State.Connected && channel != null && channel.pipeline() != null && handshaker.isHandshakeComplete()) {
            try {
                String sendString = request.jsonBody();
                LogUtils.i("同步发送内容: " + sendString);
                //阻塞等待响应结果
                SyncFuture<ResponseBean> syncFuture
                        = new SyncFuture<>();
                WsClientHandler clientHandler = (WsClientHandler) channel.pipeline().get("WsClientHandler");
                // The future is registered before the write, so a reply that arrives early still
                // finds its waiter.
                clientHandler.addSyncFuture(request.uuid, syncFuture);
                // sync() waits until the frame is written, so a write failure ends up in the
                // catch.
                channel.writeAndFlush(new TextWebSocketFrame(sendString)).sync();
                ResponseBean responseBean = syncFuture.get(timeout, TimeUnit.MILLISECONDS);
                // Skipped when the write or get() throws, so the entry stays registered in that case.
                clientHandler.removeSyncFuture(request.uuid);
                if (responseBean == null) {
                    return builder.code(ServerCode.TIME_OUT).message("获取资源超时").build();
                } else {
                    if (responseBean.getCode() == ServerCode.SUCCESS) {
                        //成功
                        ResponseBody responseBody = new ResponseBody();
                        responseBody.setBody(responseBean.getContent().getBody().toString());
                        return builder.code(ServerCode.SUCCESS).message("成功").body(responseBody).build();
                    } else {
                        return builder.code(responseBean.getCode()).message(responseBean.getInfo()).build();
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
                return builder.code(ServerCode.GET_SOURCE_EXCETION).message("获取资源异常").build();
            }
        } else {
            return builder.code(400).message("连接未连接或已断开").build();
        }
    }

    /**
     * When not Connected the callback fires at once on the caller's thread. Otherwise an AsyncCall
     * runs on blockingThreadPool, and the callback runs either on that pool thread (timeout or
     * error) or on whatever thread calls setK with the reply.
     */
    void enqueue(Request request, final int timeout, final TCall<Response> responseCallback) {
        if (state != State.Connected) {
            if (responseCallback != null) {
                responseCallback.callback(new Response.Builder(request).code(ServerCode.GET_SOURCE_EXCETION).message("获取资源异常").build());
            }
            return;
        }
        // execute() sends and waits on the latch, and the handler delivers the reply through setK;
        // the flag tells execute whether the reply won the race against the timeout.
        AsyncCall<Request, ResponseBean> asyncCall = new AsyncCall<Request, ResponseBean>(request) {


            private Response response;
            private Response.Builder builder;
            private CountDownLatch latch = new CountDownLatch(1);
            private boolean isCallbackReturn = false;

            @Override
            protected void execute() {
                builder = new Response.Builder(t);
                if (state == State.Connected && channel != null && channel.pipeline() != null && handshaker.isHandshakeComplete()) {
                    WsClientHandler clientHandler = null;
                    try {
                        clientHandler = (WsClientHandler) channel.pipeline().get("WsClientHandler");
                        String sendString = t.jsonBody();
                        LogUtils.i("异步发送内容: " + sendString);
                        // Registered before the write, as in execute(), so an early reply is
                        // still matched.
                        clientHandler.addAsyncCall(t.uuid, this);
                        channel.writeAndFlush(new TextWebSocketFrame(sendString)).sync();
                        // The await result is ignored; only isCallbackReturn decides. With timeout
                        // 15000 and no reply for 15 s, the callback gets TIME_OUT with "获取资源超时1"
                        // and the registration is removed.
                        latch.await(timeout, TimeUnit.MILLISECONDS);
                        if (!isCallbackReturn) {
                            response = builder.code(ServerCode.TIME_OUT).message("获取资源超时1").build();
                            setCallback();
                            clientHandler.removeAsyncCall(t.uuid);
                        }
                    } catch (Throwable e) {
                        LogUtils.e(e.getMessage());
                        response = builder.code(ServerCode.GET_SOURCE_EXCETION).message("获取资源异常").build();
                        setCallback();
                        if (clientHandler != null) {
                            clientHandler.removeAsyncCall(t.uuid);
                        }
                    }
                } else {
                    response = builder.code(400).message("连接未连接或已断开").build();
                    setCallback();
                }
            }

            @Override
            public AsyncCall setK(ResponseBean k) {
                isCallbackReturn = true;
                latch.countDown();
                if (k == null) {
                    response = builder.code(ServerCode.TIME_OUT).message("获取资源超时2").build();
                    setCallback();
                } else {
                    if (k.getCode() == ServerCode.SUCCESS) {
                        //成功
                        ResponseBody responseBody = new ResponseBody();
                        responseBody.setBody(k.getContent().getBody().toString());
                        response = builder.code(ServerCode.SUCCESS).message("成功").body(responseBody).build();
                        setCallback();
                    } else {
                        response = builder.code(k.getCode()).message(k.getInfo()).build();
                        setCallback();
                    }
                }
                return this;
            }

            // Every outcome path goes through here; a null responseCallback turns the result into
            // a no-op.
            private void setCallback() {
                if (responseCallback != null) {
                    responseCallback.callback(response);
                }
            };
        };
        asyncCall.setT(request);
        blockingThreadPool.execute(asyncCall);
    }

    @Override
    public Call newCall(Request request) {
        AssistCheck.notNull(request, "Request must not be null");
        request.from = loginHeader.getID();
        return RealCall.newRealCall(this, request);
    }

    /**
     * Holds one listener; a second call replaces the first.
     */
    public WsClient addClientRequestLisener(TCall<ClientRequestLisetner> clientRequestLisener) {
        this.clientRequestLisener = clientRequestLisener;
        return this;
    }

    /**
     * 添加客户端连接监听器
     *
     * @param clientConnectListener
     * @return
     */
    public WsClient addClientConnectLisener(ClientConnectListener clientConnectListener) {
        this.clientConnectListener = clientConnectListener;
        return this;
    }


    /**
     * Same effect as setServerCmdListener: one listener, replaced on each call.
     */
    public void addServerCmdListener(ServerCmdListener serverCmdListener) {
        this.serverCmdListener = serverCmdListener;
    }


    /**
     * A second call does nothing. The flag is set before setState(Close) so that no reconnect is
     * queued; setState then returns early, so close() is called here directly, and it needs state
     * Close to act.
     */
    public void release() {
        if (this.activityRelease) {
            return;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (iceTimer != null) {
            iceTimer.cancel();
            iceTimer = null;
        }
        this.activityRelease = true;
        setState(State.Close, "release");
        close();
    }


    /**
     * 获取连接状态
     *
     * @return
     */
    public State getState() {
        return state;
    }

    /**
     * Changes the cookie on the LoginHeader that this client shares with its builder.
     */
    public WsClient resetCookie(String cookie) {
        loginHeader.setCookie(cookie);
        return this;
    }


    /**
     * 信令连接状态
     */
    public enum State {
        /**
         * connectServer refuses to start from Connecting or Connected, and Close is the value that
         * setState turns into teardown plus reconnect.
         */
        Unconnected, ReConnect, Connecting, Connected, Disconnect, ConnectedFail, Close
    }

    /**
     * The state is stored and logged first. After release, nothing else happens and the listener
     * is not told. Otherwise Close tears down and queues a reconnect, and the listener is notified
     * for every state.
     */
    void setState(State state, String log) {
        this.state = state;
        LogUtils.i("通信中心状态变化: " + state.name() + ", " + log + " ，" + activityRelease);
        if (activityRelease) {
            return;
        }
        if (state == State.Close) {
            close();
            // The sleep runs on singlePool, not on the caller; activityRelease is checked again
            // after the wait, so a release during the wait cancels the reconnect.
            singlePool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogUtils.d("等待 " + waitConnectTime + " 重连");
                        Thread.sleep(waitConnectTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!activityRelease)
                        connectServer();
                    else
                        LogUtils.d("主动释放不重连");
                }
            });

        }
        if (clientConnectListener != null) {
            // The ICE timer is only started when a connect listener is registered, because this
            // check sits inside the listener null check.
            if (this.state == State.Connected) {
                initIceServers();
            }
            clientConnectListener.change(getState(), log);
        }
    }


    /**
     * One timer per client: later Connected transitions return early. The first run is immediate,
     * then it repeats every 1000 * 60 * 30 = 1,800,000 ms (30 min); the timer is not a daemon, so
     * it keeps running until release cancels it.
     */
    public void initIceServers() {
        //如果已经创建定时器，不再初始化进程
        if (iceTimer != null) {
            return;
        }
        iceTimer = new Timer(false);
        task = new TimerTask() {
            @Override
            public void run() {
                fetchIceServers();
            }
        };
        iceTimer.schedule(task, new Date(), 1000 * 60 * 30);
    }

    /**
     * Sends {"data":{},"cmdName":"getTurnAddr"} to dcsPointName, turns each entry of the reply's
     * data.turnList into an IceServer, and stores the list in PeerHelper under this login ID.
     */
    private void fetchIceServers() {
        // A tick while disconnected is skipped, and the timer keeps firing on schedule.
        if (state != State.Connected) {
            return;
        }
        LogUtils.d("获取turn服务器");
        JSONObject getTurnAddr = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            getTurnAddr.put("data", data);
            getTurnAddr.put("cmdName", "getTurnAddr");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .from(loginHeader.getID())
                .to(dcsPointName)
                .reqrpc(getTurnAddr.toString())
                .build();
        Mitaren.wsClientSendDataEnqueueServerString(request, s -> {
            LogUtils.d("getTurnAddr返回:" + s);
            if (s != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    JSONObject replyData = jsonObject.optJSONObject("data");
                    if (replyData != null) {
                        JSONArray turnList = replyData.optJSONArray("turnList");
                        int lenght = turnList.length();
                        List<PeerConnection.IceServer> iceServers = new LinkedList<>();
                        for (int i = 0; i < lenght; i++) {
                            JSONObject jsonTurn = turnList.optJSONObject(i);
                            LogUtils.d("jsonTurn:" + jsonTurn);

                            String p2p_host = jsonTurn.optString("url");
                            String p2p_user = jsonTurn.optString("user");
                            String p2p_pass = jsonTurn.optString("password");

                            PeerConnection.IceServer iceServer;
                            // Credentials are attached only when user is non-empty and not the
                            // literal text "null"; otherwise the server is built from its url
                            // alone.
                            if (p2p_user != null && p2p_user.length() != 0 && !"null".equals(p2p_user)) {
                                iceServer = PeerConnection.IceServer.builder(p2p_host)
                                        .setUsername(p2p_user).
                                                setPassword(p2p_pass.replaceAll("\\\\", ""))
                                        .createIceServer();
                            } else {
                                iceServer = PeerConnection.IceServer.builder(p2p_host).createIceServer();
                            }
                            iceServers.add(iceServer);
                        }
                        // Replaces any list stored earlier for this ID rather than appending to
                        // it.
                        PeerHelper.setIceServers(loginHeader.getID(), iceServers);
                        LogUtils.d("size:" + PeerHelper.getIceServers(loginHeader.getID()).size());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Acts only when state is Close and a channel exists. It releases the handler's pending
     * waiters, sends a close frame, then deregisters and closes the channel and clears it.
     * Exceptions are printed rather than thrown, so setState goes on to schedule the reconnect.
     */
    private void close() {
        LogUtils.i("通信中心close: " + state.name() + " channel != null" + (channel != null));
        try {
            if (state == State.Close && channel != null) {

                ChannelPipeline pipeline = channel.pipeline();
                if (pipeline != null) {
                    pipeline.deregister();
                    WsClientHandler clientHandler = (WsClientHandler) pipeline.get("WsClientHandler");
                    if (clientHandler != null) {
                        clientHandler.release();
                        pipeline.remove(WsClientHandler.class);
                    }
                }
                if (handshaker != null) {
                    handshaker.close(channel, new CloseWebSocketFrame());
                }
                channel.deregister();
                channel.close();
                channel = null;
                LogUtils.i("channel.close()");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * seconds = 10 gives a 20 s reader-idle and a 10 s writer-idle timeout; the handler goes only
     * on the current channel, so a reconnected channel does not have it.
     */
    public void setConnectionLostTimeout(int seconds) {
        if (channel != null) {
            channel.pipeline().addFirst(new IdleStateHandler(seconds * 2, seconds, 0));
        }
    }

    /**
     * When Connected it always forces a Close and reconnect. When not connected it forces one only
     * if 2 * timeout has passed since the last forced reconnect; with timeout 30000, that means at
     * most once every 60 s.
     */
    public void checkConnect() {
        long now = System.currentTimeMillis();
        if (state != State.Connected) {
            LogUtils.d("通信中心正在连接中……");
            if (now - lastConnectedTime < timeout * 2) {
                return;
            }
            LogUtils.d("超时");
        }
        lastConnectedTime = now;
        setState(State.Close, "通信中心重新创建连接1");
    }


    /**
     * Defaults: open timeout 30000 ms, send timeout 15000 ms, peer listener on, and
     * retryConnectTime 0, which WsClient turns into 15000.
     */
    public static final class Builder {
        int timeout; //websocket打开超时时间
        int sendTimeout; //发送数据超时时间
        String host;
        int port;
        String protocol;
        URI uri;
        LoginHeader loginHeader;
        long retryConnectTime;
        boolean userPeerListener;

        public Builder(LoginHeader loginHeader) {
            AssistCheck.notNull(loginHeader, "LoginHeader must not be null");
            this.loginHeader = loginHeader;
            this.timeout = 30 * 1000;
            this.sendTimeout = 15 * 1000;
            this.userPeerListener = true;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public Builder setProtocol(String protocol) {
            this.protocol = protocol;
            return this;
        }

        public Builder setRetryConnectTime(long time) {
            this.retryConnectTime = time;
            return this;
        }

        /**
         * 是否自动处理与对端p2p连接事件
         *
         * @param flag 是否自动处理
         * @return builder
         */
        public Builder userPeerListener(boolean flag) {
            this.userPeerListener = flag;
            return this;
        }

        /**
         * Host must be non-empty, and createSocketUri checks the port before the URI is built.
         */
        public WsClient build() {
            AssistCheck.notEmpty(host, "Host must not be null or empty");
            createSocketUri();
            return new WsClient(this);
        }

        /**
         * Matches "wss" in any letter case; an empty or other protocol means a plain connection.
         */
        public boolean isSSL() {
            return !StringUtils.isEmpty(protocol) && protocol.toLowerCase().equals("wss");
        }

        private void createSocketUri() {
            AssistCheck.notNull(loginHeader, "LoginHeader must not be null");
            AssistCheck.port(port);
            try {
                if (StringUtils.isEmpty(protocol)) {
                    uri = new URI("ws://" + host + ":" + port + "/ws");
                } else {
                    uri = new URI(protocol + "://" + host + ":" + port + "/ws");
                }

            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

        }
    }

    public ServerCmdListener getServerCmdListener() {
        return serverCmdListener;
    }

    public void setServerCmdListener(ServerCmdListener serverCmdListener) {
        this.serverCmdListener = serverCmdListener;
    }

}
