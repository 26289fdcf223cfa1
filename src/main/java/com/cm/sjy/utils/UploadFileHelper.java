/*
 * Uploads one local file to the device box over HTTP and reports every outcome as an
 * UploadMessageEvent. uploadFile clears the cancel flag and calls checkFile. checkFile hashes the
 * file with MD5 on a background AsyncTask and asks the device, through an MD5 check request,
 * whether it already holds the file. Unless the device says it does, uploadFileToDevice builds a
 * form map and uploadNoChunk starts the upload. All results go through eventBusPost, which uses
 * status codes 2 success, 3 failure, 4 progress and 6 already present, tears the job down on a
 * terminal code, and drops anything posted after cancle() has set mJobCancle.
 */
package com.cm.sjy.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.event.UploadMessageEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.UpfileProgressCallback;
import com.cm.sjy.http.WXJDeviceHttpConfigs;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.wxj.MD5CheckProtocol;
import com.cm.weixiangji.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Description: 上传文件至盒子助手类
 */
public class UploadFileHelper {
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    public static int CHUNK_SIZE = 5 * 1024 * 1024;
    private static final String TAG = "UploadFileHelper";

    /**
     * In the shown code these chunk fields are only closed and reset by cancle(), which leaves
     * chunkId at 0 and chunks at 1.
     */
    private FileInputStream fs = null;
    private int chunkId = 0;
    private int chunks = 0;

    /**
     * Set from uploadNoChunk's return value so that cancle() can abort the in-flight request; it
     * is nulled after being cancelled.
     */
    private Callback.Cancelable uploadFile;
    /**
     * Copied from uploadFile's argument and sent to the device as the "bakdata_num" form field.
     */
    private int bakdata_num = 0;
    private AsyncTask<Void, Void, Void> getChunkTask = null;

    /**
     * Once true, every async callback returns early and eventBusPost delivers nothing, so late
     * results from a cancelled or finished job never reach listeners.
     */
    private boolean mJobCancle = false;
    private boolean isSilence = false;//当前是否静默上传

    /**
     * 上传消息事件的回调接口
     */
    public interface OnUploadMsgEvenResult {
        void onUploadMsgEvenResult(UploadMessageEvent uploadMessageEvent);
    }

    /**
     * Called before the EventBus post; it is skipped in silent mode just as EventBus is.
     */
    private OnUploadMsgEvenResult uploadMsgEvenResult;

    public void setUploadMsgEvenResult(final OnUploadMsgEvenResult uploadMsgEvenResult) {
        this.uploadMsgEvenResult = uploadMsgEvenResult;
    }


