/*
 * Uploads one local photo file to the USB peer in slices of at most 5,242,880 bytes, reporting its
 * state through a BaseUploadTaskCallback. start checks the file and computes its MD5 on an
 * AsyncTask, then chunkInit picks the next slice and sends "sendInit"; the SendInitEvent reply
 * triggers streaming of the slice as "sendFile" pieces, then "sendFinish", whose SendFinishEvent
 * reply either ends the upload or starts the next slice. Each request to the peer is watched by a
 * 3-second runnable that fails the slice if no reply came. Failures resend the slice or restart
 * the run until retryCount passes MAX_RETRY, and bytes sent are added to the static
 * OtgUploadTasks.isSendLength, which a retry rolls back.
 */
package cc.cume.usb.device.upload;

import android.os.AsyncTask;
import android.text.TextUtils;

import cc.cume.usb.data.ReturnReq;
import cc.cume.usb.data.SendFinishReq;
import cc.cume.usb.data.SendInitReq;
import cc.cume.usb.data.UsbInfo;
import cc.cume.usb.device.FileAccessI;
import cc.cume.usb.device.UsbManager;
import cc.cume.usb.device.utils.LogUtils;
import cc.cume.usb.device.utils.UsbUtils;
import cc.cume.usb.event.SendFinishEvent;
import cc.cume.usb.event.SendInitEvent;

import com.blankj.utilcode.util.FileUtils;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.data.source.remote.upload.BaseUploadTaskCallback;
import com.cm.sjy.data.source.remote.upload.UploadInfo;
import com.cm.sjy.database.WXJLocalMediaTableHelper;
import com.cm.sjy.utils.CMEncrypUtil;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.x;

public class OtgBaseUploadTask {
    private final String TAG = OtgBaseUploadTask.class.getSimpleName();
    private long length;
    private long startPosition;
    private long endPosition;
    private long chunkLength;
    /**
     * Offset up to which slices have been acknowledged by the peer; chunkInit starts the next
     * slice there.
     */
    private long isSuccessPosition;
    private int chunkNum = 1;
    private boolean isLastChunk = false;
    private Thread mThread;
    private File mFile;
    private UploadInfo mUploadInfo;
    private boolean mUploadEnable;              //上传线程本地开关
    private BaseUploadTaskCallback mCallback;
    private XPhoto mPhoto;
    private String name, md5, diskSerial, accessId;
    private boolean coverFile;
    private int dirId;
    private long dateTaken;
    private UsbManager mUsbManager;
    private AsyncTask<XPhoto, Void, String> mGetMd5Local;
    private long startTime;
    private boolean initIsReturn = false;       //init请求是否返回
    private boolean finishIsReturn = false;       //finish请求是否返回
    private int retryCount = 0;                 //重试次数
    private int MAX_RETRY = 5;                 //最大重试次数
    private long lastStaticSendLength;                 //本分片发送前的已发送总长度

    /**
     * Registers on the bus at once, so each instance receives the send events until
     * cancelUploadTask unregisters it.
     */
    OtgBaseUploadTask(XPhoto photo, BaseUploadTaskCallback callback) {
        mCallback = callback;
        mPhoto = CheckUtils.checkNotNull(photo);
        if (mUploadInfo == null) {
            mUploadInfo = new UploadInfo();
        }

        if (TextUtils.isEmpty(photo.getFileMd5()) && !TextUtils.isEmpty(mUploadInfo.md5)) {
            photo.setFileMd5(mUploadInfo.md5);
        }
        registerEvent();
        mUsbManager = UsbManager.getInstance();
    }

    /**
     * 开始上传
     */
    public void start() {
        // Every run begins with no acknowledged bytes and slice number 0, and counts as one
        // attempt against MAX_RETRY.
        mUploadEnable = true;
        isSuccessPosition = 0;
        startPosition = 0;
        chunkNum=0;
        endPosition = 0;
        isLastChunk = false;
        if (null != mCallback) {
            mCallback.onWaiting(mPhoto);
        }
        ++retryCount;
        checkFileLocal(mPhoto);
    }


