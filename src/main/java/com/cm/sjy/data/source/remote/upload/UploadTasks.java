/*
 * Queues photos for upload and runs them in parallel, capped by MAX_UPLOAD, or by MIN_UPLOAD when
 * the device is not near. Callers hand files to add, which appends them to the waiting list on
 * singlePool, sorts them by create time and then calls executeNext. executeNextInTask moves one
 * eligible photo from the waiting list to the executing list, starts a BaseUploadTask for it and
 * calls itself again until a cap is hit. Each task reports back through mBaseUploadTaskCallback,
 * which moves the photo into the success or error map. onFinished then calls cancelCurrent, which
 * either starts the next upload or calls end once no work is left. The isAutoBak flag switches
 * several paths to backup behaviour: deduplicated adds, newest-first ordering, the path map, the
 * full-storage stop and gating of UI callbacks to the first executing photo.
 */
package com.cm.sjy.data.source.remote.upload;

import android.content.Context;
import android.os.AsyncTask;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.data.source.local.upload.UploadLocalDataSource;
import com.cm.sjy.data.source.remote.TransfersErrorCodeLogic;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.data.source.remote.download.TaskState;
import com.cm.sjy.data.source.remote.upload.event.UploadStateEvent;
import com.cm.sjy.database.WXJLocalMediaTableHelper;
import com.cm.sjy.database.WXJSyncMediaTableHelper;
import com.cm.sjy.event.UploadSuccessEvent;
import com.cm.sjy.log.core.LogApi;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.ui.dynamic.service.DynamicService;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.NotifaicationUtil;
import com.cm.sjy.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

import wspeer.R;

/**
 * 实现并行上传，管理上传的总任务，开始、停止、下一个上传、排序、设置最大上传数
 */
public class UploadTasks {

