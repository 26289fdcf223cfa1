/*
 * Uploads one local media file to a device, resuming from whatever offset the device reports.
 * start() enables the task and computes the file's MD5 on an AsyncTask, then makes sure an upload
 * folder id is set. It then asks the device to create an upload task, over a PeerUploadTask when
 * P2P is up or through DeviceCmdAgent otherwise. When the device answers, the file is streamed
 * from the returned offset, either by the peer task or by HttpBus. Every failure goes through
 * handleError, which either reports onError/onFinished to the BaseUploadTaskCallback or schedules
 * a delayed restart that re-checks the network and calls start() again. Shared state ties the
 * steps together: mUploadEnable (cleared by cancel), mUploadInfo (task id, byte range, folder id),
 * the retry counter, and the speed fields.
 */
package com.cm.sjy.data.source.remote.upload;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.data.source.remote.SpeedUtils;
import com.cm.sjy.data.source.remote.TransfersErrorCodeLogic;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.database.WXJLocalMediaTableHelper;
import com.cm.sjy.event.ResetUploadEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.UpfileProgressCallback;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.log.core.LogApi;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.p2p.peer.PeerUploadTask;
import com.cm.sjy.protocol.request.UploadTaskReq;
import com.cm.sjy.ui.transfers.download.RefreshTask;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMEncrypUtil;
import com.cm.sjy.utils.CMPhoneUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One instance drives one XPhoto, and the photo keeps a back-reference to it through
 * baseUploadTask; the UploadTasks queue passed in decides whether this task may keep running.
 */
public class BaseUploadTask {
    /**
     * Byte span of one transfer request, 5 * 1024 * 1024 = 5,242,880; readyUploadV2 sets end =
     * start + CHUNK_SIZE and then clamps it to chunks_end, so start 0 with chunks_end 3,000,000
     * gives end 3,000,000.
     */
    public static final int CHUNK_SIZE = 5 * 1024 * 1024;
    private static final long MIN_INTERNAL = 300L;
    public static boolean isCover = false;
    /**
     * Owning queue; isUploadEnable needs it non-null with ismUploadEnable() true, and handleError
     * stops retrying once checkIsInUploadTask no longer finds the photo in it.
     */
    UploadTasks uploadTasks;
    private Context context = WorkApp.workApp;
    private XPhoto mPhoto;
    /**
     * Percent value, written only on the onLoading path that runs without SpeedUtils; getProgress
     * returns it.
     */
    private int mProgress;
    /**
     * 上传的文件
     */
    private File mFile;

    /**
     * 文件输入流
     */
    private FileInputStream fs = null;
    private RandomAccessFile randomAccessFile;

    private int chunkId = 0;
    private int chunks = 1;

    /**
     * Set to true by start() and false by cancel(); every callback checks it through
     * isUploadEnable before acting, so results that arrive after a cancel are dropped.
     */
    private boolean mUploadEnable; // for cancel
    private Callback.Cancelable mHttpUp;
    /**
     * Absolute byte offset in the file, not bytes sent in the current request; updateUploadInfo
     * seeds it with chunks_start, and then either the SpeedUtils listener or setSpeed moves it
     * forward.
     */
    private long mCurrentByte;  // 当前进度
    private long mSpeed; //bytes/s
    /**
     * Time of the last speed sample on the path without SpeedUtils, starting at construction;
     * getSpeed also uses it to detect a stale speed.
     */
    private long mLastUpdateTime = System.currentTimeMillis();
    /**
     * getSpeed reports 0 when no sample has been taken for more than 3000 ms.
     */
    private static final long SPEED_OUT_DATE = 3 * 1000; // 3s
    /**
     * Non-null only when createUploadTask found P2P up; readyUploadV2 then streams through it
     * instead of calling lanUpload.
     */
    private PeerUploadTask peerUploadTask; // p2p
    //新上传接口，上次失败的位置
    private long mWanLastEnd = 0;

    /**
     * Holds the MD5 AsyncTask so cancel() can stop it with interruption.
     */
    private AsyncTask<XPhoto, Void, String> mGetMd5Local;
    private AsyncTask<Void, Void, String> mGetFolderTask;

    /**
     * Stored upload record for this uuid, reused from UploadManager when it exists; holds taskId,
     * md5, folder id and the chunks_start/chunks_end range the device returned.
     */
    private UploadInfo mUploadInfo;   // 上传列表
    /**
     * May be null; every report to it is guarded by a null check.
     */
    private BaseUploadTaskCallback mCallback;
    /**
     * handleError tests retry > MAX_RETRY, so a restart is scheduled for retry values 0 through
     * 12, which allows at most 13 delayed restarts before the error is reported; progress after a
     * retry, or a success, sets the count back to 0.
     */
    private final int MAX_RETRY = 12;//最大重新次数
    private int retry = 0;
    /**
     * 200 * 1024 * 1024 = 209,715,200 bytes; above this size, hashing is skipped when
     * CMDeviceUtils.uploadTaskHasUsedNoMD5() is true.
     */
    public static final long UN_CREATE_MD5_SIZE = 200 * 1024 * 1024;

    /**
     * Built in createUploadTask with chunks_start as its baseline; while it exists, setSpeed only
     * forwards offsets to it, and its listener produces the progress reports.
     */
    SpeedUtils speedUtils;

