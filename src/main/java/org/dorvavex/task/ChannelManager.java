/*
 * Keeps process-wide maps from a comm ID to its bridge manager and from a session ID to a
 * connected channel, both reached through a lazily created singleton. connectChannel creates a
 * bridge for a comm ID on first use. It then either reports an already open channel at once or
 * starts a thread that asks the bridge for a new channel. A channel enters the session map only
 * when its observer reports success, so getChannel returns null until then. createBridgeChannel
 * wraps this in a blocking call, and release removes a session's channel and closes it through its
 * comm ID's bridge.
 */
package org.dorvavex.task;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.dorvavex.bridge.BridgeChannel;
import org.dorvavex.bridge.BridgeManager;
import org.dorvavex.bridge.BridgeStream;

public class ChannelManager {

    ConcurrentHashMap<String, BridgeManager> managers = new ConcurrentHashMap<>();
    /**
     * Holds only channels whose onSuccess has fired, keyed by session ID.
     */
    ConcurrentHashMap<String, BridgeChannel> channalMap = new ConcurrentHashMap<>();

    public static ChannelManager getInstance() {
        return ChannelManager.ChannelManagerInstance.INSTANCE;
    }

    /**
     * Holder class: INSTANCE is built on the first getInstance call, and class initialization
     * makes sure that happens only once.
     */
    private static class ChannelManagerInstance {
        private static final ChannelManager INSTANCE = new ChannelManager();
    }


    public BridgeChannel getChannel(String sessionId){
        return channalMap.get(sessionId);
    }

    public void release(String commId, String sessionId){
        try {
            // Returning early here matters, because ConcurrentHashMap throws NullPointerException
            // on a null key.
            if (sessionId==null){
                return;
            }

            // The channel is removed first, so a second release for the same session finds nothing
            // and returns.
            BridgeChannel bridgeChannel = channalMap.remove(sessionId);
            if (bridgeChannel==null){
                return;
            }
            // If the comm ID has no bridge, the channel is dropped from the map without being
            // closed.
            BridgeManager bridgeManager = managers.get(commId);
            if (bridgeManager!=null){
                bridgeManager.closeChannel(bridgeChannel);
            }
        }catch (Throwable e){
            // Failures, including IllegalStateException from a disposed bridge, are only printed.
            e.printStackTrace();
        }
    }

    public interface ChannelStateCallBack {
        void onConnect();

        void onDisConnect(int code,String errMsg);

        void onState(BridgeChannel.State state);

        void onStream(BridgeStream stream, String method);
    }

    public void connectChannel(String commId, String sessionId, BridgeChannel.CredentialURL[] mCredential, ChannelStateCallBack callBack){
        BridgeManager mBridgeManager = managers.get(commId);
        if (mBridgeManager==null){
            printLog(" actionInit--version:" + BridgeManager.version() + " userid:"+commId);
            // The bridge gets the app ID "android" and uses the comm ID as its device ID.
            mBridgeManager = BridgeManager.create(new BridgeManager.Option("android", commId));
            managers.put(commId,mBridgeManager);
        }

        BridgeChannel mChannel = channalMap.get(sessionId);
        // A missing channel, or one in any state other than Open such as Connecting or Closed,
        // leads to a new connection attempt.
        if (mChannel==null || mChannel.state() != BridgeChannel.State.Open){
            // Channel creation runs off the calling thread, so connectChannel returns before any
            // callback fires.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    printLog("正在连接通道...");
                    BridgeChannel.Option option = new BridgeChannel.Option();
                    option.sessionId = sessionId;
                    // A one-element array lets the observer, which is built before createChannel
                    // returns, reach the channel that call produces; onSuccess stores whatever the
                    // slot holds when it fires.
                    final BridgeChannel[] channels = new BridgeChannel[1];
                    // If createChannel returns null, no callback fires from here, and
                    // createBridgeChannel then waits its full timeout.
                    channels[0] = managers.get(commId).createChannel(option, new BridgeChannel.Observer() {
                        @Override
                        public void onSuccess() {
                            printLog("连接通道成功-sessionId:" + sessionId);
                            channalMap.put(sessionId, channels[0]);
                            if (callBack!=null){
                                callBack.onConnect();
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            printLog("连接通道失败-onError:code" + code + " message:" + message+" sessionId:" + sessionId);
                            if (callBack!=null){
                                callBack.onDisConnect(code,message);
                            }
                        }

                        @Override
                        public void onState(BridgeChannel.State state) {
                            printLog("连接通道---onState:BridgeChannel.State" + state.name()+" sessionId:" + sessionId);
                            if (callBack!=null){
                                callBack.onState(state);
                            }
                        }

                        @Override
                        public String onStream(BridgeStream stream, String s) {
                            printLog("连接通道---onStream: sessionId:" + sessionId);
                            if (callBack!=null){
                                callBack.onStream(stream,s);
                            }
                            return "";
                        }

                        @Override
                        public BridgeChannel.CredentialURL[] onCredential() {
                            printLog("连接通道---onCredential sessionId:" + sessionId);
                            // Hands back the array passed to connectChannel, the same array on
                            // every request.
                            return mCredential;
                        }
                    });
                }
            }).start();
        }else {
            if (callBack!=null){
                // An open channel reports onConnect right away on the caller's thread.
                callBack.onConnect();
            }
        }
    }


    public BridgeChannel createBridgeChannel(String commId, final String sessionId, BridgeChannel.CredentialURL[] mCredential){
        // Waits until either onConnect or onDisConnect fires, at most BaseTask.TIME_OUT.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // Goes through getInstance so the singleton's maps are used even when this method is
        // called on another instance.
        getInstance().connectChannel(commId, sessionId, mCredential, new ChannelManager.ChannelStateCallBack() {

            @Override
            public void onConnect() {
                countDownLatch.countDown();
            }

            @Override
            public void onDisConnect(int code,String errMsg) {
                countDownLatch.countDown();
            }

            @Override
            public void onState(BridgeChannel.State state) {

            }

            @Override
            public void onStream(BridgeStream stream, String operator) {

            }
        });
        try {
            // The result of await is ignored: a 30000 ms timeout or a printed interrupt falls
            // through to the map lookup, the same as a released latch.
            countDownLatch.await(BaseTask.TIME_OUT, TimeUnit.MILLISECONDS);
        }catch (Throwable e){
            e.printStackTrace();
        }
        // Null when the connection failed or is still pending, since only onSuccess puts the
        // channel in the map.
        return getInstance().getChannel(sessionId);
    }


    private void printLog(String message) {
        Log.i("ChannelManager", message);
    }
}