    /**
     * Countdown length for releaseBackUpladTask: after this many releases it requests a garbage
     * collection and resets the counter.
     */
    static final int SIZE_TO_RELEASE = 100;
    /**
     * Static, so every UploadTasks instance shares this one worker thread. Work posted here runs
     * one item at a time in posting order, including the sort AsyncTask, which add submits after
     * its own runnable.
     */
    public static ExecutorService singlePool = Executors.newSingleThreadExecutor();
    public NetworkStrategy networkStrategy;
    protected boolean isAutoBak = false;
    protected boolean isAutoNotEnoughSpace = false;
    public boolean reSetThisTaskToWait = false;
    /**
     * Upper bound on the executing list size; setMAX_UPLOAD changes it, and executeNextInTask
     * starts no new task once this many are running.
     */
    private int MAX_UPLOAD = 1;
    /**
     * Lower cap used only when InfoTransLogic reports the device is not near, so that state allows
     * this many concurrent uploads.
     */
    private int MIN_UPLOAD = 1;
    public long sleepTime = 1;
    private List<XPhoto> mExecutedTasks = new ArrayList<>();//上传中的任务
    private List<XPhoto> mWaitingTasks = new ArrayList<>();//等待中的任务
    /**
     * Keyed by file path, not uuid; it is filled only in backup mode during sort, and read by
     * checkLocalXPhotoInBackUpList.
     */
    ConcurrentHashMap<String, XPhoto> mWaitingTaskMaps = new ConcurrentHashMap<>();
    /**
     * Success and error maps are keyed by uuid and are emptied only by clear, so they hold counts
     * for the whole run until end.
     */
    ConcurrentHashMap<String, TaskState> mSuccessTasksMap = new ConcurrentHashMap<>();//成功的任务
    ConcurrentHashMap<String, TaskState> mErrorTasksMap = new ConcurrentHashMap<>();//失败的任务
    private UploadTasksCallback mUploadTasksCallback;
    private Context context = WorkApp.workApp;
    private boolean mUploadEnable;
    public TaskState state = TaskState.STOPPED;
    /**
     * Retry hook: executeNextInTask reposts it with a 5 second delay when no waiting photo can go
     * on the current network.
     */
    Runnable mWifiUploadHandler = () -> executeNext(null);
    /**
     * Counts down toward the next forced garbage collection; see releaseBackUpladTask.
     */
    int releaseIndex = SIZE_TO_RELEASE;
    /**
     * Per-photo callback shared by every BaseUploadTask this object starts. It keeps the executing
     * list and the result maps in step, then forwards events to mUploadTasksCallback.
     */
    private BaseUploadTaskCallback mBaseUploadTaskCallback = new BaseUploadTaskCallback() {

        @Override
        public void onStarted(XPhoto xPhoto) {
        }

        @Override
        public void onWaiting(XPhoto xPhoto) {
        }

        @Override
        public void onLoading(XPhoto xPhoto, int progress, long current, long size, String remoteFilePath) {
            LogUtils.i(xPhoto.getFile_path() + " progress = " + progress);
            // In backup mode only the first executing photo, or any photo when nothing is
            // executing, forwards progress; outside backup mode every photo does.
            if (checkInExecutedTasksFirst(xPhoto)) {
                mUploadTasksCallback.onLoading(xPhoto, progress, current, size, remoteFilePath);
            }
        }

        @Override
        public void onSuccess(XPhoto xPhoto, String result) {
            // The UI is notified before moveToSuccess removes the photo, because the first-entry
            // check needs it to still be in mExecutedTasks.
            if (checkInExecutedTasksFirst(xPhoto)) {
                mUploadTasksCallback.onSuccess(xPhoto);
            }
            // Also records the file path and MD5 in the sync table, and posts release of the
            // photo's task.
            moveToSuccess(mExecutedTasks, xPhoto);
            LogUtils.i("[上传]上传成功:" + result);
        }

        @Override
        public void onError(XPhoto xPhoto, Throwable ex) {
            if (checkInExecutedTasksFirst(xPhoto)) {
                mUploadTasksCallback.onError(xPhoto, ex);
            }
            // Removed before the error-code handling below, so a storage-full clear() runs on
            // lists that no longer hold this photo.
            moveToError(mExecutedTasks, xPhoto);

            LogUtils.i("[上传]上传失败:" + ex.getMessage());
            // Error codes are examined only in backup mode and only for TransfersException; other
            // errors simply stay in the error map.
            if (isAutoBak && ex instanceof TransfersErrorCodeLogic.TransfersException) {
                TransfersErrorCodeLogic.TransfersException transfer_exception = (TransfersErrorCodeLogic.TransfersException) ex;
                // Storage full sets isAutoNotEnoughSpace, which makes executeNextInTask stop all
                // further backup starts. It then empties every queue and map.
                if (TransfersErrorCodeLogic.isStorageFull(transfer_exception.getErrorCode())) {
                    isAutoNotEnoughSpace = true;
                    MethodUtils.showToast(context, transfer_exception.getMessage());
                    clear();
                } else if (TransfersErrorCodeLogic.isLocalFileDelete(transfer_exception.getErrorCode())) {
                    List<XPhoto> xPhotos = new ArrayList();
                    xPhotos.add(xPhoto);
                    WXJLocalMediaTableHelper.getInstance().delete2(xPhotos);
                    WXJLocalMediaTableHelper.getInstance().deleteThumbFile2(xPhotos);
                    // Dropping it from the error map keeps the vanished file out of error counts
                    // and out of the notification check in isShowNotification.
                    mErrorTasksMap.remove(xPhoto.uuid);
                }
            }
        }

        @Override
        public void onCancelled(XPhoto xPhoto, String result) {
            // end(true) clears every queue and may show the success notification before the
            // callback learns of the cancel.
            end(true);
            mUploadTasksCallback.onExceptCancelled(result);
        }

        @Override
        public void onFinished(XPhoto xPhoto) {
            LogUtils.i("[上传]上传成功:onFinished");
            // Runs for every finished photo, success or error; the closing cancelCurrent(null) is
            // what drives the queue forward.
            UploadLocalDataSource.getInstance().refreshFiles();
            getUploadTasksInfo();
            mUploadTasksCallback.onFinished(xPhoto, null);
            // Only backup mode keeps the path map, so only it needs the finished path removed; the
            // "" + turns a null path into "null".
            if (isAutoBak && xPhoto != null) {
                mWaitingTaskMaps.remove("" + xPhoto.getFile_path());
            }
            // With null no executing task is removed; this call only decides between starting the
            // next photo and calling end.
            cancelCurrent(null);//移除不用的上传任务
        }
    };

    /**
     * 保存的批量上传任务
     */
    public UploadTasks() {
        // Registration is needed for the two @Subscribe handlers at the end of the class to
        // receive device and file events.
        EventBus.getDefault().register(this);
    }

    public void setMAX_UPLOAD(int MAX_UPLOAD) {
        this.MAX_UPLOAD = MAX_UPLOAD;
    }

