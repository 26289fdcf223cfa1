/*
 * Estimates a transfer's speed from progress samples keyed by wall-clock time. Callers push
 * progress through addCurrent, which also schedules a SpeedRun task on the xUtils task runner once
 * per instance. That task re-posts itself every second, repeats the last known progress as a fresh
 * sample, and calls currentInTime. currentInTime divides the progress gained between the oldest
 * and newest sample by their time span and reports it through SpeedCallBack, while getTail prunes
 * samples older than five seconds. After cancle, the next run finds no download or upload info,
 * clears the samples, reports a speed of 0 and stops.
 */
package com.cm.sjy.data.source.remote;

import com.cm.sjy.data.source.remote.download.DownloadInfo;
import com.cm.sjy.data.source.remote.upload.UploadInfo;
import com.cm.sjy.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * 计算当前时间的SpeedUtils下载上传信息
 **/
public class SpeedUtils {
    /********************************************************************************************
     ****************************************** Speed Callback *********************************
     ********************************************************************************************/

    public interface SpeedCallBack {
        /**
         * speed is progress gained per second over the recent window; currentLen is the newest
         * recorded progress value.
         */
        void onSpeed(long speed, long currentLen);//速度返回
    }

    /********************************************************************************************
     ****************************************** 字段 *******************************************
     ********************************************************************************************/
    private static final int MAX_TIME = 5 * 1000;//5S
    private long lastCur = 0;//最近一次记录的传输进度
    private SpeedCallBack callBack;//实时的速度回调
    private DownloadInfo downloadInfo;
    private boolean isFirstInit = false;
    /**
     * Keys are System.currentTimeMillis() values and values are progress, so insertion order keeps
     * the oldest sample first. Two samples in the same millisecond share a key, so the later value
     * replaces the earlier one without moving its position.
     */
    LinkedHashMap<Long, Long> map = new LinkedHashMap<>();//往队尾加数据，头部取值，删除head
    SpeedRun speedRun;
    List<Long> deleteKey = new ArrayList<>();
    /**
     * Set once by start and never cleared, so later addCurrent calls do not post a second task.
     */
    boolean isStart = false;
    private UploadInfo uploadInfo;


    /*****************************************************************************************
     * Desc 构造函数
     *****************************************************************************************/

    public SpeedUtils(long initSize, DownloadInfo downloadInfo, SpeedCallBack callBack) {
        this.callBack = callBack;
        this.downloadInfo = downloadInfo;
        speedRun = new SpeedRun();
    }

    /*****************************************************************************************
     * Desc 构造函数
     *****************************************************************************************/

    public SpeedUtils(long initSize, UploadInfo uploadInfo, SpeedCallBack callBack) {
        this.callBack = callBack;
        this.uploadInfo = uploadInfo;
        speedRun = new SpeedRun();
    }

    /*****************************************************************************************
     * Desc 取消速度统计，释放回调与任务信息
     *****************************************************************************************/
    public void cancle() {

        LogUtils.i("[测试SpeedUtils]=-=SpeedUtils-cancle");
        // Only the references are dropped; the scheduled task keeps running until its next tick
        // sees both infos null, then clears the samples, reports 0 and does not re-post.
        callBack = null;
        downloadInfo = null;
        uploadInfo = null;

    }

    /*****************************************************************************************
     * Desc 启动定时统计任务（只启动一次）
     *****************************************************************************************/

    private void start() {
        if (!isStart) {
            isStart = true;
            x.task().postDelayed(speedRun, 500L);
        }
    }

    /*****************************************************************************************
     * Desc 根据最近一段时间内的记录计算平均速度
     *****************************************************************************************/
    private void currentInTime() {

        try {

            // At least two samples are needed to measure a gain over a span.
            if (map.size() <= 1) {
                return;
            }

            //取当前队尾[与]队首
            Map.Entry<Long, Long> head = getHead(map);
            // getTail runs after getHead and prunes stale samples from map while walking a copy,
            // returning the newest entry.
            Map.Entry<Long, Long> tail = getTail(map);

            if (head == null || tail == null) {
                return;
            }

            long ms = tail.getValue() - head.getValue();
            long timeSpan = tail.getKey().longValue() - head.getKey().longValue();//时间跨度
            // Example: head (t=1000, 100) and tail (t=3000, 2100) give ms=2000 and a span of 2000,
            // raised to 5000, so the result is 2000*1000/5000 = 400 per second. The floor damps
            // readings taken over very short spans.
            if (timeSpan < MAX_TIME) {
                timeSpan = MAX_TIME;//时间跨度最小为5S
            }
            long resuet = ms * 1000 / timeSpan;

            LogUtils.i("[测试SpeedUtils]=-=" + map.values());
            // Copied to a local so a cancle that nulls the field cannot leave it null between the
            // check and the call.
            SpeedCallBack callBack = this.callBack;
            if (callBack != null) {
                callBack.onSpeed(resuet, tail.getValue());//每秒的速度
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public Map.Entry<Long, Long> getHead(LinkedHashMap<Long, Long> map) {
        return map.entrySet().iterator().next();
    }

    public Map.Entry<Long, Long> getTail(LinkedHashMap<Long, Long> map) {
        // Iterates a copy so removing stale keys from map does not disturb the loop; the last
        // entry visited is the newest sample and is returned even if it is older than MAX_TIME.
        LinkedHashMap<Long, Long> mapLast = new LinkedHashMap<>();
        mapLast.putAll(map);
        Iterator<Map.Entry<Long, Long>> iterator = mapLast.entrySet().iterator();
        Map.Entry<Long, Long> entry = null;
        deleteKey = new ArrayList<>();
        long currentLong = System.currentTimeMillis();

        while (iterator.hasNext()) {

            entry = iterator.next();

            if (currentLong - entry.getKey() > MAX_TIME) {//超过五秒钟的时间数据
                deleteKey.add(entry.getKey());
            }

        }

        for (Long key : deleteKey) {
            map.remove(key);

        }

        return entry;

    }


    /*****************************************************************************************
     * Desc 添加当前的值
     *
     * @param cur 当前进度
     *****************************************************************************************/

    public void addCurrent(long cur) {
        start();
        addToMap(cur);
    }

    /*****************************************************************************************
     * Desc
     * 以当前时间为键记录传输进度
     *****************************************************************************************/

    private void addToMap(long cur) {
        // Zero or negative progress is not recorded, so it never becomes a sample or lastCur.
        if (cur <= 0) {
            return;
        }
        map.put(System.currentTimeMillis(), cur);
        lastCur = cur;
    }

    /********************************************************************************************
     ****************************************** 辅助类 *****************************************
     ********************************************************************************************/

    private class SpeedRun implements Runnable {

        /**
         * Repeating lastCur each tick keeps samples flowing when no progress arrives, so a stalled
         * transfer's gain falls toward zero as older samples are pruned. Download ticks record
         * before computing; upload ticks compute first, so their speed uses samples only up to the
         * previous tick.
         */
        public void run() {
            if (downloadInfo != null) {//下载
                x.task().postDelayed(speedRun, 1000L);
                addToMap(lastCur);
                currentInTime();//判断当前的时间
            } else if (uploadInfo != null) {//上传
                x.task().postDelayed(speedRun, 1000L);
                currentInTime();//判断当前的时间
                addToMap(lastCur);
            } else {
                map.clear();
                if (callBack != null) {
                    callBack.onSpeed(0, lastCur);//无任务时速度为0
                }
            }

        }
    }
}
