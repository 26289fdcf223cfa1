/*
 * Runs the OTG copy queue. add appends photos on singlePool, sorts the waiting list by file size
 * and then starts the first upload and a 3-second speed timer. Each OtgBaseUploadTask reports to
 * mBaseUploadTaskCallback, which moves the photo to the success or error list. Its onFinished
 * either starts the next waiting photo or ends the run. end stops the current task and the timer,
 * may broadcast completion and show a notification, and then resets the count and all four lists.
 * Progress reaches the UI as "otgUploading" and "otgUploadingProgress" broadcasts.
 */
package cc.cume.usb.device.upload;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import cc.cume.usb.device.UsbManager;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.data.source.remote.upload.BaseUploadTaskCallback;
import com.cm.sjy.data.source.remote.upload.UploadTasksCallback;
import com.cm.sjy.data.source.remote.upload.UploadTasksInfo;
import com.cm.sjy.database.WXJSyncMediaTableHelper;
import com.cm.sjy.log.core.LogApi;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.NotifaicationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.common.util.LogUtil;

import wspeer.R;

/**
 * Queue that uploads one photo at a time (MAX_UPLOAD is 1), moving each photo through the waiting,
 * executed, and then success or error lists. The lists are plain ArrayLists touched from callbacks;
 * adding, taking the next photo and the sort run one after another on singlePool.
 */
class OtgUploadTasks {

    /**
     * executeNext returns without starting anything while the executed list already holds this
     * many photos.
     */
    private static final int MAX_UPLOAD = 1;
    /**
     * Static and single-threaded, so list changes submitted here from any instance run one after
     * another in submission order.
     */
    private static ExecutorService singlePool = Executors.newSingleThreadExecutor();

    private List<XPhoto> mExecutedTasks = new ArrayList<>();
    private List<XPhoto> mWaitingTasks = new ArrayList<>();
    private List<XPhoto> mSuccessTasks = new ArrayList<>();
    private List<XPhoto> mErrorTasks = new ArrayList<>();

    private OtgBaseUploadTask mBaseUploadTask;
    /**
     * Set true by add and false by end; executeNext does nothing while it is false.
     */
    private boolean mUploadEnable;

    private UploadTasksCallback mUploadTasksCallback;
    private Context context = WorkApp.workApp;
    /**
     * Sums the sizes of all add calls since the last end, which sets it back to 0. It is the
     * denominator of the progress broadcasts.
     */
    private int totalCount;

    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Static, package-visible counters of bytes sent and of time spent on MD5 checks. The speed
     * timer reads both each period and resets checkMd5Time to 0; stopTimer resets isSendLength.
     */
    static long isSendLength, checkMd5Time;


    /**
     * The given callback replaces any earlier one for every photo still queued. onWait runs on the
     * caller's thread before the photos are queued.
     */
    public void add(List<XPhoto> tasks, UploadTasksCallback callback) {
        mUploadTasksCallback = callback;
        mUploadEnable = true;
        callback.onWait();
        singlePool.execute(() -> {
            totalCount += tasks.size();
            this.mWaitingTasks.addAll(tasks);
            // sort submits its AsyncTask to the same pool, so it runs only after this addition has
            // finished.
            sort();
        });

    }


    /**
     * lastPhoto is the photo that just finished and is handed to onExecuteNext. It is null for the
     * first start after a sort.
     */
    private void executeNext(XPhoto lastPhoto) {
        singlePool.execute(() -> {
            if (!mUploadEnable) {
                LogUtils.i("if return");
                return;
            }

            // 判断正在 执行的任务数量
            if (mExecutedTasks.size() >= MAX_UPLOAD) {
                LogUtils.i("正在上传,不继续上传");
                return;
            }

            // 判断等待任务数量
            if (mWaitingTasks.size() == 0) {
                LogUtils.i("if return 等待队列为空");
                return;
            }
            // 添加到执行任务
            XPhoto photo = moveTo(mWaitingTasks, mExecutedTasks);

            // 创建执行上传的Task
            mBaseUploadTask = new OtgBaseUploadTask(photo, mBaseUploadTaskCallback);
            mUploadTasksCallback.onExecuteNext(lastPhoto, photo);
            // The started task reports back through mBaseUploadTaskCallback; onFinished there
            // triggers the next executeNext.
            mBaseUploadTask.start();
        });
    }

