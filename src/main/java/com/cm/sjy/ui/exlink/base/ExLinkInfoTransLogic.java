/*
 * Resolves external share links into device tokens and keeps their connections open. A share id
 * and code become a user id, device id, token and cookie through a server call, cached per share
 * id in exTokenMap. A websocket client and then a peer connection are opened per user id and
 * tracked in exLinks. Resource URLs carrying a share id pass through
 * usedResBeforeCheckExLinkTokenModel, which does the lookup on a single-thread pool, starts the
 * connection when needed and rewrites the comm id in the URL. A peer listener registered in the
 * constructor keeps each tracked connected flag current.
 */
package com.cm.sjy.ui.exlink.base;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.HttpJsonData;
import com.cm.sjy.http.HttpSyncModel;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.p2p.httpserver.ParserUrlOnP2P;
import com.cm.sjy.protocol.wxj.WXJBaseReqProtocol;
import com.cm.sjy.ui.exlink.model.ExLinkTokenModel;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.sjy.utils.gson.JsonHelpUtil;
import com.cm.weixiangji.R;

import io.mitaren.ClientConnectListener;
import io.mitaren.Mitaren;
import io.mitaren.WsClient;
import io.rtc.Dispatcher;
import io.rtc.MainTaskManager;
import io.rtc.OnPeerConnectListener;
import io.rtc.Peer;
import io.rtc.Rtc;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.x;

public class ExLinkInfoTransLogic {

    /**
     * Per-user records keyed by user id, holding the token model, the peer-connected and
     * connecting flags, and the one pending result listener.
     */
    ConcurrentHashMap<String, ExLinkP2P> exLinks = new ConcurrentHashMap<>();
    ConcurrentHashMap<String, ExLinkTokenModel> exTokenMap = new ConcurrentHashMap<>();

    /**
     * The holder class is loaded on first call, so the JVM creates the shared instance lazily and
     * once.
     */
    public static ExLinkInfoTransLogic instance(){
        return Inner.manager;
    }

    private static final class Inner{
        private static ExLinkInfoTransLogic manager = new ExLinkInfoTransLogic();
    }

    public ExLinkInfoTransLogic() {
        // Peer events are matched by comm id against exLinks keys, so only tracked user ids change
        // their isP2PConnect flag; the end of an auto-reconnect counts as disconnected.
        Dispatcher.getInstance().registerAppOnPeerConnectListener(new OnPeerConnectListener() {
            @Override
            public void connected(Peer peer) {
                if (exLinks.containsKey(peer.getCommId())) {
                    setP2pConnectState(peer.getCommId(), true);
                }
            }

            @Override
            public void closed(Peer peer) {
                if (exLinks.containsKey(peer.getCommId())) {
                    setP2pConnectState(peer.getCommId(), false);
                }

            }

            @Override
            public boolean startAutoToConnect(Peer peer) {
                return false;
            }

            @Override
            public void endAutoToConnect(Peer peer, boolean isRestartProcess) {
                if (exLinks.containsKey(peer.getCommId())) {
                    setP2pConnectState(peer.getCommId(), false);
                }
            }
        });
    }

    /**
     * singlePool runs the URL lookups that callers block on, and singlePool2 runs share-info
     * refreshes on a separate thread.
     */
    public ExecutorService singlePool = Executors.newSingleThreadExecutor();
    public ExecutorService singlePool2 = Executors.newSingleThreadExecutor();

    /**
     * Get-or-create: the first call for a user id stores a record that is not connected, and later
     * calls return that same record, so flags and listener are shared.
     */
    ExLinkP2P linkBean(ExLinkTokenModel model) {
        ExLinkP2P ret = exLinks.get(model.userId);
        if (ret == null) {
            ret = new ExLinkP2P(model, false);
            exLinks.put(model.userId, ret);
        }
        return ret;
    }

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, thirty minutes, is the longest a cached model is reused; a
     * failed entry is reused only for 60 * 1000 = 60,000 ms, one minute.
     */
    public static final long CACHE_USER_END_TIME = 30 * 60 * 1000;
    public static final long CACHE_ERROR_TO_RELOAD_TIME = 60 * 1000;

