/*
 * Keeps one WebSocket connection to the currently selected device and passes its events on through
 * EventBus and a map of keyed listeners. The address comes from the device model. initWebSocket
 * records the target address, opens a client and starts a 10 s timer. Each tick pings while
 * connected, or tears down and reconnects when not, and does nothing in P2P or near-UPnP mode. A
 * new ping goes out only after the last one's pong came back, and a missed pong forces a
 * reconnect. switchWebsocket, resetWebSocket and close combine disable (stop the timer, forget the
 * address) and disableSocket (close the client, reset heartbeat state) in different ways.
 */
package com.cm.sjy.dao;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.SocketReConnectEvent;
import com.cm.sjy.event.WebSockEvent;
import com.cm.sjy.event.remote.ClearOperateCodeEvent;
import com.cm.sjy.event.remote.FormatDiskEvent;
import com.cm.sjy.event.remote.RemoteLoginEvent;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.wxj.BaseRemoterRequest;
import com.cm.sjy.protocol.wxj.RemoterCtrMonitorResponse;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.ui.safetybox.event.RestSafetyBoxCodeEvent;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class NewSocketManager {
    private static String TAG = "NewSocketManager";
    private WebSocketClient webSocketClient;
    /**
     * Time in millis of the last pong from the current device; reset to 0 whenever the socket is
     * torn down.
     */
    private long lastReceivePingTime = 0;
    /**
     * Heartbeat gate: cleared when a ping is sent and set again by a pong from the current device;
     * it starts true so the first tick can ping.
     */
    private boolean isReceivePong = true;
    /**
     * Address the live client was built for; null makes isCurrentDevice false and makes
     * switchWebsocket open a fresh connection.
     */
    private String websocketIp_port = null;
    /**
     * WebSocket连接等待时间，10s
     */
    static final long INIT_WAIT_TIME = 1000 * 10;

    /**
     * 定时器发送间隔，10s
     */
    static final long DISATCE_TIME = 10000;

    /**
     * Listeners keyed by a caller-chosen id; the keys "importMoreFile" and "selectExportFile" also
     * receive routed messages, and the whole map is cleared on switch and close.
     */
    ConcurrentHashMap<String, OnSocketConnectListener> socketConnectListenerMap = new ConcurrentHashMap<>();

    //单例
    private static class NewSocketManagerInstance {
        /**
         * Holder idiom: the instance is created on first getInstance call, and JVM class
         * initialisation makes that creation happen once.
         */
        private static final NewSocketManager INSTANCE = new NewSocketManager();
    }

    public static NewSocketManager getInstance() {
        return NewSocketManagerInstance.INSTANCE;
    }

    private static String nowDeviceIpPort() {
        String ip_port = "ws://";
        if (WorkApp.getDeviceModel().isOldPortInfo() || !CMDeviceUtils.isCMP()) {
            ip_port = ip_port + WorkApp.getDeviceModel().getDeviceLocationIp() + ":" + WorkApp.getDeviceModel().getDeviceWsPort();
        } else {
            if (WorkApp.getDeviceModel().checkProtocolIsHttps(true)) {
                ip_port = "wss://" + WorkApp.getDeviceModel().getDeviceLocationIp() + ":" + WorkApp.getDeviceModel().getDeviceWssPort();
            } else {
                ip_port = ip_port + WorkApp.getDeviceModel().getDeviceLocationIp() + ":" + WorkApp.getDeviceModel().getDeviceWssPort();
            }
        }
        return ip_port;
    }

    public static URI wsUrl() throws URISyntaxException {
        final String ip_port = nowDeviceIpPort();
        LogUtils.i(TAG, "wsUrl:" + ip_port);
        return new URI(ip_port);
    }

    /**
     * Lets the pong handler ignore pongs that arrive from a client built for a previously selected
     * device.
     */
    public boolean isCurrentDevice() {
        return websocketIp_port != null && websocketIp_port.equals(nowDeviceIpPort());
    }

    public void initWebSocket(boolean relogin) {
        // The address is recorded before connecting so pongs from this client match
        // isCurrentDevice; startTimer only creates a timer or task when none exists, so repeated
        // calls don't stack ticks.
        websocketIp_port = nowDeviceIpPort();
        initWebSocketAction(relogin);
        startTimer();
    }

    /**
     * 切换设备websocket断开原来连接（当前设备发生变化或websocket是空时）
     * 开始重连新设备webSocket
     */
    public void switchWebsocket() {
        LogUtils.i(TAG, "switchWebsocket,lastIp-->" + websocketIp_port);
        // Listeners are always dropped, but the connection is rebuilt only when no address is
        // recorded or the device address changed; the same device keeps its existing socket.
        socketConnectListenerMap.clear();
        if (StringUtils.isEmptyOrNull(websocketIp_port)) {
            initWebSocket(false);
        } else if (!websocketIp_port.equals(nowDeviceIpPort())) {
            LogUtils.i(TAG, "disableSocket,lastIp-->" + websocketIp_port);
            // The timer is stopped first so a tick can't reconnect to the old address mid-switch;
            // disable also nulls the address that initWebSocket then sets anew.
            disable();
            disableSocket();
            initWebSocket(false);
        }
    }


    /**
     * Unlike switchWebsocket, this keeps the running timer and only replaces the client, passing
     * relogin through to the open handler.
     */
    public void resetWebSocket(boolean relogin) {
        disableSocket();
        initWebSocket(relogin);
    }

    public void connectSocket(){
        initWebSocket(false);
    }

    private void initWebSocketAction(boolean relogin) {
        URI uri = null;
        try {
            uri = wsUrl();
            webSocketClient = new WebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    // Sticky, so subscribers registered later still see the connected state.
                    EventBus.getDefault().postSticky(new SocketReConnectEvent(true));
                    // On relogin a userLogin request carrying access id and device id is sent as
                    // soon as the socket opens.
                    if (relogin) {
                        webSocketClient.send(new Gson().toJson(new BaseRemoterRequest(WorkApp.getDeviceModel().getAccessId(), "userLogin", WorkApp.getDeviceModel().getDeviceId())));
                    }
                    for (OnSocketConnectListener listener : socketConnectListenerMap.values()) {
                        // Listeners receive an empty string rather than handshake data.
                        if (listener != null) listener.connected("");
                    }

                }

                //接收远程服务器消息（或者是P2P服务器消息）
                @Override
                public void onMessage(String message) {
                    LogUtils.e(TAG, "onMessage!" + message);
                    if (!StringUtils.isEmpty(message)) {
                        RemoterCtrMonitorResponse obj = new Gson().fromJson(message, RemoterCtrMonitorResponse.class);
                        if (obj != null) {
                            // The first three commands are consumed and return early; import and
                            // export commands notify their listener and fall through to
                            // RemoteLoginEvent; any other command only reaches RemoteLoginEvent.
                            if ("restSafetyBoxCode".equals(obj.getCmdName())) {
                                EventBus.getDefault().post(new RestSafetyBoxCodeEvent(message));
                                return;
                            } else if ("clearOperateCode".equals(obj.getCmdName())) {
                                EventBus.getDefault().post(new ClearOperateCodeEvent(message));
                                return;
                            } else if ("formatDisk".equals(obj.getCmdName())) {
                                //main中格式化硬盘响应回调
                                EventBus.getDefault().postSticky(new FormatDiskEvent(message));
                                return;
                            } else if ("importMoreFile".equals(obj.getCmdName())) {
                                //保密箱导入文件回调
                                OnSocketConnectListener listener = socketConnectListenerMap.get("importMoreFile");
                                if (listener != null) listener.onMessage(message);
                            } else if ("autoExportFile".equals(obj.getCmdName()) || "selectExportFile".equals(obj.getCmdName())) {
                                //保密箱导出文件回调
                                OnSocketConnectListener listener = socketConnectListenerMap.get("selectExportFile");
                                if (listener != null) listener.onMessage(message);
                            }
                        }

                        // Reached by every non-empty message not returned above, including ones
                        // that parse to null.
                        EventBus.getDefault().post(new RemoteLoginEvent(message));
                    }
                }

                @Override
                public void onClose(int error, String reason, boolean remote) {
                    LogUtils.e(TAG, "onClose!" + (remote ? "客户端断开" : "服务端断开") + ";" + error + "  " + reason);

                    // Close is only reported to listeners; reconnection is left to the timer tick
                    // that finds the socket not open.
                    for (OnSocketConnectListener listener : socketConnectListenerMap.values()) {
                        if(listener!=null) listener.closed(error, reason, remote);
                    }

                }

                @Override
                public void onError(Exception ex) {
                    LogUtils.e(TAG, "Error!" + ex);
                    // A sticky false here mirrors the sticky true posted on open.
                    EventBus.getDefault().postSticky(new SocketReConnectEvent(false));
                }

                @Override
                public void onWebsocketPing(WebSocket conn, Framedata f) {
                    super.onWebsocketPing(conn, f);
                    LogUtils.i(TAG, f.toString());
                }

                @Override
                public void onWebsocketPong(WebSocket conn, Framedata f) {
                    super.onWebsocketPong(conn, f);
                    LogUtils.i(TAG, f.toString());
                    // Only a pong for the current address refreshes the heartbeat; unless the user
                    // lacks permission, it also marks the device online and sets LAN or WAN
                    // depending on FORCE_WAN.
                    if (isCurrentDevice()) {
                        isReceivePong = true;
                        lastReceivePingTime = System.currentTimeMillis();
                        if (!WorkApp.userNoPermiss) {
                            WorkApp.getDeviceModel().lanHttpStatus = Constants.DeviceNetWorkStatus.ONLINE;
                            WorkApp.setNetworkStatus(LogUtils.FORCE_WAN ? MethodUtils.Wifi_NetWork_WAN : MethodUtils.Wifi_NetWork_LAN);
                            EventBus.getDefault().postSticky(new WebSockEvent());
                        }
                    } else {
                        LogUtils.d("pong 返回非当前设备不处理");
                    }

                }
            };
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        try {
            // For wss the client gets its socket from a custom TLS factory, which has to happen
            // before connect.
            if (uri.getScheme().equals("wss")) {
                trustAllHosts(webSocketClient);
            }
            // The org.java_websocket connect call returns at once and runs the handshake on its
            // own thread, so results arrive only through the callbacks above.
            webSocketClient.connect();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 是否发送成功
     */
    public boolean send(String msg) {
        // Nothing is queued when the socket is not open; the false return leaves any retry to the
        // caller.
        if (isConnect()) {
            LogUtils.i(TAG, "sendMessage:" + msg);
            webSocketClient.send(msg);
            return true;
        }
        return false;

    }

    public boolean isConnect() {
        return webSocketClient != null && webSocketClient.isOpen();
    }

    public void disableSocket() {
        if (isConnect()) {
            webSocketClient.close();
        }
        LogUtils.i(TAG, " disableSocket:" + isConnect());
        // Heartbeat state is reset so the next client starts with a ping on its first tick.
        lastReceivePingTime = 0;
        isReceivePong = true;
        webSocketClient = null;
    }

    /**
     * Full teardown: listeners, then timer and address, then the client.
     */
    public void close() {
        socketConnectListenerMap.clear();
        disable();
        disableSocket();
    }

    public void setSocketConnectListener(String uuid, OnSocketConnectListener listener) {
        socketConnectListenerMap.put(uuid, listener);
    }

    public void removeSocketConnectListener(String uuid) {
        // Null or empty ids are ignored, which also keeps a null key away from ConcurrentHashMap.
        if (!StringUtils.isEmptyOrNull(uuid) && socketConnectListenerMap.containsKey(uuid)) {
            socketConnectListenerMap.remove(uuid);
        }
    }

    private void disable() {
        LogUtils.i(TAG, "socketManager-->disable");
        // A cancelled java.util.Timer can't be scheduled again, so both references are nulled and
        // startTimer builds new ones.
        if (timer != null) timer.cancel();
        if (timerTask != null) timerTask.cancel();
        websocketIp_port = null;
        timer = null;
        timerTask = null;
    }


    Timer timer;
    TimerTask timerTask;

    /**
     * The first tick runs 10 s after scheduling, then every 10 s.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // In P2P or near-UPnP mode the heartbeat and reconnect are skipped
                        // entirely.
                        if (InfoTransLogic.getInstance().isP2P() || InfoTransLogic.getInstance().isNear_UPNP()) {
                            return;
                        }
                        if (isConnect()) {
                            LogUtils.i(TAG, "TimerTask->isConnect:" + isConnect() + " sendPing");
                            sendPing();
                        } else {
                            LogUtils.i(TAG, "TimerTask->isConnect:" + isConnect() + " Socket is disConnect!!!");
                            // Reconnect path: drop the client, optionally check the device, then
                            // initWebSocket; its startTimer call sees the existing timer and task
                            // and adds nothing.
                            disableSocket();
                            checkDeviceIsConnect(false);
                            initWebSocket(false);
                        }
                    } catch (Throwable e) {
                        // Catching everything keeps the timer thread alive, since an exception
                        // thrown out of a TimerTask ends the whole Timer.
                        e.printStackTrace();
                    }
                }
            };
            timer.schedule(timerTask, INIT_WAIT_TIME, DISATCE_TIME);
        }
    }

    /**
     * Only in near-no-UPnP mode does this ask DeviceManager to check the connected device's online
     * state.
     */
    private void checkDeviceIsConnect(boolean isCurrentDevice) {
        if (InfoTransLogic.getInstance().isNearNoUPnp()) {
            DeviceManager.getInstance().isOnlineWithConnectDevice(true, 1);
        }
    }

    /**
     * 发送心跳
     */
    private void sendPing() {
        if (isConnect()) {
            try {
                // Trace: tick 1 sees isReceivePong true, clears it and pings; a pong sets it true
                // again; if tick 2 still sees false, no pong came within about 10 s and the socket
                // is rebuilt.
                if (isReceivePong && webSocketClient != null) {
                    isReceivePong = false;
                    webSocketClient.sendPing();
                } else {
                    LogUtils.i(TAG, "sendPing--检查超时");
                    lastReceivePingTime = 0;
                    disableSocket();
                    // connectSocket goes through initWebSocket, so the address is recorded again
                    // and a new client is created.
                    connectSocket();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    /**
     * Builds a TLS context whose trust manager returns from both checks without throwing, and
     * installs a socket from its factory on the client; failures are only printed, leaving the
     * client with its default socket.
     */
    private static void trustAllHosts(WebSocketClient webSocketClient) {
        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            @Override
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return new java.security.cert.X509Certificate[]{};
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }
        }};

        // Install the all-trusting trust manager
        SSLContext sc;
        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new java.security.SecureRandom());
            SSLSocketFactory factory = sc.getSocketFactory();
            webSocketClient.setSocket(factory.createSocket());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * connected fires on every open with an empty string; onMessage fires only for the import and
     * export keys; closed fires on every close.
     */
    public interface OnSocketConnectListener {

        void connected(String paramServerHandshake);

        void onMessage(String message);

        void closed(int code, String reason, boolean remote);

    }
}
