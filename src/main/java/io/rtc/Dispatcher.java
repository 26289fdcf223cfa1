/*
 * Routes WebRTC peer and data-channel events to the task that owns each channel, using a
 * concurrent map keyed by StringUtils.createBaseTaskKey(id, target, label). Peer registers this
 * singleton as its state listener, and onPeerChange sends connected buffers through
 * dealConnectedMessage. There, isSdkMsg filters out control commands and toBaseTask looks up the
 * owning task for the rest. Tasks enter the map through createFileChannel, createTextChannel,
 * createChannelByLabel or putTask, and leave it through the release methods or through
 * dealClosedMessage when their peer closes. A Timer started by startTimer scans the map every five
 * seconds and reports upload, download and request timeouts through onError.
 */
package io.rtc;

import com.google.gson.JsonObject;

import io.WsPeerManager;
import io.mitaren.util.JsonUtils;
import io.mitaren.util.LogUtils;
import io.mitaren.util.StringUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.DataChannel;

public class Dispatcher implements PeerStateLisener{
    /**
     * Holds one task per peer id, target and channel label, and a later put under the same key
     * replaces the earlier task. ConcurrentHashMap iterators are weakly consistent, so the timer
     * thread and the pool thread can iterate and remove while other threads modify the map.
     */
    private ConcurrentHashMap<String,BaseTask> taskMap = new ConcurrentHashMap<>();
    /**
     * Notified by callbackPingListener, once per listener, when a Pong command arrives.
     */
    private ArrayList<PingListener> pingListeners = new ArrayList<>();
    /**
     * Single slot, replaced on each register; it receives payloads from peers that are not active
     * when no task is registered for the channel.
     */
    private ActivatedMsgListener activatedMsgListener;
    /**
     * Each listener is told of every connect, is asked startAutoToConnect when a TEXT peer closes,
     * and gets endAutoToConnect(false) when reconnection finds no channel.
     */
    private ArrayList<OnPeerConnectListener> onAppPeerConnectListeners = new ArrayList<>();
    /**
     * Single slot, replaced on each register; it is told of every connect and close.
     */
    private OnPeerConnectListener onPeerConnectListener;
    /**
     * Because the constructor is private and registers itself with Peer, peer events go to the one
     * instance created by the holder class.
     */
    private Dispatcher() {
        Peer.registerPeerStateLisener(this);
    }

    /**
     * The holder class is initialized on the first getInstance call, and the JVM runs that
     * initialization once and thread-safely.
     */
    private static final class Inner {
        private static Dispatcher manager = new Dispatcher();
    }

    public static Dispatcher getInstance(){
        return Inner.manager;
    }

    public void registerActivitiedMsgListener(ActivatedMsgListener activatedMsgListener){
        this.activatedMsgListener = activatedMsgListener;
    }

    public void registerOnPeerConnectListener(OnPeerConnectListener onPeerConnectListener){
        this.onPeerConnectListener = onPeerConnectListener;
    }

    public void registerAppOnPeerConnectListener(OnPeerConnectListener onPeerConnectListener){
        this.onAppPeerConnectListeners.add(onPeerConnectListener);
    }

    private void callbackPingListener(String from,String target){
        for(PingListener pingListener : pingListeners){
            pingListener.pong(from,target);
        }
    }

    @Override
    public void onPeerChange(Peer peer,ChannelInfo channelInfo,DataChannel.Buffer buffer) {
        // Only PeerConnected and Closed are handled; any other state falls through without effect.
        switch (peer.state){
            case PeerConnected:
                // A null channelInfo means a peer-level connect with no channel event, yet the
                // listeners below are still notified.
                if(channelInfo != null){
                    dealConnectedMessage(peer,channelInfo,buffer);
                }
                if(this.onPeerConnectListener != null){
                    this.onPeerConnectListener.connected(peer);
                }
                if(!onAppPeerConnectListeners.isEmpty()){
                    for (OnPeerConnectListener onPeerConnectListener : onAppPeerConnectListeners){
                        onPeerConnectListener.connected(peer);
                    }
                }
                break;
            case Closed:
                LogUtils.d("Dispatcher","PassID:" + peer.passID + " is Closed");
                if(peer != null){
                    peer.release();
                }
                // Reconnection is considered only when MainTaskManager reports the peer as TEXT;
                // dealClosedMessage runs once for each listener whose startAutoToConnect returns
                // true.
                if(!onAppPeerConnectListeners.isEmpty() && MainTaskManager.getInstance().getPeerType(peer.id,peer.target,peer.passID) == BaseTask.PeerType.TEXT){
                    for (OnPeerConnectListener onPeerConnectListener : onAppPeerConnectListeners){
                        if(peer.target != null && onPeerConnectListener.startAutoToConnect(peer)){
                            //重联 需要释放
                            dealClosedMessage(peer);
                        }
                    }
                }
                // The reconnect work runs asynchronously on the pool, so this closed callback
                // usually fires before that work finishes.
                if(this.onPeerConnectListener != null){
                    this.onPeerConnectListener.closed(peer);
                }
                break;
        }
    }

