/*
 * Tracks the data channels of one id and target pair in a map keyed by label, limited by
 * MAX_CHANNEL_COUNT. Channels enter through add and become spare through setChannelInfoReady.
 * getFreeChannel hands a spare out by moving a Ready non-default channel to WaitFree.
 * canAddChannel reclaims closing or closed channels once the limit is reached, and release and
 * releaseAll remove entries and call ChannelInfo.release.
 */
package io.rtc;

import io.mitaren.util.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.DataChannel;

/**
 * 同步Channel 使用
 */
public class ChannelHelper {
  public static int MAX_CHANNEL_COUNT = 20;
  public static int MAX_FREE_CHANNEL_COUNT = 10;

  private final ReentrantLock lock = new ReentrantLock();

  String id;
  String target;

  ConcurrentHashMap<String, ChannelInfo> infoMap;

  private boolean isRelease = false;

  public ChannelHelper(String id, String target) {
    this.id = id;
    this.target = target;
    infoMap = new ConcurrentHashMap<>();
  }

  public boolean canAddChannel() {
    lock.lock();
    boolean result = false;
    try {
      result = infoMap.size() < MAX_CHANNEL_COUNT;
      LogUtils.d("是否能够增加channel:" + result + " channel.size:" + infoMap.size());
      // At the limit, entries whose channel is CLOSING or CLOSED are released and the size is
      // checked again, so 20 entries with 2 closed leave 18 and return true.
      if(!result) {   //如果channel已全部分配，检测是否存在已关闭的Channel;请等待双方检测
        ChannelInfo channelInfo;
        List<ChannelInfo> removeChannel = new ArrayList<>();
        Set<Map.Entry<String, ChannelInfo>> entrySet = infoMap.entrySet();
        Iterator<Map.Entry<String, ChannelInfo>> iterator = entrySet.iterator();
        while (iterator.hasNext()){
          Map.Entry<String, ChannelInfo> next = iterator.next();
          channelInfo = next.getValue();
          // Called only for its logging of entries older than 30 seconds; the return value is
          // ignored.
          channelInfo.isLongTime();
          if (channelInfo.dataChannel != null && (channelInfo.dataChannel.state() == DataChannel.State.CLOSING || channelInfo.dataChannel.state() == DataChannel.State.CLOSED)) {
            removeChannel.add(channelInfo);
          }
        }
        // Removals are collected during the walk and applied after it, so the map is not changed
        // while being iterated.
        for (ChannelInfo info : removeChannel) {
          release(info.label);
        }
        result = infoMap.size() < MAX_CHANNEL_COUNT;
      }
    }catch (Throwable e){

    }
    lock.unlock();
    return result;
  }


  public synchronized ChannelHelper add(ChannelInfo channel) {
    lock.lock();
    try {
      // Adding resets the creation time that isLongTime measures from.
      channel.creteTime = System.currentTimeMillis();
      // A second channel with the same label replaces the first one in the map without releasing
      // it.
      infoMap.put(channel.label, channel);
      System.out.println("ChannelHelper add checkChannelSizeToadd:" + infoMap.size());
    }catch (Throwable e){
    }
    lock.unlock();
    return this;
  }

  public synchronized ChannelInfo get(String label) {
    return infoMap.get(label);
  }

  public ChannelInfo remove(String label){
    return infoMap.remove(label);
  }

  public void release(String label){
    if(label == null) return;
    ChannelInfo info = remove(label);
    LogUtils.d("channel.size():" + infoMap.size());
    if(info != null)info.release();
  }


  public synchronized ChannelInfo getFreeChannel(){
    lock.lock();
    ChannelInfo result = null;
    try {
      Set<Map.Entry<String, ChannelInfo>> entrySet = infoMap.entrySet();
      Iterator<Map.Entry<String, ChannelInfo>> iterator = entrySet.iterator();
      while (iterator.hasNext()){
        ChannelInfo next = iterator.next().getValue();
        // The first Ready channel found is chosen and the default label is never handed out;
        // marking it WaitFree under the lock keeps a second caller from getting the same one.
        if(next.state == ChannelInfo.State.Ready && next.label.equals(Peer.DEFAULT_LABEL) == false){
          result = next;
          result.state = ChannelInfo.State.WaitFree;
          result.creteTime = System.currentTimeMillis();
          break;
        }
      }
    }catch (Throwable e){
    }
    lock.unlock();
    return result;
  }

  public void setChannelInfoReady(String label){
    // The default label is never marked Ready, so it stays out of the free pool.
    if(!Peer.DEFAULT_LABEL.equals(label)){
      ChannelInfo info = get(label);
      if(info != null) {
        info.setState(ChannelInfo.State.Ready);
        checkChannelSizeToRemove(info);
      }
    }
  }


  /**
   * 增加及创建完成队列后，检测队列是否溢满，释放多出的队列。
   */
  private void checkChannelSizeToRemove(ChannelInfo addChannel) {
    try {
      lock.lock();
      // If the map holds more than the limit, the channel that was just marked Ready is the one
      // released.
      if (infoMap.size() > MAX_CHANNEL_COUNT) {
        release(addChannel.label);
      }
      System.out.println("checkChannelSizeToRemove:" + infoMap.size());
      Collection<ChannelInfo> collection = infoMap.values();
      Iterator<ChannelInfo> iterator = collection.iterator();
      while (iterator.hasNext()){
        ChannelInfo value = iterator.next();
        System.out.println("checkChannelSizeToRemove:" + value.label +"  " +value.state.name());
      }
    }catch (Throwable e){
      e.printStackTrace();
    }
    lock.unlock();
  }


  public void releaseAll() {
    try {
      // The flag makes releaseAll run once per helper; later calls return at once.
      if(isRelease) return;
      isRelease = true;
      lock.lock();
      Collection<ChannelInfo> collection = infoMap.values();
      Iterator<ChannelInfo> iterator = collection.iterator();
      while (iterator.hasNext()){
        iterator.next().release();
      }
      infoMap.clear();
      lock.unlock();
    }catch (Throwable e){
      e.printStackTrace();
    }
  }

  public boolean canUse() {
    return infoMap != null && infoMap.size() > 0;
  }
}
