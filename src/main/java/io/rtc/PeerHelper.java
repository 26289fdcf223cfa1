/*
 * Keeps a process-wide registry of Peer objects keyed by passID, plus ICE server lists per id.
 * Signalling code and tasks use its static operations to create, look up, feed and close peers.
 * getPeer and the channel accessors create a peer on a miss, while the onReceive methods,
 * closeChannel and freeChannel act only on peers already present. Removal goes through closePeer,
 * closeAllPeer, makeHoleRelease or removePeer, which differ in whether and how the peer is
 * released.
 */
package io.rtc;

import io.mitaren.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.webrtc.PeerConnection;

public class PeerHelper {

    private static ConcurrentHashMap<String, Peer> peerMap = new ConcurrentHashMap<>();

    public static ConcurrentHashMap<String, List<PeerConnection.IceServer>> iceServers = new ConcurrentHashMap<>();

    /**
     * Unknown ids get a new empty list rather than null, so callers can iterate without a check.
     */
    public static List<PeerConnection.IceServer> getIceServers(String id){
        if(iceServers.containsKey(id)){
            return iceServers.get(id);
        }
        return new ArrayList<>();
    }

    public static void setIceServers(String id, List<PeerConnection.IceServer> iceServersList){
        iceServers.put(id,iceServersList);
    }

    /**
     * commId and target are used only when the passID is not yet mapped; an existing peer is
     * returned as is, even if its id or target differs.
     */
    public static Peer getPeer(String commId, String target, String passId) {
        Peer peer = peerMap.get(passId);
        if (peer == null) {
            LogUtils.d("正在创建Peer：id:"+commId+" passID:"+passId+" id:"+commId+" target:"+target);
            peer = new Peer.Builder().id(commId).target(target).passID(passId).build();
            peerMap.put(passId,peer);
        }else{
            LogUtils.d("已经为：id:"+commId+" passID:"+passId+" id:"+commId+" target:"+target+"创建Peer");
        }
        LogUtils.d("peerMap.size():"+peerMap.size());
        return peer;
    }

    public static Peer getPeerNoCreate(String passId){
        return peerMap.get(passId);
    }

    static void onReceiveOffer(String passID, JSONObject data) {
        LogUtils.d("onReceiveOffer："+passID);
        Peer peer = peerMap.get(passID);
        if (peer != null) {
            // The remote SDP is applied before the answer is created; an unknown passID is
            // ignored.
            peer.toReceiveSdp(data);
            peer.toCreateAnswer();
        }
    }

    static void onReceiveAnswer(String passID, JSONObject data) {
        LogUtils.d("onReceiveAnswer："+passID);
        Peer peer = peerMap.get(passID);
        if (peer != null) {
            peer.toReceiveSdp(data);
        }
    }

    static void onReceiveCandidate(String passID, JSONObject data) {
        LogUtils.d("onReceiveCandidate："+passID);
        Peer peer = peerMap.get(passID);
        if (peer != null) {
            peer.toReceiveCandidate(data);
        }
    }

    /**
     * Like the accessors below, this goes through getPeer, so a new passID registers a peer as a
     * side effect.
     */
    static Peer createDefaultChannel(String commId, String target, String passID) {
        Peer peer = getPeer(commId, target, passID);
        return peer.connect(Peer.DEFAULT_LABEL);
    }

    static String getFreeFileChannel(String commId, String target, String passID) {
        Peer peer = getPeer(commId, target, passID);
        return peer.getFreeFileChannel();
    }

    static String getTextChannel(String commId, String target, String passID) {
        Peer peer = getPeer(commId, target, passID);
        return peer.getTextChannel();
    }

    static ChannelInfo getChannelByLabel(String commId, String target, String label, String passID) {
        Peer peer = getPeer(commId, target, passID);
        return peer.getChannelByLabel(label);
    }

    public static void closePeer(String passID) {
        LogUtils.d("closePeer："+passID);
        // The entry is removed before release runs; an unknown passID does nothing beyond the
        // first log.
        Peer peer = peerMap.remove(passID);
        if (peer != null) {
            peer.release();
            LogUtils.d("移除后 PeerHelper size："+peerMap.size());
        }
    }

    public static void closeAllPeer(String commId, String target) {
        // Matching keys are collected during the scan and removed afterwards, with each match
        // released in place. An exception is printed and swallowed, and it stops the scan before
        // any key is removed.
        try {
            LogUtils.d("关闭 " + commId + " 所有Peer");
            List<String> temp = new ArrayList<>();
            for (Map.Entry<String, Peer> peerEntry : peerMap.entrySet()) {
                // Matches on the peer's own commId and target, not on the map key.
                if (peerEntry.getValue() != null && peerEntry.getValue().getCommId().equals(commId) && peerEntry.getValue().getTarget().equals(target)) {
                    //Peer -- close
                    peerEntry.getValue().release();
                    temp.add(peerEntry.getKey());
                }
            }
            for (String key : temp) {
                peerMap.remove(key);
            }
            temp.clear();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void makeHoleRelease(String passID) {
        LogUtils.d("makeHoleRelease："+passID);
        // Removes the entry and calls the peer's makeHoleRelease rather than release.
        Peer peer = peerMap.remove(passID);
        if (peer != null) {
            peer.makeHoleRelease();

        }
    }

    /**
     * True when a stored peer has this id and target; the map's keys are passIDs, so the peers
     * themselves are compared.
     */
    public static boolean hasPeer(String id, String target) {
        // Linear scan that returns on the first matching peer.
        for (Peer peer : peerMap.values()) {
            if (peer.getCommId().equals(id) && peer.getTarget().equals(target)) {
                return true;
            }
        }
        return false;
    }

    static void closeChannel(String label,String passID) {
        Peer peer = peerMap.get(passID);
        // Closes one data channel by label and leaves the peer in the map.
        if (peer != null) {
            peer.closeDc(label);
            LogUtils.d("移除后 closeChannel size："+peerMap.size());
        }
    }

    //通知通道空闲
    public static void freeChannel(String label,String passID){
        // A missing peer is logged as an error rather than created.
        Peer peer = peerMap.get(passID);
        if(peer!=null){
            peer.notifyRemotePeerFreeChannel(label);
        }else{
            LogUtils.e("peerMap获取Peer异常！");
        }
    }

    public static int peerSize() {
        return peerMap.size();
    }

    public static ConcurrentHashMap<String, Peer> getPeerMap() {
        // Returns the live map, so changes made through it affect the registry directly.
        return peerMap;
    }

    public static void removePeer(String passId) {
        // Removes the entry without releasing the peer, unlike closePeer.
        getPeerMap().remove(passId);
    }
}