    /**
     * 检查本地文件并进行后续操作
     */
    private void checkFileLocal(XPhoto photo) {
        try {
            mPhoto = photo;
            mFile = new File(mPhoto.getFile_path());
            boolean isExists = FileUtils.isFileExists(mFile);
            // A missing file, or a task already cancelled, fails without retry and ends with
            // onFinished.
            if (!isExists || !mUploadEnable) {
                String failStr = MethodUtils.getString(R.string.file_no_exists);
                uploadFail(failStr, true, false);
                return;
            }
            length = mFile.length();
            mPhoto.setFile_name(mFile.getName());

            mGetMd5Local = new AsyncTask<XPhoto, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    LogUtils.d("开始计算MD5");
                    startTime = System.currentTimeMillis();
                }

                @Override
                protected String doInBackground(XPhoto... tasks) {
                    XPhoto task = tasks[0];
                    String md5 = task.getFileMd5();
                    try {
                        if (TextUtils.isEmpty(md5)) {
                            md5 = CMEncrypUtil.fileMD5(mFile);
                            task.setFileMd5(md5);
                            mUploadInfo.md5 = md5;
                            WXJLocalMediaTableHelper.getInstance().updateMediaMD5(task.getFile_path(), md5);
                            LogUtils.d("MD5已生成 =" + md5);
                        }

                        if (0 == task.getCreate_time()) {
                            long date = WXJLocalMediaTableHelper.getInstance().findMediaDateTaken(task.getFile_path());
                            task.setCreate_time(date);
                            LogUtils.d("从本地数据库查询得到文件datetaken = " + date);
                        }

                    } catch (Exception e) {
                        com.cm.sjy.utils.LogUtils.e(e.toString());
                        md5 = null;
                    }
                    return md5;
                }

                @Override
                protected void onPostExecute(String md5) {
                    super.onPostExecute(md5);
                    try {
                        if (!mUploadEnable) {
                            String failStr = "mUploadEnable is false";
                            localUploadFail(failStr, true, false);
                            return;
                        }

                        if (TextUtils.isEmpty(md5)) {
                            String failStr = MethodUtils.getString(R.string.md5_is_empty);
                            localUploadFail(failStr, true, true);
                            return;
                        }

                        // Adds this MD5 step's elapsed time to the shared total.
                        OtgUploadTasks.checkMd5Time = OtgUploadTasks.checkMd5Time + (System.currentTimeMillis() - startTime);
                        chunkCreateStartUpload();

                    } catch (Exception e) {
                        localUploadFail(e.getMessage(), true, true);
                    }

                }
            };