    /**
     * Moves the head of fromTasks to the tail of toTasks and returns it. On an empty source it
     * ends the run, with a success prompt if UsbManager allows copying, and returns a blank
     * XPhoto.
     */
    private XPhoto moveTo(List<XPhoto> fromTasks, List<XPhoto> toTasks) {
        if (fromTasks.size() == 0) {
            LogUtils.e("避免数组越界,终止上传");
            this.end(UsbManager.getInstance().isCanCopyFile());
            return new XPhoto();
        }
        XPhoto photo = fromTasks.get(0);
        toTasks.add(photo);
        fromTasks.remove(0);
        return photo;
    }

    /**
     * Orders waiting photos by file length, smallest first, and null entries first. Example: files
     * of 2000000 and 500000 bytes run as 500000 then 2000000. A path with no file has length 0 and
     * moves to the front.
     */
    private void sort() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                LogUtils.i("start sort");
                Collections.sort(mWaitingTasks, (o1, o2) -> {
                    if (o1 == null)
                        return -1;
                    if (o2 == null)
                        return 1;
                    File file1 = new File(o1.getFile_path());
                    File file2 = new File(o2.getFile_path());

                    long a = file1.length();
                    long b = file2.length();
                    return a > b ? 1 : (a == b ? 0 : -1);
                });
                LogUtils.i("end sort");
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs after the sort. executeNext only queues its work back onto singlePool, and
                // the speed timer is restarted. A thrown exception is logged and sent through
                // LogApi instead of being raised.
                super.onPostExecute(aVoid);
                try {
                    executeNext(null);
                    initTimer();
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                    LogApi api = new LogApi();
                    api.uploadLog("UploadTasksSort", OtgUploadTasks.class.getSimpleName(), e.toString(), 1);
                }
            }

        }.executeOnExecutor(singlePool);


    }

    private void clear() {
        LogUtils.i("clear");
        this.mExecutedTasks.clear();
        this.mWaitingTasks.clear();
        this.mSuccessTasks.clear();
        this.mErrorTasks.clear();
    }

    /**
     * Ends the run without a success prompt, and then notifies the callback, if one has been set,
     * with onCancel.
     */
    public void cancel() {
        LogUtils.d("cancel");
        this.end(false);
        if (null != mUploadTasksCallback)
            mUploadTasksCallback.onCancel();
    }

    /**
     * Disables further starts before cancelling the current task, so a pending executeNext returns
     * early. The timer is then stopped, the optional completion notice is sent, and the count and
     * lists are reset.
     */
    protected void end(boolean isPromptSuccess) {
        mUploadEnable = false;
        if (mBaseUploadTask != null) {
            mBaseUploadTask.cancelUploadTask();
            mBaseUploadTask = null;
        }
        LogUtils.i(isPromptSuccess + ";" + mExecutedTasks.size() + ";" + mWaitingTasks.size() + ";" + mErrorTasks.size() + ";" + mSuccessTasks.size());
        stopTimer();

        if (isPromptSuccess) {
            Intent intent = new Intent("otgUploading");
            // The completion broadcast puts currentCount one above totalCount; for example,
            // totalCount 5 sends currentCount 6 and totalCount 5. It must run before totalCount is
            // reset below.
            intent.putExtra("currentCount", totalCount + 1);
            intent.putExtra("totalCount", totalCount);
            context.sendBroadcast(intent);
            NotifaicationUtil.showNotification(context, MethodUtils.getString(R.string.app_name), MethodUtils.getString(com.cm.weixiangji.R.string.oth_copy_to_device_success), ++NotifaicationUtil.id, 6);
        }
        totalCount = 0;
        clear();
    }


    /**
     * Snapshot of the four list sizes. onFinished uses its waiting count to choose between
     * starting the next photo and ending the run.
     */
    private UploadTasksInfo getUploadTasksInfo() {
        int executeCount = this.mExecutedTasks.size();
        int waitingCount = this.mWaitingTasks.size();
        int successCount = this.mSuccessTasks.size();
        int errorCount = this.mErrorTasks.size();
        LogUtils.i("正在上传:" + executeCount);
        LogUtils.i("等待上传:" + waitingCount);
        LogUtils.i("上传成功:" + successCount);
        LogUtils.i("上传失败:" + errorCount);
        return new UploadTasksInfo(executeCount, waitingCount, successCount, errorCount);
    }

    private BaseUploadTaskCallback mBaseUploadTaskCallback = new BaseUploadTaskCallback() {
        @Override
        public void onStarted(XPhoto photo) {
            if (UsbManager.getInstance().isCanCopyFile()) {
                Intent intent = new Intent("otgUploading");
                // The started photo has already left the waiting list. Example: totalCount 5 with
                // 3 still waiting gives currentCount 2.
                intent.putExtra("currentCount", totalCount - OtgUploadTasks.this.mWaitingTasks.size());
                intent.putExtra("totalCount", totalCount);
                intent.putExtra("fileName", photo.getFile_name());
                context.sendBroadcast(intent);
            }

        }

        @Override
        public void onWaiting(XPhoto photo) {
        }

        @Override
        public void onLoading(XPhoto photo, int progress, long total, long current, String speed) {
            LogUtils.i(photo.getFile_path() + " progress = " + progress);
            mUploadTasksCallback.onLoading(photo, progress, total, current, speed);
        }

        @Override
        public void onSuccess(XPhoto photo, String responseInfo) {
            // Moves the head of the executed list to the success list. It records the photo's path
            // and MD5 in the sync media table before notifying the callback.
            moveTo(mExecutedTasks, mSuccessTasks);
            WXJSyncMediaTableHelper.getInstance().save(photo.getFile_path(), photo.getFileMd5());
            LogUtils.i("上传成功:" + responseInfo);
            mUploadTasksCallback.onSuccess(photo);
        }

        @Override
        public void onError(XPhoto photo, Throwable ex) {
            // If the executed list is empty, the photo is added back first, so moveTo has
            // something to move instead of taking its empty-source path, which ends the run.
            if (mExecutedTasks.size() == 0) {
                LogUtils.e("mExecutedTasks 大小为0,严重异常");
                mExecutedTasks.add(photo);
            }
            moveTo(mExecutedTasks, mErrorTasks);
            LogUtils.i("上传失败:" + ex.getMessage());
            mUploadTasksCallback.onError(photo, ex);
        }

        @Override
        public void onCancelled(XPhoto photo, String message) {
            LogUtils.d(message);
        }

        @Override
        public void onFinished(XPhoto photo) {
            UploadTasksInfo info = getUploadTasksInfo();
            mUploadTasksCallback.onFinished(photo, info);
            if (info.mWaitingTasks > 0) {
                executeNext(photo);
                return;
            }
            // 通知结束
            LogUtil.d("onFinished");
            OtgUploadTasks.this.end(UsbManager.getInstance().isCanCopyFile());
            mUploadTasksCallback.onEnd();
        }
    };


    private long lastSendLength = 0;
    /**
     * 3000 ms serves both as the timer period and as the base divisor of the speed calculation.
     */
    private long DISTANCE_TIME = 1000 * 3;

    /**
     * Also resets the sent-byte counter, so the next speed window counts bytes from zero.
     */
    private void stopTimer() {
        isSendLength = 0;
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Replaces any running timer. The first speed broadcast is sent at once, with zero delay, and
     * then every DISTANCE_TIME.
     */
    private void initTimer() {
        stopTimer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent("otgUploadingProgress");
                // Bytes sent over the last 3 s window, scaled to bytes per second, minus time
                // spent on MD5 checks; e.g. 300000 bytes with checkMd5Time 0 gives 100000/s. MD5
                // checks of 3 s or more in one window leave the whole window as the divisor.
                intent.putExtra("speed", CMConvertUtils.speed(1000 * (isSendLength - lastSendLength) / (checkMd5Time < DISTANCE_TIME ? DISTANCE_TIME - checkMd5Time : DISTANCE_TIME)));
                // The current total becomes the baseline for the next window, and MD5 time starts
                // again from zero for that window.
                lastSendLength = isSendLength;
                checkMd5Time = 0;
                WorkApp.workApp.sendBroadcast(intent);
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 0, DISTANCE_TIME);
    }
}
