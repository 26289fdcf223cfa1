/*
 * Tracks how the app reaches the currently selected device and publishes that state as one of four
 * conState values: offline, near (LAN), near via UPnP, or distal (remote). After connectWs brings
 * up the Mitaren signalling client, checkDeviceIsNear probes in order: the LAN on Wi-Fi, then UPnP
 * when the device supports it, then P2P through Rtc/MainTaskManager when the state is distal and
 * the device uses P2P. Every path ends in checkFinish, which settles isChecking, clears the
 * 20-second re-entry guard, posts UI events and notifies the single ClientNetCheckListener. The
 * peer listener registered in the constructor and connectListener feed connection changes back
 * into the same fields: target, conState, isPeerConnect, toConnectP2p and isChecking.
 */
package com.cm.sjy.p2p;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.data.source.remote.upload.UserUploadTasks;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.event.UmengLogoutEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.HttpJsonData;
import com.cm.sjy.http.NetParams;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.protocol.wxj.PushExtraResp;
import com.cm.sjy.protocol.wxj.WXJBaseReqProtocol;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.ui.home.v3.V3DeviceListContentFragment;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.gson.JsonHelpUtil;
import com.cm.weixiangji.R;
import com.google.gson.JsonObject;

import io.WsPeerManager;
import io.mitaren.ClientConnectListener;
import io.mitaren.Mitaren;
import io.mitaren.WsClient;
import io.mitaren.model.SecretReq;
import io.rtc.Dispatcher;
import io.rtc.MainTaskManager;
import io.rtc.OnPeerConnectListener;
import io.rtc.Peer;
import io.rtc.Rtc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * Used as a lazy singleton. Probe callbacks, Handler messages, x.task() posts and singlePool all
 * read and write the same unsynchronised state fields.
 */
public class InfoTransLogic {
    private static final String TAG = InfoTransLogic.class.getName();
    /**
     * A single thread, so connectWs runs its isConnect test-and-set and Mitaren.init one request
     * at a time, in submission order.
     */
    public static ExecutorService singlePool = Executors.newSingleThreadExecutor();

