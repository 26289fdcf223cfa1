/*
 * Links EventBus import requests to the socket command "importMoreFile" and returns its responses
 * as sticky events. onStartCommand creates gson, registers the socket listener under
 * "importMoreFile", and subscribes to EventBus. Each ImportFileFromUSB event becomes an
 * ImportMoreFileReq, wrapped by HttpJsonData and sent, one second late when the socket must
 * reconnect first. USBListUI events toggle activities in uiLists, and the service stops itself
 * once the last one is removed. onDestroy removes the listener, clears the sticky response and
 * unsubscribes.
 */
package com.cm.sjy.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.NewSocketManager;
import com.cm.sjy.event.ImportFileFromUSB;
import com.cm.sjy.event.ImportFileMoreResp;
import com.cm.sjy.event.USBListUI;
import com.cm.sjy.http.HttpJsonData;
import com.cm.sjy.protocol.wxj.ImportMoreFileReq;
import com.cm.sjy.protocol.wxj.WXJBaseReqProtocol;
import com.cm.sjy.utils.LogUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xutils.x;

/**
 * 从已插入的USB中导入文件
 */
public class ImportFileFromUSBService extends Service {
    private static final String TAG = ImportFileFromUSBService.class.getSimpleName();
    private Gson gson;
    /**
     * Activities that announced themselves with USBListUI; a second event for the same activity
     * takes it off the list.
     */
    private List<Activity> uiLists;

    public ImportFileFromUSBService() {
        this.uiLists = new ArrayList<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            gson = new Gson();
            initWebClient();
            // The check matters because onStartCommand can run more than once, and EventBus throws
            // if the same subscriber is registered twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void initWebClient() {
        try {
            // Empty messages and messages without data are dropped. Only a cmdName of
            // "importMoreFile" is handled: data is turned back into a string, parsed as
            // ImportFileMoreResp and posted sticky, so a subscriber that registers later still
            // receives the latest response.
            NewSocketManager.getInstance().setSocketConnectListener("importMoreFile",new NewSocketManager.OnSocketConnectListener() {
                @Override
                public void onMessage(String message) {
                    try {
                        if (TextUtils.isEmpty(message)) {
                            return;
                        }

                        JSONObject msgObj = new JSONObject(message);
                        String cmdName = msgObj.opt("cmdName").toString();
                        Object dataObj = msgObj.opt("data");
                        if (null == dataObj) {
                            return;
                        }

                        String dataJS = dataObj.toString();

                        if ("importMoreFile".equals(cmdName)) {
                            ImportFileMoreResp importFileMoreResp = gson.fromJson(dataJS, ImportFileMoreResp.class);
                            if (null != importFileMoreResp) {
                                EventBus.getDefault().postSticky(importFileMoreResp);
                            }
                        }

                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                    }
                }

                @Override
                public void closed(int code, String reason, boolean remote) {

                }

                @Override
                public void connected(String info) {

                }
            });
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void onDestroy() {
        try {
            NewSocketManager.getInstance().removeSocketConnectListener("importMoreFile");
            // Clearing the sticky response keeps a stale result from reaching subscribers that
            // register after the service has ended.
            EventBus.getDefault().removeStickyEvent(ImportFileMoreResp.class);
            EventBus.getDefault().unregister(this);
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
     * 从USB导入文件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImportFileEvent(ImportFileFromUSB event) {
        try {
            LogUtils.i(TAG, "onImportFileEvent");
            this.importFile(event);
            LogUtils.i(TAG, event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Each event toggles its activity. Example: A arrives (size 1), B arrives (size 2), A again
     * (size 1), B again (size 0), and the service stops. Stopping happens only on a removal that
     * empties the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStackEvent(USBListUI event) {
        try {
            if (this.uiLists.contains(event.activity)) {
                this.uiLists.remove(event.activity);
                if (this.uiLists.size() == 0) {
                    stopSelf();
                    LogUtils.i(TAG, "stopSelf()");
                }
            } else {
                this.uiLists.add(event.activity);
            }
            LogUtils.i(TAG, this.uiLists.toString());
            LogUtils.i(TAG, event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

    }

    /**
     * A null or empty file list sends nothing.
     */
    private void importFile(ImportFileFromUSB importFileFromUSB) {
        try {
            List<ImportMoreFileReq.ImportFile> fileNames = importFileFromUSB.fileNames;
            int deviceType = importFileFromUSB.deviceType;

            if (null == fileNames || fileNames.size() == 0) {
                LogUtils.i(TAG, "null == fileNames || fileNames.size()==0");
                return;
            }
            // Connected gives a delay of 0, so the send is simply queued. Otherwise the socket is
            // reset and the send waits 1000 ms to give the reconnection time.
            long delayMillis = 0;
            if (!NewSocketManager.getInstance().isConnect()) {
                NewSocketManager.getInstance().resetWebSocket(false);//重连
                delayMillis = 1000;
            }
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImportMoreFileReq importMoreFileReq = new ImportMoreFileReq(fileNames);
                        importMoreFileReq.deviceType = deviceType;
                        // diskSerial goes into the request only when WorkApp.isNotFirstDevice() is
                        // true; the device type is always set.
                        if (WorkApp.isNotFirstDevice()) {
                            importMoreFileReq.diskSerial = importFileFromUSB.diskSerial;
                        }
                        WXJBaseReqProtocol protocol = HttpJsonData.getWXJBaseReqProtocol("importMoreFile", importMoreFileReq);
                        String data = gson.toJson(protocol);
                        NewSocketManager.getInstance().send(data);
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                    }
                }
            }, delayMillis);

        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

}
