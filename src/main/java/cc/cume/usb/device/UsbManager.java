/*
 * Runs the receiving side of a USB accessory link that pulls files from a connected peer into the
 * OTG download directory and reports progress and results through broadcasts and EventBus. start()
 * builds an AccessoryCommunicator whose onReceive feeds checkCmdName. That method hands "sendFile"
 * chunks straight to WriteManager and runs every other command on its own new thread. On that
 * thread, pullInit prepares the target file and answers pullStart, while pullFinish waits for the
 * writes, checks lengths, replies, and verifies the md5 once the file is whole. sendData sends
 * commands in the background and arms a 3-second timeout for each pullInit. Init timeouts and md5
 * failures share one retry counter, and finish() tears the whole session down.
 */
package cc.cume.usb.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;

import cc.cume.usb.data.RecvInitReq;
import cc.cume.usb.data.ReturnReq;
import cc.cume.usb.data.UsbInfo;
import cc.cume.usb.device.manager.WriteManager;
import cc.cume.usb.device.upload.OtgUploadManager;
import cc.cume.usb.device.utils.LogUtils;
import cc.cume.usb.device.utils.UsbUtils;
import cc.cume.usb.event.GetDeviceIdEvent;
import cc.cume.usb.event.RecvFinishEvent;
import cc.cume.usb.event.RecvInitEvent;
import cc.cume.usb.event.RecvStartEvent;
import cc.cume.usb.event.SendFinishEvent;
import cc.cume.usb.event.SendInitEvent;
import cc.cume.usb.event.SendStopCurrEvent;
import cc.cume.usb.event.UsbConnectEvent;
import cc.cume.usb.event.UsbDisConnectEvent;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.log.core.LogApi;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.CMEncrypUtil;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.task.AbsTask;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class UsbManager {

    static String TAG = "UsbManager";

    private ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);  //创建3个线程
    private AccessoryCommunicator communicator;
    private static UsbManager instance;
    /**
     * Set true in onConnected and false in finish; while true, start() only re-requests the device
     * id instead of building a new communicator.
     */
    private boolean otgConnected = false;
    private boolean canCopyFile = false;
    /**
     * Size announced by the latest accepted pullInit; pullFinish compares the file on disk against
     * it to detect the last slice, and deleteNoSuccessFile uses it to spot partial files.
     */
    private long totalLength;
    /**
     * receLength at the previous progress tick; the 1-second timer turns the difference into a
     * speed.
     */
    private long lastReceLength;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Id from the latest accepted pullInit, sent back in retried pullInit requests and used as the
     * key in errorIds.
     */
    private int fileId;
    private String currRecvFileName;
    /**
     * Running byte count of sendFile payloads for progress; an incomplete slice's written bytes
     * are subtracted at pullFinish, and stopTimer resets it to 0.
     */
    private long receLength;
    /**
     * Shared by init timeouts, explicit retries and md5 failures; it is reset to 0 after a
     * successful md5 check or once it reaches 3.
     */
    private int retry = 0;
    private String md5;
    /**
     * Request data of the last pullFinish that completed a file; it becomes the payload of
     * RecvFinishEvent, and stays null until such a pullFinish arrives.
     */
    private ReturnReq finishData;
    private UsbReceiver mReceiver;
    /**
     * md5 failures keyed by fileId; stopTimer uploads it as JSON whenever it is not empty.
     */
    private HashMap<Integer, String> errorIds = new HashMap<>();
    /**
     * Cleared by sendData when a pullInit goes out and set when the pullInit reply arrives;
     * initRunnable reads it after the delay.
     */
    private boolean initIsReturn = false;

    private boolean finishIsReturn = false;

    private Context mContext;

    /**
     * 发送pullInit后三秒内未收到返回则重试
     */
    private Runnable initRunnable = () -> {
        // Runs on the x.task() handler 3000 ms after sendData sends a pullInit; a reply in between
        // also removes this callback, so normally it only fires on silence.
        if(!initIsReturn) {
            retryOtgDownload("SendInit未返回");
        }
    };

    /**
     * finish若是没有返回成功失败，重试
     */
    private Runnable finishRunnable = () -> {
        // A missing finish reply spends from the same retry budget as a missing init reply.
        if(!finishIsReturn) {
            retryOtgDownload("SendFinish未返回");
        }
    };

    /**
     * Posted one second after connecting; finish removes it so a quick disconnect cancels the
     * pending device-id request.
     */
    private Runnable mRunnable = () -> getDeviceId();


    /**
     * Only getInstance calls this, passing the application context held by WorkApp.workApp.
     */
    private UsbManager(Context context) {
        mContext = context;
    }

    /**
     * Creates the single instance on first use; every later call returns the same object.
     */
    public static UsbManager getInstance() {
        if (instance == null) {
            synchronized (UsbManager.class) {
                if (instance == null) {
                    instance = new UsbManager(WorkApp.workApp);
                }
            }
        }

        return instance;
    }

    /**
     * 注册广播
     */
    public void start() {
        // Without a context neither the communicator nor the broadcast receiver can be created, so
        // nothing starts.
        if (mContext == null){
            return;
        }

        LogUtils.d( "UsbConnectActivity otgConnected-->" + otgConnected);
        // Already connected: reuse the existing communicator and only ask the peer for its device
        // id again.
        if(otgConnected) {
            getDeviceId();
            return;
        }
        communicator = new AccessoryCommunicator(mContext) {
            @Override
            public void onReceive(byte[] data, int length) {
                LogUtils.d( UsbManager.TAG + "UsbConnectActivity-->onReceive-->" + length);
                try{
                    // Throwable is caught here so a malformed packet or a failing handler does not
                    // propagate into the communicator's receive callback.
                    UsbManager.this.checkCmdName(data);
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                LogUtils.d( UsbManager.TAG + "UsbConnectActivity-->连接失败-->" + errorMessage);
               // Errors and disconnects both end the session the same way through finish.
               UsbManager.this.finish();
            }

            @Override
            public void onConnected() {
                UsbManager.this.setOtgConnected(true);
                LogUtils.d( UsbManager.TAG + "UsbConnectActivity-->连接成功!!!");
                // The device-id request goes through mRunnable rather than a lambda so finish can
                // remove it by reference.
                x.task().postDelayed(mRunnable, 1000);

            }

            @Override
            public void onDisconnected() {
                LogUtils.d( UsbManager.TAG + "UsbConnectActivity-->断开连接");
                UsbManager.this.finish();
            }
        };
        // A USB_STATE broadcast whose "connected" extra is false also ends the session, through
        // UsbReceiver.
        mReceiver = new UsbReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.hardware.usb.action.USB_STATE");
        mContext.registerReceiver(mReceiver, filter);


    }


    /**
     * Called by initTimer before scheduling a new timer and by finish; besides stopping progress
     * reports it drops queued write tasks and uploads any recorded md5 failures.
     */
    public void stopTimer() {
        lastReceLength = 0;
        receLength = 0;
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        WriteManager.getInstance().clearNewTasks();
        if (errorIds != null && errorIds.size() > 0) {
            LogApi logApi = new LogApi();
            logApi.uploadLog("UsbDownloadFail", TAG, new Gson().toJson(errorIds), 1);
        }
    }

    /**
     * After a 1-second delay, broadcasts "otgDownloadingProgress" once per second with the current
     * file's id, name, size, received bytes and speed.
     */
    public void initTimer() {
        stopTimer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {

                Intent intent = new Intent("otgDownloadingProgress");

                intent.putExtra("fileId", fileId);
                intent.putExtra("recvLength", receLength);
                // Because ticks are one second apart, the difference is bytes per second; for
                // example, receLength 3,000,000 and lastReceLength 2,000,000 give 1,000,000 before
                // CMConvertUtils.speed formats it.
                intent.putExtra("speed", CMConvertUtils.speed(receLength - lastReceLength));
                intent.putExtra("fileName", currRecvFileName);
                intent.putExtra("totalLength", totalLength);
                // Updated after the speed is computed so the next tick measures only the following
                // second.
                lastReceLength = receLength;
                mContext.sendBroadcast(intent);
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    private void checkCmdName(byte[] data) {
        // A null result means the buffer could not be parsed, and it is dropped.
        UsbInfo usbInfo = UsbUtils.getReturnReq(data);
        if (usbInfo == null) {
            return;
        }
        final String cmdName = usbInfo.cmdName;
        // File chunks stay on the receiving thread, so they reach WriteManager in the order they
        // arrived.
        if ("sendFile".equals(cmdName)) {
            receLength += usbInfo.b.length;
            WriteManager.getInstance().addData(usbInfo);

        } else {
            // Each control command gets a new thread, so the blocking wait in pullFinish never
            // holds up the receive callback.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (StringUtils.isEmptyOrNull(cmdName)) {
                        LogUtils.d( "UsbConnectActivity cmdName is null");
                        return;
                    }
                    LogUtils.d( "UsbConnectActivity cmdName:" + usbInfo.toString());
                    ReturnReq data = (ReturnReq) usbInfo.data;
                    switch (cmdName) {
                        case "sendFinish":
                            SendFinishEvent sendFinishEvent = new SendFinishEvent();
                            sendFinishEvent.data = data;
                            EventBus.getDefault().post(sendFinishEvent);
                            break;
                        case "sendInit":
                            SendInitEvent event = new SendInitEvent();
                            event.data = data;
                            EventBus.getDefault().post(event);

                            break;
                        case "pullStart":
                            RecvStartEvent recvStartEvent = new RecvStartEvent();
                            recvStartEvent.data = data;
                            EventBus.getDefault().post(recvStartEvent);


                            break;
                        case "pullInit":
                            // The reply arrived, so the pending init timeout is cancelled before
                            // any validation.
                            initIsReturn = true;
                            x.task().removeCallbacks(initRunnable);
                            RecvInitEvent recvInitEvent = new RecvInitEvent();
                            recvInitEvent.data = data;

                            // A rejected name stops here, before any transfer state changes or a
                            // pullStart is sent.
                            if (!isInsideDownloadDir(data.name)) {
                                LogUtils.d( "UsbConnectActivity invalid file name:" + data.name);
                                break;
                            }

                            // fileId and md5 are kept for the md5 check and retries; the name and
                            // length are kept for progress reports and the completeness checks.
                            fileId = data.fileId;
                            md5 = data.md5;
                            currRecvFileName = data.name;
                            totalLength = data.length;

                            File file = new File(OtgConstants.OTG_DOWNLOAD_PATG, currRecvFileName);
                            // An old copy is removed so writes start from an empty file; otherwise
                            // the parent directories are created for the new one.
                            if (file.exists()) {
                                LogUtils.d( "UsbConnectActivity delete file");
                                file.delete();
                            }else{
                                file.getParentFile().mkdirs();
                            }
                            // Resets the per-slice byte count that pullFinish compares against the
                            // sender's length.
                            WriteManager.getInstance().setRecvLength(0);
                            // Five write tasks are started for each incoming file; a file that
                            // cannot be opened counts as a failed init and is retried.
                            try {
                                WriteManager.getInstance().initNewTasks(5, OtgConstants.OTG_DOWNLOAD_PATG, currRecvFileName);
                            } catch (IllegalStateException e) {
                                retryOtgDownload("open file fail");
                                break;
                            }
                            // RecvInitEvent is posted only after the write tasks opened the file;
                            // pullStart then asks the peer to begin sending chunks.
                            EventBus.getDefault().post(recvInitEvent);
                            //发start
                            UsbInfo startInfo = new UsbInfo();
                            startInfo.cmdName = "pullStart";
                            sendData(startInfo);
                            break;


                        case "sendStopCurr":
                            SendStopCurrEvent sendStopCurrEvent = new SendStopCurrEvent();
                            EventBus.getDefault().post(sendStopCurrEvent);
                            break;
                        case "pullFinish":
                            // Polls every 50 ms until WriteManager reports all queued chunks
                            // written, then waits another 100 ms before reading its byte count.
                            finishIsReturn = true;
                            long length = data.length;
                            while(true){
                                if(WriteManager.getInstance().isFinished()){
                                    break;
                                }
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            UsbInfo finish = new UsbInfo();
                            ReturnReq finishData = new ReturnReq();
                            finish.cmdName = "pullFinish";
                            LogUtils.d(length + ":" + WriteManager.getInstance().getRecvLength());
                            long recvLength = WriteManager.getInstance().getRecvLength();
                            boolean isTotal = false;
                            // data.length is what the sender says this slice held; for example,
                            // 1,048,576 reported against 1,000,000 written gives code -1, and
                            // receLength drops by 1,000,000.
                            if(length != recvLength) {
                                finishData.code = -1;
                                finishData.info = "切片不完整";

                                receLength = receLength - recvLength;
                            }else{

                                File recvFile = new File(OtgConstants.OTG_DOWNLOAD_PATG, currRecvFileName);

                                // A complete slice is the last one only when the file on disk has
                                // reached the size from pullInit; otherwise the reply reports an
                                // intermediate slice.
                                if(recvFile.length() == totalLength){
                                    finishData.info = "文件下载完成";
                                    isTotal = true;
                                }else{
                                    finishData.info = "切片下载完成";
                                }
                                finishData.code = 1;

                            }

                            // The reply carries the request's tag, and the per-slice count is
                            // reset before the next slice.
                            finishData.tag = data.tag;
                            WriteManager.getInstance().setRecvLength(0);
                            finish.data = finishData;
                            sendData(finish);

                            if(isTotal){
                                // This assigns the field, not the local reply object of the same
                                // name, so RecvFinishEvent later carries the peer's pullFinish
                                // request.
                                UsbManager.this.finishData = data;


                                WriteManager.getInstance().clearNewTasks();

                                // The md5 check runs only once the whole file is on disk; a
                                // failed check sends another pullInit, up to three times, and
                                // the finish event is posted only when the check ends.
                                checkMd5(OtgConstants.OTG_DOWNLOAD_PATG + currRecvFileName);
                            }


                            break;
                        case "pullStop":
                            // The peer stopped the transfer: a file whose size differs from
                            // totalLength is removed.
                            deleteNoSuccessFile();
                            break;
                        case "sendDeviceId":
                            GetDeviceIdEvent getDeviceIdEvent = new GetDeviceIdEvent();
                            getDeviceIdEvent.data = data;
                            // Posted sticky so subscribers registering after the reply still
                            // receive the device id.
                            EventBus.getDefault().postSticky(getDeviceIdEvent);
                            break;

                    }
                }
            }.start();

        }
    }

    /**
     * Both paths are made canonical, which resolves ".." segments and symbolic links. The
     * separator is appended so a sibling such as "dl2" cannot match a base "dl". A name like
     * "../x" therefore fails the check. Empty names, names resolving to the base itself, and I/O
     * errors all return false.
     */
    private boolean isInsideDownloadDir(String name) {
        if (StringUtils.isEmptyOrNull(name)) {
            return false;
        }
        try {
            File base = new File(OtgConstants.OTG_DOWNLOAD_PATG).getCanonicalFile();
            File target = new File(OtgConstants.OTG_DOWNLOAD_PATG, name).getCanonicalFile();
            String basePath = base.getPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Computes the file's MD5 on a background thread and compares it on the main thread with the
     * md5 from pullInit; an empty digest or a mismatch is recorded in errorIds under fileId.
     */
    private void checkMd5(String filePath) {

        try{

            new AsyncTask<Void, Void, String>() {
                boolean isSuccess = false;
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    LogUtils.d("UsbConnectActivity 开始计算MD5");

                }

                @Override
                protected String doInBackground(Void... voids) {
                    // Any exception leaves the digest null, which onPostExecute treats like an
                    // empty digest.
                    String fileMd5 = null;
                    try {
                        fileMd5 = CMEncrypUtil.fileMD5(new File(filePath));
                    } catch (Exception e) {
                       LogUtil.e("UsbConnectActivity OTGcheckMd5DoInBackground:" +e.getMessage());
                        new LogApi().uploadLog("OTGcheckMd5DoInBackground", TAG, "生成MD5出现异常;"+"filePath:"+filePath+"e:"+ e.toString() + ";", 1);
                    }
                    return fileMd5;
                }



                @Override
                protected void onPostExecute(String fileMd5) {
                    super.onPostExecute(fileMd5);

                    try{
                        if (TextUtils.isEmpty(fileMd5)) {
                            errorIds.put(fileId, "filePath-->"+filePath+"\n下载文件的md5为空");
                            LogUtil.d("UsbConnectActivity filePath-->"+filePath+"\n下载文件的md5为空");


                        } else if (!fileMd5.equals(md5)) {
                            errorIds.put(fileId, "filePath-->"+filePath+"\n下载文件的md5不一致");
                            LogUtil.d("UsbConnectActivity filePath-->"+filePath+"\n下载文件的md5不一致");

                        } else {
                            isSuccess = true;
                            LogUtil.d("UsbConnectActivity filePath-->"+filePath+"\nMd5一致");
                        }
                    }catch(Exception e){
                        LogUtil.e("OTGcheckMd5PostExecute:"+ "filePath-->"+filePath+"\n" + e.getMessage());
                        new LogApi().uploadLog("OTGcheckMd5PostExecute", TAG, "PostExecute try catch:"+ e.toString()+";filePath:"+filePath, 1);
                    }finally {
                        // Runs whatever the comparison did. With retry at 0, three failed checks
                        // send pullInit again with retry at 1, 2 and 3. A fourth failure, or any
                        // success, resets retry and posts RecvFinishEvent.
                        WriteManager.getInstance().clearNewTasks();
                        if(!isSuccess && retry < 3){
                            retry = retry + 1;
                            RecvInitReq recvInitReq = new RecvInitReq();
                            recvInitReq.fildId = fileId;
                            UsbInfo info = new UsbInfo();
                            info.cmdName = "pullInit";
                            info.data = recvInitReq;
                            sendData(info);
                        }else{
                            retry = 0;
                            releaseWriteManager(finishData);
                        }
                    }



                }
            }.execute();

        }catch(Exception e){
            LogUtil.e("UsbConnectActivity OTGcheckMd5:"+ "filePath-->"+filePath+"\n" + e.getMessage());
        }

    }
    /**
     * Spends from the same budget as md5 failures. Once retry reaches 3 it resets and posts
     * RecvFinishEvent with the stored finishData. Otherwise it drops the write tasks and asks for
     * the same fileId again, and sendData arms a fresh init timeout.
     */
    private void retryOtgDownload(String tile) {
        LogUtils.d(tile + ":" + retry);
        if (retry >= 3) {
            retry = 0;
            LogUtils.d( "UsbConnectActivity 文件下载失败!!!");
            releaseWriteManager(finishData);
        } else {
            WriteManager.getInstance().clearNewTasks();
            retry++;

            RecvInitReq recvInitReq = new RecvInitReq();
            recvInitReq.fildId = fileId;
            UsbInfo info = new UsbInfo();
            info.cmdName = "pullInit";
            info.data = recvInitReq;
            sendData(info);

        }
    }


    private void releaseWriteManager(ReturnReq data){
            resetWriterManager(data);
    }

    /**
     * Posts RecvFinishEvent, which marks the end of a transfer whether it succeeded or ran out of
     * retries.
     */
    private void resetWriterManager(ReturnReq data) {
        RecvFinishEvent recvFinishEvent = new RecvFinishEvent();
        recvFinishEvent.data = data;
        EventBus.getDefault().post(recvFinishEvent);
    }

    /**
     * Synchronized accessors let other threads read and change the connection and copy flags under
     * the instance lock.
     */
    public synchronized boolean isOtgConnected() {
        return otgConnected;
    }

    public synchronized void setOtgConnected(boolean otgConnected) {
        this.otgConnected = otgConnected;
    }

    public synchronized boolean isCanCopyFile(){
        return canCopyFile;
    }

    public synchronized void setCanCopyFile(boolean canCopyFile){
        this.canCopyFile = canCopyFile;
    }


    /**
     * Called from communicator errors, disconnects and the USB_STATE receiver. It stops progress
     * reports and removes a partial file before clearing the flags and announcing the disconnect.
     * It then cancels the device-id request and stops the communicator.
     */
    public void finish(){
        LogUtils.d(TAG + "UsbConnectActivity -->finish");
        stopTimer();
        deleteNoSuccessFile();
        setOtgConnected(false);
        setCanCopyFile(false);

        EventBus.getDefault().post(new UsbDisConnectEvent());
        if(mRunnable != null){
            x.task().removeCallbacks(mRunnable);
        }
        if(communicator != null){
            communicator.stop();
        }
        communicator = null;

        // The null check and reset keep a second finish call from unregistering the receiver
        // again, which Android rejects with an exception.
        if(mReceiver != null){
            mContext.unregisterReceiver(mReceiver);
        }
        mReceiver = null;



    }



    /**
     * Runs on an x.task() background thread; a null request, a missing communicator or a lost
     * connection drops the command with only a log line, and so does a failed send.
     */
    public void sendData(UsbInfo usbInfo){
        x.task().start(new AbsTask<Object>() {
            @Override
            protected Object doBackground() throws Throwable {
                if(usbInfo == null){
                    LogUtils.d("UsbConnectActivity Send data is null");
                    return null;
                }
                if(communicator == null){

                    LogUtils.d("UsbConnectActivity Communicator is null");
                    return null;
                }
                if(!otgConnected){

                    LogUtils.d("UsbConnectActivity Otg is not connect");
                    return null;
                }

                // The timeout is armed for each pullInit, retries included, before the send is
                // attempted, so even a failed send leads to a retry.
                if("pullInit".equals(usbInfo.cmdName)) {
                    initIsReturn = false;
                    x.task().postDelayed(initRunnable, 3000);
                }
                LogUtils.d("UsbConnectActivity send data -->" + usbInfo.toString());
                if(!communicator.send(UsbUtils.object2Bytes(usbInfo))){
                    LogUtils.d("UsbConnectActivity send fail-->" + usbInfo.toString());
                }

                return null;
            }

            @Override
            protected void onSuccess(Object result) {

            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {

            }
        });


    }

    public AccessoryCommunicator getCommunicator(){
        return communicator;
    }

    /**
     * The peer's answer comes back as a "sendDeviceId" command and is posted as a sticky
     * GetDeviceIdEvent.
     */
    public void getDeviceId() {
        LogUtils.d( "UsbConnectActivity getDeviceId");
        final UsbInfo getDeviceIdInfo = new UsbInfo();
        getDeviceIdInfo.cmdName = "sendDeviceId";
        sendData(getDeviceIdInfo);
    }
    /**
     * Being sticky, it also receives a UsbConnectEvent posted before this subscriber was
     * registered; the sticky copy is removed so it is not delivered again, and the session is then
     * started.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUsbConnectEvent(UsbConnectEvent usbConnectEvent){
        LogUtils.d("UsbConnectActivity UsbManager-->UsbConnectEvent-onUsbConnectEvent");
        if(usbConnectEvent == null){
            com.cm.sjy.utils.LogUtils.i("event is null!!!");
            return;
        }
        EventBus.getDefault().removeStickyEvent(UsbConnectEvent.class);
        LogUtils.d("usbConnectEvent");
        UsbManager.getInstance().start();
        LogUtils.d("UsbConnectActivity UsbManager-->UsbConnectEvent-UsbManager.getInstance().start()");
    }
    @Subscribe
    public void onUsbDisConnectEvent(UsbDisConnectEvent usbDisConnectEvent){
        LogUtils.d("UsbConnectActivity UsbManager-->UsbDisConnectEvent");

        OtgUploadManager.getInstance().disConnectToStopAll();
        MethodUtils.sendBroadcastReceiver(WorkApp.workApp, "otgDisConnect");

        MethodUtils.sendBroadcastReceiver(WorkApp.workApp, "otgUploadDisConnect");

    }


    /**
     * Keeps a file whose size equals totalLength and deletes any other copy of the current file;
     * it does nothing before the first pullInit has set a name.
     */
    public void deleteNoSuccessFile() {
        if (!StringUtils.isEmptyOrNull(currRecvFileName)) {
            File file = new File(OtgConstants.OTG_DOWNLOAD_PATG,  currRecvFileName);
            LogUtils.d( file.exists() + ":" + file.length() + ":" + totalLength);
            if (file.exists() && file.length() != totalLength) {
                file.delete();
            }
        }
    }

    class UsbReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the USB_STATE action is handled; a "connected" value of true is ignored, since
            // connection is driven by the communicator callbacks.
            if ("android.hardware.usb.action.USB_STATE".equals(intent.getAction())) {
                //usb设备的状态，true是已连接，false是未连接
                boolean usb_state = intent.getExtras().getBoolean("connected");
                if (!usb_state) {
                    //OTG断开
                    LogUtils.e("OTG断开广播: " + intent.getAction());
                    UsbManager.this.finish();
                }
            }
        }
    }

}