    /**
     * 添加文件到上传队列
     */
    public void add(final List<XPhoto> files, UploadTasksCallback mUploadTasksCallback) {
        // Each call replaces the callback, so events from photos already running also go to the
        // newest caller. mUploadEnable is set here and is cleared only by end.
        LogUtils.i("[上传]添加上传任务：" + files.size());
        this.mUploadTasksCallback = mUploadTasksCallback;
        mUploadEnable = true;
        mUploadTasksCallback.onWait();
        singlePool.execute(new Runnable() {
            @Override
            public void run() {
                // Backup mode with a non-empty queue skips photos already waiting, compared with
                // XPhoto.equals. Otherwise all files are appended, duplicates included.
                if (isAutoBak && !mWaitingTasks.isEmpty()) {
                    for (int i = 0; i < files.size(); i++) {
                        try {
                            XPhoto xPhoto = files.get(i);
                            if (!mWaitingTasks.contains(xPhoto)) {
                                mWaitingTasks.add(xPhoto);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The list is mutated here on singlePool; the sort submitted next to the same
                    // pool therefore sees these additions.
                    mWaitingTasks.addAll(files);
                }
                // filter has an empty body; sort reorders the queue and, in its onPostExecute,
                // starts the first upload.
                filter();
                sort();
            }
        });

    }

    public void changeOldTaskNetworkStrategies(final HashMap<String, NetworkStrategy> strategies) {
        // Runs on AsyncTask's default executor, not singlePool. It matches by uuid and updates
        // strategies that getNextUpload reads on its next pass; photos whose uuid is absent from
        // the map keep their strategy.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                XPhoto xPhoto;
                for (int i = 0; i < mExecutedTasks.size(); i++) {
                    xPhoto = mExecutedTasks.get(i);
                    if (strategies.containsKey(xPhoto.uuid)) {
                        xPhoto.setNetworkStrategy(strategies.get(xPhoto.uuid));
                    }
                }
                for (int i = 0; i < mWaitingTasks.size(); i++) {
                    xPhoto = mWaitingTasks.get(i);
                    if (strategies.containsKey(xPhoto.uuid)) {
                        xPhoto.setNetworkStrategy(strategies.get(xPhoto.uuid));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * 切换回调
     */
    public void switchCallback(UploadTasksCallback mUploadTasksCallback) {
        this.mUploadTasksCallback = mUploadTasksCallback;
    }

    /**
     * 返回 true 表示有相同的名字，有的话，不需要长传
     */
    private boolean checkNowUploadTaskIsSaveXphotoInSavePath(XPhoto data) {
        // Takes the text after the last '/', so "/a/b/IMG_1.jpg" gives "IMG_1.jpg". A path with no
        // '/' gives lastIndexOf -1, plus one is 0, so the whole string is used.
        String filename = "" + data.getFile_path().substring(data.getFile_path().lastIndexOf("/") + 1);  //选择的是第一个XPhoto，取出文件名
        for (XPhoto xPhoto : mExecutedTasks) {
            String save_path = "" + xPhoto.getFile_path().substring(xPhoto.getFile_path().lastIndexOf("/") + 1);
            if (save_path.equals(filename)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 执行下一个上传
     */
    private void executeNextInTask(final XPhoto lastPhoto, final UploadTasks uploadTasks) {
        // Each call queues one attempt to start one upload; on success the finally block queues
        // another, so slots fill one at a time up to the cap.
        singlePool.execute(new Runnable() {
            boolean addTaskSuccess;

            @Override
            public void run() {
                // The flag is a field of this runnable, so it is reset at the start of each run.
                addTaskSuccess = false;
                XPhoto mPhoto = null;
                try {
                    LogUtils.i("[上传]正在获取下一个下一个任务");
                    if (!ismUploadEnable()) {
                        LogUtils.i("[上传]mUploadEnable == null");
                        return;
                    }
                    if (isAutoBak && isAutoNotEnoughSpace) {//备份和不能继续工作isAutoNotEnoughSpace
                        LogUtils.i("[上传]" + "正在上传," + "自动备份，出现了isAutoNotEnoughSpace == true,停止这次的备份");
                        return;
                    }
                    // The checks run in order: upload disabled, backup out of space, cap reached,
                    // not-near cap reached, empty queue. Each of them returns without starting
                    // anything and without chaining.
                    if (mExecutedTasks.size() >= MAX_UPLOAD) {// 任务数量大于最大的数量
                        LogUtils.i("[上传]" + "正在上传," + "不继续上传 mWaitingTasks.size()：" + mWaitingTasks.size() + " mExecutedTasks:" + mExecutedTasks.size());
                        return;
                    }
                    // When the device is not near, MIN_UPLOAD (1 by default) replaces MAX_UPLOAD
                    // as the cap.
                    if (!InfoTransLogic.getInstance().isNear() && mExecutedTasks.size() >= MIN_UPLOAD) {
                        LogUtils.i("[上传]" + "正在上传" + " isNear:false 不继续上传 mWaitingTasks.size()：" + mWaitingTasks.size() + " mExecutedTasks:" + mExecutedTasks.size());
                        return;
                    }
                    if (mWaitingTasks.size() == 0) {//等待队列是否为空
                        LogUtils.i("[上传]if return 等待队列为空");
                        return;
                    }
                    // getNextUpload moves the chosen photo from waiting to executing itself, so no
                    // list change is needed here before the task starts.
                    mPhoto = getNextUpload(mWaitingTasks, mExecutedTasks);
                    reSetThisTaskToWait = false;
                    // null means the first usable photo cannot go on the current network. The flag
                    // and event report the wait, and a device near-check is started when the
                    // device is offline.
                    if (mPhoto == null) {
                        reSetThisTaskToWait = true;
                        if (isAutoBak) {
                            mUploadTasksCallback.reSetThisTaskToWait(null);
                        }
                        EventBus.getDefault().post(new UploadStateEvent(null));
                        boolean isOnline = InfoTransLogic.getInstance().deviceIsOnline(7);
                        if (isOnline == false) {
                            InfoTransLogic.getInstance().checkDeviceIsNear();
                        }
                        LogUtils.i("[上传]:从等h待队列中,------等待Wifi----deviceIsOnline：" + isOnline);
                        // Removing first keeps only one pending retry however often this branch
                        // runs; the retry calls executeNext after 5000 ms.
                        x.task().removeCallbacks(mWifiUploadHandler);
                        x.task().postDelayed(mWifiUploadHandler, 5 * 1000);
                    } else {
                        // 选出第一个mPhoto，比较其他元素的getFile_path 中是否有相同的名字
                        if (mPhoto.isSameNameWaitToUplpad == true) {
                            // A placeholder with this flag means a same-named file is already
                            // uploading. The real photo stays at the head of the waiting list, and
                            // the next onFinished chains a new attempt.
                            LogUtils.i("[上传]从等h待队列中,取出第一个,插入上传中队列--" + "有一个相同名称的文件正在上传--" + mPhoto.getFile_path());
                            return;
                        }
                        LogUtils.i("[上传]从等h待队列中,取出第一个,插入上传中队列");
                        // The task receives this object so it can call back into it, and it is
                        // started only after the UI has been told which photo replaced lastPhoto.
                        BaseUploadTask task = new BaseUploadTask(mPhoto, mBaseUploadTaskCallback, isAutoBak, uploadTasks);
                        // The photo is already in mExecutedTasks here, so in backup mode the UI
                        // callback fires only when it is the first entry.
                        if (checkInExecutedTasksFirst(mPhoto)) {
                            mUploadTasksCallback.onExecuteNext(lastPhoto, mPhoto);
                        }
                        task.start();
                        addTaskSuccess = true;
                    }
                } catch (Throwable e) {// 异常
                    e.printStackTrace();
                    LogUtils.i("[上传]出错:" + e.getMessage());
                    // The photo is routed through the normal error path and then onFinished.
                    // onFinished gets a blank XPhoto if none was picked, and its
                    // cancelCurrent(null) restarts the chain.
                    if (mPhoto != null && mBaseUploadTaskCallback != null) {
                        mBaseUploadTaskCallback.onError(mPhoto, e);
                    }
                    if (mPhoto == null) {
                        mPhoto = new XPhoto();
                    }
                    if (mBaseUploadTaskCallback != null) {
                        mBaseUploadTaskCallback.onFinished(mPhoto);
                    }
                    // While a callback is set this is false, so the finally block does not chain a
                    // second executeNext on top of the one onFinished already queued.
                    addTaskSuccess = mBaseUploadTaskCallback == null;
                } finally {
                    // Chaining happens only after a task has actually been started; every early
                    // return leaves the flag false.
                    if (addTaskSuccess) {
                        executeNext(null);//下一个
                    }
                }
            }
        });

    }

    /**
     * 执行下一个上传
     */
    private void executeNext(final XPhoto lastPhoto) {
        // Wrapper that passes this object as the owner handed to each new BaseUploadTask.
        executeNextInTask(lastPhoto, this);
    }

    /**
     * 判断当前任务是不是第一个
     */
    private boolean checkInExecutedTasksFirst(XPhoto xPhoto) {
        // Outside backup mode every photo counts as first. In backup mode it is true when nothing
        // is executing or the photo's uuid matches the head of mExecutedTasks.
        if (isAutoBak) { //缺省的false
            if (mExecutedTasks.isEmpty()) {
                return true;
            }
            // A null photo with a non-empty list gives false.
            for (XPhoto temp : mExecutedTasks) {
                if (xPhoto != null && temp.uuid.equals(xPhoto.uuid)) {
                    return true;
                }
                // Unconditional break: only the head of the list is ever compared.
                break;
            }
            return false;
        }
        return true;
    }

    public boolean checkIsInUploadTask(XPhoto xPhoto) {
        if (xPhoto == null) {
            return false;
        }
        for (XPhoto temp : mExecutedTasks) {
            // Matches by uuid among executing photos only; waiting photos give false. The "" +
            // makes a null uuid on a list entry compare as "null".
            if (xPhoto.uuid.equals("" + temp.uuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 下一个等待上传的任务
     */
    private XPhoto getNextUpload(List<XPhoto> waiting, List<XPhoto> executed) {
        // The caller already returns on an empty queue; if this branch is reached, end(true) stops
        // everything and the returned blank photo is started as a task.
        if (waiting.size() == 0) {
            LogUtils.e("[上传]避免数组越界,终止上传");
            end(true);
            return new XPhoto();
        }
        List<Integer> nullItem = new ArrayList<>();
        XPhoto xPhoto = null;
        // The loop skips leading null entries, recording their indexes, and stops at the first
        // non-null photo. That photo is taken if the network is up, the device is online, and
        // either its strategy is ALL or the phone is on Wi-Fi.
        for (int i = 0; i < waiting.size(); i++) {
            xPhoto = waiting.get(i);
            // When there is no network or the device is offline, even a null head entry ends the
            // search, and nothing is taken.
            if (!WorkApp.isNoNetWork() && InfoTransLogic.getInstance().deviceIsOnline(8)) {//判断Wifi网络
                if (xPhoto == null) {
                    nullItem.add(i);
                    continue;
                } else if (xPhoto.getNetworkStrategy() == NetworkStrategy.ALL) {
                    break;
                } else if (WorkApp.isWifiNetWork()) {
                    break;
                }
            }
            // 第一个可用任务不满足网络条件时不再继续查找
            xPhoto = null;
            // A non-null head entry that may not use the current network blocks everything behind
            // it; later photos are not tried.
            break;
        }
        // Indexes were collected in ascending order, and each earlier removal shifts later ones
        // left by one, hence the minus i. For nulls at [0, 1], remove(0) runs twice.
        for (int i = 0; i < nullItem.size(); i++) {// 移除
            waiting.remove(nullItem.get(i) - i);
        }
        if (xPhoto == null) {
            return null;
        } else if (checkNowUploadTaskIsSaveXphotoInSavePath(xPhoto)) { //备份 检查路径下是否有相同的  同名称文件
            // The placeholder carries only the flag; the matched photo is neither moved nor
            // returned.
            XPhoto cp = new XPhoto();
            cp.isSameNameWaitToUplpad = true;
            return cp;
        } else {
            // Both lists change together here, so a photo is never in both at once.
            executed.add(xPhoto);
            waiting.remove(xPhoto);
            return xPhoto;
        }
    }

    /**
     * 移动到成功
     */
    public void moveToSuccess(List<XPhoto> executed, XPhoto xPhoto) {
        // The callback passes mExecutedTasks here. remove uses XPhoto.equals, and a photo that is
        // not in the list is still recorded as a success.
        executed.remove(xPhoto);
        mSuccessTasksMap.put(xPhoto.uuid, TaskState.FINISHED);
        WXJSyncMediaTableHelper.getInstance().save(xPhoto.getFile_path(), xPhoto.getFileMd5());
        // The task's cancel runs later through x.task(), after this callback has returned, rather
        // than inside it.
        x.task().post(() -> releaseBackUpladTask(xPhoto));
    }

    /**
     * 移动到失败
     */
    private void moveToError(List<XPhoto> executed, XPhoto xPhoto) {
        executed.remove(xPhoto);
        mErrorTasksMap.put(xPhoto.uuid, TaskState.ERROR);
        // Same deferred release as moveToSuccess; the uuid then shows as ERROR in getAllRunTasks.
        x.task().post(() -> releaseBackUpladTask(xPhoto));
    }

    /**
     * 释放uploadTask
     */
    private void releaseBackUpladTask(XPhoto xPhoto) {
        // Cancels the photo's task and detaches it so the XPhoto no longer holds it.
        if (xPhoto != null) {//备份
            if (xPhoto.baseUploadTask != null) {
                xPhoto.baseUploadTask.cancel();
                xPhoto.baseUploadTask = null;
            }
        } else {
            // A null argument forces a collection now: 0 becomes -1 after the decrement, which is
            // at most 0.
            releaseIndex = 0;
        }
        try {
            // Each release counts down from 100; the 100th release triggers Runtime.gc() and
            // resets the counter to 100.
            releaseIndex--;
            if (releaseIndex <= 0) {
                releaseIndex = SIZE_TO_RELEASE;
                Runtime.getRuntime().gc();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新设置这个文件为 等待上传状态
     */
    public void reSetThisXphoto(XPhoto xPhoto) {
        try {
            // Puts a started photo back at the head of the queue, so it is the next one
            // getNextUpload examines.
            mExecutedTasks.remove(xPhoto);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (xPhoto != null && !mWaitingTasks.contains(xPhoto)) {
                // Skipped if the photo is already waiting, so it is never queued twice.
                mWaitingTasks.add(0, xPhoto);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mUploadTasksCallback.reSetThisTaskToWait(xPhoto);
        // With null, no executing task is removed; this restarts the queue, or ends it when both
        // lists are empty.
        cancelCurrent(null);
    }

    /**
     * 按创建时间排序
     */
    private void sort() {
        // Runs on singlePool, so it waits behind add's runnable. onPostExecute then runs on the
        // AsyncTask result thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                LogUtils.i("[上传]start sort mWaitingTasks:" + mWaitingTasks.size());
                try {
                    // Default order is oldest first: for times 10 and 20 the comparator returns -1
                    // with u1=10, placing 10 first. Backup mode swaps the operands, so 20 comes
                    // first.
                    Collections.sort(mWaitingTasks, (u1, u2) -> {
                        try {
                            long ut2 = u2.getCreate_time();
                            long ut1 = u1.getCreate_time();
                            // The put inside the comparator catches only the elements compared;
                            // the loop after the sort adds every non-null waiting photo.
                            if (isAutoBak) {
                                mWaitingTaskMaps.put(u2.getFile_path(), u2);
                                ut2 = u1.getCreate_time();
                                ut1 = u2.getCreate_time();
                            }

                            if (ut2 > ut1) {
                                return -1;
                            } else if (ut2 == ut1) {
                                return 0;
                            } else {
                                return 1;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        return -1;
                    });
                    // The path map is rebuilt from the sorted queue but is never pruned here;
                    // onFinished and clear remove entries.
                    if (isAutoBak) {
                        for (XPhoto u : mWaitingTasks) {
                            if (u != null) {
                                mWaitingTaskMaps.put(u.getFile_path(), u);
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                LogUtils.i("[上传]end sort");
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    getUploadTasksInfo();
                    // The first executeNext after an add happens only here, after the sort
                    // finishes; a failure is logged locally and sent through LogApi.
                    executeNext(null);
                } catch (Exception e) {
                    LogUtils.e(e.toString());

                    new LogApi().uploadLog("UploadTasksSort", UploadTasks.class.getSimpleName(), e.toString(), 1);
                }
            }
        }.executeOnExecutor(singlePool);
    }

    /**
     * 清空消息
     */
    private void clear() {
        LogUtils.i("clear");
        // Empties the queues and both result maps, so counts and notification checks made after
        // this see nothing.
        mExecutedTasks.clear();
        mWaitingTasks.clear();
        mSuccessTasksMap.clear();
        mErrorTasksMap.clear();
        mWaitingTaskMaps.clear();
    }

    /**
     * 取消全部停止
     */
    public void cancel() {
        // Passes false, so no success notification is shown, then reports the stop to the current
        // callback, if any.
        end(false);
        if (mUploadTasksCallback != null) {
            mUploadTasksCallback.onCancel();
        }
    }

    /**
     * 取消某一个
     */
    public void cancel(Set<String> ids) {
        try {
            List<XPhoto> force = new ArrayList<>();//中间参数写法为了不出错
            // Only waiting photos are removed by uuid; photos already uploading keep running.
            for (XPhoto xPhoto : mWaitingTasks) {
                if (ids.contains(xPhoto.uuid)) {
                    force.add(xPhoto);
                }
            }
            LogUtils.i("[上传]" + "stopUpload--" + "temp-size:" + force.size());
            mWaitingTasks.removeAll(force);
            LogUtils.i("[上传]" + "stopUpload--" + "mWaitingTasks-size:" + mWaitingTasks.size());
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * 取消当前运行的Task
     */
    void cancelCurrent(Set<String> etags) {
        // Matching executing photos have their tasks released and are removed from the list. The
        // caller's set is then emptied.
        if (etags != null && !etags.isEmpty()) {
            List<XPhoto> force = new ArrayList<>();
            for (XPhoto xPhoto : mExecutedTasks) {
                if (etags.contains(xPhoto.uuid)) {
                    force.add(xPhoto);
                    releaseBackUpladTask(xPhoto);
                }
            }
            mExecutedTasks.removeAll(force);
            etags.clear();
        }
        LogUtils.i("[上传]" + "cancelCurrent:" + "mWaitingTasks.size()：" + mWaitingTasks.size() + " mExecutedTasks:" + mExecutedTasks.size());
        // Remaining waiting work continues; otherwise the run ends only once no upload is still
        // executing.
        if (mWaitingTasks.size() > 0) {//要继续执行的
            executeNext(null);
        } else if (mExecutedTasks.size() <= 0) {
            end(true);
        }
    }

    /**
     * 结束上传任务
     */
    protected void end(boolean force) {
        // Clearing the flag first makes any queued executeNextInTask return at its first check.
        mUploadEnable = false;
        try {
            for (XPhoto xPhoto : mExecutedTasks) {
                releaseBackUpladTask(xPhoto);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (force) {
            // Only forced ends (cancel, a finished queue, a cancelled task) may show the
            // notification, and only with type 1.
            isShowNotification(1);
        }
        LogUtils.i("[上传]end:");
        if (mUploadTasksCallback != null) {
            mUploadTasksCallback.onEnd();
        }
        // Must run before clear, which empties the maps it tests.
        checkUploadSuccess();
        clear();
        // Forces a garbage collection after the release loop.
        releaseBackUpladTask(null);
    }

    /**
     * 检查上传完成
     */
    private void checkUploadSuccess() {
        getUploadTasksInfo();
        // The end event and the dynamic reload fire only when both lists are empty and at least
        // one photo has succeeded or failed.
        if (mWaitingTasks.isEmpty() && mExecutedTasks.isEmpty() && (!mSuccessTasksMap.isEmpty() || !mErrorTasksMap.isEmpty())) {
            EventBus.getDefault().postSticky(new UserUploadTasks.EndUploadTaskEvent());
            DynamicService.ReloadDynamicDataEvent.reload();
        }
    }

    /**
     * 判断是否显示通知
     */
    protected void isShowNotification(int type) {
        // Shown only when something succeeded, nothing is waiting and nothing failed; executing
        // photos are not checked.
        if (mSuccessTasksMap.size() > 0 && mWaitingTasks.size() == 0 && mErrorTasksMap.size() == 0) {
            showNotification(type);
        }
    }

    /**
     * 显示通知
     */
    private void showNotification(int type) {
        // Type 1 shows the upload text. Type 2 shows the backup text and also reports the success
        // count through a sticky event and the callback.
        if (type == 1) {
            NotifaicationUtil.showNotification(context, MethodUtils.getString(R.string.app_name), MethodUtils.getString(com.cm.weixiangji.R.string.upload_notification_success), ++NotifaicationUtil.id, 1);
        } else if (type == 2) {
            NotifaicationUtil.showNotification(context, MethodUtils.getString(R.string.app_name), MethodUtils.getString(com.cm.weixiangji.R.string.backup_notification_success), ++NotifaicationUtil.id, 2);
            EventBus.getDefault().postSticky(new UploadSuccessEvent(mSuccessTasksMap.size()));
            if (mUploadTasksCallback != null) {
                mUploadTasksCallback.successSize(mSuccessTasksMap.size());
            }
        }
    }

    public void getUploadTasksInfo() {
        final int runing = mExecutedTasks.size(), waiting = mWaitingTasks.size(), success = mSuccessTasksMap.size(), error = mErrorTasksMap.size();
        LogUtils.i("[上传]" + "isAutoBak:" + isAutoBak + " 正在上传:" + runing + " 等待上传:" + waiting + " 上传成功:" + success + " 上传失败:" + error);
    }

    public int getRunTaskNum() {
        // Counts unfinished work, which includes failures but not successes.
        return mExecutedTasks.size() + mWaitingTasks.size() + mErrorTasksMap.size();
    }

    public BaseUploadTask getCurrentTask(String path) {
        // An empty or null path picks the first executing photo flagged isShowInAutoView.
        // Otherwise the argument is compared with each executing photo's uuid.
        if (StringUtils.isEmptyOrNull(path)) {//备份
            if (!mExecutedTasks.isEmpty()) {
                for (XPhoto xPhoto : mExecutedTasks) {
                    if (xPhoto.isShowInAutoView) {
                        return xPhoto.baseUploadTask;
                    }
                }
            }
            return null;
        } else {
            for (int i = 0; i < mExecutedTasks.size(); i++) {
                if (mExecutedTasks.get(i).uuid.equals(path)) {
                    return mExecutedTasks.get(i).baseUploadTask;
                }
            }
            return null;
        }
    }

    public boolean checkLocalXPhotoInBackUpList(XPhoto xPhoto) {
        // The lookup is by file path, filled during backup sorting; "" + turns a null path into
        // the key "null".
        return xPhoto != null && mWaitingTaskMaps.get("" + xPhoto.getFile_path()) != null;
    }

    private void filter() {
    }

    public void checkReSetAutoUploadFile(List<XPhoto> xPhotos) {
    }

    public boolean ismUploadEnable() {
        return mUploadEnable;
    }

    /**
     * Later puts win, so a uuid present in both waiting and the error map shows ERROR, and error
     * entries override success entries.
     */
    public HashMap<String, TaskState> getAllRunTasks() {
        HashMap<String, TaskState> hstm = new HashMap<>();
        for (int i = 0; i < mExecutedTasks.size(); i++) {
            hstm.put(mExecutedTasks.get(i).uuid, TaskState.STARTED);
        }
        for (int i = 0; i < mWaitingTasks.size(); i++) {
            hstm.put(mWaitingTasks.get(i).uuid, TaskState.WAITING);
        }
        // Map entries are copied in after the lists, so their FINISHED or ERROR states replace
        // STARTED or WAITING for the same uuid.
        hstm.putAll(mSuccessTasksMap);
        hstm.putAll(mErrorTasksMap);
        return hstm;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnectActionEvent(UserUploadTasks.DeviceConnectActionEvent mRemindeCameraEvent) {//设备断开连接
        // Delivered on the main thread; each executing photo's task, if one is attached, handles
        // the connection change itself.
        for (int i = 0; i < mExecutedTasks.size(); i++) {
            BaseUploadTask temp = mExecutedTasks.get(i).baseUploadTask;
            if (temp != null) {
                temp.checkDeviceConnectActionEvent();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileErrorEvent(UserUploadTasks.FileErrorEvent mRemindeCameraEvent) {//文件出错
        for (int i = 0; i < mExecutedTasks.size(); i++) {
            BaseUploadTask temp = mExecutedTasks.get(i).baseUploadTask;
            if (temp != null && temp.getmPhoto() != null) {
                // Only the task whose photo uuid equals the event's non-empty uuId is told about
                // the error.
                if (!StringUtils.isEmptyOrNull(mRemindeCameraEvent.uuId) && ("" + temp.getmPhoto().uuid).equals(mRemindeCameraEvent.uuId)) {
                    temp.checkFileErrorEvent();
                }
            }
        }
    }

    /**
     * 加载没有的
     */
    public XPhoto loadXPhotoNoWith(XPhoto xPhoto) {
        // Returns the first photo not equal to the argument, searching waiting photos before
        // executing ones; null if there is none.
        List<XPhoto> temp = new ArrayList<>();
        temp.addAll(mWaitingTasks);
        temp.addAll(mExecutedTasks);
        for (XPhoto photo : temp) {
            // Uses XPhoto.equals, so every entry equal to the argument is skipped.
            if (photo.equals(xPhoto)) {
                continue;
            }
            return photo;
        }
        return null;
    }
}