    @Override
    public void onDataChannelRelease(Peer peer,ChannelInfo channelInfo){
        LogUtils.d("Dispatcher","onDataChannelRelease:"+peer.passID);
        // Drops only the entry for the released channel's label, so later messages on that label
        // take the unregistered path in toBaseTask.
        if (taskMap != null && !taskMap.isEmpty()){
            taskMap.remove(StringUtils.createBaseTaskKey(peer.id,peer.target,channelInfo.label));
            LogUtils.d("Dispatcher","移除dataChannel对应label："+channelInfo.label+" 的BaseTask对象");

        }
    }

    /**
     * Removes the task's map entry first, then releases its ChannelInfo.
     */
    public void onChannelRelease(BaseTask task){
        if (taskMap != null && !taskMap.isEmpty()){
            taskMap.remove(StringUtils.createBaseTaskKey(task.id,task.target,task.label));
            LogUtils.d("Dispatcher","移除dataChannel对应label："+task.label+" 的BaseTask对象");

        }
        if(task != null && task.channelInfo != null ){
            task.channelInfo.release();
        }
    }

    private void dealConnectedMessage(final Peer peer,ChannelInfo channelInfo,DataChannel.Buffer buffer){
        // A null buffer is the channel-created callback, handled in the else branch.
        if(buffer != null){
            String message = null;
            byte[] data = null;
            // For binary data, rewind reads from position 0 and the copy spans the full capacity;
            // clear then resets position and limit. The message stays null, so the task gets bytes
            // only.
            if(buffer.binary){
                ByteBuffer byteBuffer = buffer.data;
                byteBuffer.rewind();
                data = new byte[byteBuffer.capacity()];
                byteBuffer.get(data);
                byteBuffer.clear();
                toBaseTask(peer,channelInfo,data,message);
            }else{
                // For text, the copy reads from the buffer's current position and decodes with the
                // platform default charset; only messages that isSdkMsg rejects reach a task.
                data = new byte[buffer.data.capacity()];
                buffer.data.get(data);
                message = new String(data);
                if(!isSdkMsg(peer,channelInfo,message)){
                    toBaseTask(peer,channelInfo,null,message);
                }
            }
        }else{
            //创建通道成功的回调
            LogUtils.d("Dispatcher","dealConnectedMessage:这是创建channel成功的回调");
            channelInfo.setState(ChannelInfo.State.Operate);
            // Both payloads are null, so the owning task sees the channel opening rather than
            // data.
            toBaseTask(peer,channelInfo,null,null);
        }
    }

    /**
     * A task registered for id, target and label gets the data. Otherwise an active peer's
     * DEFAULT_LABEL traffic goes to MainTaskManager's task for the pair. An inactive peer's
     * payload is wrapped in ActivatedTaskImlp for activatedMsgListener, while a creation callback
     * with both payloads null goes nowhere.
     */
    private void toBaseTask(Peer peer,ChannelInfo channelInfo,byte[] data,String message){
        //普通任务的消息
        BaseTask task = taskMap.get(StringUtils.createBaseTaskKey(peer.id,peer.target,channelInfo.label));
        if(task != null){
            task.onReceiveData(channelInfo,data,message);
        }else{
            if(peer.isActivity && channelInfo.label.equals(Peer.DEFAULT_LABEL)){
                //发送激活事件时 会存在运行之前的text通道消息接收
                BaseTask textTask = MainTaskManager.getInstance().getBaseTask(peer.id,peer.target);
                if(textTask != null){
                    textTask.onReceiveData(channelInfo,data,message);
                }
            }
            //主动连接请求数据
            if(!peer.isActivity &&  this.activatedMsgListener != null && (data != null || message != null)){
                this.activatedMsgListener.onReceive(new ActivatedTaskImlp(peer,channelInfo,data,message));
            }
        }
    }

