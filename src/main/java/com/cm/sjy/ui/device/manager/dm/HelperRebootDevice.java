/*
 * Reboots the current device and then waits for it to come back online. reboot(boolean) chooses
 * between asking first through a confirmation dialog and sending the command at once. rebootAction
 * posts the reboot command and, on success, schedules checkRebootSuccess after 60 s, which polls
 * online status every 5 s until the device answers or MAX_TRY_TIME checks have been made. The
 * progress dialog opened in rebootAction stays up across this whole wait, and the flags and try
 * counter on the instance carry state between the callbacks.
 */
package com.cm.sjy.ui.device.manager.dm;

import android.content.Context;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.weixiangji.R;

import org.json.JSONException;
import org.xutils.x;

/**
 * 重启设备的帮助类
 */
public class HelperRebootDevice {

    private Context context;
    /**
     * Captured at construction, so the online checks target the device that was current then.
     */
    private String deviceId;
    /**
     * Set on a successful reboot reply; onFinish reads it to keep the progress dialog open for
     * polling, which depends on onFinish running after onHttpBaseSuccess.
     */
    private boolean isRequestSuccess = false;
    private boolean isRebootSuccess = false;
    /**
     * Counts online checks and is compared against MAX_TRY_TIME in onFinish.
     */
    private int nowTryTime = 0;
    private final int MAX_TRY_TIME = 5;

    public HelperRebootDevice(Context context) {
        this.context = context;
        this.deviceId = WorkApp.getDeviceModel().getDeviceId();
    }

    public void reboot(boolean isShowDialog){
        if(isShowDialog)
            reboot();
        else
            rebootAction();
    }

    public  void reboot() {
        MethodUtils.showConfirmDialog(context, R.string.confirm_reboot, 0, new UpdateData() {
            @Override
            public void update() {
                rebootAction();
            }

            @Override
            public void cancel() {
            }
        });
    }

    private void rebootAction(){
        PDialogUtil.startProgress(context);
        Object object = new Object();
        DeviceCmdAgent.postDevice(object, "reboot", new WXJHttpBaseInter() {

            @Override
            public void onFailure(StateException exception, String error) {
                MethodUtils.showToast(context,error);
            }

            @Override
            public void onHttpBaseSuccess(int resultCode, String errorMsg, String data) throws JSONException {
                MethodUtils.showToast(context, R.string.reboot_tip);

                // 等待设备重启后再检查是否在线
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkRebootSuccess();
                    }
                },60000);

                isRequestSuccess = true;
            }

            @Override
            public void onFinish() {
                if (!isRequestSuccess)
                    PDialogUtil.stopProgress();
            }

            @Override
            public void onHttpBaseFinished(int resultCode, String errorMsg, String data) {
                super.onHttpBaseFinished(resultCode,errorMsg,data);
                MethodUtils.showToast(context,errorMsg);
            }

        });
    }

    private void checkRebootSuccess(){
        // Incremented before each request, so with MAX_TRY_TIME 5 the checks start about 60, 65,
        // 70, 75 and 80 s after the reboot reply, plus request time; the fifth unanswered check
        // ends polling.
        nowTryTime++;
        DeviceCmdAgent.getInstance().isOnline(this.deviceId,new Object(),new WXJHttpBaseInter(){
            // Failure does nothing here; onFinish decides whether to retry.
            @Override
            public void onFailure(StateException exception, String error) {

            }

            @Override
            public void onHttpBaseSuccess(int resultCode, String errorMsg, String data) throws JSONException {
                isRebootSuccess = true;
                WorkApp.connectService = true;
                MethodUtils.showToast(context,R.string.reboot_success_tip);
            }

            @Override
            public void onFinish() {
                if(isRebootSuccess){
                    PDialogUtil.stopProgress();
                }else if(nowTryTime<MAX_TRY_TIME){
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkRebootSuccess();
                        }
                    },5*1000);
                }else{
                    // After the last check, polling stops and the reboot tip is shown again
                    // instead of the success message.
                    PDialogUtil.stopProgress();
                    MethodUtils.showToast(context, R.string.reboot_tip);
                }
            }

            @Override
            public void onHttpBaseFinished(int resultCode, String errorMsg, String data) {
            }
        });
    }
}