    /**
     * 外部个代码调用，开始上传任务
     *
     * @param absolutePath 上传的文件的绝对路径
     * @param isSilence    是否上传过程中保持静默
     */
    public void uploadFile(String absolutePath, int backdata_num, boolean isSilence) {
        // The flag is reset first so that a helper reused after a cancel or a finished job can
        // post events again; an exception from checkFile is only logged and no event is posted.
        mJobCancle = false;
        this.isSilence = isSilence;
        try {
            bakdata_num = backdata_num;
            checkFile(absolutePath, true);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    public void cancle() {
        try {
            // The flag is set before anything is torn down, so callbacks that race with this
            // method already see the job as cancelled.
            mJobCancle = true;
            if (mMD5CheckFileTask != null) {
                // cancel(true) may interrupt the hashing thread.
                mMD5CheckFileTask.cancel(true);
            }
            if (getChunkTask != null) {
                getChunkTask.cancel(true);
            }
            if (uploadFile != null) {
                uploadFile.cancel();
                uploadFile = null;
            }

            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    fs = null;
                }
            }
            // Resets the chunk counters even when no stream was open.
            chunkId = 0;
            chunks = 1;
            LogUtils.i(TAG, "releaseChunk 释放切片任务的资源");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public boolean isJobCancle() {
        return mJobCancle;
    }

    private void eventBusPost(UploadMessageEvent uploadMessageEvent) {
        // This check makes the first terminal event win. For example, a code 2 success calls
        // cancle(), and a later code 3 from onHttpBaseFinished then returns here and is never
        // delivered.
        if (isJobCancle()) return;

        if (uploadMessageEvent != null) {
            // Any non-progress code ends the job. cancle() runs before delivery, but the flag is
            // only checked at the top, so the current event is still delivered.
            if (uploadMessageEvent.msgWhat != 4) {
                cancle();
            }
            // A progress event whose current field equals 100 also ends the job; other progress
            // events keep it running.
            if (uploadMessageEvent.msgWhat == 4 && uploadMessageEvent.current == 100) {
                cancle();
            }
        }

        //静默上传模式时,取消EventBus通知
        if (isSilence) return;
        // Silent mode only suppresses delivery; the teardown above still happens.
        if (uploadMsgEvenResult != null) {
            uploadMsgEvenResult.onUploadMsgEvenResult(uploadMessageEvent);
        }
        EventBus.getDefault().post(uploadMessageEvent);

    }

    /**
     * Kept in a field so that cancle() can stop the hashing task.
     */
    private AsyncTask<Void, Void, String> mMD5CheckFileTask;

    private void checkFile(final String absolute, final boolean isUsedMd5) {
        try {
            final File file = new File(absolute);

            // A missing file fails at once with code 3, on the caller's thread, before any
            // background work starts.
            if (!com.blankj.utilcode.util.FileUtils.isFileExists(file)) {
                //应该不执行上传任务了
                LogUtils.i(TAG, "文件不存在");
                eventBusPost(new UploadMessageEvent("checkFile", 3));
                return;
            }
            mMD5CheckFileTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    // MD5 is upper-cased before it is sent. An IOException leaves md5 null, and
                    // without MD5 the task returns an empty string.
                    if (isUsedMd5) {
                        String md5 = null;
                        try {
                            md5 = CMEncrypUtil.fileMD5(file);

                            if (md5 != null && !TextUtils.isEmpty(md5)) {
                                md5 = md5.toUpperCase();
                            } else {
                                LogUtils.e(TAG, "生成MD5失败,没有保存MD5到WXJLocalMedia");
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtils.e(e.toString());
                        }
                        return md5;
                    }
                    return "";
                }

                @Override
                protected void onPostExecute(String md5) {
                    // Runs on the main thread after hashing; the flag is re-checked because
                    // cancle() may have run while the hash was being computed.
                    if (isJobCancle()) return;
                    if (!isUsedMd5) {
                        uploadFileToDevice(file, md5);
                        return;
                    }
                    // A null or empty hash ends the job with code 3 and the localized MD5-failure
                    // message.
                    if (StringUtils.isEmptyOrNull(md5)) {
                        LogUtils.e(TAG, "MD5计算失败, md5 = " + md5);
                        eventBusPost(new UploadMessageEvent(MethodUtils.getString(R.string.md5_cala_fail), 3));
                        return;
                    }
                    // 校验文件
                    DeviceCmdAgent.postDevice(new MD5CheckProtocol(md5, file.length()),
                            "md5CheckBakData", new WXJHttpBaseInter() {
                                @Override
                                public void onFailure(StateException stateException, String msg) {
                                    if (isJobCancle()) return;
                                    LogUtils.e(TAG, "md5CheckBakData onFailure--" + msg);
                                    eventBusPost(new UploadMessageEvent("md5CheckBakData onFailure", 3));
                                }

                                @Override
                                public void onHttpBaseSuccess(int result, String resultDesc, String data) throws JSONException {
                                    if (isJobCancle()) return;
                                    // A null response body is treated as "not on the device", and
                                    // the upload goes ahead.
                                    if (data == null) {
                                        LogUtils.e("md5CheckBakData data = " + data);
                                        uploadFileToDevice(file, md5);
                                        return;
                                    }
                                    JSONObject obj = new JSONObject(data);
                                    // "isHave" true ends the job with code 6 and nothing is
                                    // uploaded; false starts the upload.
                                    if (!obj.getBoolean("isHave")) {
                                        uploadFileToDevice(file, md5);
                                    } else {
                                        eventBusPost(new UploadMessageEvent(MethodUtils.getString(R.string.device_exist_file), 6));
                                        LogUtils.i(TAG, "盒子存在这个文件");
                                    }

                                }

                                @Override
                                public void onHttpBaseFinished(int result, String resultDesc, String data) {
                                    if (isJobCancle()) return;
                                    // Reports failure code 3 and carries the request's result
                                    // value in the event.
                                    eventBusPost(new UploadMessageEvent("onHttpBaseFinished", 3, result));
                                    LogUtils.i(TAG, "resultDesc=" + resultDesc + "data=" + data + "-result=" + result);
                                }

                                @Override
                                public void onFinish() {
                                    LogUtils.i("onFinish");
                                }
                            });
                }
            }.execute();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * The File object itself is put under "absolutePath", and "isBakData" is always 1.
     * "diskSerial" is added only when WorkApp.isNotFirstDevice() is true. Any exception while
     * building the map or starting the request ends the job with code 3.
     */
    private void uploadFileToDevice(final File file, String md5) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("absolutePath", file);
            map.put("md5", md5);
            map.put("isBakData", 1);
            map.put("bakdata_num", bakdata_num);
            if (WorkApp.isNotFirstDevice())
                map.put("diskSerial", WorkApp.getShare().getString("diskSerial"));
            uploadFile = uploadNoChunk(map);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.toString());
            // TODO: 这里各种异常应该showToast失败或者提示重连稿子盒子
            eventBusPost(new UploadMessageEvent("uploadFileToDevice", 3));
        }
    }

