/*
 * Keeps the upload task list for the current account and device in a lock-guarded in-memory cache
 * keyed by uuid, mirrors it to the xUtils database, and hands file tasks to two queues:
 * UserUploadTasks for manual uploads and AutoUploadTasks for auto-backup ones. findAll loads the
 * rows only while the cache is dirty or empty. It sets unfinished rows to STOPPED, lays the live
 * states reported by both queues over them, and replaces the cache contents. enqueue saves new
 * tasks, re-queues finished or stopped ones and gives each queue an UpFilesCallback, whose hooks
 * write state, progress and errors back to the cache and database and post UploadStateEvent on
 * EventBus. The stop, delete and count methods work on cache snapshots or query the database
 * directly, and checkRedPoint posts a sticky event after most changes.
 */
package com.cm.sjy.data.source.remote.upload;

import android.os.AsyncTask;

import com.blankj.utilcode.util.FileUtils;
import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.ComAsyncTask;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.data.source.remote.TransfersErrorCodeLogic;
import com.cm.sjy.data.source.remote.download.LoadTaskCallback;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.data.source.remote.download.TaskState;
import com.cm.sjy.data.source.remote.download.TaskStateConverter;
import com.cm.sjy.data.source.remote.upload.event.UploadStateEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.request.CancelUploadTaskReq;
import com.cm.sjy.ui.home.logic.HomePointLogic;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.Selector;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.x;

public class UploadManager {

    /**
     * Created on first use by getInstance; the constructor is private, so every caller shares this
     * one manager and its cache.
     */
    private static UploadManager instance;
    /**
     * Holds every UploadInfo of the session keyed by uuid; most read methods work on its toList
     * snapshot rather than on the database.
     */
    private TaskCache mTaskCache;
    /**
     * Listeners that receive the whole task list each time findAll completes; the same callback
     * added twice is called twice.
     */
    private List<LoadTaskCallback<UploadInfo>> callbacks = new ArrayList<>();

    static {
        // Runs once when the class loads, so TaskState fields of UploadInfo and TaskState values
        // used in where clauses go through TaskStateConverter.
        ColumnConverterFactory.registerColumnConverter(TaskState.class, new TaskStateConverter());
    }


    private UploadManager() {
        // The new cache starts dirty and empty, so the first findAll reads the database.
        mTaskCache = new TaskCache();
    }