    private boolean isAutoBak = false;//是否是自动备份的方式还是上传的方式 true，自动备份

    /**
     * Collects request and response values along the way so that failure logs sent through LogApi
     * carry the file name, size and offsets.
     */
    private Map<String, Object> msgMaps = new HashMap<>();


    /**
     * isAutoBak and uploadTasks are assigned before the initializer runs, because the initializer
     * reads isAutoBak to decide whether to prefill a new record.
     */
    public BaseUploadTask(XPhoto photo, BaseUploadTaskCallback callback, boolean isAutoBak, UploadTasks uploadTasks) {
        //备份的时候，可以有封面来了
        this.isAutoBak = isAutoBak;
        this.uploadTasks = uploadTasks;
        BaseUploadTask(photo, callback);
    }

    /**
     * Initializer with the class's own name, called by the constructor. It reuses the stored
     * record for the photo's uuid when there is one. Otherwise it makes a fresh record, and for an
     * auto-backup into the default folder it copies the folder id, uuid and parent from the photo
     * and marks the record as a cover.
     */
    private void BaseUploadTask(XPhoto photo, BaseUploadTaskCallback cb) {
        mCallback = cb;
        mPhoto = CheckUtils.checkNotNull(photo);
        mPhoto.baseUploadTask = this;

        mUploadInfo = UploadManager.getInstance().getUploadInfo(mPhoto.uuid);
        if (mUploadInfo == null) {
            mUploadInfo = new UploadInfo();
            if (isAutoBak && mPhoto.getUploadDirId() == UploadTaskCreateDirHelper.DEFULT_UPLPAD_DIR_ID) {
                mUploadInfo.uploadDirId = mPhoto.getUploadDirId();
                mUploadInfo.uuid = mPhoto.uuid;
                mUploadInfo.parentUUid = mPhoto.parentUUid;
                mUploadInfo.isCover = 1;
            }
        }
        LogUtil.i("[上传]BaseUploadTask-->3" + mUploadInfo.taskId + ":" + mPhoto.uuid);
        // The disk serial always comes from the photo, even when an existing record is reused.
        mUploadInfo.diskSerial = photo.getDiskSerial();

        // Copies a stored MD5 back onto the photo so that checkFileLocal can skip hashing the file
        // again.
        if (TextUtils.isEmpty(photo.getFileMd5()) && !TextUtils.isEmpty(mUploadInfo.md5)) {
            photo.setFileMd5(mUploadInfo.md5);
        }
    }

    /**
     * A disabled task drops errors silently, so a cancel never produces onError. A non-retryable
     * error, an exhausted retry count, or a photo that has left the queue gives onError then
     * onFinished; the message comes from the code lookup, and errorMsg is only logged. Any other
     * case schedules a restart.
     */
    private void handleError(int code, String errorMsg, boolean isReTry) {
        LogUtils.d("[上传]", "handleError：" + errorMsg + " isRetry：" + isReTry + " retry：" + retry + " mPhoto:" + (mPhoto == null ? "" : mPhoto.getFile_path()));
        if (!isUploadEnable()) {
            LogUtils.d("[上传]", "handleError mUploadEnable: false  mPhoto:" + (mPhoto != null ? mPhoto.getFile_path() : ""));
            return;
        }
        if (!isReTry || retry > MAX_RETRY || uploadTasks == null || !uploadTasks.checkIsInUploadTask(mPhoto)) {
            //不重试
            LogUtils.d("[上传]", "返回上传出错：不重试，或者超过最大重试次数 || retry >= MAX_RETRY");
            if (mCallback != null) {
                TransfersErrorCodeLogic.Model model = TransfersErrorCodeLogic.loadCodeErrorMessage(code);
                mCallback.onError(mPhoto, new TransfersErrorCodeLogic.TransfersException(code, model.getErrorMsg()));
                mCallback.onFinished(mPhoto);
            }
        } else {
            //重试
            retry++;
            // The restart runs 5000 ms later on xUtils' task controller and re-checks the network
            // before calling start() again.
            x.task().postDelayed(() -> {
                LogUtils.d("[上传]", "上传出错，重试中...");
                checkUploadErrorWithNet();
            }, 5000);
        }
    }

    /**
     * Before a retry restarts the upload, this checks the network. With no network or the device
     * offline, the photo is returned to the queue through reSetThisXphoto, the task is cancelled
     * and a RefreshTask event refreshes the list. A WiFi-only photo without WiFi is handled the
     * same way; otherwise start() repeats the whole chain from the MD5 step.
     */
    private void checkUploadErrorWithNet() {
        if (WorkApp.isNoNetWork() || !InfoTransLogic.getInstance().deviceIsOnline(1001)) {
            uploadTasks.reSetThisXphoto(mPhoto);
            cancel();
            EventBus.getDefault().post(new RefreshTask());
            return;
        }
        if (mPhoto != null) {
            if ((mPhoto.getNetworkStrategy() == NetworkStrategy.ONLY_WIFI) && !WorkApp.isWifiNetWork()) {
                uploadTasks.reSetThisXphoto(mPhoto);
                cancel();
                EventBus.getDefault().post(new RefreshTask());
            } else {
                start();
            }
        } else {
            handleError(-1, "mPhoto == null", false);
        }

    }

