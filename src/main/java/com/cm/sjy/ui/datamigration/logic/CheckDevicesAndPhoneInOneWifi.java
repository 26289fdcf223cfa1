/*
 * Shows a progress dialog and waits for the phone's UDP device search to find both the source and
 * the target device of a migration, then asks the device to create or resume the transfer task.
 * The constructor works out which device is the source and which the target, and registers this
 * object as the UDP callback. It arms a 10-second timeout (message 0), starts a search 500 ms
 * later and refreshes both models from the stored device list on a background thread. onResult
 * swaps in each device's reply and schedules message 1 once both are found. Whichever message runs
 * first sends createTransferTask, forwards the response to the caller's callback and unregisters
 * through onDestroy.
 */
package com.cm.sjy.ui.datamigration.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.protocol.response.DiskInfoBean;
import com.cm.sjy.ui.datamigration.service.CreateTransferTaskReq;
import com.cm.sjy.ui.datamigration.service.MigrationService;
import com.cm.sjy.ui.home.v3.ConnectDevcieLogic;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.UDPHelper;
import com.cm.weixiangji.R;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.xutils.common.task.AbsTask;
import org.xutils.x;

public class CheckDevicesAndPhoneInOneWifi implements UDPHelper.UDPSearchCallBack {

    /**
     * Keyed by the serials of the two devices; each value is a placeholder until a UDP reply for
     * that serial replaces it.
     */
    ConcurrentHashMap<String,DeviceModel> updDevices = new ConcurrentHashMap<>();
    /**
     * Latches true once every entry holds a reply, so later replies cannot reschedule message 1.
     */
    boolean isSearchSuccess = false;
    Context context;
    DiskInfoBean diskInfoBean;
    ActionCallback actionCallback;
    DeviceModel fromDeviceModel;
    DeviceModel toDeviceModel;
    String taskId;