    public static UploadManager getInstance() {
        // The outer check avoids locking once the instance exists; the inner check stops two
        // threads that both saw null from creating two managers.
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    public void loadFirstDatas() {
        // Starts findAll from an xUtils task; findAll itself runs its database work on an
        // AsyncTask.
        x.task().run(() -> UploadManager.this.findAll());
    }

    public static DbManager getDb() {
        return WorkApp.getWXJMediaDb();
    }

    private Selector<UploadInfo> getDbSelector() throws Throwable {
        // Limits every query to rows of the current device model's accessId and deviceId, so rows
        // of other accounts or devices in the same database are not returned.
        return getDb().selector(UploadInfo.class).where("accessId", "=", WorkApp.getDeviceModel().getAccessId()).and("deviceId", "=", WorkApp.getDeviceModel().getDeviceId());
    }

    private Selector<UploadInfo> getDbSelector(TaskState finished, boolean b) throws Throwable {
        // Same scope plus a state filter: b true keeps rows whose state equals finished, b false
        // keeps all other rows; for example (FINISHED, false) yields only the unfinished rows.
        return getDb().selector(UploadInfo.class).where("accessId", "=", WorkApp.getDeviceModel().getAccessId()).and("deviceId", "=", WorkApp.getDeviceModel().getDeviceId())
                .and("state", b ? "=" : "!=", finished);
    }

    /**
     * Writes only the column named by flag, always taking its value from info.state; callers pass
     * "state". Errors are logged rather than thrown, so callers continue with the cache already
     * changed.
     */
    private void update(final UploadInfo info, final String flag) {
        try {
            getDb().update(UploadInfo.class, WhereBuilder.b("id", "=", info.id), new KeyValue(flag, info.state));
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    public void updateUploadInfo(final UploadInfo info) {
        // The whole row is written through x.task().post instead of inline, and the info object is
        // read when the runnable runs; exceptions are only printed.
        x.task().post(() -> {
            try {
                getDb().update(info);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Batch form used by stopAll and stopUpload to persist many in-memory state changes in one
     * update call.
     */
    void updateUploadInfos(final List<UploadInfo> infos) {
        x.task().post(() -> {
            try {
                getDb().update(infos);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Looks the task up in the cache, not the database, so a uuid missing from the cache is
     * ignored. FINISHED also stamps completeAt and saves the whole row; any other state writes
     * only the state column.
     */
    private void updateState(final XPhoto temp, final TaskState state) {
        final UploadInfo info = getUploadInfo(temp.uuid);
        if (info == null) {
            return;
        }
        info.state = state;
        if (state == TaskState.FINISHED) {
            info.completeAt = System.currentTimeMillis();
            updateUploadInfo(info);
        } else {
            update(info, "state");
        }
    }

    /**
     * Removes the task from the database and then from the cache; onSuccess calls this for uploads
     * whose uploadDataStatus is nonzero, so they leave the list instead of showing as finished.
     */
    private void deleteToSafetyBoxFile(XPhoto temp) {
        final UploadInfo info = getUploadInfo(temp.uuid);
        if (info == null) {
            return;
        }
        try {
            getDb().delete(UploadInfo.class, WhereBuilder.b("id", "=", info.id));
            mTaskCache.remove(info.uuid);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * 停止所有
     */
    public void stopAll() {
        // Cancels the user queue unconditionally, marks every cached task below FINISHED as
        // STOPPED, cancels the auto-backup queue only if at least one cached task is an
        // auto-backup task, and then persists all cached rows.
        try {
            LogUtils.i("[上传]stopAll:");
            long start = System.currentTimeMillis();
            UserUploadTasks.getInstance().cancel();
            // The elapsed-time logs measure how long each cancel step takes.
            LogUtils.i("[上传]stopAll1:" + (System.currentTimeMillis() - start));
            boolean isCancelAutoBackTask = false;
            ArrayList<UploadInfo> infos = getInstance().getTasks();
            for (UploadInfo info : infos) {
                updateStateStopped(info);
                // The flag only ever becomes true; once one auto-backup task is found, the later
                // isAutoBackInfo checks are skipped.
                if (!isCancelAutoBackTask) {
                    if (info.isAutoBackInfo()) {
                        isCancelAutoBackTask = true;
                    }
                }
            }
            if (isCancelAutoBackTask) {
                AutoUploadTasks.getInstance().cancel();
            }
            LogUtils.i("[上传]stopAll2:" + (System.currentTimeMillis() - start));
            // Every cached task is written, finished ones included, because updateStateStopped
            // changed the states in memory only.
            updateUploadInfos(infos);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    public void startAll(NetworkStrategy networkStrategy) {
        try {
            LogUtils.i("[测试]startAll:");
            ArrayList<UploadInfo> infos = getInstance().getTasks();
            // Passing true makes enqueue skip finished tasks, record new strategies for running
            // ones and re-queue only stopped or errored ones, all with the given network strategy.
            enqueue(infos, true, networkStrategy);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void cancelUploadTaskV2(List<UploadInfo> uploadInfos) {
        // The loop stops at the first STARTED task that has a taskId, so the request carries at
        // most one id. The request is sent whenever uploadInfos is non-empty, even with an empty
        // id array.
        List<String> uuids = new ArrayList<>();
        for (UploadInfo info : uploadInfos) {
            if (info.state == TaskState.STARTED) {
                if (!StringUtils.isEmptyOrNull(info.taskId)) {
                    uuids.add(info.taskId);
                    break;
                }
            }
        }
        LogUtils.i("cancelUploadTaskV2");
        if (uploadInfos.size() > 0) {
            String[] strs = new String[uuids.size()];
            for (int i = 0; i < uuids.size(); i++) {
                strs[i] = uuids.get(i);
            }
            CancelUploadTaskReq cancelUploadTaskReq = new CancelUploadTaskReq(strs);
            DeviceCmdAgent.postDevice(cancelUploadTaskReq, "cancelUploadTaskV2", null);
        }
    }

    public void stopUpload(final List<UploadInfo> infos) {
        // Only WAITING and STARTED tasks are affected. Each is routed by isAutoBackInfo to the
        // queue that owns it and marked STOPPED in memory. Both cancel and cancelCurrent are then
        // called with the same uuid set on each queue that has any uuid.
        try {
            long start = System.currentTimeMillis();
            LogUtils.i("[上传]stopUpload--size:" + infos.size());
            Set<String> temps = new HashSet<>();
            Set<String> autoBackTemps = new HashSet<>();
            for (final UploadInfo info : infos) {
                switch (info.state) {
                    case WAITING:
                    case STARTED:
                        if (info.isAutoBackInfo()) {
                            autoBackTemps.add(info.uuid);
                        } else {
                            temps.add(info.uuid);
                        }
                        updateStateStopped(info);
                        break;
                    default:
                        break;
                }
            }

            if (temps.size() > 0) {
                UserUploadTasks.getInstance().cancel(temps);
                UserUploadTasks.getInstance().cancelCurrent(temps);
            }
            if (autoBackTemps.size() > 0) {
                AutoUploadTasks.getInstance().cancel(autoBackTemps);
                AutoUploadTasks.getInstance().cancelCurrent(autoBackTemps);
            }
            // All given infos are persisted, including ones that were not running. A single
            // UploadStateEvent carrying null info is posted for the whole batch rather than one
            // per task.
            updateUploadInfos(infos);
            EventBus.getDefault().post(new UploadStateEvent(null));
            LogUtils.i("[上传]stopUpload--用时:" + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }


    /**
     * @param hasFinished 删除的是否应包含已完成列表中的文件
     */
    public List<UploadInfo> delete(List<UploadInfo> uuids, boolean hasFinished) {
        // Collects what to remove. File entries are taken as given. Each folder entry is expanded
        // through getAllChild to cached tasks whose uuid starts with the folder uuid and whose
        // finished state matches hasFinished; the folder itself matches too when its state fits.
        // Child files are always removed, while a child folder is removed only when its files
        // allow it. The chosen entries leave the cache at once, then are stopped, deleted from the
        // database, and the red point is refreshed. The returned list is what was chosen, even if
        // a later step threw.
        List<UploadInfo> deletedInfos = new ArrayList<>();

        try {
            for (UploadInfo info : uuids) {
                if (info.isFile) {//总文件夹下得单独文件
                    deletedInfos.add(info);
                    mTaskCache.remove(info.uuid);
                    continue;
                }


                //查找文件夹包含的上传任务或者文件夹
                List<UploadInfo> allInfos = getInstance().getAllChild(info, hasFinished);
                for (UploadInfo deleteTemp : allInfos) {
                    if (deleteTemp.isFile) {
                        deletedInfos.add(deleteTemp);
                        mTaskCache.remove(deleteTemp.uuid);
                        continue;
                    }
                    //单独文件夹：查找文件夹是否包含的（等待或传输中），有不删除
                    long[] datas = getInstance().isFinishAndUploading(deleteTemp);
                    //上传中、等待时：
                    //传输中：有一个不删除所有
                    boolean b = true;
                    // datas holds {file count, finished file count} under that folder. With
                    // hasFinished the folder goes only when all its files are finished: {3, 3}
                    // deletes it and {3, 2} keeps it. Otherwise it goes only when none of its
                    // files is finished: {2, 0} deletes it and {2, 1} keeps it.
                    if (hasFinished) {
                        if (datas[0] > datas[1]) b = false;
                    } else {
                        if (datas[1] != 0) b = false;
                    }
                    if (b) {
                        deletedInfos.add(deleteTemp);
                        mTaskCache.remove(deleteTemp.uuid);
                    }
                }
            }
            // stopUpload acts only on WAITING and STARTED entries, so finished ones pass through
            // it unchanged before the rows are deleted.
            stopUpload(deletedInfos);
            getDb().delete(deletedInfos);
            checkRedPoint();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
        return deletedInfos;
    }


    public void delete(List<UploadInfo> uuids) {
        // Removes exactly the given tasks, with no folder expansion: stops running ones, drops
        // them from the cache, deletes their rows and refreshes the red point.
        try {
            stopUpload(uuids);
            for (UploadInfo deleteTemp : uuids) {
                mTaskCache.remove(deleteTemp.uuid);
            }
            getDb().delete(uuids);
            checkRedPoint();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * 刪除任務
     *
     * @param uuid
     */
    public void deleteNoFoundTask(String uuid) {
        try {
            // The database row is deleted only when the uuid was present in the cache; a uuid
            // missing from the cache leaves any matching row in place.
            UploadInfo info = mTaskCache.remove(uuid);
            if (info != null) {
                getDb().delete(UploadInfo.class, WhereBuilder.b("uuid", "=", uuid));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void checkRedPoint() {
        // Posted sticky, so a subscriber that registers later still gets the latest event; every
        // call in this class passes false.
        EventBus.getDefault().postSticky(new HomePointLogic.UploadOrDownLoadEvent(false));
    }

    public boolean[] isAllFinish() {
        // Index 0 is true when no file task is unfinished, and index 1 is true when some file task
        // is WAITING or STARTED.
        return mTaskCache.isAllFinish();
    }

    public int uploadingSize() {
        return mTaskCache.uploadingSize();
    }

    public long stopSize() {
        // Counted in the database rather than the cache; see TaskCache.stopSize.
        return mTaskCache.stopSize();
    }

    public long errorSize() {
        return mTaskCache.errorSize();
    }

    public void delete(String uuid) {
        // Single-uuid form of delete(List), which resolves the task from the cache.
        UploadInfo uploadInfo = getUploadInfo(uuid);
        List<UploadInfo> infos = new ArrayList<>();
        infos.add(uploadInfo);
        delete(infos);
    }

    private ArrayList<UploadInfo> getTasks() {
        // A new list copied under the cache lock, so callers can iterate over it while the cache
        // changes.
        return mTaskCache.toList();
    }


    /**
     * Returns this so that calls can be chained.
     */
    public UploadManager setCallback(LoadTaskCallback<UploadInfo> callback) {
        this.callbacks.add(callback);
        return this;
    }

    public UploadManager removeCallback(LoadTaskCallback<UploadInfo> downloadCallback) {
        this.callbacks.remove(downloadCallback);
        return this;
    }

    /**
     * Returns a copy, so callbacks added or removed while findAll is delivering affect only the
     * next delivery.
     */
    public List<LoadTaskCallback<UploadInfo>> getCallbacks() {
        List<LoadTaskCallback<UploadInfo>> callbacks = new ArrayList<>();
        callbacks.addAll(this.callbacks);
        return callbacks;
    }

    /**
     * Prevents a second load from starting while one is in progress. doInBackground catches
     * Throwable and so returns normally, which lets onPostExecute clear the flag.
     */
    private boolean isfindAllMethodIsRun = false;

    public void findAll() {
        // Loads the list in the background and then gives every callback the cached list. If the
        // cache is already clean and non-empty, the database is skipped and the callbacks get the
        // existing cache.
        if (isfindAllMethodIsRun) {
            return;
        }
        isfindAllMethodIsRun = true;
        new AsyncTask<Void, Void, List<UploadInfo>>() {
            @Override
            protected List<UploadInfo> doInBackground(Void... voids) {

                List<UploadInfo> newInfos = new ArrayList<>();
                try {
                    //写一个缓存，判断缓存数据在活着内中已获取过，如果已获取就直接获取缓存就OK了，不需要再获取
                    if (mTaskCache.checkTaskHasCache()) {
                        LogUtils.d("[传输列列表]", "findAll：列表缓存取");
                        return newInfos;
                    }
                    try {
                        LogUtils.d("[传输列列表]", "findAll：上传列表数据库取-开始获取" + WorkApp.accessId + "  " + WorkApp.getDeviceModel().getDeviceId());
                        // Newest first; refreshCache keeps this createdAt-descending order in its
                        // LinkedHashMap, and getTasks and the callbacks see the same order.
                        List<UploadInfo> temp = getDbSelector().orderBy("createdAt", false).findAll();
                        if (temp != null) {
                            LogUtils.d("[传输列列表]", "findAll：上传列表数据库取-获取结束--size:" + temp.size());
                            boolean needUpdateUuid = false;
                            boolean isAllFinish = true;
                            for (final UploadInfo uploadInfo : temp) {
                                //如果即没开始上传或排队中，则把状态改为暂停
                                if (!UserUploadTasks.getInstance().ismUploadEnable() && !uploadInfo.isAutoBackInfo()) {
                                    UploadManager.this.updateStateStopped(uploadInfo);
                                }
                                if (!AutoUploadTasks.getInstance().ismUploadEnable() && uploadInfo.isAutoBackInfo()) {
                                    UploadManager.this.updateStateStopped(uploadInfo);
                                }
                                // Rows saved without a uuid get a random one so they can act as
                                // cache keys; only the uuid column is written back, once, for the
                                // whole batch.
                                if (StringUtils.isEmptyOrNull(uploadInfo.uuid)) {
                                    uploadInfo.uuid = UUID.randomUUID().toString();
                                    needUpdateUuid = true;
                                }
                                // isAllFinish stays true when every row is finished, and also when
                                // the query returned an empty list. In both cases the stored
                                // UploadDirIdModel rows for this account and device are deleted.
                                if (uploadInfo.state != TaskState.FINISHED) {
                                    isAllFinish = false;
                                }
                            }
                            if (needUpdateUuid) {
                                UploadManager.getDb().update(temp, "uuid");
                            }
                            newInfos.addAll(temp);
                            if (isAllFinish) {
                                try {
                                    WorkApp.getWXJMediaDb().delete(UploadDirIdModel.class, WhereBuilder.b("accessId", "=", WorkApp.accessId).and("deviceId", "=", WorkApp.getDeviceModel().getDeviceId()));
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Also reached when temp is null, which replaces the cache with an empty
                        // map and marks it clean; checkTaskHasCache still reports no cache then,
                        // because the map is empty.
                        UploadManager.this.refreshCache(newInfos);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e(e.toString());
                    }
                    LogUtils.d("[传输列列表]", "findAll：上传列表数据库取-结束");
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                return newInfos;
            }

            @Override
            protected void onPostExecute(List<UploadInfo> uploadInfos) {
                super.onPostExecute(uploadInfos);

                isfindAllMethodIsRun = false;

                // Callbacks receive getTasks() rather than uploadInfos, so on the cached path they
                // still get the full list instead of the empty newInfos.
                List<LoadTaskCallback<UploadInfo>> downloadCallbacks = getCallbacks();
                if (downloadCallbacks != null) {
                    for (int i = 0; i < downloadCallbacks.size(); i++) {
                        downloadCallbacks.get(i).onLoadedTask(UploadManager.this.getTasks());
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 获取文件夹的子文件列表数据
     *
     * @param parentUuid
     */
    public List<UploadInfo> finalAllFinish(String parentUuid) {
        // Returns finished cached tasks whose parentUUid equals parentUuid exactly. A null or
        // empty argument matches tasks whose parentUUid is the empty string, not tasks whose
        // parentUUid is null.
        parentUuid = StringUtils.isEmptyOrNull(parentUuid) ? "" : parentUuid;
        List<UploadInfo> tempInfos = new ArrayList<>();
        tempInfos.addAll(this.getTasks());
        List<UploadInfo> infos = new ArrayList<>();
        for (UploadInfo info : tempInfos) {
            if (info.state.value() == TaskState.FINISHED.value() && parentUuid.equals(info.parentUUid)) {
                infos.add(info);
            }
        }
        return infos;
    }

    public List<UploadInfo> getAllChild(UploadInfo parentDir, boolean hasFinished) {
        // Selects by uuid prefix, so any cached task whose uuid starts with the folder uuid
        // counts, the folder itself included. hasFinished picks finished entries, otherwise
        // unfinished ones, and both files and folders are returned.
        List<UploadInfo> tempInfos = new ArrayList<>();
        tempInfos.addAll(this.getTasks());
        List<UploadInfo> list = new ArrayList<>();
        for (UploadInfo info : tempInfos) {
            if (hasFinished) {
                if (info.uuid.startsWith(parentDir.uuid) && info.state.value() == TaskState.FINISHED.value()) {
                    list.add(info);
                }
            } else {
                if (info.uuid.startsWith(parentDir.uuid) && info.state.value() != TaskState.FINISHED.value()) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    public long[] isFinishAndUploading(UploadInfo parentDir) {
        // Counts only file tasks whose uuid starts with the folder uuid: element 0 holds all such
        // files, element 1 the finished ones. When all of them are finished, the completeAt of the
        // last finished file in iteration order is copied onto parentDir; for example, finished
        // files seen with t1 then t2 give t2. With no files, completeAt stays unchanged. Any error
        // returns {0, 0}.
        try {
            List<UploadInfo> tempInfos = new ArrayList<>();
            tempInfos.addAll(this.getTasks());
            long uploadingSize = 0;
            long finishSize = 0;
            long lastCompleteTime = 0;
            for (UploadInfo info : tempInfos) {
                if (info.isFile && info.uuid.startsWith(parentDir.uuid)) {
                    uploadingSize++;
                    if (info.state == TaskState.FINISHED) {
                        finishSize++;
                        lastCompleteTime = info.completeAt;
                    }
                }
            }
            if (uploadingSize <= finishSize) {
                if (lastCompleteTime != 0) {
                    parentDir.completeAt = lastCompleteTime;
                }
            }
            return new long[]{uploadingSize, finishSize};
        } catch (Throwable throwable) {
            return new long[]{0, 0};
        }
    }

    public UploadInfo getDirFirstUploadInfo(String parentUuid, boolean hasStarted) {
        // Picks one file whose parentUUid starts with parentUuid, by priority. A STARTED file ends
        // the search at once. Otherwise it takes the first WAITING file, else the first STOPPED
        // file, else the first file in any other state. Returns null when no file matches.
        List<UploadInfo> tempInfos = new ArrayList<>();
        tempInfos.addAll(this.getTasks());

        UploadInfo newInfo = null;
        for (UploadInfo info : tempInfos) {
            if (info.isFile) {//总文件夹下得单独文件
                if (info.parentUUid != null && info.parentUUid.startsWith(parentUuid)) {
                    if (info.state == TaskState.STARTED) {
                        newInfo = info;
                        break;
                    } else if (info.state == TaskState.WAITING) {
                        if (newInfo == null || newInfo.state != TaskState.WAITING) {
                            newInfo = info;
                        }
                    } else if (info.state == TaskState.STOPPED) {
                        if (newInfo == null || (newInfo.state != TaskState.WAITING && newInfo.state != TaskState.STOPPED)) {
                            newInfo = info;
                        }
                    } else {
                        if (newInfo == null) {
                            newInfo = info;
                        }
                    }
                }
            }
        }
        return newInfo;
    }

    private void updateStateStopped(UploadInfo uploadInfo) {
        // Changes only states whose value is below FINISHED, and only in memory; callers persist
        // the result.
        if (uploadInfo.state.value() < TaskState.FINISHED.value()) {
            uploadInfo.state = TaskState.STOPPED;
        }
    }


    public void refreshTasks() {
        // Marks the cache dirty and empties it, so the next findAll reloads from the database;
        // until then getTasks returns an empty list.
        mTaskCache.refreshTasks();
    }

    private void refreshCache(final List<UploadInfo> newInfos) {
        // Rebuilds the whole cache from newInfos. Each task below FINISHED is first set to STOPPED
        // and then takes whatever state either queue reports for its uuid, so only tasks the
        // queues still hold can stay WAITING or STARTED. Auto-backup states are merged last and
        // win when a uuid appears in both maps.
        LinkedHashMap<String, UploadInfo> cacheTasks = new LinkedHashMap<>();
        ConcurrentHashMap<String, TaskState> concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.putAll(UserUploadTasks.getInstance().getAllRunTasks());
        concurrentHashMap.putAll(AutoUploadTasks.getInstance().getAllRunTasks());
        for (final UploadInfo uploadInfo : newInfos) {
            final TaskState taskState = concurrentHashMap.get(uploadInfo.uuid);
            //如果即没开始上传或排队中，则把状态改为暂停
            if (uploadInfo.state.value() < TaskState.FINISHED.value()) {
                uploadInfo.state = TaskState.STOPPED;
            }
            if (taskState != null) {
                uploadInfo.state = taskState;
            }
            cacheTasks.put(uploadInfo.uuid, uploadInfo);
        }
        mTaskCache.putAll(cacheTasks);
        checkRedPoint();
    }

    /**
     * 上传
     *
     * @param filePathList
     */
    public void upload(final List<XPhoto> filePathList) {
        // Runs uploadNoSync in a ComAsyncTask bound to the top activity. Then, for each folder
        // entry, it asks UploadTaskCreateDirHelper to prepare the upload directory only when no
        // cached file task has a uuid starting with that folder's uuid.
        new ComAsyncTask(AllActivity.getTopActivity(), false) {
            @Override
            protected Void doInBackground(Void... voids) {
                UploadManager.getInstance().uploadNoSync(filePathList);
                for (XPhoto temp : filePathList) {
                    if (temp.isFile()) {
                        continue;
                    }
                    UploadInfo uploadInfo = new UploadInfo();
                    uploadInfo.uuid = temp.uuid;
                    uploadInfo.pubGroupId = temp.pubGroupId;
                    // A temporary UploadInfo carrying the uuid is enough, because
                    // isFinishAndUploading matches on parentDir.uuid; any completeAt it sets lands
                    // on this temporary object.
                    long[] longs = UploadManager.getInstance().isFinishAndUploading(uploadInfo);
                    if (longs[0] == 0) {
                        UploadTaskCreateDirHelper.getInstance().checkCreateUploadTaskUploadDirId(temp, false, null);
                    }
                }
                return null;
            }
        }.execute();
    }

    public void uploadNoSync(final List<XPhoto> filePathList) {
        // Turns each XPhoto into an UploadInfo and enqueues the batch on the calling thread
        // without the synchronize flag, so a finished task with the same uuid is queued again. New
        // folder entries are stored as FINISHED, so they never reach a queue.
        try {
            List<UploadInfo> uploadInfos = new ArrayList<>();
            for (XPhoto temp : filePathList) {
                UploadInfo uploadInfo = new UploadInfo(temp.getFile_path(), temp.getThumb_path(), temp.getUploadDirId(), temp.getIsCover());

                // External-disk files keep their own path and disk serial. Otherwise a serial is
                // recorded only when WorkApp.isNotFirstDevice() is true, falling back to the saved
                // "diskSerial" preference when the photo has none.
                if (temp.getIsExternal()) {
                    uploadInfo.externalPath = temp.getExternalPath();
                    uploadInfo.isExternal = 1;
                    uploadInfo.diskSerial = temp.getDiskSerial();
                } else {
                    //非第一次认证设备，需要标识所属磁盘
                    if (WorkApp.isNotFirstDevice()) {
                        uploadInfo.diskSerial = temp.getDiskSerial();
                        if (StringUtils.isEmptyOrNull(uploadInfo.diskSerial)) {
                            uploadInfo.diskSerial = WorkApp.getShare().getString("diskSerial");
                        }
                    }
                }
                uploadInfo.pubGroupId = temp.pubGroupId;
                uploadInfo.uploadType = temp.uploadType;
                uploadInfo.uploadPath = temp.uploadPath;

                uploadInfo.uploadDataStatus = temp.getUploadDataStatus();
                uploadInfo.networkStrategy = temp.getNetworkStrategy();

                // File.length returns 0 for a missing file instead of throwing, so such a file is
                // still enqueued with size 0.
                uploadInfo.fileLength = new File(uploadInfo.filePath).length();

                uploadInfo.uuid = temp.uuid;
                uploadInfo.name = temp.getFile_name();
                uploadInfo.isFile = temp.isFile();

                uploadInfo.parentUUid = temp.parentUUid;
                if (!uploadInfo.isFile) {
                    uploadInfo.state = TaskState.FINISHED;
                }
                uploadInfos.add(uploadInfo);
            }
            enqueue(uploadInfos, false);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtils.e("public void upload(@NonNull final List<XPhoto> filePathList):" + throwable.getMessage());
        }
    }

    public void upload(final List<UploadInfo> uploadInfos, NetworkStrategy networkStrategy) {
        // Re-queues existing tasks with one network strategy; needSynchronizeDatas true means
        // finished tasks are skipped.
        enqueue(uploadInfos, true, networkStrategy);
    }

    // 缓存中已有此任务时：
    //      排队或传输中只记录新的网络策略
    //      已完成时重新排队，修改排队时间并更新状态
    // 否则保存到数据库并加入缓存
    private void enqueue(final List<UploadInfo> infos, boolean needSynchronizeDatas, NetworkStrategy... networkStrategies) {
        // When a cached copy belongs to a different accessId or deviceId, the given info is saved
        // and cached as a new task. Only file entries reach a queue, each copied into an XPhoto
        // and marked WAITING; folders stop after the cache step. A failure on one entry is logged,
        // and the loop moves on to the next.
        List<XPhoto> tempUserUpload = new ArrayList<>();
        List<XPhoto> tempAutoBack = new ArrayList<>();
        HashMap<String, NetworkStrategy> networkStrategyHashMap = new HashMap<>();
        for (UploadInfo info : infos) {
            try {
                // Only the first varargs strategy is used; when none is passed, each info keeps
                // its own strategy.
                if (networkStrategies.length != 0) {
                    info.networkStrategy = networkStrategies[0];
                }
                UploadInfo localInfo = mTaskCache.get(info.uuid);
                if (localInfo != null) {
                    if (!localInfo.accessId.equals(WorkApp.getUserMe().getAccessId()) || !localInfo.deviceId.equals(WorkApp.getDeviceModel().getDeviceId())) {
                        getDb().saveBindingId(info);
                        mTaskCache.put(info.uuid, info);
                    } else {
                        switch (localInfo.state) {
                            case WAITING:
                            case STARTED:
                                networkStrategyHashMap.put(info.uuid, info.networkStrategy);
                                // Running tasks are not queued twice; their new strategy goes into
                                // a map that is handed to changeOldTaskNetworkStrategies of each
                                // queue receiving new items, and only when at least one file is
                                // queued.
                                continue;
                            case FINISHED:
                                if (needSynchronizeDatas) {
                                    continue;
                                }
                                // Re-uploading a finished task copies the new settings and a fresh
                                // createdAt onto the cached copy. Only the state column is written
                                // here; the other fields change in memory only.
                                localInfo.uploadPath = info.uploadPath;
                                localInfo.state = TaskState.WAITING;
                                localInfo.isCover = info.isCover;
                                localInfo.diskSerial = info.diskSerial;
                                localInfo.createdAt = System.currentTimeMillis();
                                localInfo.uploadNetStatus = info.uploadNetStatus;
                                localInfo.uploadDataStatus = info.uploadDataStatus;
                                LogUtils.i(localInfo.toString());
                                UploadManager.getInstance().update(localInfo, "state");
                                break;
                            case STOPPED:
                            case ERROR:
                                break;
                        }
                    }
                } else {
                    getDb().saveBindingId(info);
                    mTaskCache.put(info.uuid, info);
                }

                if (!info.isFile) {
                    continue;
                }
                XPhoto temp = new XPhoto();
                temp.setPubGroupId(info.pubGroupId);
                temp.setUploadType(info.uploadType);
                temp.setUploadPath(info.uploadPath);
                temp.setFile_name(info.name);
                temp.setFile_path(info.filePath);
                temp.setDiskSerial(info.diskSerial);
                temp.setUploadDirId(info.uploadDirId);
                temp.setIsCover(info.isCover);
                temp.setExternalPath(info.externalPath);
                temp.uuid = info.uuid;
                temp.parentUUid = info.parentUUid;
                temp.setFile(info.isFile);
                temp.setIsExternal(info.isExternal == 1);

                // The state changes in memory only here; the database row gets a new state when a
                // queue callback reports start, progress or a result.
                info.state = TaskState.WAITING;
                temp.setCreate_time(info.createdAt);
                temp.setFileLength(info.fileLength);

                temp.setNetworkStrategy(info.networkStrategy);
                temp.setUploadDataStatus(info.uploadDataStatus);

                // isAutoBackInfo decides which queue owns the task; stopUpload and onLoading use
                // the same test to find it again.
                if (info.isAutoBackInfo()) {
                    tempAutoBack.add(temp);
                } else {
                    tempUserUpload.add(temp);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(e.toString());
            }
        }
        // Returns without checkRedPoint when nothing was queued, for example a batch made only of
        // folders or of tasks that are already running.
        if (tempUserUpload.size() == 0 && tempAutoBack.size() == 0) {
            LogUtils.i("[测试]没有可以上传的文件");
            return;
        }
        if (!tempAutoBack.isEmpty()) {
            LogUtils.i("upload--tempAutoBack>", "" + tempAutoBack.size());
            // Auto upload is switched on whenever auto-backup items are queued, whatever its
            // earlier setting.
            AutoUploadTasks.getInstance().setAutoUpload(true);
            AutoUploadTasks.getInstance().changeOldTaskNetworkStrategies(networkStrategyHashMap);
            // Each batch gets its own UpFilesCallback, which routes every event back to this
            // manager by uuid.
            AutoUploadTasks.getInstance().add(tempAutoBack, new UpFilesCallback());
        }
        if (!tempUserUpload.isEmpty()) {
            LogUtils.i("upload--temp>", "" + tempUserUpload.size());
            UserUploadTasks.getInstance().changeOldTaskNetworkStrategies(networkStrategyHashMap);
            UserUploadTasks.getInstance().add(tempUserUpload, new UpFilesCallback());
        }

        checkRedPoint();
    }

    /**
     * Turns queue events into cache and database updates and UploadStateEvent posts; the empty
     * hooks leave tasks unchanged.
     */
    private class UpFilesCallback implements UploadTasksCallback {
        @Override
        public void onWait() {
        }

        @Override
        public void showDialog(String msg) {

        }

        @Override
        public void onExecuteNext(XPhoto oldInfo, XPhoto temp) {
            //开始传输的状态设定
            updateState(temp, TaskState.STARTED);
            // Marks the task STARTED in both cache and database when the queue picks it up, then
            // posts its current info.
            UploadManager.this.sendTaskState(temp.uuid);
        }

        @Override
        public void onLoading(XPhoto temp, int progress, long speed, long currentBytes, String message) {
            // Progress comes from the callback, while speed and currentByte are read from the
            // owning queue's current task. If that task is not found, only progress and message
            // change and the row is not saved. When it is found, the whole row is saved on every
            // progress event.
            try {
                //进度通知的状态设定
                final UploadInfo info = UploadManager.this.getUploadInfo(temp.uuid);
                if (info == null) {
                    return;
                }
                BaseUploadTask uploadTask = null;
                if (info.isAutoBackInfo()) {
                    uploadTask = AutoUploadTasks.getInstance().getCurrentTask(temp.uuid);
                } else {
                    uploadTask = UserUploadTasks.getInstance().getCurrentTask(temp.uuid);
                }
                if (info != null) {
                    info.message = "";
                    info.progress = progress;
                    if (uploadTask != null) {
                        info.speed = uploadTask.getSpeed();
                        info.currentByte = uploadTask.getCurrentByte();
                        info.state = TaskState.STARTED;
                        UploadManager.getInstance().updateUploadInfo(info);
                    }
                }
                UploadManager.this.sendTaskState(temp.uuid);
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtils.e(e.toString());
            }
        }

        @Override
        public void onFinished(final XPhoto temp, UploadTasksInfo uploadTasksInfo) {
        }

        @Override
        public void onSuccess(final XPhoto temp) {
            // uploadDataStatus 0 keeps the task in the list as FINISHED. Any other value deletes
            // it from the database and cache, then posts the info object already marked FINISHED;
            // that info is null if the uuid was not cached.
            if (temp.getUploadDataStatus() == 0) {
                updateState(temp, TaskState.FINISHED);
                UploadManager.this.sendTaskState(temp.uuid);
            } else {
                UploadInfo info = getUploadInfo(temp.uuid);
                if (info != null) {
                    info.state = TaskState.FINISHED;
                }
                deleteToSafetyBoxFile(temp);
                EventBus.getDefault().post(new UploadStateEvent(info));
            }
            UploadManager.this.checkRedPoint();
        }

        @Override
        public void onError(final XPhoto temp, Throwable throwable) {
            // 上传失败的操作
            try {
                // Transfer errors from TransfersErrorCodeLogic store their message on the task and
                // save the whole row; other errors only set ERROR through updateState, leaving the
                // message unchanged.
                if (throwable instanceof TransfersErrorCodeLogic.TransfersException) {
                    final UploadInfo info = UploadManager.this.getUploadInfo(temp.uuid);
                    if (info == null) {
                        return;
                    }
                    info.message = throwable.getMessage();
                    info.state = TaskState.ERROR;
                    UploadManager.getInstance().updateUploadInfo(info);
                } else {
                    updateState(temp, TaskState.ERROR);
                }
                UploadManager.this.sendTaskState(temp.uuid);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onExceptCancelled(String uuid) {
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onEnd() {
            // Refreshes the red point once the queue reports that it has ended.
            UploadManager.this.checkRedPoint();
        }

        @Override
        public void successSize(int i) {

        }

        @Override
        public void reSetThisTaskToWait(XPhoto temp) {
            // Puts the task back to WAITING in cache and database, then posts one UploadStateEvent
            // with null info.
            if (temp != null) {
                updateState(temp, TaskState.WAITING);
                EventBus.getDefault().post(new UploadStateEvent(null));
            }
        }

        @Override
        public void onNoFileEnd() {

        }
    }

    UploadInfo getUploadInfo(String uuid) {
        // Looks in the cache only and returns null for uuids that are not cached.
        return mTaskCache.get(uuid);
    }

    private void sendTaskState(String uuid) {
        // Posts the cached info, which is null if the uuid has been removed from the cache in the
        // meantime.
        UploadInfo info = getUploadInfo(uuid);
        EventBus.getDefault().post(new UploadStateEvent(info));
    }

    /**
     * 本地文件被删除时，刷新缓存中该任务的文件大小
     *
     * @param fileName
     */
    public void changeTaskStateIsLocalDelete(String fileName) {
        // The argument is used as the cache key, so it must be the task uuid; the size is re-read
        // from the task's filePath and the entry is stored again under the same key.
        UploadInfo uploadInfo = getUploadInfo(fileName);
        if (uploadInfo == null) return;
        uploadInfo.fileLength = FileUtils.getFileLength(uploadInfo.filePath);
        mTaskCache.put(fileName, uploadInfo);
    }

    /**
     * A LinkedHashMap behind a ReentrantLock, shared by UI calls and queue callbacks. Order
     * follows the last putAll, which is newest first after findAll; put with a new key appends,
     * and put with an existing key keeps its position.
     */
    public class TaskCache {
        private final ReentrantLock lock = new ReentrantLock();

        /**
         * putAll clears this flag and refreshTasks sets it again; checkTaskHasCache reads it.
         */
        boolean mCacheIsDirty = true;//是否脏了，默认脏：需要数据库取

        LinkedHashMap<String, UploadInfo> mCacheTasks = new LinkedHashMap<>();//缓存

        public void refreshTasks() {
            lock.lock();
            try {
                // A new map is swapped in rather than the old one cleared; lists copied earlier by
                // toList are separate copies either way.
                mCacheIsDirty = true;
                mCacheTasks = new LinkedHashMap<>();
            } catch (Throwable e) {
            }
            lock.unlock();
        }

        public UploadInfo remove(String key) {
            lock.lock();
            try {
                return mCacheTasks.remove(key);
            } catch (Throwable e) {
                return null;
            } finally {
                lock.unlock();
            }
        }

        public UploadInfo get(String key) {
            lock.lock();
            try {
                return mCacheTasks.get(key);
            } catch (Throwable e) {
                return null;
            } finally {
                lock.unlock();
            }
        }

        public UploadInfo put(String key, UploadInfo value) {
            lock.lock();
            try {
                return mCacheTasks.put(key, value);
            } catch (Throwable e) {
                return null;
            } finally {
                lock.unlock();
            }
        }

        public void putAll(LinkedHashMap<String, UploadInfo> t) {
            lock.lock();
            try {
                // Replaces all entries and marks the cache clean, even when t is empty.
                mCacheTasks.clear();
                mCacheTasks.putAll(t);
                mCacheIsDirty = false;
            } catch (Throwable e) {
            }
            lock.unlock();
        }

        /**
         * 是否全部结束
         *
         * @return 0:是否全部结束，1：是否有上传中的数据
         */
        public boolean[] isAllFinish() {
            // Folders are ignored. The loop stops at the first unfinished file that is WAITING or
            // STARTED, since both flags are settled then. For example, files STOPPED and WAITING
            // give {false, true}, STOPPED alone gives {false, false}, and no files give {true,
            // false}.
            boolean isAllFinish = true;
            boolean isHasUploading = false;
            lock.lock();
            try {

                LinkedHashMap<String, UploadInfo> tempTasks = new LinkedHashMap<>();
                tempTasks.putAll(mCacheTasks);
                for (Map.Entry<String, UploadInfo> entry : tempTasks.entrySet()) {
                    if (entry.getValue().state != TaskState.FINISHED && entry.getValue().isFile) {
                        isAllFinish = false;
                        if (entry.getValue().state == TaskState.WAITING || entry.getValue().state == TaskState.STARTED) {
                            isHasUploading = true;
                            break;
                        }
                    }
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
            return new boolean[]{isAllFinish, isHasUploading};
        }

        /**
         * 上传列表个数
         */
        public int uploadingSize() {
            // Counts WAITING and STARTED entries of any kind, folders included.
            int temp = 0;
            lock.lock();
            try {
                LinkedHashMap<String, UploadInfo> tempTasks = new LinkedHashMap<>();
                tempTasks.putAll(mCacheTasks);
                for (Map.Entry<String, UploadInfo> entry : tempTasks.entrySet()) {
                    if (entry.getValue().state == TaskState.WAITING || entry.getValue().state == TaskState.STARTED) {
                        temp++;
                    }
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
            return temp;
        }

        /**
         * 停止上传列表个数
         */
        public long stopSize() {
            // Counts STOPPED rows in the database, not the cache, so a state changed only in
            // memory, such as by refreshCache, is counted only after it is saved.
            long count = 0;
            try {
                count = getDb().selector(UploadInfo.class)
                        .where("accessId", "=", WorkApp.getDeviceModel().getAccessId())
                        .and("deviceId", "=", WorkApp.getDeviceModel().getDeviceId())
                        .and("state", "=", TaskState.STOPPED)
                        .count();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return count;
        }

        /**
         * 上传列表错误列表个数
         */
        public long errorSize() {
            long count = 0;
            try {
                // Like stopSize but for ERROR rows; database errors are printed and give 0.
                count = getDb().selector(UploadInfo.class)
                        .where("accessId", "=", WorkApp.getDeviceModel().getAccessId())
                        .and("deviceId", "=", WorkApp.getDeviceModel().getDeviceId())
                        .and("state", "=", TaskState.ERROR)
                        .count();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return count;
        }


        public ArrayList<UploadInfo> toList() {
            lock.lock();
            ArrayList<UploadInfo> uploadInfos = new ArrayList<>();
            try {
                // Copies the values under the lock, so the returned list does not change with the
                // cache.
                uploadInfos.addAll(new ArrayList<>(mCacheTasks.values()));
            } catch (Throwable e) {
            }
            lock.unlock();
            return uploadInfos;
        }

        public boolean checkTaskHasCache() {
            // True only after a putAll with at least one entry and before the next refreshTasks;
            // findAll uses it to skip the database.
            return !mCacheIsDirty && !mCacheTasks.isEmpty();
        }
    }


    public UploadInfo loadAutoLastBackUpInfo(UploadInfo uploadInfo) {
        try {
            // Returns the finished auto-backup file (taskFrom "1") directly under the given folder
            // that completed most recently; orderBy with true sorts completeAt descending. Returns
            // null when there is none or on error.
            UploadInfo info = getDbSelector().and("taskFrom", "=", "1").and("parentUUid", "=", uploadInfo.uuid).and("isFile", "=", 1).and("state", "=", TaskState.FINISHED).orderBy("completeAt", true).findFirst();
            return info;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    public UploadInfo autoBaseUploadInfo() {
        try {
            // Takes one unfinished auto-backup file row and returns its parent folder row, found
            // by uuid with isFile 0. With no orderBy, which unfinished file is used depends on the
            // database. Returns null when either row is missing or on error.
            UploadInfo info = getDbSelector().and("taskFrom", "=", "1").and("isFile", "=", 1).and("state", "!=", TaskState.FINISHED).findFirst();
            if (info != null) {
                return getDbSelector().and("taskFrom", "=", "1").and("isFile", "=", 0).and("uuid", "=", info.parentUUid).findFirst();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    public boolean isAutoBackUpInUploadList() {
        // True while the database holds an unfinished auto-backup file whose parent folder row
        // also exists.
        return autoBaseUploadInfo() != null;
    }
}
