/*
 * Process-wide singleton that owns one RtcClient per commId, a shared Gson and a lazily built
 * PeerConnectionFactory. enqueue hands each request to the client for its commId, creating the
 * client on first use. releasePeer drops that client and closes the matching main task.
 */
package io.rtc;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.mitaren.TCall;
import io.mitaren.model.SecretReq;

import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.PeerConnectionFactory;

public class Rtc<T> {

    // 使用线程安全的Map
    private ConcurrentHashMap<String, RtcClient> rtcClient = new ConcurrentHashMap<>();
    private PeerConnectionFactory factory;
    private Gson gson;

    /**
     * Holder class: the instance is created when getInstance first touches Inner, and the
     * constructor also initialises Dispatcher and the factory.
     */
    private static final class Inner {
        private static Rtc manager = new Rtc();
    }

    public static Rtc<?> getInstance() {
        return Inner.manager;
    }

    private Rtc() {
        gson = new Gson();
        Dispatcher.getInstance();
        getFactory();
    }

    public Gson getGson() {
        return gson;
    }

    public PeerConnectionFactory getFactory() {
        // Built on first use, and built again after Release has disposed and cleared it.
        if (factory == null) {
            factory = PeerConnectionFactory.builder()
                    .createPeerConnectionFactory();
        }
        return factory;
    }

    public void Release(){
        if(factory!=null){
            factory.dispose();
            factory = null;
        }
    }

    public void enqueue(String commId, SecretReq content, String target, TCall<JsonObject> rspCall) {
        getClient(commId, target).enqueue(content, target, rspCall);
    }

    private RtcClient getClient(String commId, String target) {
        // Keyed by commId only, so one client serves every target of that id; target is not used
        // here.
        RtcClient client = rtcClient.get(commId);
        if (client == null) {
            client = new RtcClient.Builder().id(commId).build();
            rtcClient.put(commId, client);
        }
        return client;
    }

    public Rtc releasePeer(String commId, String target) {
        RtcClient client = rtcClient.remove(commId);
        if (client != null) {
            client.release();
        }

        // 主任务关闭
        MainTaskManager.getInstance().release(commId, target);

        return this;
    }

}
