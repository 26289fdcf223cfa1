/*
 * Shows the outcome of a finished migration and lets the user close out the task. It depends on
 * the static oldDeviceModel and newDeviceModel set by the progress screen. initView renders them
 * at once, then a background task replaces each with the WorkApp.deviceLists entry that has the
 * same serial, reloading the list once if either is missing, and renders again. The button
 * completes the task on the server when an admin's device is online, then connects to the new
 * device or returns to the main page, depending on transDeviceType.
 */
package com.cm.sjy.ui.datamigration;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.ui.datamigration.service.MigrationService;
import com.cm.sjy.ui.home.v3.ConnectDevcieLogic;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.ui.newuser.autologin.AutoDeviceConnectActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.xutils.common.task.AbsTask;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description: 迁移数据成功
 */
public class MigrationSuccessfulFm extends BackFragment  {

    @ViewInject(R.id.migration_successful_content)
    TextView migration_successful_content;
    @ViewInject(R.id.new_device_name)
    TextView new_device_name;
    @ViewInject(R.id.new_device_sn)
    TextView new_device_sn;
    @ViewInject(R.id.name_layout)
    View name_layout;
    @ViewInject(R.id.sn_layout)
    View sn_layout;
    @ViewInject(R.id.migration_successful_btn)
    Button migration_successful_btn;

    /**
     * Static so the progress screen can set them before this fragment exists; setDeviceInfo
     * dereferences both, so they have to be set before initView.
     */
    public static  DeviceModel oldDeviceModel;
    public static  DeviceModel newDeviceModel;

    public static MigrationSuccessfulFm newInstance(String taskId) {
        Bundle bundle = new Bundle();
        MigrationSuccessfulFm fm = new MigrationSuccessfulFm();
        bundle.putString("taskId", taskId);
        fm.setArguments(bundle);
        return fm;
    }

    @Override
    protected int getContentView() {
        return R.layout.fm_migration_successful;
    }

    @Override
    protected void initView() {
        MethodUtils.onUMengEvent(context, "EVENT_386_6");
        migration_successful_btn.setVisibility(View.VISIBLE);

        setDeviceInfo();
        // Swaps the models off the UI thread; onSuccess renders them again with the list entries.
        x.task().start(new AbsTask<Object>() {
            boolean hasOldeInlist = false;
            boolean hasNewInList = false;
            @Override
            protected Object doBackground() throws Throwable {

                changeDeviceModel();
                // If either serial was not found, reloads the device list and searches once more;
                // a model still missing keeps its earlier object.
                if(!hasOldeInlist ||!hasNewInList){
                    ConnectDevcieLogic.loadSyncDeviceList();
                    changeDeviceModel();
                }
                return null;
            }

            // Matches by deviceSN against WorkApp.deviceLists, and the first match wins for each
            // device.
            private void changeDeviceModel() {
                for (DeviceModel model : WorkApp.deviceLists) {
                    if (oldDeviceModel.deviceSN.equals(model.deviceSN)) {
                        oldDeviceModel = model;
                        hasOldeInlist = true;
                        break;
                    }
                }

                for (DeviceModel model : WorkApp.deviceLists) {
                    if (newDeviceModel.deviceSN.equals(model.deviceSN)) {
                        newDeviceModel = model;
                        hasNewInList = true;
                        break;
                    }
                }
            }

            @Override
            protected void onSuccess(Object result) {
                setDeviceInfo();
            }

            @Override
            protected void onError(Throwable throwable, boolean b) {

            }
        });

    }

    private void setDeviceInfo() {

        migration_successful_content.setText(MethodUtils.getString(R.string.migration_run_success, oldDeviceModel.getDeviceOwnerName()));
        // An empty owner name hides the name row, and an empty serial hides the serial row.
        if(StringUtils.isEmptyOrNull(newDeviceModel.getDeviceOwnerName())){
            name_layout.setVisibility(View.GONE);
        }else{
            name_layout.setVisibility(View.VISIBLE);
            new_device_name.setText(newDeviceModel.getDeviceOwnerName());
        }
        if(StringUtils.isEmptyOrNull(newDeviceModel.deviceSN)){
            sn_layout.setVisibility(View.GONE);
        }else{
            sn_layout.setVisibility(View.VISIBLE);
            new_device_sn.setText(newDeviceModel.deviceSN);
        }
    }

    @Override
    public void finishActivity() {
        DeviceListActivity.startActivity(context, true);
        InfoTransLogic.getInstance().cancelConnect(WorkApp.getDeviceModel().getDeviceId());
        super.finishActivity();
    }


    @Event(R.id.migration_successful_btn)
    private void onNewClick(View view){
        if(ViewClickUtil.isFastDoubleClick()){
            return;
        }
        completeTransferTask();

    }

    private void completeTransferTask() {
        //确认设备在线
        if(CMDeviceUtils.isDeviceAdmin()){
                // Admins must have the current device report online first; otherwise a toast names
                // that device and no request is sent.
                if (InfoTransLogic.getInstance().deviceIsOnline(20)) {
                    String taskId = getArguments().getString("taskId");
                    // onFinish branches on transDeviceType without checking the result code, so
                    // navigation happens whether or not completion succeeded.
                    new MigrationService().completeTransferTask(taskId, new ActionWithCodeCallBack() {
                        @Override
                        protected void onFinish(int code, String msg, String data) {
                            PDialogUtil.stopProgress();
                            // 1 logs into the new device by its serial; any other value returns to
                            // the main page.
                            if (CMDeviceUtils.getDeviceInfo2().transDeviceType == 1) {
                                toConnectNewDevice();
                            } else {
                                PDialogUtil.stopProgress();
                                ConnectDevcieLogic.toMainPage(true, context);
                            }
                        }
                    });
                } else {
                    MethodUtils.showToast(context, WorkApp.getDeviceModel().getDeviceOwnerName() + " " + MethodUtils.getString(R.string.device_offline_v2));
                }
        } else {
            // Non-admins skip the server call and only navigate, by the same transDeviceType rule.
            if(CMDeviceUtils.getDeviceInfo2().transDeviceType ==  1) {
                toConnectNewDevice();
            } else {
                PDialogUtil.stopProgress();
                ConnectDevcieLogic.toMainPage(true, context);
            }
        }

    }

    private void toConnectNewDevice() {
         AutoDeviceConnectActivity.startActivityLoginOtherDevice(context,newDeviceModel.deviceSN);
    }

    @Override
    protected boolean checkActionInBack() {
        return true;
    }


}