            mGetMd5Local.execute(mPhoto);

        } catch (Exception e) {
            localUploadFail(e.getMessage(), true, true);
        }
    }

    //计算当前分片的范围（每片最大 5242880 字节）
    private void chunkInit() {
        LogUtils.d("Send File", "chunkInit");

        if (!mUploadEnable) {
            return;
        }

        // An empty file skips the range computation and is sent as one final slice; endPosition
        // stays 0, which chunkStartUploadTask treats as the empty case.
        if (0 == length) {
            isLastChunk = true;
            chunkInitUploadTask();
            return;
        }

        if (isSuccessPosition >= length) {
            LogUtils.d("上传完成!!!");
            return;
        } else {
            startPosition = isSuccessPosition;
        }

        // For a 12,000,000-byte file the slices are 0 to 5,242,880, 5,242,880 to 10,485,760, and a
        // last one of 1,514,240 bytes ending at 12,000,000, which sets isLastChunk.
        if (length - startPosition <= 5242880L) {
            endPosition = length;
            chunkLength = endPosition - startPosition;
            isLastChunk = true;
        } else {
            endPosition = startPosition + 5242880L;
            chunkLength = 5242880L;
        }
        chunkInitUploadTask();
    }

    //初始化
    private void chunkCreateStartUpload() {
        if (!mUploadEnable) {
            return;
        }
        if (null != mCallback) {
            mCallback.onStarted(mPhoto);
        }

        LogUtils.d("Send File", "Chunk start upload");

        // The file metadata is captured once per run; every sendInit of the run reuses it.
        name = mPhoto.getFile_name();
        md5 = mPhoto.getFileMd5();
        coverFile = mPhoto.getIsCover() == 1;
        dateTaken = mPhoto.getCreate_time();
        diskSerial = mPhoto.getDiskSerial();
        dirId = mPhoto.getUploadDirId();
        accessId = WorkApp.getUserMe().getAccessId();

        chunkInit();
    }

    private void chunkInitUploadTask() {
        LogUtils.d("Send File", "chunkInitUploadTask");
        if (!mUploadEnable) {
            return;
        }
        // Cleared before sending so the watchdog below fails only when this request gets no reply.
        initIsReturn = false;
        // Each sendInit describes the whole file (allLength, name, MD5 and the rest) and the
        // current slice (length, num, startPos).
        SendInitReq sendInitReq = new SendInitReq();
        sendInitReq.allLength = length;
        sendInitReq.name = name;
        sendInitReq.md5 = md5;
        sendInitReq.coverFile = coverFile;
        sendInitReq.dateTaken = dateTaken;
        sendInitReq.diskSerial = diskSerial;
        sendInitReq.dirId = dirId;
        sendInitReq.accessId = accessId;
        sendInitReq.length = chunkLength;
        sendInitReq.num = chunkNum;
        sendInitReq.startPos = startPosition;
        UsbInfo usbInfo = new UsbInfo();
        usbInfo.cmdName = "sendInit";
        usbInfo.data = sendInitReq;
        mUsbManager.sendData(usbInfo);
        // After 3 seconds initRunnable checks for a reply; without one, and if the task is still
        // enabled, the slice is retried through uploadFail.
        x.task().postDelayed(initRunnable, 3000);
    }

    private Runnable initRunnable = () -> {
        if (!initIsReturn && mUploadEnable) {
                String failStr = "SendInit未返回";
                uploadFail(failStr, true, true);
            }
    };

    /**
     * Streams the current slice synchronously in the thread that delivered the init reply, in
     * pieces of up to 16184 bytes, then asks the peer to finish the slice.
     */
    private void chunkStartUploadTask() {
        try {
            if (!mUploadEnable) {
                return;
            }

            long start = startPosition;
            LogUtils.d("start-->" + start + ":" + endPosition);
            // Snapshot of the shared sent-byte counter, restored by uploadFail so a resent slice
            // is not counted twice.
            lastStaticSendLength = OtgUploadTasks.isSendLength;
            FileAccessI mFileAccessI = new FileAccessI(mFile.getAbsolutePath(), 0);
            long startTime = System.currentTimeMillis();
            int length = 16184;
            // Only a file shorter than one piece is affected: a 1,000-byte file gives endPosition
            // 1,000 and a single 1,000-byte piece.
            if (16184 > endPosition) {
                length = (int) endPosition;
            }

            UsbInfo usbInfo = new UsbInfo();
            usbInfo.cmdName = "sendFile";

            // endPosition is 0 only for an empty file; one sendFile is still sent, with a
            // zero-length read at position 0, and the loop below does not run.
            if (0 == endPosition) {
                usbInfo.b = mFileAccessI.getContent(length, start);
                usbInfo.startPos = 0;
                boolean isSuccess = mUsbManager.getCommunicator().send(UsbUtils.object2Bytes(usbInfo));
                if (!isSuccess) {
                    uploadFail("send error! startPos: " + usbInfo.startPos, true, true);
                    return;
                }
            }

            // The enabled flag is checked per piece, so a cancel stops the slice midway. A full
            // slice of 5,242,880 bytes goes out as 323 pieces of 16184 bytes and one of 15,448.
            while (start < endPosition && mUploadEnable) {
                if (length > (endPosition - start)) {
                    length = (int) (endPosition - start);
                }
                usbInfo.b = mFileAccessI.getContent(length, start);
                usbInfo.startPos = start;
                // Each piece is serialized with its offset; a failed send resends the whole slice
                // through uploadFail.
                boolean isSuccess = mUsbManager.getCommunicator().send(UsbUtils.object2Bytes(usbInfo));
                if (!isSuccess) {
                    uploadFail("send error! startPos: " + usbInfo.startPos, true, true);
                    return;
                }

                start += length;
                // The shared counter grows only after a successful send.
                OtgUploadTasks.isSendLength += length;
            }
            LogUtils.d("写入总长度:" + chunkLength + ";耗时-->" + (System.currentTimeMillis() - startTime));
            chunkUploadSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            uploadFail(e.getMessage(), true, true);
        }

    }

    private void chunkUploadSuccess() {
        if (!mUploadEnable) {
            return;
        }
        // Same watchdog pattern as sendInit: cleared flag, request, then a 3-second check by
        // finishRunnable.
        finishIsReturn = false;
        UsbInfo usbInfo = new UsbInfo();
        SendFinishReq sendFinishReq = new SendFinishReq();
        // The finish request carries only the file's MD5.
        sendFinishReq.md5 = mPhoto.getFileMd5();
        usbInfo.data = sendFinishReq;
        usbInfo.cmdName = "sendFinish";
        mUsbManager.sendData(usbInfo);
        x.task().postDelayed(finishRunnable, 3000);
    }

    private Runnable finishRunnable = () -> {
        if (!finishIsReturn && mUploadEnable) {
            String failStr = "sendFinish未返回";
            uploadFail(failStr, true, true);
        }
    };

    /**
     * Unregisters from the bus, clears the enabled flag that every step and both watchdogs check,
     * and cancels the MD5 task if one was created; pending watchdogs then do nothing.
     */
    void cancelUploadTask() {
        unRegisterEvent();
        if (null != mThread) {
            mThread = null;
        }
        mUploadEnable = false;

        if (null != mGetMd5Local) {
            mGetMd5Local.cancel(true);
        }
    }

    private void registerEvent() {
        EventBus.getDefault().register(this);
    }

    private void unRegisterEvent() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onSendInitEvent(SendInitEvent event) {
        // The reply flag is set and the watchdog removed before any check, so even a null or late
        // event disarms the timeout.
        initIsReturn = true;
        x.task().removeCallbacks(initRunnable);
        if (null == event) {
            LogUtils.d("SendInitEvent is null");
            return;
        }

        if (!mUploadEnable) {
            LogUtils.d("uploadEnable is false");
            return;
        }
        LogUtils.d(event.toString());
        ReturnReq returnReq = event.data;
        // Code 1 means the peer accepted the slice and streaming starts; a null payload or any
        // other code goes to uploadFail.
        if ((null != returnReq) && (returnReq.code == 1)) {
            LogUtils.d("SendInit init success");
            chunkStartUploadTask();
        } else {
            uploadFail(null != returnReq ? returnReq.info : "Init fail", true, true);
        }
    }

    @Subscribe
    public void onSendFinishEvent(SendFinishEvent event) {
        finishIsReturn = true;
        x.task().removeCallbacks(finishRunnable);
        if (null == event) {
            LogUtils.d("SendFinishEvent is null");
            return;
        }

        ReturnReq returnReq = event.data;
        int code = 0;
        if (null != returnReq) {
            code = returnReq.code;
        }
        // On success the retry count restarts at 0; the last slice unregisters the task and
        // reports onSuccess then onFinished, while an earlier one moves isSuccessPosition to the
        // slice end and prepares the next slice.
        if (1 == code) {
            retryCount = 0;
            LogUtils.d("isLastChunk = " + isLastChunk + ",num = " + chunkNum + "!!!otg upload success");
            if (isLastChunk) {
                cancelUploadTask();
                if (null != mCallback) {
                    mCallback.onSuccess(mPhoto, MethodUtils.getString(R.string.otg_upload_success));
                    mCallback.onFinished(mPhoto);
                }
            } else {
                ++chunkNum;
                isSuccessPosition = endPosition;
                chunkInit();
            }
        } else {
            String failStr = "isLastChunk = " + isLastChunk + ",num = " + chunkNum + "-->" +
                    (null != returnReq ? returnReq.info : "SendFinishEvent is fail");
            uploadFail(failStr, true, true);
        }
    }

    /**
     * 上传Usb连接失败
     *
     * @param msg          错误信息
     * @param stopAll      为 true 时回调 onFinished，否则回调 onCancelled
     * @param isCountRetry 是否允许重试
     */
    private void uploadFail(String msg, boolean stopAll, boolean isCountRetry) {
        try {
            LogUtils.d("photo:" + mPhoto.getFile_path() + ";" + mPhoto.getFile_name() + "\n" + msg + "\n" + "retryCount:" + retryCount);
            // Attempts are counted: start makes retryCount 1, and failures at counts 1 to 5 retry,
            // each adding one, so a failure at count 6 gives up. After an acknowledged slice the
            // count starts at 0, allowing one more retry.
            if (isCountRetry && retryCount <= MAX_RETRY) {
                // Resend the same range with the same chunk number; chunkNum is only advanced on
                // success.
                isSuccessPosition = startPosition;
                // Restores the shared counter to the value taken before this slice was last
                // streamed.
                OtgUploadTasks.isSendLength = lastStaticSendLength;
                ++retryCount;
                chunkInit();
            } else {
                // Out of retries, or not retryable: the task is cancelled and, if a callback is
                // set, reports onError, then onFinished or onCancelled according to stopAll.
                cancelUploadTask();
                if (null != mCallback) {
                    mCallback.onError(mPhoto, new Throwable(msg));
                    if (stopAll) {
                        mCallback.onFinished(mPhoto);
                    } else {
                        mCallback.onCancelled(mPhoto, msg);
                    }

                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传本地失败
     *
     * @param msg          错误信息
     * @param stopAll      为 true 时回调 onFinished，否则回调 onCancelled
     * @param isCountRetry 是否允许重试
     */
    private void localUploadFail(String msg, boolean stopAll, boolean isCountRetry) {
        try {
            LogUtils.d("photo:" + mPhoto.getFile_path() + ";" + mPhoto.getFile_name() + "\n" + msg + "\n" + "retryCount:" + retryCount);
            // A local failure restarts the whole run through start, which checks the file and MD5
            // again and adds one to retryCount.
            if (isCountRetry && retryCount <= MAX_RETRY) {
                start();
            } else {
                cancelUploadTask();
                if (null != mCallback) {
                    mCallback.onError(mPhoto, new Throwable(msg));
                    if (stopAll) {
                        mCallback.onFinished(mPhoto);
                    } else {
                        mCallback.onCancelled(mPhoto, msg);
                    }

                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
