/*
 * Saves and reads DeviceModel rows through the xUtils DbManager from WorkApp.getWXJMediaDb(), and
 * keeps the in-memory WorkApp.deviceLists in step with what was written. The query, the bulk
 * delete and the last-connect-time update all filter on is_wyxj, written as 1 or 0 from
 * LogUtils.isWyxj, so rows stored under one value of that flag are not seen under the other. The
 * two static methods add columns to an existing table during a schema upgrade. Each database call
 * catches and logs its own errors, so no method here throws to its caller.
 */
package com.cm.sjy.data.source.local.device;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

public class DeviceTableHelper {

    private static final String TAG = "DeviceTableHelper";
    private DeviceTableHelper() {}
    private static DeviceTableHelper instance;
    /**
     * Lazily creates the one shared helper; the second null check inside the lock stops two
     * threads that both passed the first check from each creating an instance.
     */
    public static DeviceTableHelper getInstance() {
        if (instance == null) {
            synchronized (DeviceTableHelper.class) {
                if (instance == null) {
                    instance = new DeviceTableHelper();
                }
            }
        }
        return instance;
    }
    /**
     * Adds the deviceSN and realIp columns to the existing DeviceModel table; any failure is
     * logged and swallowed, so the rest of the upgrade still runs.
     */
    public static void onUpgradeFromVersion3(DbManager db) {
        try {
            db.addColumn(DeviceModel.class, "deviceSN");
            db.addColumn(DeviceModel.class, "realIp");
            LogUtils.i("wxj_device新增字段");
        } catch (Exception throwable) {
            throwable.printStackTrace();
            LogUtils.e(throwable.toString());
        }
    }

    /**
     * Same pattern as the version 3 step, adding three more columns; any failure is logged and not
     * rethrown.
     */
    public static void onUpgradeFromVersion4(DbManager db) {
        try {
            db.addColumn(DeviceModel.class, "experienceTime");
            db.addColumn(DeviceModel.class, "ownerImg");
            db.addColumn(DeviceModel.class, "ownerName");
            LogUtils.i("wxj_device新增字段");
        } catch (Exception throwable) {
            throwable.printStackTrace();
            LogUtils.e(throwable.toString());
        }
    }

    /**
     * Writes every device in the map as one list, then replaces WorkApp.deviceLists with those
     * same objects. The cache is replaced even when the write fails, because saveOrUpdate(Object)
     * only logs errors.
     */
    public void saveOrUpdate(ConcurrentHashMap<String, DeviceModel> deviceMap) {
        List<DeviceModel> executeList = new ArrayList<>(deviceMap.values());
        LogUtils.i("saveOrUpdate---" + executeList.size());
        saveOrUpdate(executeList);
        WorkApp.deviceLists.clear();
        WorkApp.deviceLists.addAll(executeList);
        LogUtils.i("saveOrUpdate---" + WorkApp.deviceLists.size());
    }

    /**
     * Takes either a single entity or a list, and xUtils inserts or updates by primary key. Errors
     * are logged and not rethrown, so the caller cannot tell whether the write succeeded.
     */
    public void saveOrUpdate(Object obj) {
        try {
            LogUtils.i("WorkApp deviceLists saveOrUpdate " + obj.toString());
            WorkApp.getWXJMediaDb().saveOrUpdate(obj);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Sorts newest lastConnectTime first, with reqDate descending as the tiebreak. It returns an
     * empty list, never null, when nothing matches or the query throws.
     */
    public List<DeviceModel> query(String acessId) {
        List<DeviceModel> findAll = null;
        try {
            findAll = WorkApp.getWXJMediaDb().selector(DeviceModel.class)
                    .where("accessId", "=", acessId)
                    .and("is_wyxj","=",LogUtils.isWyxj?1:0)
                    .orderBy("lastConnectTime", true)
                    .orderBy("reqDate", true)
                    .findAll();
        } catch (Throwable throwable) {
            LogUtils.e(throwable.toString());
        }
        if (findAll == null) {
            findAll = new ArrayList<>();
        }
        LogUtils.i("WorkApp deviceLists query " + findAll.size());
        return findAll;
    }


    public void delete(String accessId, List<String> deviceIdList) {
        try {
            for (String deviceId : deviceIdList) {
                LogUtils.i("WorkApp deviceLists accessId:" + accessId + " deviceId:" + deviceId);
            }

            // Removes all listed device ids for this accessId and the current flag in one
            // statement; the loop above only logs them.
            WorkApp.getWXJMediaDb().delete(DeviceModel.class, WhereBuilder.b("accessId", "=", accessId)
                    .and("deviceId", "in", deviceIdList)
                    .and("is_wyxj", "=", LogUtils.isWyxj ? 1 : 0));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void delete(Object obj) {
        try {
            WorkApp.getWXJMediaDb().delete(obj);
        } catch (Exception throwable) {
            LogUtils.e(throwable.toString());
        }
    }

    /**
     * 更新设备最后连接时间
     */
    public void updateDevcieModelLastConnectTime(String deviceId, long showLastRecentTime) {

        // The condition uses deviceId and the flag only, so every row with that deviceId is
        // updated whatever its accessId.
        WhereBuilder whereBuilder = WhereBuilder.b().and("deviceId", "=", deviceId).and("is_wyxj", "=", LogUtils.isWyxj ? 1 : 0);
        KeyValue keyValue = new KeyValue("lastConnectTime", showLastRecentTime);
        getInstance().update(whereBuilder, keyValue);
        // The current WorkApp device model is set without comparing its id. The loop then updates
        // only the first cached entry whose id matches.
        WorkApp.getDeviceModel().lastConnectTime = showLastRecentTime;
        for (DeviceModel deviceModel : WorkApp.deviceLists) {
            if (deviceModel.getDeviceId().equals(deviceId)) {
                deviceModel.lastConnectTime = showLastRecentTime;
                break;
            }
        }
    }

    /**
     * 更新字段
     */
    public void update(WhereBuilder whereBuilder, KeyValue... nameValuePairs) {
        try {
            // A failed update is only printed, so the in-memory copies below are still changed.
            WorkApp.getWXJMediaDb().update(DeviceModel.class, whereBuilder, nameValuePairs);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
