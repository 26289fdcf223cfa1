/*
 * Downloads a list of files from the USB peer one after another, as an unbound Android service. A
 * start command supplies the file ids, and each id is requested with a "pullInit" command; the
 * peer's answers arrive as bus events, and only the finish event moves currIndex on and requests
 * the next id. Before each request an "otgDownloading" broadcast reports progress. A
 * "stopOtgDownload" broadcast or a USB disconnect event sends "pullStop", stops the manager's
 * timer and stops the service.
 */
package cc.cume.usb.device.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import cc.cume.usb.data.RecvInitReq;
import cc.cume.usb.data.ReturnReq;
import cc.cume.usb.data.UsbInfo;
import cc.cume.usb.device.UsbManager;
import cc.cume.usb.device.utils.LogUtils;
import cc.cume.usb.event.RecvFinishEvent;
import cc.cume.usb.event.RecvInitEvent;
import cc.cume.usb.event.RecvStartEvent;
import cc.cume.usb.event.UsbDisConnectEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OtgDownloadService extends Service {
    private static final String TAG = "OtgDownloadService";
    private UsbManager mUsbManager;
    private String path;
    private List<Integer> fileIds;
    private List<Long> lengths;
    private DownloadFileServerReceiver receiver;
    /**
     * Index into fileIds of the file being downloaded; it is reset to 0 when a start command
     * supplies a new list.
     */
    private int currIndex = 0;//循环使用

    @Override
    public void onCreate() {
        super.onCreate();
        // Bus registration lasts the service's life, since onCreate runs once per instance;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Any failure here, such as missing extras leaving fileIds null at the size log, is logged
        // and no download starts, though the receiver may already be registered.
        try {
            //注册广播
            receiver = new DownloadFileServerReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("stopOtgDownload");
            registerReceiver(receiver, intentFilter);
            mUsbManager = UsbManager.getInstance();
            LogUtils.d(" onStartCommand registerReceiver");
            fileIds = (List<Integer>) intent.getSerializableExtra("HAND_EXPORT_FILE");
            lengths = (List<Long>) intent.getSerializableExtra("HAND_EXPORT_FILE_LENGTH");
            path = intent.getStringExtra("HAND_EXPORT_PATH");
            LogUtils.d("fileSize:" + fileIds.size());
            currIndex = 0;
            downloadToOtg();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 自动进行设备和自动下载，根据文件循环
     */
    private void downloadToOtg() {
        LogUtils.d("downloadToOtg!!!");
        // Progress is 1-based: with 3 ids the broadcasts carry currentCount 1, 2 and 3 with
        // totalCount 3, and one more carrying 4 once all three have finished, just before the
        // completion log.
        Intent intent = new Intent("otgDownloading");
        intent.putExtra("currentCount", currIndex + 1);
        intent.putExtra("totalCount", null != fileIds ? fileIds.size() : 0);
        sendBroadcast(intent);
        // The list must be non-empty and the index in range; otherwise nothing is requested and
        // the loop ends.
        if (null != fileIds && 0 < fileIds.size() && currIndex < fileIds.size()) {
            //准备下载文件并发初始化
            startReceivInit(fileIds.get(currIndex));
        } else {
            LogUtils.d("all download success!!!");
        }
    }

    /**
     * The request carries only the file id; the peer's init, start and finish replies come back as
     * the events handled below.
     */
    private void startReceivInit(Integer fildId) {
        RecvInitReq recvInitReq = new RecvInitReq();
        recvInitReq.fildId = fildId;
        UsbInfo usbInfo = new UsbInfo();
        usbInfo.cmdName = "pullInit";
        usbInfo.data = recvInitReq;
        mUsbManager.sendData(usbInfo);
    }

    @Subscribe
    public void onUsbDisConnectEvent(UsbDisConnectEvent event) {
        LogUtils.d("OtgDownloadService-->UsbDisConnectEvent!!!");
        stopSelf();
        stopOtgDownload();
    }

    /**
     * Sends "pullStop" with no payload and stops the USB manager's timer; both stop paths use it.
     */
    private void stopOtgDownload() {

        LogUtils.d("stopOtgDownload()");
        UsbInfo usbInfo = new UsbInfo();
        usbInfo.cmdName = "pullStop";
        mUsbManager.sendData(usbInfo);
        mUsbManager.stopTimer();
    }


    @Override
    public void onDestroy() {
        try {
            // receiver is null when no start command reached the registration, so there is nothing
            // to unregister.
            if (null != receiver)
                unregisterReceiver(receiver);
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            LogUtils.d(e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Init and start replies are only logged: code 1 means success, anything else logs the peer's
     * info text, and neither advances the list.
     */
    @Subscribe
    public void onRecvInitEvent(RecvInitEvent event) {
        if (null != event && null != event.data) {
            ReturnReq data = event.data;
            if (1 == data.code) {
                LogUtils.d(data.fileId + ":" + "initDownload Success");
            } else {
                LogUtils.d(data.fileId + ":" + "init-->" + data.info);
            }
        }
    }

    @Subscribe
    public void onRecvStartEvent(RecvStartEvent event) {
        if (null != event && null != event.data) {
            ReturnReq data = event.data;
            if (1 == data.code) {
                LogUtils.d(data.fileId + ":" + "startDownload");
            } else {
                LogUtils.d(data.fileId + ":" + "start-->" + data.info);
            }
        }
    }

    /**
     * The finish reply advances to the next file whatever its code, so a failed file is skipped
     * rather than retried; a null event or payload leaves the loop waiting.
     */
    @Subscribe
    public void onRecvFinishEvent(RecvFinishEvent event) {
        if (null != event && null != event.data) {
            ReturnReq data = event.data;
            if (1 == data.code) {
                LogUtils.d(data.fileId + ":" + "Download Success to last");
            } else {
                LogUtils.d(data.fileId + ":" + "Download fail-->" + data.info);
            }
            ++currIndex;
            downloadToOtg();
        }
    }


    /**
     * Listens only for the "stopOtgDownload" action registered in onStartCommand; an exception,
     * such as from a null action, is logged and ignored.
     */
    class DownloadFileServerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("stopOtgDownload")) {
                    LogUtils.d("stop otg download!!!");
                    OtgDownloadService.this.stopSelf();
                    OtgDownloadService.this.stopOtgDownload();
                }
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }

        }
    }
}