    public CheckDevicesAndPhoneInOneWifi(Context context, DeviceModel deviceModel, String taskId, int transDeviceType,DiskInfoBean diskInfoBean,ActionCallback actionCallback) {
        this.taskId = taskId;
        this.context = context;
        this.diskInfoBean = diskInfoBean;
        this.actionCallback = actionCallback;
       // Type 1 (TransDeviceType.FROM) makes the app's current device the source and the given
       // device the target; any other value reverses the roles.
       if (transDeviceType==1){
            this.toDeviceModel = deviceModel;
            this.fromDeviceModel = WorkApp.getDeviceModel();
        }else {
            this.toDeviceModel = WorkApp.getDeviceModel();
            this.fromDeviceModel = deviceModel;
        }
        // If both serials are equal the map holds a single entry, so one reply completes the
        // search.
        updDevices.put(toDeviceModel.deviceSN,new DeviceModel());
        updDevices.put(fromDeviceModel.deviceSN,new DeviceModel());
        PDialogUtil.startProgress(context);
        UDPHelper.getInstance().setCallBack(this);
        // The handler field is initialised before the constructor body runs, so it exists here.
        // This message is the fallback that sends the request with whatever models are known after
        // 10 s.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0,10000);
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceManager.getInstance().searchDevice(true);
            }
        },500);
        x.task().start(new AbsTask<Object>() {
            @Override
            protected Object doBackground() throws Throwable {
                // Without disk info the synced device list is loaded first; then both models are
                // replaced by the stored entries with the same serial, if any.
                if (diskInfoBean==null){
                    ConnectDevcieLogic.loadSyncDeviceList();
                }
                for (DeviceModel deviceModel:WorkApp.deviceLists){
                    if (deviceModel.deviceSN.equals(toDeviceModel.deviceSN)){
                        toDeviceModel = deviceModel;
                        break;
                    }
                }
                for (DeviceModel deviceModel:WorkApp.deviceLists){
                    if (deviceModel.deviceSN.equals(fromDeviceModel.deviceSN)){
                        fromDeviceModel = deviceModel;
                        break;
                    }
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



    @Override
    public void onResult(DeviceModel deviceModel) {

        // Replies for any other serial are ignored.
        if (updDevices.containsKey(deviceModel.deviceSN)){
            updDevices.put(deviceModel.deviceSN,deviceModel);
            // The reply model replaces the current one, so its migration IP and port are the ones
            // put into the request.
            if (deviceModel.deviceSN.equals(toDeviceModel.deviceSN)){
                toDeviceModel = deviceModel;
            }else if (deviceModel.deviceSN.equals(fromDeviceModel.deviceSN)){
                fromDeviceModel = deviceModel;
            }
            // Message 1 is scheduled 500 ms after every device has replied; until then only the
            // timeout can send the request, and once every device is found, later replies no
            // longer reschedule it.
            if (!isSearchSuccess){
                isSearchSuccess = checkIsSeachSuccess();
                handler.removeMessages(1);
                if (isSearchSuccess){
                    handler.sendEmptyMessageDelayed(1,500);
                }
            }
        }
    }

    /**
     * Counts the entries whose serial is non-null and compares the count with the map size; for
     * example, with two entries and one reply the count is 1 of 2.
     */
    private boolean checkIsSeachSuccess() {
        int count = 0;
        for (DeviceModel temp:updDevices.values()){
            if (temp!=null&&temp.deviceSN!=null){
                count++;
            }
        }
        return count==updDevices.size();
    }

    @Override
    public boolean hasAccessId() {
        return true;
    }

    /**
     * Stops UDP replies from reaching this object and drops any pending timeout or success
     * message.
     */
    public void onDestroy() {
        UDPHelper.getInstance().setCallBack(null);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles both message 0 (timeout) and message 1 (both devices found) the same way.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Both messages are removed first so the request goes out only once, whichever one
            // fires.
            handler.removeMessages(0);
            handler.removeMessages(1);
            restartMigrationAction();
            onDestroy();
            return false;
        }
    });

    private void restartMigrationAction() {
        CreateTransferTaskReq createTransferTaskReq = new CreateTransferTaskReq();
        createTransferTaskReq.setTaskId(taskId);
        // An empty taskId creates a new task starting at 0; otherwise the existing taskId is
        // resent with only the target's address.
        if (StringUtils.isEmptyOrNull(taskId)){
            createTransferTaskReq.setTask_start(0);
            createTransferTaskReq.setDeviceId(toDeviceModel.getDeviceId());
            createTransferTaskReq.setDeviceSn(toDeviceModel.deviceSN);
            createTransferTaskReq.setIp(toDeviceModel.getMigrationIp());
            createTransferTaskReq.setPort(toDeviceModel.getMigrationPort());
            createTransferTaskReq.setProtocol(0);
            // The disk path and serial are optional and are added only when disk info was
            // supplied.
            if (diskInfoBean!=null) {
                createTransferTaskReq.setPath(diskInfoBean.getPath());
                createTransferTaskReq.setDiskSerial(diskInfoBean.getSerialNo());
            }
        }else {
            createTransferTaskReq.setDeviceId(toDeviceModel.getDeviceId());
            createTransferTaskReq.setDeviceSn(toDeviceModel.deviceSN);
            createTransferTaskReq.setIp(toDeviceModel.getMigrationIp());
            createTransferTaskReq.setPort(toDeviceModel.getMigrationPort());
            createTransferTaskReq.setProtocol(0);
        }
        new MigrationService().createTransferTask(createTransferTaskReq, new ActionCallback() {
            @Override
            public void onHttpBaseSuccess(int errorCode, String msg, String data) throws JSONException {
                // The raw response is passed to the caller's callback unchanged.
                actionCallback.onHttpBaseSuccess(errorCode,msg,data);
            }
            @Override
            protected void onFinish(boolean isSuccess, String msg) {
                if (isSuccess){
                    showMigrationError(context);
                }
                // Closes the progress dialog opened in the constructor, whatever the outcome.
                PDialogUtil.stopProgress();
            }
        });
    }

    /**
     * Static, so other screens can show the same confirm dialog with a single OK button.
     */
    public static void showMigrationError(Context context){
        new ConfirmDialog(context, MethodUtils.getString(R.string.migration_run_to_start_error_title), MethodUtils.getString(R.string.migration_run_restart), null,
                true, MethodUtils.getString(R.string.string_ok), true).show();
    }

}
