/*
 * Runs a started service that asks the device, over the shared socket from NewSocketManager, to
 * export files: either an automatic export or a chosen list of source ids to a given path.
 * onStartCommand reads the intent extras and registers a receiver for the "stopExportService"
 * broadcast. initWebClient then either sends the request at once when the socket is connected, or
 * resets the socket and leaves the send to the listener's connected callback. Replies reach
 * SocketConnectListener.onMessage, which rebroadcasts success data as "AUTO_EXPORT_FILE" or shows
 * the error info and broadcasts "exportFileException". The listener lives under the
 * "selectExportFile" key and is removed on stop or destroy.
 */
package com.cm.sjy.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import codebutler.android_websockets.WebSocketClient;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.NewSocketManager;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.protocol.request.BaseActionReq;
import com.cm.sjy.protocol.wxj.ExportFileResponse;
import com.cm.sjy.protocol.wxj.RemoterCtrMonitorRequest;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.google.gson.Gson;

import java.util.List;

import org.xutils.x;

/**
 * 导出文件
 */
public class ExportFileService extends Service {
    private WebSocketClient client;
    private ExportFileServerReceiver receiver;
    private static final String TAG = ExportFileService.class.getSimpleName();
    private Gson gson;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            receiver = new ExportFileServerReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("stopExportService");
            registerReceiver(receiver, intentFilter);
            LogUtils.i(TAG, " onStartCommand registerReceiver");

            // Automatic export is the default; sourceIds and exportPath are only read into the
            // request when AUTO_EXPORT_FILE is false.
            boolean autoExportFile = intent.getBooleanExtra("AUTO_EXPORT_FILE", true);
            List<Integer> sourceIds = (List<Integer>) intent.getSerializableExtra("HAND_EXPORT_FILE");
            String exportPath = intent.getStringExtra("HAND_EXPORT_PATH");
            initWebClient(autoExportFile, sourceIds, exportPath);

        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        // The base result is returned whether or not setup succeeded, because failures here are
        // only logged.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sends "autoExportFile" with no ids or path when autoExportFile is true, otherwise
     * "selectExportFile" with a BaseActionReq holding the ids and path. Access id and device id
     * come from WorkApp's device model. gson must already be set, which initWebClient does before
     * any call here.
     */
    private void sendWsIsConnectDatas(boolean autoExportFile, List<Integer> sourceIds, String exportPath) {
        LogUtils.i(TAG, "Connected!");
        String data;
        if (autoExportFile) {//自动导出数据
            RemoterCtrMonitorRequest request = new RemoterCtrMonitorRequest(WorkApp.getDeviceModel().getAccessId(), "autoExportFile", WorkApp.getDeviceModel().getDeviceId());
            data = gson.toJson(request);
        } else {
            BaseActionReq actionReq = new BaseActionReq(sourceIds,exportPath);
            RemoterCtrMonitorRequest request = new RemoterCtrMonitorRequest(WorkApp.getDeviceModel().getAccessId(), "selectExportFile", WorkApp.getDeviceModel().getDeviceId(), actionReq);
            data = gson.toJson(request);
        }

        NewSocketManager.getInstance().send(data);
    }

    /**
     * gson is created first because both sending and reply parsing use it. When connected, the
     * listener gets waitConnect false and the request goes out now. When not, the socket is reset
     * and the listener gets waitConnect true, so its connected callback sends the request instead.
     */
    private void initWebClient(boolean autoExportFile, List<Integer> sourceIds, String exportPath) {
        try {

            gson = new Gson();
            if(NewSocketManager.getInstance().isConnect()){
                NewSocketManager.getInstance().setSocketConnectListener("selectExportFile",new SocketConnectListener(false,autoExportFile, sourceIds, exportPath));
                sendWsIsConnectDatas( autoExportFile, sourceIds, exportPath);
            }else{
                NewSocketManager.getInstance().resetWebSocket(false);//重连
                NewSocketManager.getInstance().setSocketConnectListener("selectExportFile",new SocketConnectListener(true,autoExportFile, sourceIds, exportPath));
            }

        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (null != receiver) {
                unregisterReceiver(receiver);
            }
            // Dropping the listener by its key stops socket replies from reaching this service
            // after it is destroyed.
            NewSocketManager.getInstance().removeSocketConnectListener("selectExportFile");
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On "stopExportService" it removes the socket listener and stops the service; onDestroy then
     * unregisters this receiver.
     */
    class ExportFileServerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("stopExportService")) {
                    NewSocketManager.getInstance().removeSocketConnectListener("selectExportFile");
                    stopSelf();
                    LogUtils.i(TAG, "stopSelf()");
                }

            } catch (Exception e) {
                LogUtils.e(e.toString());
            }

        }
    }

    /**
     * Holds the export choice so a deferred send after reconnection uses the same values that
     * onStartCommand read.
     */
    private class SocketConnectListener implements NewSocketManager.OnSocketConnectListener{
        private boolean waitConnect=false;
        private boolean autoExportFile;
        private List<Integer> fileIds;
        private String path;
        public SocketConnectListener(boolean waitConnect,boolean autoExportFile, List<Integer> fileIds, String path){
            this.waitConnect=waitConnect;
            this.autoExportFile=autoExportFile;
            this.fileIds=fileIds;
            this.path=path;
        }
        @Override
        public void connected(String info) {
            // waitConnect is cleared after the first send, so later reconnects on the same
            // listener do not send the request again.
            if(waitConnect){
                sendWsIsConnectDatas(autoExportFile, fileIds, path);
                waitConnect=false;
            }
        }

        @Override
        public void closed(int code, String reason, boolean remote) {
            try {
                MethodUtils.sendBroadcastReceiver(WorkApp.workApp,"exportDisconnect");
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }

        @Override
        public void onMessage(String message) {
            LogUtils.i(TAG, String.format("Got string message! %s", message));
            try {
                // A reply whose code equals EXCEPTION_SUCCESS has its data broadcast under
                // "AUTO_EXPORT_FILE". Any other code shows the reply's info text and broadcasts
                // "exportFileException". Those two steps are posted through x.task(), which xUtils
                // runs on the main thread so the toast can be shown.
                ExportFileResponse data = gson.fromJson(message, ExportFileResponse.class);
                /**如果设备端自动导出数据事件触发成功*/
                Intent intent = new Intent("AUTO_EXPORT_FILE");
                if (data.getCode() == ExceptionCom.EXCEPTION_SUCCESS) {//成功
                    intent.putExtra("AUTO_EXPORT_FILE", data.getData());
                    sendBroadcast(intent);
                } else {
                    x.task().post(() -> {
                        try {
                            MethodUtils.showToast(WorkApp.workApp, data.getInfo() + "");
                            MethodUtils.sendBroadcastReceiver(WorkApp.workApp,"exportFileException");
                        } catch (Exception e) {
                            LogUtils.e(e.toString());
                        }
                    });
                }
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }
    }

}