    /**
     * Status codes used here: 2 success, 3 failure, 4 progress. The returned Cancelable is kept in
     * uploadFile; cancle() sets the flag and aborts it.
     */
    private Callback.Cancelable uploadNoChunk(HashMap<String, Object> map) {
        return HttpBus.getInstance().uploadFile(WXJDeviceHttpConfigs.URL.uploadFile, map, new UpfileProgressCallback() {
            @Override //成功回调
            public void onHttpBaseSuccess(int result, String resultDesc, String data) {
                // Success is posted only when the network status is LAN Wi-Fi or the P2P link is
                // active; otherwise this callback posts nothing.
                if (WorkApp.getNetworkStatus() == MethodUtils.Wifi_NetWork_LAN) {
                    LogUtils.i(TAG, "" + resultDesc);
                    eventBusPost(new UploadMessageEvent("onHttpBaseSuccess", 2));
                } else if (InfoTransLogic.getInstance().isP2P()) {
                    LogUtils.i(TAG, "" + resultDesc);
                    eventBusPost(new UploadMessageEvent("onHttpBaseSuccess", 2));
                }
            }

            @Override
            public void onHttpBaseFinished(int result, String resultDesc, String data) {
                LogUtils.i(TAG, "" + resultDesc);
                // Both the finished path and the failure path post code 3, which ends the job
                // unless a success already did.
                eventBusPost(new UploadMessageEvent("onHttpBaseFinished", 3));
            }

            @Override //失败回调
            public void onFailure(StateException stateException, String msg) {
                LogUtils.i(TAG, msg + "-上传失败");
                eventBusPost(new UploadMessageEvent("onHttpBaseFinished", 3));
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                int isProgress = 1;
                if (total < 0) {
                    isProgress = -1;
                } else if (total == 0) {
                    isProgress = 0;
                } else {
                    isProgress = 1;
                }
                // Progress code 4 carries the total and current values; repeated progress events
                // keep flowing because code 4 only ends the job at current == 100.
                eventBusPost(new UploadMessageEvent("onLoading", 4, total, current));

            }
        });
    }
}