    private InfoTransLogic() {
        // The listener is registered once, when the singleton is built, and it lives as long as
        // the process. Each callback first ignores any peer whose comm id differs from
        // WorkApp.getCommId(), so peers that belong to other comm ids never change this state.
        Dispatcher.getInstance().registerAppOnPeerConnectListener(new OnPeerConnectListener() {
            // Acts only on the first connection after a reset: it marks the peer up, clears
            // toConnectP2p and ends the check through checkFinish. A repeated connected event
            // while isPeerConnect is already true does nothing.
            @Override
            public void connected(Peer peer) {
                if(!peer.getCommId().equals(WorkApp.getCommId())){
                    return;
                }
                if (!isPeerConnect) {
                    log("Peer连接成功！！！！" + peer.getTarget() + " " + peer.getPassID() + "  " + (System.currentTimeMillis() - conStartTime));
                    isPeerConnect = true;
                    toConnectP2p = false;
                    checkFinish();
                }
            }

            // Clears all three connection flags and calls the listener only when the closed peer's
            // target equals the currently selected target. A closed peer for a previously selected
            // device changes the flags but fires no callback.
            @Override
            public void closed(Peer peer) {
                if(!peer.getCommId().equals(WorkApp.getCommId())){
                    return;
                }
                log("peer连接断开,触发监听");
                log("peer连接断开---检查通讯中心连接情况：" + Mitaren.isWsClientConnected(WorkApp.getCommId()));

                boolean isCurrentTarget = false;
                if (target != null) {
                    isCurrentTarget = target.equals(peer.getTarget());
                }
                isPeerConnect = false;
                toConnectP2p = false;
                isChecking = false;

                if (!isPeerConnect) {
                    log("peer连接断开,触发监听 " + isCurrentTarget);
                    if (isCurrentTarget && InfoTransLogic.this.listener != null) {
                        InfoTransLogic.this.listener.result();
                    }
                } else {
                    log("peer连接断开,触发监听 " + isCurrentTarget);
                    if (isCurrentTarget) {
                        p2pRtcReleasePeer(target);
                        WsPeerManager.getInstance().nonBlockingThreadPool.execute(() -> {
                            try {
                                Thread.sleep(1000 * 5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            DeviceManager.getInstance().isOnlineWithConnectDevice(false, 6);
                        });
                    }
                }
            }

            // The return value tells the peer layer whether to reconnect by itself. It returns
            // true only for the current target, and only while the signalling client is connected
            // and the device is not reachable near or over UPnP. When it returns true, the state
            // is flagged as checking and the UI is told.
            @Override
            public boolean startAutoToConnect(Peer peer) {
                if(!peer.getCommId().equals(WorkApp.getCommId())){
                    return false;
                }
                if (peer.getTarget() != null && target != null && peer.getTarget().equals(target)) {
                    if (!Mitaren.isWsClientConnected(WorkApp.getCommId())) {//通讯中心都没有连接 就不进行重连
                        log("startAutoToConnect =" + peer.getTarget() + "  检查通讯中心连接情况：" + Mitaren.isWsClientConnected(WorkApp.getCommId()) + " 不重连。等待信令中心连接");
                        return false;
                    } else if (InfoTransLogic.this.isNear()) {
                        //如果是近场不需要重连
                        log("startAutoToConnect =" + peer.getTarget() + "isNear():" + isNear());
                        return false;
                    } else {
                        log("peer连接断开,触发监听:正在重新获取PassId peer.getTarget():" + peer.getTarget() + "  target:" + target);
                        isPeerConnect = false;
                        toConnectP2p = true;
                        isChecking = true;
                        sendUiMessage();
                        return true;
                    }
                } else {
                    return false;
                }
            }

            // The automatic reconnect is over, whatever its result. The flags are cleared and
            // reSetConnectState(true) starts a full re-probe one second later.
            @Override
            public void endAutoToConnect(Peer peer, boolean result) {
                if(!peer.getCommId().equals(WorkApp.getCommId())){
                    return ;
                }
                log("peer 重新连接");
                isPeerConnect = false;
                toConnectP2p = false;
                isChecking = false;
                InfoTransLogic.this.reSetConnectState();
            }
        });
    }

    /**
     * 获取云平台通讯中心
     * @param callBack
     */
    public void getDscInfo(final WXJHttpBaseInter callBack){
        // callBack.onFinish runs in every case: on success, on a failed request and on a parse
        // error. The caller can therefore chain the next step on it without a separate error path.
        DeviceCmdAgent.getInstance().getDcsInfo(new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String msg, String jsonStr) {
                if (isSuccess()) {
                    try {
                        JSONObject jo = new JSONObject(jsonStr);
                        String dcsHost = jo.optString("dcsHost");
                        int dcsPort= jo.optInt("dcsPort");
                        String dcsProtocol= jo.optString("dcsProtocol");
                        // Stores the triple only when the host is non-empty and the port is
                        // positive. A response such as {"dcsHost":"","dcsPort":0} keeps whatever
                        // the preferences already hold.
                        if(!StringUtils.isEmptyOrNull(dcsHost) && dcsPort>0){
                            WorkApp.getShare().put("dcsHost", dcsHost);
                            WorkApp.getShare().put("dcsPort", dcsPort);
                            WorkApp.getShare().put("commProtocol", dcsProtocol);
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                callBack.onFinish();
            }
        });
    }

    /**
     * These three fields cache the endpoint used by connectWs. Once filled, they are not reloaded
     * from preferences, so values that getDscInfo saves later do not reach this instance.
     */
    private String commIp;
    private int commPort;
    private String commProtocol;//指定用户协议：ws、wss

    /**
     * Resolves the host in this order: the cached field, then the "dcsHost" preference, then a
     * fixed fallback host passed through WXJDeviceHttpConfigs.serverHost.
     */
    public String getWSCommIp(){
        if(StringUtils.isEmptyOrNull(commIp)){
            String host = WorkApp.getShare().getString("dcsHost");
            if(StringUtils.isEmptyOrNull(host)){
                this.commIp = com.cm.sjy.http.WXJDeviceHttpConfigs.serverHost("203.0.113.38");
            }else{
                this.commIp = host;
            }
        }
        return commIp;
    }

    /**
     * Falls back to "ws" when neither the cache nor the "commProtocol" preference holds a value.
     */
    public String getWSCommProtocol(){
        if(StringUtils.isEmptyOrNull(commProtocol)){
            String protocol = WorkApp.getShare().getString("commProtocol");
            if(StringUtils.isEmptyOrNull(protocol)){
                this.commProtocol = "ws";
            }else{
                this.commProtocol = protocol;
            }
        }
        return commProtocol;
    }

    /**
     * A port of 0 or below counts as unset. The order is the cached field, then the "dcsPort"
     * preference, then 6600.
     */
    public int getWsCommPort(){
        if(commPort<=0){
            int port = WorkApp.getShare().getInt("dcsPort");
            if(port<=0){
                this.commPort = 6600;
            }else{
                this.commPort = port;
            }
        }
        return commPort;
    }

    private static volatile InfoTransLogic instance = null;

    /**
     * Double-checked locking on the volatile instance means the constructor, and with it the
     * peer-listener registration, runs at most once.
     */
    public static InfoTransLogic getInstance() {
        if (instance == null) {
            synchronized (InfoTransLogic.class) {
                if (instance == null) {
                    instance = new InfoTransLogic();
                }
            }
        }
        return instance;
    }

    private ClientNetCheckListener listener;
    /**
     * The device being connected to. When it is null, checkDeviceIsNear ends at once through
     * checkFinish, and cancelConnect sets it back to null.
     */
    private String target;


    public void setTarget(String target) {
        this.target = target;
        log("连接设备 target:" + target);
    }

    /**
     * The start time of the current probe. It is used only to log elapsed milliseconds, and each
     * LAN or UPnP probe and each reset sets it again.
     */
    private long conStartTime = 0;

    public void reSetConnectState() {
        reSetConnectState(true);
    }

    /**
     * Forces the offline state and drops the peer at once, so the UI shows offline during the
     * re-probe. With relodModel true, message 100 is replaced and re-sent with a one-second delay,
     * so a burst of resets causes a single checkDeviceIsNear. If the Handler throws, the check
     * runs immediately instead.
     */
    public void reSetConnectState(boolean relodModel) {
        log("切换设备或客户端网络异常,重连检测设备信息:" + relodModel);
        conStartTime = System.currentTimeMillis();
        // The three branches only log the current network type. They change no state.
        if (networkStatus() == MethodUtils.Wifi_NetWork) {
            log("WorkApp.networkStatus ：MethodUtils.Wifi_NetWork");
        } else if (networkStatus() == MethodUtils.Wap_NetWork) {
            log("WorkApp.networkStatus ：MethodUtils.Wap_NetWork");
        } else {
            log("WorkApp.networkStatus ：MethodUtils.None_NetWork");
        }

        conState = OffLine;
        isPeerConnect = false;
        p2pRtcReleasePeer(target);
        sendUiMessage();

        if (relodModel) {
            //延迟1秒重新检查设备连接
            if (handler != null) {
                try {
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 1000);
                } catch (Throwable e) {
                    checkDeviceIsNear();
                }
            }
        }
    }

    /**
     * Set by connectWs, and cleared by onLogout or by a failed init.
     */
    boolean isConnect = false;

    /**
     * The work is queued on singlePool. When a connection is already marked, the sticky
     * WSConnectSuccessEvent(true) is posted again so that late subscribers still learn the state.
     */
    public void connectWs(String commId,String cookie) {
        singlePool.execute(new Runnable() {
            @Override
            public void run() {
                // isConnect is set before Mitaren.init and cleared in onLogout or when init
                // throws, so a failed init lets later attempts connect again.
                if (isConnect) {
                    LogUtils.d("通讯中心已连接");
                    EventBus.getDefault().postSticky(new V3DeviceListContentFragment.WSConnectSuccessEvent(true));
                    return;
                }
                try {
                    isConnect = true;

                    // The comm id is read from the "login_commId" preference and written to both
                    // WorkApp.commId and this instance. This happens before init, so the peer
                    // filters and logging use the same id.
                    WorkApp.commId = InfoTransLogic.this.commId = WorkApp.getShare().getString("login_commId");

                    log(" 开始连接通信中心！！！！commId:" + InfoTransLogic.this.commId + " commIp:" + getWSCommIp() + " commPort:" + getWsCommPort());

                    // The 2000L argument and connectListener are handed to Mitaren.init. State
                    // changes then arrive only through connectListener.change.
                    Mitaren.init(InfoTransLogic.this.commId, cookie, getWSCommIp(), getWsCommPort(),getWSCommProtocol(),
                            2000L, connectListener);
                } catch (Throwable e) {
                    isConnect = false;
                    e.printStackTrace();
                }
            }
        });
    }

    private String commId;

    /**
     * Records that a Connected state was seen. A Close event that does not follow a success is
     * ignored, apart from the 401 case, so a failed first attempt posts no disconnect event.
     */
    private boolean wsConnectSuccess = false;
    private ClientConnectListener connectListener = new ClientConnectListener() {

        @Override
        public void change(WsClient.State state, String errHint) {
            // On connect, the sticky success event goes out first. The device check follows 100 ms
            // later through x.task(), after the client reports itself connected.
            if (state == WsClient.State.Connected) {
                wsConnectSuccess = true;
                log(commId + " 通信中心连接成功！");

                //通信中心连接成功 触发主设备刷新
                EventBus.getDefault().postSticky(new V3DeviceListContentFragment.WSConnectSuccessEvent(true));
                x.task().postDelayed(()->{
                    checkDeviceIsNear();
                },100);
            } else if (state == WsClient.State.Close) {
                log(commId + " 通信中心断开连接！ msg:" + errHint);
                // The 401 case is detected by matching this exact text inside errHint. When no
                // login is found, the client for the current comm id is released. Otherwise
                // showWindow runs the no-login logout path. Neither branch resets the peer state
                // below.
                if (errHint != null && errHint.contains("WebSocket Client failed to connect,status:401 Unauthorized")) {
                    if (!CMDeviceUtils.isLoginNoToast()) {//未登录
                        Mitaren.getWsClient(WorkApp.getCommId()).release();
                        return;
                    }
                    showWindow(WorkApp.getContext().getString(R.string.info_no_login));
                    return;
                } else {
                    // Only a drop after a real connection posts WSConnectSuccessEvent(false) and
                    // goes on to reset the peer and re-probe.
                    if (!wsConnectSuccess) {
                        return;
                    }
                    wsConnectSuccess = false;

                    //通信中心断开连接 广播通信中心连接失败的消息
                    EventBus.getDefault().postSticky(new V3DeviceListContentFragment.WSConnectSuccessEvent(false));
                }
                // Runs through x.task(). It clears the peer flags, releases the peer for target,
                // refreshes WorkApp's network status from the system and starts a new check.
                x.task().post(()->{
                    isPeerConnect = false;
                    toConnectP2p = false;
                    p2pRtcReleasePeer(target);
                    WorkApp.setNetworkStatus(MethodUtils.getCurNetworkStatus(WorkApp.workApp));
                    checkDeviceIsNear();
                });
            }
        }

        @Override
        public String getCookie() {
            // The signalling client asks for the cookie each time through this method, so it
            // always gets the current NetParams value.
            return NetParams.cookies();
        }
    };

    /**
     * Chooses a logout path from the message text. With no live top activity, it logs out locally
     * and shows a toast. The other-device and no-login messages post a sticky UmengLogoutEvent.
     * Any other text opens a ConfirmDialog whose confirm button logs out.
     */
    private void showWindow(String message) {
        Activity activity = AllActivity.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            WorkApp.localLogOut();//处于后台 直接退出
            PDialogUtil.stopProgress();
            MethodUtils.showToast(WorkApp.getContext(), message);
            return;
        }
        if (WorkApp.getContext().getString(R.string.info_other_device_login).equals(message)) {
            PDialogUtil.stopProgress();
            EventBus.getDefault().postSticky(new UmengLogoutEvent(new PushExtraResp()));
        } else if (WorkApp.getContext().getString(R.string.info_no_login).equals(message)) {
            PDialogUtil.stopProgress();
            EventBus.getDefault().postSticky(new UmengLogoutEvent(WorkApp.getContext().getString(R.string.info_no_login)));
        } else {
            ConfirmDialog dialog = new ConfirmDialog(activity, null, message, new UpdateData() {
                @Override
                public void update() {
                    WorkApp.localLogOut();
                    PDialogUtil.stopProgress();
                }

                @Override
                public void cancel() {

                }
            }, true, MethodUtils.getString(R.string.i_konw));
            dialog.show();
        }
    }

    /**
     * The result of the "connection" request is not checked. checkFinish() runs on either outcome,
     * which sets isChecking to false, and a successful peer also reports itself through the
     * connected callback.
     */
    private void connectPeerText() {
        sendUiMessage();
        Object body = new Object();
        WXJBaseReqProtocol req = HttpJsonData.getWXJBaseReqProtocol("connection", body);
        String sendTxt = JsonHelpUtil.formatGson().create().toJson(req);
        MainTaskManager.getInstance()
                .connection(WorkApp.getCommId(), target, sendTxt, new MainTaskManager.ConnectionListener() {
                    @Override
                    public void result(boolean isConnectionSuccess, String path) {
                        checkFinish();
                    }
                });
    }

    /**
     * Sends the same "connection" request through Rtc wrapped in a SecretReq. Any exception while
     * building or queueing it releases the peer and ends with isChecking true.
     */
    private void sendConnect() {
        try {
            Object body = new Object();
            WXJBaseReqProtocol req = HttpJsonData.getWXJBaseReqProtocol("connection", body);
            String sendTxt = JsonHelpUtil.formatGson().create().toJson(req);
            SecretReq secretReq = SecretReq.toSecretReq(sendTxt);
            Rtc.getInstance().enqueue(WorkApp.getCommId(), secretReq, target, (JsonObject jsonObject) -> {
                log("connection:" + jsonObject);
                // Success requires a non-null reply whose "code" is either absent or equal to
                // EXCEPTION_SUCCESS. A reply that throws while being read counts as a failure.
                boolean isSuccess = false;
                try {
                    if (jsonObject == null) {
                        log("获取主passId失败");
                    } else if (jsonObject.has("code")) {
                        int code = jsonObject.getAsJsonPrimitive("code").getAsInt();
                        if (code != ExceptionCom.EXCEPTION_SUCCESS) {
                            log("获取主passId失败");
                        } else {
                            isSuccess = true;
                        }
                    } else {
                        isSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block guarantees one checkFinish per reply. A failure keeps
                    // isChecking true, because checkFinish(true) is called.
                    checkFinish(!isSuccess);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            p2pRtcReleasePeer(target);
            checkFinish(true);
        }
    }


    private void log(String txt) {
        LogUtils.i(TAG, Thread.currentThread().getName() + ":" + txt);
    }


    /**
     * These four display strings are the only values conState takes. The is* helpers compare them
     * with equals, so the text itself is part of the state.
     */
    public static final String OffLine = "离线";
    public static final String Near = "近场";
    public static final String Near_UPNP = "远端UPNP";
    public static final String Distal = "远端";

    private String conState = OffLine;
    /**
     * True only while an Rtc peer to the target is up. Set by the connected callback and cleared
     * by every reset path.
     */
    private boolean isPeerConnect = false;
    /**
     * Marks that a P2P attempt is under way. It is set before connectPeerText or the
     * auto-reconnect and cleared by checkFinish and the reset paths.
     */
    private boolean toConnectP2p = false;

    private List<DeviceModel> deviceList = new ArrayList<DeviceModel>();

    /**
     * Copies the items into the owned list, so later changes to the caller's list do not affect
     * it.
     */
    public void setDeviceList(List<DeviceModel> deviceList) {
        this.deviceList.clear();
        this.deviceList.addAll(deviceList);
    }

    /**
     * Replaces every stored entry whose serial ends with the new model's serial. An unmatched
     * model is not appended.
     */
    public void addDevice(DeviceModel model) {
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).deviceSN.endsWith(model.deviceSN)) {
                deviceList.set(i, model);
            }
        }
        log("deviceName:"+model.deviceSN +" isCommOnline:"+model.isCommOnline() + " isChecking："+isChecking+" p2p:"+model.p2p);
        // When the main device reports and no check is running, message 0 is replaced and re-sent
        // with a one-second delay. Several updates within one second therefore produce one
        // checkFinish.
        if (model.deviceSN.equals(WorkApp.getDeviceModel().deviceSN) && !isChecking){//如果是主设备上线 刷新设备信息
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0,1000);
        }else if (target == null){//主设备未选定 重新检查
            // Starts a full probe when no target has been chosen. With target null, that probe
            // ends at once through checkFinish.
            checkDeviceIsNear();
        }
    }

    /**
     * Created without a Looper, so this Handler and handler below bind to the Looper of the thread
     * that first calls getInstance, and that thread must have one.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Checks isChecking again when the message arrives. A check that started during the
            // one-second delay is not cut short.
            if (msg.what==0 && !isChecking()){
                checkFinish();
            }
            return false;
        }
    });

    private long lastRequestDeviceStatus;
    /**
     * The throttle for homeOnSupportVisible, in seconds.
     */
    private int requestDeviceStatusDis = 10;//请求设备状态间隔

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 100) {
                checkDeviceIsNear();
            }
            return false;
        }
    });

    public void homeOnSupportVisible(final boolean requireUPnp) {
        // Calls within 10 seconds are skipped unless requireUPnp is true. For example, a call at
        // t=0 runs, a call at t=4s without UPnP returns, and a call at t=11s runs. cancelConnect
        // resets the timestamp so the next call always runs.
        if ((System.currentTimeMillis() - lastRequestDeviceStatus < requestDeviceStatusDis * 1000) && !requireUPnp) {
            log("请求间隔小于 " + requestDeviceStatusDis + " s 暂时不请求");
            return;
        }
        lastRequestDeviceStatus = System.currentTimeMillis();
        log("homeOnSupportVisible - deviceInfoByUdp:" + "target:" + target);
        checkDeviceIsNear();
    }

    private boolean isChecking = false;
    private long lastCheckDeviceIsNearTime = 0L;

    /**
     * The re-entry guard. A stored time of 0 or a stamp at least 20 seconds old is replaced with
     * now and returns false, so the caller may proceed. Otherwise it returns true. For example, a
     * stamp at t=0 blocks calls at t=5s but allows one at t=20s. Finish paths store 0 to release
     * the guard early.
     */
    private boolean isCheckDeviceIsNearing() {
        if (lastCheckDeviceIsNearTime <= 0) {
            setCheckDeviceIsNearingTime(System.currentTimeMillis());
            return false;
        }
        if (System.currentTimeMillis() - lastCheckDeviceIsNearTime >= 20 * 1000) {//20s超时
            setCheckDeviceIsNearingTime(System.currentTimeMillis());
            return false;
        }
        return true;
    }

    private void setCheckDeviceIsNearingTime(long lastCheckDeviceIsNearTime) {
        this.lastCheckDeviceIsNearTime = lastCheckDeviceIsNearTime;
    }

    public void checkDeviceIsNear() {
        // The guard is read, and stamped, before the target test. A call with no target therefore
        // also stamps the time, and the checkFinish it triggers resets the stamp to 0.
        boolean checkDeviceIsNearing = isCheckDeviceIsNearing();
        log("检查当前设备连接---" + WorkApp.getDeviceModel().deviceSN + "  target:" + target + " isChecking:" + isChecking + " checkDeviceIsNear：" + checkDeviceIsNearing + " " + WorkApp.getDeviceModel().getAppCode());
        if (target == null || StringUtils.isEmptyOrNull(WorkApp.getDeviceModel().deviceSN)) {
            checkFinish();
            return;
        }
        if (checkDeviceIsNearing) {
            return;
        }
        // On Wi-Fi, the LAN probe comes first. Its failure falls through to the local-login test,
        // then the no-extranet flag, then UPnP, and otherwise the state is set to Distal without
        // UPnP. Each of these branches ends in checkDeviceIsNearFinish, noNo_NetWork or
        // checkNearNoSupport.
        if (networkStatus() == MethodUtils.Wifi_NetWork) {
            // Reaching a network resets the no-network counter, so a later no-network check needs
            // two passes before the state turns offline.
            noNewWorkTime = 0;
            log("当前无线网络-检测是否是近场网络");
            checkNearNetWork(new NearNetCheckListener() {
                @Override
                public void result(boolean isSuccess) {
                    if (isSuccess) {//近场连接成功,
                        log("检查返回近场网络---检查当前近场的连接情况");
                        checkDeviceIsNearFinish();
                    } else if (LocalLoginHelper.getInstance().isLocalLoginNoWebLogin()) {//无法进行UPNP,P2P检查 直接返回不在线
                        log("检查返回近场网络---显示是本地账号登录，不进行UPNP，P2P检查");
                        checkNearNoSupport();
                    } else {
                        log("检查返回远端网络---检查当前远端的连接情况：需要检查UPnp：" + WorkApp.getDeviceModel().canSupportUpnp());
                        if (WorkApp.getDeviceModel().disExtranetAccess == 1) {//不允许外网访问
                            noNo_NetWork();
                        } else if (WorkApp.getDeviceModel().canSupportUpnp()) {//检查upnp
                            checkUpnpNetWork(new NearNetCheckListener() {
                                @Override
                                public void result(boolean isSuccess) {
                                    //continue to p2p check
                                    if (isSuccess) {
                                        checkDeviceIsNearFinish();
                                    } else {
                                        checkDeviceIsNearFinish();
                                    }
                                }
                            });
                        } else {
                            //远端网络检查 不支持UPnp
                            conState = Distal;
                            checkDeviceIsNearFinish();
                        }
                    }
                }
            });
        } else if (networkStatus() == MethodUtils.Wap_NetWork) {
            // On mobile data the LAN probe is skipped. Without UPnP support, onWap_NetWork marks
            // the state distal and continues toward P2P, and the guard is released here because no
            // probe callback will release it.
            if (LocalLoginHelper.getInstance().isLocalLoginNoWebLogin()) {//无法进行UPNP,P2P检查 直接返回不在线
                log("检查返回近场网络---显示是本地账号登录，不进行UPNP，P2P检查");
                checkNearNoSupport();
            } else {
                noNewWorkTime = 0;
                log("检查当前远端的连接情况：需要检查UPnp：" + WorkApp.getDeviceModel().canSupportUpnp());
                if (WorkApp.getDeviceModel().disExtranetAccess == 1) {//不允许外网访问
                    noNo_NetWork();
                } else if (WorkApp.getDeviceModel().canSupportUpnp()) {
                    checkUpnpNetWork(new NearNetCheckListener() {
                        @Override
                        public void result(boolean isSuccess) {
                            //continue to p2p check
                            if (isSuccess) {
                                checkDeviceIsNearFinish();
                            } else {
                                checkDeviceIsNearFinish();
                            }
                        }
                    });
                } else {
                    onWap_NetWork(false);
                    setCheckDeviceIsNearingTime(0);
                }
            }
        } else {
            // No usable network: the counter in checkNearNoSupport decides whether the state goes
            // offline now.
            checkNearNoSupport();
        }
    }

    /**
     * Counts consecutive checks that ended in checkNearNoSupport. Successful Wi-Fi or mobile paths
     * set it back to 0.
     */
    private int noNewWorkTime = 0;

    //检查远端网络
    private void checkNearNoSupport() {
        log("noNewWorkTime:" + noNewWorkTime);
        setCheckDeviceIsNearingTime(0);
        if (noNewWorkTime == 0) {
            noNewWorkTime++;
        } else {
            noNewWorkTime++;
            noNo_NetWork();
        }
    }


    /**
     * Probes the device over the LAN with a 2-second timeout. Success sets the state to Near.
     * Failure marks the LAN offline and, unless UPnP will decide, sets the state to Distal. A
     * DIS_EXTANET_ACCESS_IS_OPEN result instead flags the device, cancels the connection and ends
     * the check without calling back.
     */
    private void checkNearNetWork(final NearNetCheckListener callBack) {
        conStartTime = System.currentTimeMillis();
        DeviceCmdAgent.getInstance().connection(new WXJHttpBaseInter() {
            @Override
            public void onFailure(StateException error, String msg) {
                log("近场网络连接探索:" + msg + "  " + (System.currentTimeMillis() - conStartTime));
                connectionOnFailure(WorkApp.getDeviceModel().canSupportUpnp());
                callBack.result(false);
            }

            @Override
            public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                log("近场网络连接探索:" + msg + "  " + (System.currentTimeMillis() - conStartTime));
                connectionOnHttpBaseSuccess();
                callBack.result(true);
            }

            @Override
            public void onHttpBaseFinished(int code, String msg, String data) {
                connectionOnFailure(WorkApp.getDeviceModel().canSupportUpnp());
                // cancelConnect sets target to null and clears the device model. The following
                // checkFinish then posts events as if no device were selected.
                if (code == ExceptionCom.DeviceStatusCode.DIS_EXTANET_ACCESS_IS_OPEN) {
                    WorkApp.getDeviceModel().disExtranetAccess = 1;
                    cancelConnect(target);
                    checkFinish();
                } else {
                    log("近场网络连接探索:code:" + code + " " + msg + "  " + (System.currentTimeMillis() - conStartTime));
                    callBack.result(false);
                }
            }

            @Override
            public void onFinish() {
                //支持UPnp时由UPnp检查重置检查时间
                if (!WorkApp.getDeviceModel().canSupportUpnp()) {
                    // When UPnP is supported, this guard stays set because the UPnP probe's
                    // onFinish releases it. A probe that never starts UPnP leaves it set until the
                    // 20-second timeout.
                    setCheckDeviceIsNearingTime(0);
                }
            }
        }, 2 * 1000);
    }

    /**
     * Probes UPnP with a 2-second timeout. Success sets the state to Near_UPNP and any failure
     * sets it to Distal. The extranet-blocked code follows the same cancel-and-finish path as the
     * LAN probe. onFinish always releases the guard.
     */
    private void checkUpnpNetWork(final NearNetCheckListener checkListener) {
        conStartTime = System.currentTimeMillis();
        DeviceCmdAgent.getInstance().connectionUpnp(new WXJHttpBaseInter() {
            @Override
            public void onFailure(StateException error, String msg) {
                log("UPNP网络连接探索:" + msg + "  " + (System.currentTimeMillis() - conStartTime));
                conState = Distal;
                checkListener.result(false);
            }

            @Override
            public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                log("UPNP网络连接探索:" + msg + "  " + (System.currentTimeMillis() - conStartTime));
                conState = Near_UPNP;
                checkListener.result(true);
            }

            @Override
            public void onHttpBaseFinished(int code, String msg, String data) {
                log("UPNP网络连接探索:code:" + code + " " + msg + "  " + (System.currentTimeMillis() - conStartTime));
                if (code == ExceptionCom.DeviceStatusCode.DIS_EXTANET_ACCESS_IS_OPEN) {//不允许外网访问
                    WorkApp.getDeviceModel().disExtranetAccess = 1;
                    cancelConnect(target);
                    checkFinish();
                } else {
                    conState = Distal;
                    checkListener.result(false);
                }
            }

            @Override
            public void onFinish() {
                setCheckDeviceIsNearingTime(0);
            }
        }, 2 * 1000);
    }

    //置为离线并释放P2P连接
    private void noNo_NetWork() {
        log("无网络 isChecking：" + isChecking);
        conState = OffLine;
        isChecking = false;
        isPeerConnect = false;
        toConnectP2p = false;
        p2pRtcReleasePeer(target);
        sendUiMessage();
        checkFinish();
    }


    /**
     * The argument is handed on as connectionOnFailure's requireUPnp. Passing false makes conState
     * Distal before P2P is considered.
     */
    private void onWap_NetWork(boolean checkDeviceIsNear) {
        log("移动网络：远端");
        connectionOnFailure(checkDeviceIsNear);
        checkDeviceIsNearFinish();
    }

    private void connectionOnHttpBaseSuccess() {
        WorkApp.getDeviceModel().lanHttpStatus = Constants.DeviceNetWorkStatus.ONLINE;
        // Sets WorkApp's network status to Wifi_NetWork_WAN instead of LAN when LogUtils.FORCE_WAN
        // is on, while conState still becomes Near.
        WorkApp.setNetworkStatus(LogUtils.FORCE_WAN ? MethodUtils.Wifi_NetWork_WAN : MethodUtils.Wifi_NetWork_LAN);
        conState = Near;
    }

    private void connectionOnFailure(boolean requireUPnp) {
        WorkApp.getDeviceModel().lanHttpStatus = Constants.DeviceNetWorkStatus.OFFLINE;
        // The app-wide network status follows the device model's own isLanOnline, not the probe
        // that just failed.
        WorkApp.setNetworkStatus(WorkApp.getDeviceModel().isLanOnline() ? MethodUtils.Wifi_NetWork_LAN : MethodUtils.Wifi_NetWork_WAN);
        // With UPnP required, conState is left unchanged so that checkUpnpNetWork sets it.
        if (!requireUPnp) {
            conState = Distal;
        }
    }


    /**
     * 近场探测远场的设备在线状态 p2p反探照
     * 远端UPnp 探照
     */
    private void checkDeviceIsNearFinish() {
        // Decides the final state after the LAN and UPnP probes. A distal device that is not
        // comm-online goes offline and its status is refreshed. A distal P2P device gets a peer
        // attempt through connectPeerText when the signalling client is up. In every other case
        // the peer is dropped and the check finishes. Any exception also ends in checkFinish.
        try {
            if (target == null) {
                checkFinish();
            } else if (isDistal() && !WorkApp.getDeviceModel().isCommOnline()) {//远端 并且不在线 探测设备在线状态
                // Asks DeviceManager to refresh the device's online status. The method then
                // returns without checkFinish, notifying the listener directly instead, so the
                // re-entry guard is not reset here.
                DeviceManager.getInstance().isOnlineWithConnectDevice(false, 5);
                log("当前设备不在线 isChecking：" + isChecking);
                conState = InfoTransLogic.OffLine;
                isChecking = false;
                sendUiMessage();
                if (listener != null) {
                    listener.result();
                }
            } else {
                // Copies the probed LAN status into the first WorkApp.deviceLists entry that has
                // the same device id.
                int len = WorkApp.deviceLists.size();
                String deviceId = WorkApp.getDeviceModel().getDeviceId();
                for (int i = 0; i < len; i++) {
                    if (WorkApp.deviceLists.get(i).getDeviceId().equals(deviceId)) {
                        WorkApp.deviceLists.get(i).lanHttpStatus = WorkApp.getDeviceModel().lanHttpStatus;
                        break;
                    }
                }
                log("conState.equals(Distal)：" + conState.equals(Distal) + " WorkApp.getDeviceModel().isUsedP2P()：" + WorkApp.getDeviceModel().isUsedP2P());
                if (conState.equals(Distal) && WorkApp.getDeviceModel().isUsedP2P()) {
                    // An offline P2P device keeps the check open while the peer is attempted.
                    if (!WorkApp.getDeviceModel().isOnline()) {
                        isChecking = true;
                        isPeerConnect = false;
                        sendUiMessage();
                    }
                    // An existing peer is reused and no reconnect is made.
                    if (isPeerConnect) {
                        log("当前网络下的P2P链接还在-不进行重新连接");
                        checkFinish();
                    } else {
                        log("检查通讯中心连接情况：" + Mitaren.isWsClientConnected(WorkApp.getCommId()));
                        if (Mitaren.isWsClientConnected(WorkApp.getCommId())) {
                            // The old peer is released before the new attempt, and the request is
                            // sent 100 ms later through x.task().
                            p2pRtcReleasePeer(target);
                            toConnectP2p = true;
                            log("准备连接Peer---------------------！");

                            x.task().postDelayed(() -> {
                                connectPeerText();
                            }, 100);
                        } else {//通讯中心都没有连接 不能进行P2p检测
                            // Without the signalling client, P2P cannot be tried.
                            // checkFinish(true) leaves isChecking true until a later check or
                            // reset clears it.
                            checkFinish(true);
                        }
                    }
                } else {
                    log("设备不是远端或设备无法使用P2P");
                    isPeerConnect = false;
                    toConnectP2p = false;
                    p2pRtcReleasePeer(target);
                    checkFinish();
                }

            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
            checkFinish();
        }
    }

    /**
     * Ends a check with isChecking false.
     */
    private void checkFinish() {
        checkFinish(false);
    }

    /**
     * The state is changed inside x.task().post, so the UI event, the DeviceConnectActionEvent and
     * the listener callback all see the final isChecking together with a cleared guard.
     */
    private void checkFinish(boolean checkState) {
        log("checkFinish:");
        x.task().post(() -> {
           InfoTransLogic.this.isChecking = checkState;
            toConnectP2p = false;
            sendUiMessage();
            setCheckDeviceIsNearingTime(0);
            log("checkFinish: isChecking" + InfoTransLogic.this.isChecking);
            // A plain post, unlike InfoTransLogicChangeEvent, so subscribers that register later
            // do not receive this one.
            EventBus.getDefault().post(new UserUploadTasks.DeviceConnectActionEvent());
            if (listener != null) {
                listener.result();
            }
        });
    }


    /**
     * Logs on every call. handleMessage calls it too.
     */
    public boolean isChecking() {
        log("isChecking：" + isChecking);
        return isChecking;
    }

    public boolean isOffLine() {
        return conState.equals(OffLine);
    }

    /**
     * True for either LAN or UPnP reachability.
     */
    public boolean isNear() {
        return conState.equals(Near) || isNear_UPNP();
    }

    public boolean isNearNoUPnp() {
        return conState.equals(Near);

    }

    public boolean isDistal() {
        return conState.equals(Distal);
    }

    public boolean isNear_UPNP() {
        return conState.equals(Near_UPNP);
    }

    /**
     * The device parameter is not read; the result depends only on the current state. Near and
     * Near_UPNP count as online. Distal counts only when the device does not use P2P or a peer is
     * up.
     */
    public boolean deviceIsOnline(int device) {
        if (conState.equals(Near)) {
            return true;
        } else if (conState.equals(Near_UPNP)) {
            return true;
        } else if (conState.equals(Distal)) {
            return !WorkApp.getDeviceModel().isUsedP2P() || isP2P();
        } else {
            return false;
        }
    }

    /**
     * A P2P link counts only in the Distal state, so a peer left up while the state is near
     * reports false.
     */
    public boolean isP2P() {
        return isDistal() && isPeerConnect;
    }

    public boolean isDistalNoUsedP2P() {
        return isDistal() && !WorkApp.getDeviceModel().isUsedP2P();
    }


    /**
     * A sticky post, so a screen that subscribes later still gets the most recent state change.
     */
    public void sendUiMessage() {
        EventBus.getDefault().postSticky(new InfoTransLogicChangeEvent());
    }

    public interface NearNetCheckListener {
        public void result(boolean isSuccess);
    }

    /**
     * Reads the system network type fresh on each call, so the branches of one check can see
     * different values if the network changes between calls.
     */
    public int networkStatus() {
        return MethodUtils.getCurNetworkStatus(WorkApp.workApp);
    }

    public class InfoTransLogicChangeEvent {

    }


    /**
     * Holds a single listener. Setting a new one replaces the old one, and passing null stops the
     * callbacks.
     */
    public void setListener(ClientNetCheckListener listener) {
        this.listener = listener;
    }


    public interface ClientNetCheckListener {
        public void result();
    }


    /**
     * Clearing isConnect lets the next connectWs call run Mitaren.init again. Exceptions from
     * releasing are only printed.
     */
    public void onLogout() {
        try {
            isConnect = false;
            p2pRtcReleasePeer(target);
            Mitaren.releaseWsClient(WorkApp.getCommId());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * target is set to null first, which is why the peer is released through the tar argument. The
     * device model is cleared and the throttle reset, so the next homeOnSupportVisible runs
     * immediately.
     */
    public void cancelConnect(String tar) {
        target = null;
        p2pRtcReleasePeer(tar);
        toConnectP2p = false;
        isPeerConnect = false;
        isChecking = false;
        lastRequestDeviceStatus = 0;
        WorkApp.setDeviceModel(null);
        log("取消连接设备 target:" + target);
    }


    /**
     * Releases the Rtc peer for the given target under the current comm id. Every reset path calls
     * it, including calls where the target is null.
     */
    public void p2pRtcReleasePeer(String tar) {
        Rtc.getInstance().releasePeer(WorkApp.getCommId(), tar);
    }

    /**
     * 通讯中心是否在线
     * @return
     */
    public boolean isMainWsClientConnected() {
        return Mitaren.isWsClientConnected(WorkApp.getCommId());
    }

    /**
     * Returns the currently selected target, or null when no device is selected.
     */
    public String getMainCurTarget(){
        return target;
    }

}