    private DbManager getDb() {
        return WorkApp.getWXJMediaDb();
    }

    /**
     * Records the device task id and byte range. A manual upload persists only the taskId and md5
     * columns. An auto-backup record that has no filePath and id 0 is looked up again in
     * UploadManager and persisted; if it is still missing, a fresh in-memory record is made. The
     * range is kept in memory only. Any throwable returns false, which the caller turns into a
     * retryable error.
     */
    private boolean updateUploadInfo(String taskId, long chunks_start, long chunks_end) {
        try {
            mUploadInfo.taskId = taskId;
            if (!isAutoBak) {
                getDb().update(mUploadInfo, "taskId", "md5");
            } else {
                if (StringUtils.isEmptyOrNull(mUploadInfo.filePath) && mUploadInfo.id == 0) {
                    mUploadInfo = UploadManager.getInstance().getUploadInfo(mPhoto.uuid);
                    if (mUploadInfo != null) {
                        mUploadInfo.taskId = taskId;
                        getDb().update(mUploadInfo, "taskId", "md5");
                    } else {
                        mUploadInfo = new UploadInfo();
                        mUploadInfo.diskSerial = mPhoto.getDiskSerial();
                    }
                }
            }
            // Assigned again because the record may have been replaced just above.
            mUploadInfo.taskId = taskId;
            mUploadInfo.chunks_start = chunks_start;
            mUploadInfo.chunks_end = chunks_end;
            // From here on, progress counts from the device's resume offset, not from zero.
            mCurrentByte = chunks_start;
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Entry point for both the first run and every retry; it re-enables the task, reports
     * onWaiting and starts the MD5 step, which leads through the rest of the chain.
     */
    public void start() {
        LogUtils.d("[上传]", "start-checkFileLocal");
        mUploadEnable = true;
        if (mCallback != null) {
            mCallback.onWaiting(mPhoto);
        }
        checkFileLocal(mPhoto);

    }

    /**
     * All four conditions must hold: not cancelled, a photo is present, the queue exists and the
     * queue itself allows uploading.
     */
    private boolean isUploadEnable() {
        if (!mUploadEnable) {
            LogUtils.i("[上传]--isUploadEnable mUploadEnable：false");
            return false;
        }
        if (mPhoto == null) {
            LogUtils.i("[上传]--isUploadEnable：mPhoto == null） false");
            return false;
        }
        if (uploadTasks == null) {
            LogUtils.i("[上传]--isUploadEnable：uploadTasks == null） false");
            return false;
        }
        if (!uploadTasks.ismUploadEnable()) {
            LogUtils.i("[上传]--isUploadEnable：uploadTasks.ismUploadEnable()） false");
            return false;
        }
        return true;
    }

    /**
     * 取消上传，自动关闭所有其他任务
     */
    public void cancel() {
        // Cleared first so that callbacks fired by the cancellations below find the task disabled
        // and handleError ignores them.
        mUploadEnable = false;//不再继续上传
        try {
            LogUtils.d("[上传]", "cancel--" + mPhoto.uuid);
            if (peerUploadTask != null) {
                peerUploadTask.stop();
                peerUploadTask = null;
            }
        } catch (Throwable e) {
            LogUtils.e(e.toString());
        }
        try {
            // A cancel that is still live is requested here, and its onCancelled callback is then
            // dropped by handleError because the task is disabled; a request that is already
            // cancelled only loses its reference.
            if (mHttpUp != null) {
                if (!mHttpUp.isCancelled()) {
                    mHttpUp.cancel();
                } else {
                    mHttpUp = null;
                }
            }
        } catch (Throwable e) {
            LogUtils.e(e.toString());
        }

        try {
            if (mGetMd5Local != null) {
                // cancel(true) interrupts the hashing thread; doInBackground also re-checks
                // isUploadEnable after hashing.
                mGetMd5Local.cancel(true);
                mGetMd5Local = null;
            }
        } catch (Throwable e) {
            LogUtils.e(e.toString());
        }

        try {
            if (mGetFolderTask != null) {
                mGetFolderTask.cancel(true);
                mGetMd5Local = null;
            }
        } catch (Throwable e) {
            LogUtils.e(e.toString());
        }

        try {
            //取消上传的时候，一定要取消测速
            removeSpeedUtils();
            // These callback fields are only assigned at construction, so after this they stay
            // null for the rest of this instance's life; objects that already received them keep
            // their own references.
            createUploadTaskCallback = null;
            v2UpCallback = null;
        } catch (Throwable e) {
            LogUtils.e(e.toString());
        }
        // Closes any open file stream and resets mWanLastEnd, so the next transfer starts again
        // from chunks_start.
        releaseChunk();
    }

    /**
     * 本地文件的信息
     *
     * @param xPhoto
     */
    private void checkFileLocal(XPhoto xPhoto) {
        // Works with the photo passed in, sets mFile, and fails without retry when the file is
        // missing, because retrying cannot bring it back.
        try {
            mPhoto = xPhoto;
            mFile = new File(mPhoto.getFile_path());
            if (!FileUtils.isFileExists(mFile)) {
                //文件不存在
                LogUtils.i(MethodUtils.getString(R.string.file_no_exists));
                handleError(ExceptionCom.NO_FILE_IN_LOCAL, MethodUtils.getString(R.string.file_no_exists), false);
                return;
            }
            // A one-element array lets the anonymous AsyncTask change the flag on the background
            // thread and read it again in onPostExecute.
            boolean[] isUseMd5s = {true};
            //获取md5
            mGetMd5Local = new AsyncTask<XPhoto, Void, String>() {
                //前置处理
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    LogUtils.i("开始计算MD5");
                }

                @Override
                protected String doInBackground(XPhoto... params) {
                    XPhoto photo = params[0];
                    String md5 = photo.getFileMd5();
                    // A file above 200 MiB is sent without an MD5 once the device has accepted an
                    // MD5-less upload; an empty MD5 is then allowed.
                    if (CMDeviceUtils.uploadTaskHasUsedNoMD5() && mFile.length() > UN_CREATE_MD5_SIZE) {
                        //已经成功调用，不会再使用md5
                        isUseMd5s[0] = false;
                    }
                    try {
                        // Hashes only when no MD5 is known, then stores it on the photo, on the
                        // upload record and in the local media table so later runs reuse it.
                        if (TextUtils.isEmpty(md5) && isUseMd5s[0]) {
                            LogUtils.i("MD5开始生成");
                            md5 = CMEncrypUtil.fileMD5(mFile);
                            photo.setFileMd5(md5);
                            mUploadInfo.md5 = md5;
                            WXJLocalMediaTableHelper.getInstance().updateMediaMD5(photo.getFile_path(), md5);
                            LogUtils.i("MD5已生成 =" + md5);
                        }
                        // A missing create time is filled from the media table's date taken;
                        // createUploadTask uses it as the fallback dateTaken.
                        if (photo.getCreate_time() == 0) {
                            long datetaken = WXJLocalMediaTableHelper.getInstance().findMediaDateTaken(photo.getFile_path());
                            photo.setCreate_time(datetaken);
                            LogUtils.i("从本地数据库查询得到文件datetaken = " + datetaken);
                        }
                    } catch (Exception e1) {
                        LogUtils.e(e1.toString());
                        new LogApi().uploadLog("CheckFileLocal", BaseUploadTask.class.getSimpleName(), "生成MD5出现异常;filePath:" + photo.getFile_path() + "fileName:" + photo.getFile_name() + ";e:" + e1.toString() + ";", 1);
                        // Any exception discards the MD5, so when hashing is required the
                        // empty-MD5 branch below ends this attempt.
                        md5 = null;
                    }
                    // Checked after the slow hash, so a cancel during hashing stops the chain
                    // here.
                    if (!isUploadEnable()) {
                        LogUtils.i("if return");
                        return null;
                    }
                    // A required MD5 that is missing returns null, and onPostExecute turns that
                    // into a retryable error.
                    if (TextUtils.isEmpty(md5) && isUseMd5s[0]) {
                        return null;
                    } else {
                        try {
                            // Continues the chain from the background thread;
                            // createUploadTaskAction then posts the actual request to xUtils' task
                            // controller.
                            createUploadTaskFolder();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    return md5;
                }

                //后置处理
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    try {
                        // Only an attempt that needed an MD5 and has none ends up here; a null
                        // caused by a cancel also arrives, but handleError ignores it because the
                        // task is disabled.
                        if (TextUtils.isEmpty(result) && isUseMd5s[0]) {
                            LogUtils.i(MethodUtils.getString(R.string.md5_is_empty));
                            handleError(-1, MethodUtils.getString(R.string.md5_is_empty), true);
                        }
                    } catch (Exception e1) {
                        LogUtils.e(e1.toString());
                        new LogApi().uploadLog("CheckFileLocal", BaseUploadTask.class.getSimpleName(), "PostExecute try catch:" + e1.toString() + ";filePath:" + xPhoto.getFile_path() + ";fileName:" + xPhoto.getFile_name() + ";", 1);

                    }
                }

            }.execute(mPhoto);
        } catch (Exception e) {
            LogUtils.e(e.toString());
            new LogApi().uploadLog("CheckFileLocal", BaseUploadTask.class.getSimpleName(), "CheckFileLocal try catch:" + e.toString() + ";filePath:" + xPhoto.getFile_path() + ";fileName:" + xPhoto.getFile_name() + ";", 1);
        }
    }

    /**
     * 创建上传的文件夹 pid
     */
    private void createUploadTaskFolder() {

        // While the folder id is still the default and the upload is not external, the helper
        // resolves or creates the folder first. onHttpBaseSuccess stores the new id, and onFinish
        // either continues or raises a retryable error. External uploads, and records that already
        // have a folder, go straight on.
        if (mUploadInfo.uploadDirId == UploadTaskCreateDirHelper.DEFULT_UPLPAD_DIR_ID) {
            //没有设置文件夹时，先获取或创建上传的文件夹
            if (mUploadInfo.isExternal != 1) {
                UploadTaskCreateDirHelper.getInstance().checkCreateUploadTaskUploadDirId(mPhoto, isAutoBak, new UploadTaskCreateDirHelper.OnCreateUploadTaskFolder() {
                    @Override
                    public void onFinish(boolean hasError) {
                        if (hasError) {
                            handleError(-1, "文件夹获取失败", true);
                            return;
                        }
                        createUploadTaskAction();
                    }

                    @Override
                    public void onHttpBaseSuccess(int dirId) {
                        mUploadInfo.uploadDirId = dirId;
                    }
                });
            } else {
                createUploadTaskAction();
            }
        } else {
            createUploadTaskAction();
        }

    }

    /**
     * Hands createUploadTask to xUtils' task controller, so it runs later instead of inside the
     * folder callback or the AsyncTask body.
     */
    private void createUploadTaskAction() {
        x.task().post(new Runnable() {
            @Override
            public void run() {
                createUploadTask();
            }
        });
    }

    /**
     * 创建上传任务
     */
    private void createUploadTask() {
        try {
            LogUtils.d("[上传]", "createUploadTask:" + mUploadInfo.taskId);
            LogUtils.i("[上传]upload-->", mUploadInfo.getName());
            LogUtils.i("createUploadTaskFolder=========32==" + mUploadInfo.getName() + " uploadDirId:" + mUploadInfo.uploadDirId);
            final UploadTaskReq req = new UploadTaskReq();
            req.clientName = CMPhoneUtils.getClientName();
            req.fileMd5 = mPhoto.getFileMd5();
            req.fileName = mFile.getName();
            req.fileSize = mFile.length();
            // Empty on a first attempt, or the stored id, which lets the device resume an existing
            // task.
            req.taskId = mUploadInfo.taskId;

            req.isExternal = mUploadInfo.isExternal == 1 ? true : false;
            req.isSafeBox = mUploadInfo.uploadDataStatus == 1 ? true : false;
            req.uploadType = mUploadInfo.uploadType;
            req.groupId = mUploadInfo.pubGroupId;
            if (req.isExternal) {
                req.externalPath = mUploadInfo.externalPath;
            }
            // -1 means no folder id is sent, leaving dirId at its default.
            if (mUploadInfo.uploadDirId != -1) {
                req.dirId = mUploadInfo.uploadDirId;
            }
            try {
                // new File(null) throws when the record has no filePath, and the catch then falls
                // back to the photo's create time.
                req.dateTaken = new File(mUploadInfo.filePath).lastModified();
            } catch (Throwable e) {
                req.dateTaken = mPhoto.getCreate_time();
            }
            req.coverFile = mUploadInfo.isCover;

            req.diskSerial = mUploadInfo.diskSerial;
            msgMaps.put("fileName", req.fileName);
            msgMaps.put("fileSize", req.fileSize);
            msgMaps.put("taskId", req.taskId);

            // Releases a peer task left from an earlier attempt, so that a retry does not keep two
            // of them.
            if (peerUploadTask != null) {
                peerUploadTask.release();
                peerUploadTask = null;
            }
            removeSpeedUtils();
            // The listener turns an absolute offset into a percent; for example, 2,621,440 of a
            // 10,485,760-byte file gives (int)(2,621,440 * 100 / 10,485,760) = 25.
            speedUtils = new SpeedUtils(mUploadInfo.chunks_start, mUploadInfo, (speed, progress) -> {
                if (!isUploadEnable()) {
                    //不可上传，直接返回
                    return;
                }
                mSpeed = speed;
                mCurrentByte = progress;
                long total = mPhoto.getFileLength();
                int progress100 = total <= 0 ? 0 : (int) (progress * 100.0F / total);

                LogUtils.d("[上传]", (mPhoto != null ? mPhoto.uuid : "null") + "|" + getSpeedFormat() + "|" + progress100 + "|" + mPhoto.getFile_path());
                if (mCallback != null) {
                    mCallback.onLoading(mPhoto, progress100, mCurrentByte, total, getSpeedFormat());
                }
            });
            // Chooses the transport: with P2P, the request and createUploadTaskCallback go to a
            // new PeerUploadTask; otherwise DeviceCmdAgent is used when the device is near, or
            // distal without P2P. With neither, the attempt fails as a retryable timeout.
            if (InfoTransLogic.getInstance().isP2P()) {
                LogUtils.d("[上传]", "isP2PConnected:true");
                peerUploadTask = new PeerUploadTask(
                        WorkApp.getCommId(),
                        WorkApp.getDeviceModel().getDeviceId(),
                        req,
                        createUploadTaskCallback,
                        isAutoBak
                );
            } else {
                LogUtils.d("[上传]", "isP2PConnected:false 近场：" + InfoTransLogic.getInstance().isNear() + " isDistalNoUsedP2P:" + InfoTransLogic.getInstance().isDistalNoUsedP2P());

                if (InfoTransLogic.getInstance().isNear() || InfoTransLogic.getInstance().isDistalNoUsedP2P()) {
                    DeviceCmdAgent.getInstance().createUploadTask(req, createUploadTaskCallback);
                } else {
                    handleError(-1, MethodUtils.getString(R.string.device_connect_timeout), true);
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any exception while building or sending the request is treated as a retryable
            // connection timeout.
            handleError(-1, MethodUtils.getString(R.string.device_connect_timeout), true);
        }
    }

    /**
     * Receives the device's answer to the task-creation request and, on success, moves on to the
     * transfer.
     */
    private WXJHttpBaseInter createUploadTaskCallback = new WXJHttpBaseInter() {
        @Override
        public void onFailure(StateException e, String msg) {
            LogUtils.e("createUploadTaskCallback onFailure--" + msg);
            handleError(-1, msg, true);
            LogUtils.d("[上传]", "createUploadTaskCallback:onFailure");
        }

        @Override
        public void onHttpBaseSuccess(int code, String resultDesc, String data) throws JSONException {
            LogUtils.d("[上传]", "createUploadTaskCallback:onHttpBaseSuccess");
            if (!isUploadEnable()) {
                LogUtils.d("停止同步");
                return;
            }
            // Empty data is a retryable error, logged with the collected msgMaps values.
            if (TextUtils.isEmpty(data)) {
                LogUtils.i("if return");
                handleError(-1, context.getString(R.string.server_exception_please_check_device_is_new), true);
                new LogApi().uploadLog("CreateUploadTaskCallback", BaseUploadTask.class.getSimpleName(), "服务器异常,请检查盒子版本是否是最新;" + mPhoto.toString() + ";"
                        + new Gson().toJson(msgMaps), 1);
                return;
            }

            // file_start is the resume offset and fileSize the end; for example, a 10,485,760-byte
            // file with 4,194,304 bytes already on the device gives start 4,194,304 and end
            // 10,485,760.
            JSONObject json = new JSONObject(data);
            String taskId = json.optString("taskId");
            long chunks_start = json.optLong("file_start");
            long chunks_end = json.optLong("fileSize");

            msgMaps.put("deviceTaskId", taskId);
            msgMaps.put("deviceFileStart", chunks_start);
            msgMaps.put("deviceFileEnd", chunks_end);

            // An end of 0 for a non-empty local file means the two sides disagree, so this fails
            // as a retryable error; an empty file with end 0 passes.
            if (chunks_end == 0 && mFile.length() > 0 ) {
                //如果都是0的话就是空文件，跳过
                handleError(-1, MethodUtils.getString(R.string.upload_fail), true);
                new LogApi().uploadLog("CreateUploadTaskCallback", BaseUploadTask.class.getSimpleName(), "盒子返回file_end与本地文件长度不一致;fileEnd:" + chunks_end
                        + ";localSize:" + mFile.length() + mPhoto.toString() + ";"
                        + new Gson().toJson(msgMaps), 1);
                return;
            }

            if (!updateUploadInfo(taskId, chunks_start, chunks_end)) {
                handleError(-1, MethodUtils.getString(R.string.upload_fail), true);
                return;
            }

            uploadFileV2();
        }

        // Handles results that are not plain success. Code 2011 is logged as the device already
        // having the file and is reported as success without any transfer. Any other code takes
        // its message from the code table, replaced by resultDesc when that is given, and the
        // table also decides whether to retry.
        @Override
        public void onHttpBaseFinished(int code, String resultDesc, String data) {
            //直接返回结果
            if (code != 2011) {
                TransfersErrorCodeLogic.Model model = TransfersErrorCodeLogic.loadCodeErrorMessage(code);
                if (!StringUtils.isEmptyOrNull(resultDesc)) {
                    model.setErrorMsg(resultDesc);
                }
                handleError(code, model.getErrorMsg(), model.isReTry());
            } else {
                LogUtils.i("[上传]盒子存在这个文件：" + mUploadInfo.getName());
                if (mCallback != null) {
                    mCallback.onSuccess(mPhoto, MethodUtils.getString(R.string.up_f_md5_true));
                    mCallback.onFinished(mPhoto);
                }
            }
            LogUtils.i("resultDesc=" + resultDesc + "data=" + data + "-result=" + code);
        }

        @Override
        public void onFinish() {
            LogUtils.i("onFinish");
        }
    };


    /**
     * Stops quietly when the task has been cancelled since task creation, and otherwise begins a
     * fresh transfer through readyUploadV2(false).
     */
    public void uploadFileV2() {
        LogUtils.d("[上传]", "uploadFileV2");
        mPhoto.getFileMd5();
        mPhoto.getCreate_time();
        if (!isUploadEnable()) {
            LogUtils.i("if return");
            return;
        }
        readyUploadV2(false);
    }

    /**
     * true re-runs the whole chain through start(). false posts a sticky ResetUploadEvent, reports
     * onStarted and builds the transfer request from the stored range.
     */
    public void readyUploadV2(boolean isRestart) {
        LogUtils.d("[测试]","readyUploadV2:"+isRestart);
        if (isRestart) {
            start();
        } else {
            EventBus.getDefault().postSticky(new ResetUploadEvent(false));
            if (mCallback != null) {
                mCallback.onStarted(mPhoto);
            }

            UploadTaskReq req = new UploadTaskReq();
            req.taskId = mUploadInfo.taskId;
            req.fileMd5 = mPhoto.getFileMd5();
            // mWanLastEnd is used when it is non-zero, and otherwise chunks_start; releaseChunk
            // resets it to 0.
            req.start = mWanLastEnd == 0 ? mUploadInfo.chunks_start : mWanLastEnd;
            req.end = req.start + CHUNK_SIZE;
            req.chunks_start = mUploadInfo.chunks_start;
            req.chunks_end = mUploadInfo.chunks_end;
            req.fileStart = mUploadInfo.chunks_start;
            req.file = mFile;

            msgMaps.put("uploadTaskId", req.taskId);
            msgMaps.put("uploadTaskStart", req.start);
            msgMaps.put("uploadTaskEnd", req.end);
            msgMaps.put("uploadTaskChunks_start", req.chunks_start);
            msgMaps.put("uploadTaskChunks_end", req.chunks_end);
            msgMaps.put("uploadTaskFileStart", req.fileStart);
            // A zero end or range for a non-empty file cannot be uploaded, so the task fails
            // without retry.
            if ((req.end == 0 || req.chunks_end == 0) && mFile.length() != 0) {
                handleError(-1, MethodUtils.getString(R.string.upload_fail), false);
                return;
            }
            if (req.end > req.chunks_end) {
                req.end = req.chunks_end;
            }

            // The peer path is given chunks_start as its offset; the HTTP path sends req through
            // lanUpload.
            if (peerUploadTask != null) {
                LogUtils.d("[上传]", "readyUploadV2:peerUploadTask != null ");
                peerUploadTask.start(mFile, mUploadInfo.chunks_start, v2UpCallback);
            } else {
                LogUtils.d("[上传]", "readyUploadV2:peerUploadTask == null ");
                lanUpload(req);
            }
        }
    }

    /**
     * Replaces any earlier stream with a new FileInputStream over the whole file; if the open
     * fails, the error is retryable. The returned Cancelable is kept in mHttpUp so cancel() and
     * the device events can stop the request.
     */
    private void lanUpload(UploadTaskReq req) {
        if (fs != null) {
            releaseChunk();
        }
        try {
            fs = new FileInputStream(mFile);
        } catch (Exception e) {
            e.printStackTrace();
            handleError(-1, "文件不存在", true);
            return;
        }
        req.in = fs;
        mHttpUp = HttpBus.getInstance().uploadFileV2(this, req, mFile, v2UpCallback);
    }

    /**
     * The same callback serves both the HTTP and the peer transfer. Any result sets
     * isReveiveCallBack, so onFinished can treat an end with no result as a retryable error.
     */
    private UpfileProgressCallback v2UpCallback = new UpfileProgressCallback() {

        private boolean isReveiveCallBack = false;
        // Last absolute offset seen, used to notice that progress has resumed after a retry.
        private long lastCurrent = 0;

        @Override
        public void onHttpBaseSuccess(int code, final String resultDesc, final String data) {
            if (!isUploadEnable()) {
                LogUtils.d("[上传]-v2UpCallback", "停止同步");
                return;
            }
            isReveiveCallBack = true;
            LogUtils.d("[上传]-v2UpCallback", "onHttpBaseSuccess：" + resultDesc);
            if (mCallback != null) {
                // retry is reset only when a callback is present, before success and finish are
                // reported.
                retry = 0;
                mCallback.onSuccess(mPhoto, context.getString(R.string.upload_success));
                mCallback.onFinished(mPhoto);
            }
            removeSpeedUtils();
        }

        @Override
        public void onHttpBaseFinished(int result, String resultDesc, String data) {
            isReveiveCallBack = true;
            TransfersErrorCodeLogic.Model model = TransfersErrorCodeLogic.loadCodeErrorMessage(result);
            handleError(result, model.getErrorMsg(), model.isReTry());
            LogUtils.d("[上传]-v2UpCallback", "" + resultDesc);
        }

        @Override
        public void onFailure(StateException fail, String msg) {
            isReveiveCallBack = true;
            handleError(-1, msg, true);
            LogUtils.d("[上传]-v2UpCallback", "" + msg);
        }

        // Routed to handleError as retryable; when cancel() caused it, handleError drops it
        // because the task is already disabled.
        @Override
        public void onCancelled(Callback.CancelledException cex) {
            super.onCancelled(cex);
            isReveiveCallBack = true;
            handleError(-1, "onCancelled", true);
        }

        // If the callback is gone or the task is disabled, the whole task is cancelled rather than
        // just ignoring the event.
        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (mCallback == null || !isUploadEnable()) {
                //不可上传，直接返回
                cancel();
                return;
            }
            // current counts bytes from the start of this request, so adding chunks_start gives a
            // file offset; for example, 4,194,304 + 1,048,576 = 5,242,880.
            current = current + mUploadInfo.chunks_start;
            // Progress beyond the last offset seen after a retry shows the link has recovered, so
            // the retry count starts over.
            if (retry != 0 && lastCurrent != 0) {
                if (current > lastCurrent) {
                    retry = 0;
                }
            }
            lastCurrent = current;
            LogUtil.i("[上传]-v2UpCallback,total:" + total + ";current:" + current + "; p2p:" + (peerUploadTask != null) + ";fileName:" + mFile.getName());
            // With SpeedUtils, the offset is only forwarded and its listener sends the onLoading
            // report.
            if (speedUtils != null) {
                setSpeed(current);
                return; //走接口
            }
            final long fileLength = mPhoto.getFileLength();
            // Without SpeedUtils, the percent is computed here, for example 5,242,880 of
            // 10,485,760 gives 50, and reported directly.
            int progress = (fileLength <= 0) ? 0 : (int) (current * 100.0F / fileLength);
            setSpeed(current);
            LogUtils.i(getSpeedFormat() + ";" + progress + ";" + mPhoto.getFile_path());
            mProgress = progress;
            if (mCallback != null) {
                mCallback.onLoading(mPhoto, progress, current, total, getSpeedFormat());
            }
        }

        @Override
        public void onStarted() {
            super.onStarted();
        }

        // Runs at the end of a request; if no success, failure or cancel came first, the request
        // is treated as a retryable error.
        @Override
        public void onFinished() {
            //回收资源
            LogUtils.d("[上传]-v2UpCallback", "onFinished");
            if (!isReveiveCallBack) {
                handleError(-1, "isReveiveCallBack == false", true);
            }
            removeSpeedUtils();

        }
    };

    /**
     * 移除测速，释放资源
     */
    private void removeSpeedUtils() {
        if (speedUtils != null) {
            speedUtils.cancle();
            speedUtils = null;
        }
    }

    public int getProgress() {
        return mProgress;
    }

    public long getCurrentByte() {
        return mCurrentByte;
    }

    /**
     * Forwards to SpeedUtils when it exists. Otherwise it samples at most once per second: with
     * mCurrentByte 1,000,000, progress 3,000,000 and 2000 ms elapsed, speed = 1000 * 2,000,000 /
     * 2000 = 1,000,000 bytes/s.
     */
    private void setSpeed(long progress) {
        if (speedUtils != null) {
            speedUtils.addCurrent(progress);
            return;
        }
        long time = System.currentTimeMillis();
        long diff = time - mLastUpdateTime;
        if (diff == 0) {
            return;
        }
        if (diff < 1000) {
            return;
        }
        mLastUpdateTime = time;
        long cur = progress - mCurrentByte;
        mSpeed = 1000 * cur / diff;
        mCurrentByte = progress;
    }

    /**
     * 获取当前的速度
     *
     * @return
     */
    public long getSpeed() {
        // With SpeedUtils, the value its listener set is returned without the staleness checks.
        if (speedUtils != null) {
            return mSpeed;
        }
        if (mSpeed < 0) {
            mSpeed = 0;
        }
        // A sample older than 3000 ms means no progress, so the speed reads 0.
        if (System.currentTimeMillis() - mLastUpdateTime > SPEED_OUT_DATE) {
            mSpeed = 0;
        }
        return mSpeed;
    }

    /**
     * 格式化速度
     *
     * @return
     */
    public String getSpeedFormat() {
        return CMConvertUtils.speed(getSpeed());
    }

    /**
     * Closes the input stream and the RandomAccessFile, nulling each even if close throws, and
     * resets the chunk counters and mWanLastEnd.
     */
    private void releaseChunk() {
        if (fs != null) {
            try {
                fs.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                fs = null;
            }
        }
        chunkId = 0;
        chunks = 1;
        LogUtils.i("releaseChunk 释放切片任务的资源");
        mWanLastEnd = 0;
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                randomAccessFile = null;
            }
        }
    }

    public XPhoto getmPhoto() {
        return mPhoto;
    }

    /**
     * Reacts to a change in the device connection for an active task. Offline fails the peer task
     * and cancels HTTP. Near fails the peer task, and cancels HTTP only when the host in params'
     * URI differs from the device's current LAN IP. Distal always cancels HTTP. The callbacks that
     * follow go through handleError as retryable errors.
     */
    public void checkDeviceConnectActionEvent() {
        LogUtil.i("[上传]-onDeviceConnectActionEvent:" + isUploadEnable() + "  " + (InfoTransLogic.getInstance().deviceIsOnline(5)));
        if (!isUploadEnable()) {
            //取消任务不入队，跳过
            return;
        }
        try {
            if (!InfoTransLogic.getInstance().deviceIsOnline(6)) {
                //如果确定不再线上了，直接取消上传
                if (peerUploadTask != null) {
                    peerUploadTask.callbackError(-1, "失败");
                }
                if (mHttpUp != null) {
                    mHttpUp.cancel();
                }
                LogUtil.i("[上传]-onDeviceConnectActionEvent all---close:");
                return;
            }
            if (InfoTransLogic.getInstance().isNear()) {
                if (peerUploadTask != null) {
                    peerUploadTask.callbackError(-1, "失败");
                }
                if (mHttpUp != null) {
                    Uri uri = Uri.parse(params.getUri());
                    if (uri != null && !uri.getHost().equals(WorkApp.getDeviceModel().getDeviceLocationIp())) {
                        //只是改变的是域名，才需要切断上传
                        mHttpUp.cancel();
                    }
                }
            }
            if (InfoTransLogic.getInstance().isDistal() && mHttpUp != null) {
                mHttpUp.cancel();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fails the peer task and cancels any HTTP request without checking isUploadEnable; the
     * results go through the normal error callbacks.
     */
    public void checkFileErrorEvent() {
        try {
            if (peerUploadTask != null) {
                peerUploadTask.callbackError(-1, "失败");
            }
            if (mHttpUp != null) {
                mHttpUp.cancel();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Request parameters whose URI host checkDeviceConnectActionEvent compares with the device's
     * LAN IP.
     */
    public RequestParams params;

}