    /**
     * Returns the cache-only result of loadCacheModel, which may be null, and refreshes code and
     * info in the background, so the caller gets the object before the callback changes it.
     */
    public ExLinkTokenModel checkExLinkTokenModelInDownLoadError(String shareId, String shareCode) {
        ExLinkTokenModel cache = loadCacheModel(shareId, shareCode, false);
        singlePool2.execute(new Runnable() {
            @Override
            public void run() {
                DeviceCmdAgent.getInstance().getDeviceShareInfo(shareId, new ActionWithCodeCallBack() {
                    @Override
                    protected void onFinish(int code, String info, String data) {
                        // The map is read again inside the callback, and if no entry exists by
                        // then the result is dropped.
                        ExLinkTokenModel cache = exTokenMap.get(shareId);
                        if (cache != null){
                            cache.code = code;
                            cache.info = info;
                            exTokenMap.put(shareId,cache);
                        }
                    }
                });

            }
        });
        return cache;
    }
    public void clearExLinkCache(String shareId){
        if (!StringUtils.isEmptyOrNull(shareId)){
            exTokenMap.remove(shareId);
        }
    }

    public ExLinkTokenModel getExlinLinkCache(String shareId){
       return exTokenMap.get(shareId);
    }
    /**
     * Finds the first database row for the current accessId and this share id; a blank id, no row,
     * a null code or any database error all give an empty string.
     */
    public String getCodeByShareIdInCache(String shareId){
        if (!StringUtils.isEmptyOrNull(shareId)){
            try {
                ExLinkTokenModel cache = WorkApp.getWXJMediaDb().selector(ExLinkTokenModel.class)
                        .where("accessId","=",WorkApp.accessId)
                        .and("shareId","=",shareId)
                        .findFirst();
                if (cache != null){
                    return cache.exLink_code !=null ? cache.exLink_code:"";
                }
                return "";
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * Fresh cached entries are returned as they are; otherwise the entry is created or reused,
     * takes the new share code, and is refreshed from the server only when isNeedLoadServer is
     * true, or else null is returned. Any findCache argument skips the fresh-cache shortcut.
     */
    public ExLinkTokenModel loadCacheModel(String shareId,String shareCode,boolean isNeedLoadServer,boolean ...findCache){

        LogUtils.i("loadCacheModel-start--shareId:" + shareId + " shareCode:" + shareCode);

        // Reuse the cached entry while it is fresh and either valid or only recently failed
        ExLinkTokenModel cache = exTokenMap.get(shareId);
        // Example: a successful entry saved ten minutes ago is returned; one that failed ninety
        // seconds ago is past the one-minute window and goes on to reload; anything older than
        // thirty minutes goes on as well.
        if (cache != null && (System.currentTimeMillis() - cache.modeTime <= CACHE_USER_END_TIME) && (cache.code == ExceptionCom.EXCEPTION_SUCCESS || (System.currentTimeMillis() - cache.errorTime <=  CACHE_ERROR_TO_RELOAD_TIME )) && findCache.length == 0) {
            LogUtils.i("loadCacheModel-start--shareId:" + shareId + " shareCode:" + shareCode + " userId:" + cache.userId);
            exTokenMap.put(cache.shareId, cache);
            return cache;
        }
        if (cache == null) {
            cache = new ExLinkTokenModel();
            cache.shareId = shareId;
        }
        cache.exLink_code = shareCode;
        // A previous user's websocket client that is no longer connected is released; a blank id
        // and the "-1" failure marker are skipped.
        if (!StringUtils.isEmptyOrNull(cache.userId) && !cache.userId.equals("-1") && !Mitaren.isWsClientConnected(cache.userId)){
            Mitaren.releaseWsClient(cache.userId);
        }
        // For codes 40050 and 40054 the server is not asked again, and the stored entry comes back
        // with the same code and info.
        if(cache.code != 40050 && cache.code != 40054){
            if(isNeedLoadServer){
                // Synchronous HTTP call; in this class it is reached from the singlePool task in
                // usedResBeforeCheckExLinkTokenModel.
                HttpSyncModel sync = DeviceCmdAgent.getInstance().getDeviceShareTokenSync(cache.shareId, cache.exLink_code);
                if (sync.code == ExceptionCom.EXCEPTION_SUCCESS) {
                    ExLinkTokenModel response = GsonUtils.createGson().fromJson(sync.data, ExLinkTokenModel.class);
                    cache.deviceToken = response.deviceToken;
                    cache.deviceId = response.deviceId;
                    cache.userId = response.userId;
                    cache.dcsCookie = response.dcsCookie;
                    cache.code = ExceptionCom.EXCEPTION_SUCCESS;
                    cache.info = "";
                    linkBean(cache);
                    exLinks.remove(cache.userId);
                }else {
                    // On failure userId becomes "-1" and errorTime starts the one-minute window in
                    // which the failed entry is served from cache.
                    cache.code = sync.code;
                    cache.info = sync.info;
                    cache.userId = "-1";
                    cache.errorTime = System.currentTimeMillis();
                }
                // Stamped on both outcomes, so the thirty-minute limit counts from the last server
                // answer.
                cache.modeTime = System.currentTimeMillis();
                exTokenMap.put(cache.shareId, cache);
            }else {
                return null;
            }
        }else {
            LogUtils.e("loadCacheModel----cache.code:" + cache.code + "  cache.info:" + cache.info);
            exTokenMap.put(cache.shareId, cache);
            return cache;
        }
        LogUtils.i("loadCacheModel-start--shareId:" + shareId + " shareCode:" + shareCode + " userId:" + cache.userId);
        return cache;
    }


    /**
     * Goes to the peer step after 100 ms if the websocket is already connected, or opens it first.
     * setExLinksConnectResult clears the listener after one call, so it hears one result at most.
     */
    public void connectExLink(ExLinkTokenModel model, ExLinkConnectListener listener) {
        linkBean(model).listener = listener;
        exTokenMap.put(model.shareId, model);

        if (Mitaren.isWsClientConnected(model.userId)) {
            x.task().postDelayed(()->connectP2p(model), 100);
        }else {
            Mitaren.initExlink(model.userId, model.dcsCookie, model.shareId, model.deviceToken, InfoTransLogic.getInstance().getWSCommIp(),
                    InfoTransLogic.getInstance().getWsCommPort(), InfoTransLogic.getInstance().getWSCommProtocol(), 2000, new ClientConnectListener() {
                        // Only the first state change counts: Connected starts the peer step, and
                        // Close releases the client and reports failure. Later changes only
                        // release the client when the message contains "Unauthorized".
                        boolean isFirstCallBack = true;
                        @Override
                        public void change(WsClient.State state, String msg) {
                            if (state == WsClient.State.Connected && isFirstCallBack){
                                log(model.userId + " 通信中心连接成功！");
                                x.task().postDelayed(()->connectP2p(model), 100);
                            }else if (state == WsClient.State.Close && isFirstCallBack){
                                log(model.userId + " 通信中心断开连接！ msg:" + msg);
                                Mitaren.releaseWsClient(model.userId);
                                setExLinksConnectResult(model.userId,false);
                            }else if (!StringUtils.isEmptyOrNull(msg) && msg.contains("Unauthorized")){
                                Mitaren.releaseWsClient(model.userId);
                            }
                            isFirstCallBack = false;
                        }

                        @Override
                        public String getCookie() {
                            return model.dcsCookie;
                        }
                    });
        }
    }

    /**
     * Blocks the caller until the singlePool task ends. A URL without "&_exLinkShareId=" or a
     * parsed share id comes back unchanged, as it does when the task throws; otherwise its comm id
     * is set to the resolved user id.
     */
    public String usedResBeforeCheckExLinkTokenModel(String mUrl) {
        try {
            Callable callable = new Callable<String>() {
                @Override
                public String call() throws Exception {
                    if (!StringUtils.isEmptyOrNull(mUrl) && mUrl.contains("&_exLinkShareId=")) {
                        ParserUrlOnP2P parser = new ParserUrlOnP2P(mUrl);
                        String shareId = parser.exLinkShareId();
                        if (!StringUtils.isEmptyOrNull(shareId)) {
                            ExLinkTokenModel cache = loadCacheModel(shareId, parser.exLinkShareCode(),true);
                            if (StringUtils.isEmptyOrNull(cache.userId)) {
                                return changeExlinkUrl(mUrl, parser.getCommId(), "-1");
                            } else {
                                if (!Mitaren.isWsClientConnected(cache.userId)){
                                    // The listener does nothing, so the rewritten URL is returned
                                    // without waiting for the connection.
                                    connectExLink(cache, new ExLinkConnectListener() {
                                        @Override
                                        public void result(boolean result) {

                                        }

                                    });
                                }
                                return changeExlinkUrl(mUrl, parser.getCommId(), cache.userId);
                            }
                        }
                    }
                    return mUrl;
                }
            };
            return (String) singlePool.submit(callable).get();
        }catch (Throwable e){
            e.printStackTrace();

        }
        return mUrl;
    }

    /**
     * With "&_commId=" present, String.replace swaps every occurrence of the old id anywhere in
     * the URL; otherwise the parameter is appended, so "...&_exLinkShareId=s" with new id "u7"
     * becomes "...&_exLinkShareId=s&_commId=u7".
     */
    private String changeExlinkUrl(String url, String oldUserId, String newUserId) {
        if (url.contains("&_commId=")) {
            url = url.replace(oldUserId, newUserId);
        } else {
            url = url + "&_commId=" + newUserId;
        }
        return url;
    }



    /**
     * Uses the generic error_2099 text unless the URL's share id has a cached entry with non-empty
     * info, such as one left by a failed lookup or a refresh.
     */
    public String getErrorInfo(String mUrl) {
        String errorInfo = MethodUtils.getString(R.string.error_2099);
        if (!StringUtils.isEmptyOrNull(mUrl) && mUrl.contains("&_exLinkShareId=")) {
            ParserUrlOnP2P parser = new ParserUrlOnP2P(mUrl);
            String shareId = parser.exLinkShareId();
            if (!StringUtils.isEmptyOrNull(shareId)) {
                ExLinkTokenModel cache = exTokenMap.get(shareId);
                if (cache != null && !StringUtils.isEmptyOrNull(cache.info)){
                    errorInfo = cache.info;
                }
            }
        }
        return errorInfo;
    }

    /**
     * 断开连接
     */
    public void disConnectExLink(String userId) {
        // Only a tracked user has its websocket client and device peer released; an unknown id
        // does nothing.
        ExLinkP2P exLinkP2P = exLinks.remove(userId);
        if (exLinkP2P != null) {
            Mitaren.releaseWsClient(userId);
            Rtc.getInstance().releasePeer(userId, exLinkP2P.model.deviceId);
        }
    }


    public interface ExLinkConnectListener {
        void result(boolean result);
    }

    class ExLinkP2P {
        ExLinkTokenModel model;
        boolean isP2PConnect = false;
        boolean isConnectIng = false;
        ExLinkConnectListener listener;

        public ExLinkP2P(ExLinkTokenModel model, boolean isP2PConnect) {
            this.model = model;
            this.isP2PConnect = isP2PConnect;
        }
    }

    void setP2pConnectState(String userId, boolean connect) {
        ExLinkP2P p2p = exLinks.get(userId);
        if (p2p != null) {
            p2p.isP2PConnect = connect;
        }
    }

    /**
     * Calls and then clears the pending listener, so each attempt reports once; a missing record
     * or listener drops the result.
     */
    void setExLinksConnectResult(String userId, boolean result) {
        ExLinkP2P p2p = exLinks.get(userId);
        if (p2p != null && p2p.listener != null) {
            p2p.listener.result(result);
            p2p.listener = null;
        }
    }

    /**
     * Reports success at once if the peer is connected and returns silently while another attempt
     * runs, whose callback then reports to the current listener. Otherwise it marks the record and
     * sends a "connection" request, and the callback reports and clears the flag; a dropped
     * websocket reports failure.
     */
    void connectP2p(ExLinkTokenModel model) {
        if (Mitaren.isWsClientConnected(model.userId)) {
            if (linkBean(model).isP2PConnect) {
                setExLinksConnectResult(model.userId, true);
            } else {
                if (linkBean(model).isConnectIng) {
                    return;
                }
                linkBean(model).isConnectIng = true;
                WXJBaseReqProtocol wxjBaseReqProtocol = HttpJsonData.getWXJBaseReqProtocol(model.userId, "connection", model.deviceId, new Object(), true);
                String json = JsonHelpUtil.formatGson().create().toJson(wxjBaseReqProtocol);

                MainTaskManager.getInstance().connection(model.userId, model.deviceId, json, new MainTaskManager.ConnectionListener() {
                    @Override
                    public void result(boolean result, String info) {
                        setExLinksConnectResult(model.userId, result);
                        linkBean(model).isConnectIng = false;
                    }
                });
            }
        } else {
            setExLinksConnectResult(model.userId, false);
        }
    }
    private void log(String msg){
        LogUtils.i("ExLinkInfoTransLogic",Thread.currentThread().getName() + ":" + msg);
    }
}