    private void dealClosedMessage(final Peer peer){
        String msg = peer.id + "-" + peer.target + "-" +peer.passID;
        LogUtils.d("Dispatcher",msg + "dealClosedMessage:");
        // The old peer is closed synchronously; the rest runs on blockingThreadPool because it may
        // sleep ten seconds.
        PeerHelper.closePeer(peer.passID);
        WsPeerManager.getInstance().blockingThreadPool.execute(()->{
            String target = peer.target;
            boolean taskMapReTry = false;
            if(!taskMap.isEmpty()){
                // This one result decides the branch for every map entry below.
                Peer newPeer = MainTaskManager.getInstance().createNewPeer(peer.id,peer.target,peer.passID);
                LogUtils.d("Dispatcher","dealClosedMessage:" + peer.passID + " 申请新Peer任务结果 " + (newPeer != null) + " taskMap-size:" + taskMap.size());
                // When a new peer was granted, every task matching id and passID is moved to it
                // and retried.
                Iterator<Map.Entry<String,BaseTask>> it = taskMap.entrySet().iterator();
                while (it.hasNext()){
                    // Each entry has its own try, so a throwing task does not stop the scan of the
                    // others.
                    try {
                        Map.Entry<String,BaseTask> item = it.next();
                        BaseTask task = item.getValue();
                        if(newPeer == null){
                            LogUtils.d("Dispatcher",msg + " dealClosedMessage   null == newPeer");
                            // With no new peer, every task with the same id and target is told
                            // onPeerClosed and removed through the iterator.
                            if(task.id.equals(peer.id) && task.target.equals(peer.target)){
                                task.onPeerClosed();
                                it.remove();
                            }
                        }else{
                            LogUtils.d("Dispatcher",msg + " dealClosedMessage null != newPeer");
                            // Matching is by id and passID here, not target. passID is switched to
                            // the new peer before localRelease and reTryCon, so the retry uses the
                            // new peer.
                            if(task.id.equals(peer.id) && task.passID.equals(peer.passID)){
                                LogUtils.d("Dispatcher",msg + " dealClosedMessage task.reTryCon()");
                                task.passID = newPeer.passID;
                                task.localRelease();
                                task.reTryCon();
                                taskMapReTry = true;
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            // Fallback runs when the map was empty, no new peer was granted, or no task matched
            // the passID: all peers for the pair are closed, and then the code waits 10000 ms.
            if(!taskMapReTry){
                //taskMap任务无法重连 查看重连设备是否是当前设备
                String currentTarget = peer.target;
                try {
                    LogUtils.d("Dispatcher",msg + " dealClosedMessage " + "未发现taskMap.size() 释放全部peer后,休眠后再重连设备" );
                    PeerHelper.closeAllPeer(peer.getCommId(),peer.getTarget());
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // If a usable text channel appeared during the wait, no listener is told of
                // failure.
                if(MainTaskManager.getInstance().checkNowConnectCanUsed(peer.id,peer.target)){
                    LogUtils.d("Dispatcher",msg + " 当前有新的可用text通道");
                    return;
                }
                // Compares peer.target read at the start of the pool task with the value read
                // before the wait; listeners are told only when the two are equal and non-null.
                if(target != null && target.equals(currentTarget)){
                    if(!onAppPeerConnectListeners.isEmpty()){//当前设备
                        LogUtils.d("Dispatcher",msg + " MainTaskManager.getInstance().getTarget():" + currentTarget);
                        for (OnPeerConnectListener onPeerConnectListener : onAppPeerConnectListeners){
                            //重试失败 没有新的通道
                            onPeerConnectListener.endAutoToConnect(peer,false);
                        }
                    } 
                }else{
                    LogUtils.d("Dispatcher",msg + " 非当前设备 不触发重新连接请求 " + currentTarget);
                }
            }
        });

    }

    public String createFileChannel(BaseTask task){
        // PeerHelper picks a free file channel label, and the task is registered under that label,
        // not under task.label.
        String label = PeerHelper.getFreeFileChannel(task.id,task.target,task.passID);
        taskMap.put(StringUtils.createBaseTaskKey(task.id,task.target,label),task);
        LogUtils.d("Dispatcher","createFileChannel： " + label);
        return label;
    }

    public String createTextChannel(BaseTask task){
        String label = PeerHelper.getTextChannel(task.id,task.target,task.passID);
        taskMap.put(StringUtils.createBaseTaskKey(task.id,task.target,label),task);
        LogUtils.d("Dispatcher","createTextChannel： " + label);
        return label;
    }

    public ChannelInfo createChannelByLabel(BaseTask task , String label){
        // The task is registered only if the channel exists; null returns without touching the
        // map.
        ChannelInfo channelInfo = PeerHelper.getChannelByLabel(task.id,task.target,label,task.passID);
        if(channelInfo == null){
            return null;
        }
        taskMap.put(StringUtils.createBaseTaskKey(task.id,task.target,label),task);
        LogUtils.d("Dispatcher","createChannelByLabel： " + channelInfo.label);
        return channelInfo;
    }


    public void releaseChannel(BaseTask task){
        // The size is captured before removal so the log shows the count before and after.
        int size = taskMap.size();
        String key = StringUtils.createBaseTaskKey(task.id,task.target,task.label);
        taskMap.remove(key);
        LogUtils.d("Dispatcher","releaseChannel： " + key + " size:"+size + "  "+taskMap.size());
        // The channel is freed in PeerHelper only for active tasks; otherwise only the map entry
        // goes.
        if(task.isActivity){
            PeerHelper.freeChannel(task.label,task.passID);
        }

    }

    /**
     * Unlike releaseChannel, this closes the channel whatever the task's isActivity value.
     */
    public void removePeerChannel(BaseTask task){
        taskMap.remove(StringUtils.createBaseTaskKey(task.id,task.target,task.label));
        LogUtils.d("Dispatcher","移除后 removePeerChannel size："+taskMap.size());
        PeerHelper.closeChannel(task.label,task.passID);
    }



    /**
     * Any exception, such as non-JSON text, a missing cmd, or a null Cmd in the switch, returns
     * false, so the message is passed on to the task. Commands without a case also return false.
     */
    private boolean isSdkMsg(Peer peer,ChannelInfo channelInfo,String message){
        boolean isSdk = false;
        try {
            JsonObject jsonObject = JsonUtils.toJsonObject(message);
            String cmd = jsonObject.get("cmd").getAsString();
            SdkRequest.Cmd value = SdkRequest.Cmd.value(cmd);
            switch (value){
                case SelectFileChannel:
                    isSdk = true;
                    LogUtils.d("Dispatcher","isSdkMsg","接收到客户端上传或者下载的任务启动的channel");
                    // The data field carries a label, and the channel it names is announced
                    // through toBaseTask with null payloads, like a creation callback.
                    String label = jsonObject.get("data").getAsString();
                    ChannelInfo info = PeerHelper.getChannelByLabel(peer.id,peer.target,label,peer.passID);
                    if(info != null){
                        LogUtils.d("Dispatcher","isSdkMsg","接收到客户端上传或者下载的任务启动的channel toBaseTask");
                        toBaseTask(peer,info,null,null);
                    }
                    break;
                case SelectFileChannelAnswer:
                    isSdk = true;
                    String selectedLabel = jsonObject.get("data").getAsString();
                    // The task registered for the answered label is released.
                    BaseTask selectFileTask = taskMap.get(StringUtils.createBaseTaskKey(peer.id,peer.target,selectedLabel));
                    if(selectFileTask != null){
                        selectFileTask.release();
                    }
                    break;
                case FreeFileChannel:
                    isSdk = true;
                    String freedLabel = jsonObject.get("data").getAsString();
                    BaseTask freeFileTask = taskMap.get(StringUtils.createBaseTaskKey(peer.id,peer.target,freedLabel));
                    if(freeFileTask != null){
                        freeFileTask.release();
                    }
                    //需要提前释放通道的信息
                    PeerHelper.freeChannel(freedLabel,peer.passID);
                    break;
                case FreeFileChannelAnswer:
                    isSdk = true;
                    String readyLabel = jsonObject.get("data").getAsString();
                    // Marks the label ready in the peer's channelHelper so it can be selected
                    // again.
                    peer.channelHelper.setChannelInfoReady(readyLabel);
                    break;
                case Ping:
                    isSdk = true;
                    // The reply copies the ping's uuid and goes back on the same channel as a text
                    // buffer (binary false), from peer.id to peer.target.
                    SdkRequest request = new SdkRequest
                            .Builder()
                            .from(peer.id)
                            .to(peer.target)
                            .cmd(SdkRequest.Cmd.Pong)
                            .uuid(jsonObject.get("uuid").getAsLong())
                            .build();
                    String pong = request.toString();
                    channelInfo.dataChannel.send(new DataChannel.Buffer(ByteBuffer.wrap(pong.getBytes()),false));
                    break;
                case Pong:
                    isSdk = true;
                    // Ping listeners get the local id and remote target of the peer that answered.
                    callbackPingListener(peer.id,peer.target);
                    break;
                case MakHole:
                    isSdk = true;
                    LogUtils.d("Dispatcher","isSdkMsg","远程消息:peer打洞消息");
                    break;
            }
            return isSdk;
        }catch (Exception e){
            return false;
        }
    }

    public void putTask(BaseTask task){
        // Registers the task under its own label and replaces any task already stored with that
        // key.
        taskMap.put(StringUtils.createBaseTaskKey(task.id,task.target,task.label),task);
        LogUtils.d("Dispatcher","put:"+StringUtils.createBaseTaskKey(task.id,task.target,task.label)+" taskMap:"+taskMap.size());
    }


    Timer timer;
    /**
     * Used both as the first delay and as the period, in milliseconds.
     */
    private long timeDelay = 5 * 1000;//超时检查周期
    TimerTask timerTask;

    public synchronized void startTimer() {
        // Calling stopTimer first leaves at most one timer running after repeated calls.
        stopTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    Iterator<Map.Entry<String,BaseTask>> it = taskMap.entrySet().iterator();
                    while (it.hasNext()){
                        Map.Entry<String,BaseTask> item = it.next();
                        BaseTask task = item.getValue();
                        // A task found in Close state is skipped with continue. Tasks after it in
                        // the map are still checked in the same pass.
                        if(task.state != null && task.state == BaseTask.State.Close){
                            continue;
                        }
                        // Upload types are judged by the last send time, and 0 means nothing has
                        // been sent yet, so the task is not checked. For example, with a timeout
                        // of 30000, a last send at t and a check at t+35000, the gap of 35000
                        // raises onError(-1, ...).
                        if(task.peerType == BaseTask.PeerType.AUTOUPLOAD || task.peerType == BaseTask.PeerType.UPLOAD){
                            if(task.getLastSendTime() != 0 && System.currentTimeMillis() - task.getLastSendTime() > task.timeout){
                                LogUtils.d("Dispatcher",task.passID+" "+task.label+ " 上传传输超时");
                                task.onError(-1,"上传传输超时");
                            }
                        }else if (task.peerType == BaseTask.PeerType.DOWNLOAD || task.peerType == BaseTask.PeerType.IMAGE){
                            if(task.getLastRecvTime() != 0 && System.currentTimeMillis() - task.getLastRecvTime() > task.timeout){
                                LogUtils.d("Dispatcher",task.passID+" "+task.label+ " 下载传输超时");
                                task.onError(-1,"下载传输超时");
                            }
                        }else{
                            if(task.getAllLastSendTime() != 0 && System.currentTimeMillis() - task.getAllLastSendTime() > task.timeout){
                                LogUtils.d("Dispatcher",task.passID+" "+task.label+" 文本请求超时");
                                task.onError(-1,"请求超时");
                                // continue keeps the idle check below from reporting the same task
                                // twice in one pass.
                                continue;
                            }
                            // Catches tasks that never sent or received anything, measuring from
                            // the connect time; TEXT tasks are excluded.
                            if(task.getLastRecvTime() == 0 && task.getLastSendTime() == 0 && System.currentTimeMillis() - task.getConnectTime() > task.timeout && task.peerType != BaseTask.PeerType.TEXT){
                                LogUtils.d("Dispatcher",task.passID+" "+task.label+ " 请求超时 "+task.peerType);
                                task.onError(-1,"请求超时");
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception escapes the loop, so the remaining entries wait for the next
                    // tick's fresh scan.
                    e.printStackTrace();
                }
            }
        };
        // Timer.schedule with a period runs with fixed delay on the timer's own thread, so the
        // first scan comes five seconds after start.
        timer.schedule(timerTask, timeDelay, timeDelay);
    }

    public synchronized void stopTimer() {
        if (timer != null) {
            // Cancelling the timer discards its scheduled tasks; nulling both fields lets
            // startTimer build fresh ones.
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timer = null;
        timerTask = null;
    }

}
