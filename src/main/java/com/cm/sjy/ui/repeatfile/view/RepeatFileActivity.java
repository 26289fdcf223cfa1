/*
 * Entry point for file deduplication. toRepeatFileActivity screens out unsupported device models
 * and outdated firmware before it opens this activity, which hosts RepeatFileContentFragment as
 * its root fragment. chooseDiskRepeat is a static helper for a caller Activity that has picked a
 * disk: it sends the start request for that disk, and on success it closes the caller and opens
 * the progress screen.
 */
package com.cm.sjy.ui.repeatfile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.request.v3.StartRepeatTaskRMReq;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.weixiangji.R;

import org.json.JSONException;

/**
 * 去重首页
 */
public class RepeatFileActivity extends BaseSupportActivity  {


    public static void startActivity(Context fromContext) {
        Intent intent = new Intent(fromContext, RepeatFileActivity.class);
        fromContext.startActivity(intent);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        // The home fragment holds all of this screen's logic; the activity only hosts it.
        loadRootFragment(RepeatFileContentFragment.newInstance());
    }

    @Override
    protected void initView() {

    }

    /**
     * 选择一个磁盘去重
     * @param context
     * @param data
     * @param func
     */
    public static void chooseDiskRepeat(Activity context, MultipleMenuItem.DiskForFileItem data, int func){
        PDialogUtil.startProgress(context);
        StartRepeatTaskRMReq bean=new StartRepeatTaskRMReq();
        bean.setSerialNo(data.diskSerial);
        // Repeat type 1 marks a disk-wide run, the same value the content fragment sends when the
        // disk card was tapped; func is passed on unchanged as the file kind to deduplicate.
        bean.setRepeatType(1);
        bean.setSelectType(func);
        DeviceCmdAgent.getInstance().startRepeatTaskRM(bean, new WXJHttpBaseInter(){
            @Override
            public void onFailure(StateException stateException, String msg) {
                PDialogUtil.stopProgress();
                MethodUtils.showToast(context,msg);
            }

            @Override
            public void onHttpBaseSuccess(int code, String msg, String result) throws JSONException {
                PDialogUtil.stopProgress();
                // The caller Activity is finished before the progress screen opens, so Back from
                // progress does not return to the picker; the 1 passed along is the disk repeat
                // type.
                context.finish();
                RepeatFileProcessActivity.startActivity(context,1);
            }

            @Override
            public void onHttpBaseFinished(int code, String msg, String result) {
                super.onHttpBaseFinished(code, msg, result);
                PDialogUtil.stopProgress();
                MethodUtils.showToast(context,msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 文件去重总入口
     *
     * @param context
     */
    public static void toRepeatFileActivity(Context context) {
        MethodUtils.onUMengEvent(context, "EVENT_333");
        LogUtils.i("文件去重");
        // Unsupported models get a one-button notice and stop here, before the firmware check
        // runs.
        if (CMDeviceUtils.isCM1(WorkApp.getDeviceModel().deviceSN) || CMDeviceUtils.isCMM()) {
            new ConfirmDialog(context, null,
                    MethodUtils.getString(R.string.no_support_device),
                    null, true,
                    MethodUtils.getString(R.string.i_konw)).show();
            return;
        }

        // Only a device that passes the model check reaches this firmware check; failing it shows
        // the update prompt instead of the screen.
        if (!CMDeviceUtils.isSupportV2_5()) {
            CMDeviceUtils.deviceNeedUpdate(context);
            return;
        }

        startActivity(context);
    }
}
