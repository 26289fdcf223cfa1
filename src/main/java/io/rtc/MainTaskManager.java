/*
 * Keeps per-connection state keyed by commId concatenated with target, and drives pass-ID
 * requests, peer lookup and text-channel tasks for each such pair. connection runs on a thread
 * pool: it reuses a usable text peer, or initText requests a TEXT pass ID over the websocket
 * client and then a secret request is enqueued through Rtc, with the pair released on failure.
 * canUse, getPeerByType and createChannel resolve or request a pass ID per PeerType and ask
 * PeerHelper for the matching Peer, while createNewPeer and getPeerType map a dropped pass ID back
 * to its type. release closes every cached peer asynchronously and stops the Dispatcher timer once
 * no pair remains.
 */
package io.rtc;

import android.text.TextUtils;

import io.WsPeerManager;
import io.mitaren.Mitaren;
import io.mitaren.Request;
import io.mitaren.Response;
import io.mitaren.model.SecretReq;
import io.mitaren.util.LogUtils;
import io.netty.util.internal.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class MainTaskManager {
    /**
     * Lazily created singleton, set by getInstance.
     */
    private static MainTaskManager instance;
    /**
     * Per-pair state keyed by commId + target with no separator; getInfo creates entries on demand
     * and release removes them.
     */
    private ConcurrentHashMap<String, UserTaskInfo> userTaskInfos= new ConcurrentHashMap<>();
    /**
     * Parsed reply of the pass-ID attempt in progress, keyed by commId + target + PeerType name;
     * requestPassID clears it before each attempt and again when it returns.
     */
    private ConcurrentHashMap<String,JSONObject> requestPassIdResponse = new ConcurrentHashMap<>();

    private MainTaskManager() {

    }

    /**
     * Creates the instance on the first call, re-checking under the class lock before
     * constructing.
     */
    public static MainTaskManager getInstance(){
        if (instance == null) {
            synchronized (MainTaskManager.class) {
                if (instance == null) {
                    instance = new MainTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live map rather than a copy; release removes entries through it.
     */
    public ConcurrentHashMap<String, UserTaskInfo> getUserTaskInfos() {
        return userTaskInfos;
    }

    /**
     * State for one commId/target pair: target stays null until initText succeeds and again after
     * release, passIDs maps each PeerType to its pass ID, and requestPassId marks the types whose
     * request is in progress. The field isRelease is set by release and cleared by initText.
     */
    public class UserTaskInfo{
        public String target;
        public Map<BaseTask.PeerType,String> passIDs = new HashMap<>();
        public TextTask textTask;
        public boolean isRelease = false;
        //当前正在申请的类型
        public ConcurrentHashMap<BaseTask.PeerType,String> requestPassId = new ConcurrentHashMap<>();
    }


    /**
     * Every method here goes through this, so even a read-only check such as
     * checkNowConnectCanUsed creates and stores an empty entry for an unknown pair.
     */
    UserTaskInfo getInfo(String commId,String target){
        UserTaskInfo userTaskInfo = userTaskInfos.get(commId + target);
        if(userTaskInfo == null){
            userTaskInfo = new UserTaskInfo();
            userTaskInfos.put(commId + target,userTaskInfo);
        }
        return userTaskInfo;
    }



    /**
     * Returns false when the TEXT channel is unusable or getBaseTask yields null, otherwise
     * connects a new single-use BaseTextTask and returns its sendData result; getBaseTask runs
     * canUse a second time.
     */
    public boolean sendDataByText(byte[] data, String commId, String target){

        if(canUse(commId, target, BaseTask.PeerType.TEXT)){
            BaseTextTask baseTask = (BaseTextTask) getBaseTask(commId,target);
            if(baseTask != null){
                baseTask.connect();
                return baseTask.sendData(data, false);
            }
        }else{
            return false;
        }
        return false;
    }


    /**
     * 指定类型的通道是否可用
     */
    public boolean canUse(String commId,String target,BaseTask.PeerType peerType){
        try {
            // Returns false when the pair is bound to a different target or the peer reports it
            // can't be used.
            UserTaskInfo userTaskInfo = getInfo(commId, target);
            if (userTaskInfo.target != null && !userTaskInfo.target.equals(target)) {
                //当前的target和要发送的target不一致
                LogUtils.d("PEERLOG " + peerType + " 发送目标不是当前连接目标,不可用 toTarget:" + target + " currentTarget:" + userTaskInfo.target);
                return false;
            }

            // With no cached pass ID for this type, getPeerByType requests one and stores it in
            // passIDs before the lookup below.
            if (!userTaskInfo.passIDs.containsKey(peerType)) {
                if (userTaskInfo.passIDs.get(peerType) == null) {
                    getPeerByType(commId,target, peerType);
                }
            }
            // Any exception here or in peer.canUse, including one caused by a null peer, is caught
            // below and reported as unusable.
            Peer peer = PeerHelper.getPeer(commId,target, userTaskInfo.passIDs.get(peerType));
            if (!peer.canUse()) {
                LogUtils.d("PEERLOG " + peerType + " 当前Peer不可用 " + target);
                return false;
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Builds a new BaseTextTask on the cached TEXT pass ID on every call. Its callbacks forward to
     * the pair's textTask along with the target, then release the task and return its channel to
     * the Dispatcher.
     */
    public BaseTask getBaseTask(final String commId, final String target){
        if(!canUse(commId,target, BaseTask.PeerType.TEXT) ){
            return null;
        }

        final UserTaskInfo userTaskInfo = getInfo(commId,target);
        String passID = userTaskInfo.passIDs.get(BaseTask.PeerType.TEXT);
        BaseTextTask baseTextTask = new BaseTextTask(commId, target, passID) {
            @Override
            protected void onMessage(String text) {
                log("BaseTextTask onMessage " + label);

                if (userTaskInfo.textTask != null) {
                    userTaskInfo.textTask.onMessage(text, target);
                }
                // Releasing right after forwarding ends the task after its first message; onError
                // does the same after the first error.
                release();
                Dispatcher.getInstance().releaseChannel(this);
            }

            @Override
            protected void onError(int errType,String error) {
                log("BaseTextTask onError " + label);

                if (userTaskInfo.textTask != null) {
                    userTaskInfo.textTask.onError(errType,error, target);
                }
                release();
                Dispatcher.getInstance().releaseChannel(this);
            }
        };
        baseTextTask.passID = passID;
        return baseTextTask;
    }



    /**
     * 初始化任务
     */
    private boolean initText(final String commId,String target) throws RuntimeException {
        // Returns false for a null target, for a pair already bound to this target, or when all
        // pass-ID attempts fail. On success it binds the target, caches the TEXT pass ID, clears
        // isRelease and starts the Dispatcher timer.
        if (target == null) {
            LogUtils.d("PEERLOG target不能为null");
            return false;
        }

        //如果已经初始为这个Id那么不用继续初始化
        UserTaskInfo userTaskInfo = getInfo(commId, target);
        if (target.equals(userTaskInfo.target)) {
            LogUtils.d("PEERLOG commId:" + commId + "target:" + target + " 已经初始化,不继续初始化");
            return false;
        }

        // Starting at index 0 allows up to three attempts.
        String passID = requestPassID(commId,target, BaseTask.PeerType.TEXT,0);
        if(passID == null ){
            LogUtils.d("PEERLOG commId:" + commId + " target:" + target + " 主PassID申请失败");
            return false;
        }
        LogUtils.d("PEERLOG init:" + commId + " " + target + " " + passID);
        userTaskInfo.target = target;
        userTaskInfo.passIDs.put(BaseTask.PeerType.TEXT, passID);
        userTaskInfo.isRelease = false;
        // The timer starts on each successful init; release stops it only when the last pair has
        // been removed.
        Dispatcher.getInstance().startTimer();
        return true;
    }

    /**
     * 设置文本回调并建立首次连接
     */
    public MainTaskManager initTask(String commId,String target,TextTask textTask) {
        LogUtils.d("PEERLOG initTask:" + commId);
        // Stores the callback, then connects a first-init task using the cached target and TEXT
        // pass ID, both still null if initText has not succeeded yet; returns this for chaining.
        UserTaskInfo userTaskInfo = getInfo(commId, target);
        userTaskInfo.textTask = textTask;

        BaseTextTask baseTextTask = new BaseTextTask(commId, userTaskInfo.target, userTaskInfo.passIDs.get(BaseTask.PeerType.TEXT)) {
        };
        baseTextTask.isFirstInit = true;
        baseTextTask.connect();
        return this;
    }

    public void release(final String commId,final String target){
        //在线程池中异步释放
        WsPeerManager.getInstance().nonBlockingThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Closes each cached pass ID, iterating a copy so later changes to passIDs don't
                // affect the loop.
                UserTaskInfo userTaskInfo = getInfo(commId, target);
                try {
                    LogUtils.d("PEERLOG 释放-commId:" + commId + "-target:" + target + " 的Peer");
                    Map<BaseTask.PeerType, String> cachePassIds = getCachePassIds(commId,target);
                    Iterator<Map.Entry<BaseTask.PeerType, String>> viewIterator = cachePassIds.entrySet().iterator();
                    while (viewIterator.hasNext()) {
                        Map.Entry<BaseTask.PeerType, String> next = viewIterator.next();
                        String passID = next.getValue();
                        PeerHelper.closePeer(passID);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // Cleanup sits in finally, so a failing closePeer still leaves the pair
                    // unbound, with its pass IDs and pending-request marks cleared, before the
                    // entry is removed; the next getInfo then creates a fresh entry.
                    userTaskInfo.isRelease = true;
                    userTaskInfo.target = null;
                    userTaskInfo.passIDs.clear();
                    userTaskInfo.requestPassId.clear();
                    if(userTaskInfo.textTask != null) {
                        userTaskInfo.textTask.setInit(false);
                    }
                    getUserTaskInfos().remove(commId + target);

                    // The timer stops only once no pair remains in the map.
                    if(getUserTaskInfos().isEmpty()){
                        Dispatcher.getInstance().stopTimer();
                        LogUtils.d("PEERLOG 释放全部的Peer--完成");
                    }else {
                        LogUtils.d("PEERLOG 释放-commId:" + commId + "-target:" + target + " -的Peer--完成");
                    }
                }

            }
        });
    }


    /**
     * 申请PassID
     */
    public String requestPassID(String commId,String target, BaseTask.PeerType peerType, int index) {
        // Sends one synchronous RPC per attempt and recurses on failure, with index counting
        // attempts: called with 0, failures raise index to 1 and 2 and recurse, and the third
        // failure raises it to 3 and returns null.
        LogUtils.d("PEERLOG 申请PassID");

        JSONObject json = new JSONObject();


        String key = commId + target + peerType.name();
        requestPassIdResponse.remove(key);
        try {
            String cmdName = "RequestPassID";
            // A commId starting with "share_", in any letter case, uses RequestExtLinkPassID and
            // sends the device token and share id in data; other commIds send only cmdName.
            if(commId.toLowerCase().startsWith("share_")){
                  cmdName = "RequestExtLinkPassID";
            }
            json.put("cmdName", cmdName);

            if(cmdName.equals("RequestExtLinkPassID")){
                JSONObject jsonData = new JSONObject();
                jsonData.put("deviceToken",Mitaren.getDeviceToken(commId));
                jsonData.put("shareId",Mitaren.getShareId(commId));
                json.put("data",jsonData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request rtcReq = new Request.Builder().from(commId).to(target).reqrpc(json.toString()).build();
        // Blocks the calling thread until the websocket reply arrives.
        Response response  = Mitaren.wsClientSyncSend(rtcReq);

        LogUtils.d("PEERLOG 申请PassID结果：" + response);
        String passId = null;
        JSONObject res = null;
        try {
            // A null response or a body that isn't JSON throws here and is caught, leaving res
            // null, which counts as a failed attempt.
            res = new JSONObject(response.getBody().getBody());
            requestPassIdResponse.put(key,res);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(res != null){
            try {
                JSONObject data = res.optJSONObject("data");
                // A reply without PassID yields null, as does a missing body or missing "data",
                // and leads to a retry.
                passId = data.optString("PassID", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        index ++;
        if (passId != null || index >= 3) {
            requestPassIdResponse.remove(key);
            return passId;
        } else {
            return requestPassID(commId,target, peerType, index);
        }

    }

    /**
     * Returns null without touching the task when no peer is available; NewChannelBaseTask.connect
     * reports that as CREATE_CHANNEL_FAIL.
     */
    public String createChannel(String commId,String target, BaseTask task, BaseTask.PeerType peerType) {
        LogUtils.d("PEERLOG createChannel:" + target + " " + peerType);

        UserTaskInfo userTaskInfo = getInfo(commId,target);
        Peer peer = getPeerByType(commId,target, peerType);
        String label = null;
        if (peer != null) {
            // Tags the task with a random label and the type's pass ID, and registers it with the
            // Dispatcher before asking the peer to open the labelled channel.
            label = UUID.randomUUID().toString();
            task.label = label;
            task.passID = userTaskInfo.passIDs.get(peerType);
            Dispatcher.getInstance().putTask(task);
            peer.connect(label);
        }
        return label;
    }

    /**
     * 根据类型获取Peer 如果没有则创建
     */
    private Peer getPeerByType(String commId,String target, BaseTask.PeerType peerType) {
        LogUtils.d("PEERLOG 根据类型获取Peer:" + target + " " + peerType);
        // First validates the cached pass ID, dropping it when PeerHelper returns no peer or the
        // peer is Closing or Closed after checkPeerState, and then requests a new pass ID if none
        // is left.
        UserTaskInfo userTaskInfo = getInfo(commId,target);

        Peer result = null;
        try {
            Peer currentPeer = null;
            String currentPassId = userTaskInfo.passIDs.get(peerType);
            if (!StringUtil.isNullOrEmpty(currentPassId)) {
                currentPeer = PeerHelper.getPeer(commId,target, currentPassId);
                result = currentPeer;
                if(currentPeer != null){
                    currentPeer.checkPeerState();

                    if (currentPeer.state == Peer.State.Closing || currentPeer.state == Peer.State.Closed) {
                        userTaskInfo.passIDs.remove(peerType);
                    }
                }else{
                    userTaskInfo.passIDs.remove(peerType);
                }
            }

            if(!userTaskInfo.passIDs.containsKey(peerType)){
                // For non-TEXT types, a request already in progress makes this call return null at
                // once; TEXT callers ignore the mark and request anyway.
                if(userTaskInfo.requestPassId.containsKey(peerType) && peerType != BaseTask.PeerType.TEXT){
                    LogUtils.d("PEERLOG " + peerType.name() + " 正在申请PassID,请稍后");
                    //申请标记属于正在申请的调用方，此处不移除
                    return null;
                }
                // Only the key's presence matters; the stored target value is never read.
                userTaskInfo.requestPassId.put(peerType, target);

                //申请新的PassID
                String passIDNew = requestPassID(commId,target, peerType,0);
                if (passIDNew == null) {
                    LogUtils.d("PEERLOG " + peerType + " 申请PassID失败,无法建立P2P");
                } else {
                    userTaskInfo.passIDs.put(peerType, passIDNew);

                    Peer peer = PeerHelper.getPeer(commId,target, passIDNew);
                    result = peer;
                    if (peer != null) {
                        peer.checkPeerState();
                        // A new peer already Closing or Closed yields null, while its pass ID
                        // stays cached in passIDs.
                        if(peer.state == Peer.State.Closing){
                            result = null;
                        }else if(peer.state == Peer.State.Closed){
                            result = null;
                        }
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Clears the in-progress mark on every path except the early return above, including after
        // a caught Throwable.
        userTaskInfo.requestPassId.remove(peerType);
        return result;
    }

    public Peer createNewPeer(String commId,String target, String oldPeerPassID) {
        // Finds the type whose cached pass ID equals oldPeerPassID, forgets that pass ID and calls
        // getPeerByType to request a replacement for the same type. Returns null after release or
        // when the pass ID isn't cached; iterating a copy keeps the removal from affecting the
        // loop.
        UserTaskInfo userTaskInfo = getInfo(commId,target);

        if (userTaskInfo.isRelease) {
            LogUtils.d("PEERLOG 当前已释放,不再继续创建");
            return null;
        }

        LogUtils.d("PEERLOG oldPeer:" + oldPeerPassID + "断开 新建Peer替换");
        BaseTask.PeerType oldPeerType = null;
        Map<BaseTask.PeerType, String> cachePassIds = getCachePassIds(commId,target);
        Iterator<Map.Entry<BaseTask.PeerType, String>> viewIterator = cachePassIds.entrySet().iterator();
        while (viewIterator.hasNext()) {
            Map.Entry<BaseTask.PeerType, String> next = viewIterator.next();
            if (oldPeerPassID.equals(next.getValue())) {
                oldPeerType = next.getKey();
                userTaskInfo.passIDs.remove(oldPeerType);
                LogUtils.d("PEERLOG removeOldPeer:" + oldPeerPassID + " " + userTaskInfo.passIDs.size());
                break;
            }
        }
        if (oldPeerType != null) {
            return getPeerByType(commId,target, oldPeerType);
        } else {
            return null;
        }
    }

    public BaseTask.PeerType getPeerType(String commId, String target, String oldPeerPassID) {
        // Logs every cached entry, then returns the type that owns oldPeerPassID, or null. A
        // non-TEXT match is removed from passIDs and ends the search, while a TEXT match stays
        // cached and the loop continues.
        UserTaskInfo userTaskInfo = getInfo(commId,target);
        BaseTask.PeerType oldPeerType = null;

        Map<BaseTask.PeerType, String> cachePassIds = getCachePassIds(commId,target);

        Iterator<Map.Entry<BaseTask.PeerType, String>> iterator = cachePassIds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BaseTask.PeerType, String> entry = iterator.next();
            LogUtils.d("PEERLOG key:" + entry.getKey() + " value:" + entry.getValue());
        }

        Iterator<Map.Entry<BaseTask.PeerType, String>> viewIterator = cachePassIds.entrySet().iterator();
        while (viewIterator.hasNext()) {
            Map.Entry<BaseTask.PeerType, String> next = viewIterator.next();
            if (oldPeerPassID.equals(next.getValue())) {
                oldPeerType = next.getKey();

                if (oldPeerType != BaseTask.PeerType.TEXT) {
                    userTaskInfo.passIDs.remove(oldPeerType);
                    break;
                }

            }
        }
        return oldPeerType;
    }

    /**
     * 默认的通道是否可用
     */
    public boolean checkNowConnectCanUsed(String commId,String target){

        // True only when a TEXT pass ID is cached, PeerHelper already holds a peer for it, that
        // peer's target equals the bound target, and the peer reports canUse. getPeerNoCreate
        // means no peer is created just for this check, and any Throwable yields false.
        try {
            UserTaskInfo userTaskInfo = getInfo(commId, target);
            String oldTxtPassId = userTaskInfo.passIDs.get(BaseTask.PeerType.TEXT);
            if(TextUtils.isEmpty(oldTxtPassId)){
                return false;
            }
            Peer txtPeer = PeerHelper.getPeerNoCreate(oldTxtPassId);
            if(txtPeer != null && txtPeer.target != null && userTaskInfo.target != null){
                if(txtPeer.target.equals(userTaskInfo.target)){
                    return PeerHelper.getPeerNoCreate(oldTxtPassId).canUse();
                }else{
                    return false;
                }
            }else{
                return false;
            }

        }catch (Throwable e){
            e.printStackTrace();
        }
        return false;
    }

    public BaseTask.PeerType peerTypeByPassId(String commId,String target, String passId) {
        Map<BaseTask.PeerType, String> cachePassIds = getCachePassIds(commId,target);
        Iterator<Map.Entry<BaseTask.PeerType, String>> viewIterator = cachePassIds.entrySet().iterator();
        while (viewIterator.hasNext()) {
            Map.Entry<BaseTask.PeerType, String> next = viewIterator.next();

            // Concatenating with "" turns a null passId into the string "null", so it matches only
            // an entry holding that text. Returns the first match in HashMap order.
            if (next.getValue().equals("" + passId)) {
                return next.getKey();
            }
        }
        return null;
    }

    public Map<BaseTask.PeerType, String> getCachePassIds(String commId,String target) {
        // Returns a snapshot, so callers iterating it are unaffected by later changes to passIDs,
        // and writes to it don't reach the cache.
        UserTaskInfo userTaskInfo = getInfo(commId,target);
        return copy(userTaskInfo.passIDs);
    }


    public Map<BaseTask.PeerType, String> copy(Map<BaseTask.PeerType, String> passIDs) {
        // Copies entry by entry; an exception during iteration is swallowed and the partial copy
        // returned.
        Map<BaseTask.PeerType, String> passIDsCopy = new HashMap<>();
        try {
            Iterator<Map.Entry<BaseTask.PeerType, String>> viewIterator = passIDs.entrySet().iterator();
            while (viewIterator.hasNext()) {
                Map.Entry<BaseTask.PeerType, String> next = viewIterator.next();
                passIDsCopy.put(next.getKey(), next.getValue());
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return passIDsCopy;
    }


    /**
     * 创建连接
     */
    public void connection(final String commId,final String target, final String secret, final ConnectionListener connectionListener){
        // All work runs on the thread pool, and the listener is called from there or from the Rtc
        // callback. Reuses a usable TEXT peer when one exists; otherwise initText binds the pair
        // and a secret request is enqueued, and the pair is released whenever the outcome is
        // failure.
        WsPeerManager.getInstance().nonBlockingThreadPool.execute(() -> {
            try {
                if (checkNowConnectCanUsed(commId, target)) {
                    connectionListener.result(true, "");
                } else {
                    //建立连接
                    boolean initialized = initText(commId, target);
                    if (initialized) {
                        SecretReq secretReq = SecretReq.toSecretReq(secret);
                        Rtc.getInstance().enqueue(commId, secretReq, target, response -> {
                            LogUtils.i("connection:" + response);
                            try {
                                // A reply with no code field or with code 1 succeeds, for example
                                // {} or {"code":1}, while {"code":0} fails.
                                if (response != null && (!response.has("code") || response.getAsJsonPrimitive("code").getAsInt() == 1)) {
                                    connectionListener.result(true, "");
                                } else {
                                    connectionListener.result(false, response.toString());
                                    release(commId, target);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                                connectionListener.result(false, e.getMessage());
                                release(commId, target);
                            }
                        });
                    }else{

                        // initText also returns false when the pair is already bound to this
                        // target, so usability is checked again before treating it as failure.
                        boolean usable = checkNowConnectCanUsed(commId, target);
                        if(usable){
                            connectionListener.result(true, "");
                        }else{
                            String key = commId + target + BaseTask.PeerType.TEXT;
                            String response = "";
                            if(requestPassIdResponse.containsKey(key)){
                                response = requestPassIdResponse.get(key).toString();
                            }
                            // release runs asynchronously, so the listener can hear of the failure
                            // before cleanup has finished.
                            release(commId, target);
                            connectionListener.result(false, response);
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Any Throwable reports failure with its message and releases the pair.
                connectionListener.result(false, e.getMessage());
                release(commId, target);
            }
        });
    }


    /**
     * 连接服务器结果
     */
    public interface ConnectionListener{
        /**
         * @param req 错误信息
         */
        void result(boolean isSuccess,String req);
    }
}
