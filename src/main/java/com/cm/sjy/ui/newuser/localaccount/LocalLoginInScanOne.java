/*
 * Finds a device with a given SN on the local network over UDP, then connects to it through
 * ConnectDevcieLogic. A 5000 ms timeout ends the search with an error dialog that finishes the
 * activity. The device model, cookie and app key that are current when the fragment is built are
 * kept, so a failed connect can restore them through connectToOtherFail.
 */
package com.cm.sjy.ui.newuser.localaccount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.ui.home.v3.ConnectDevcieLogic;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.UDPHelper;
import com.cm.sjy.widget.LoadingConnectDeviceDialog;
import com.cm.weixiangji.R;

import org.xutils.x;

public class LocalLoginInScanOne extends BackFragment {

    /**
     * Set once the wanted device answers, so a timeout message arriving later does nothing.
     */
    private boolean isSearchDevInUdp = false;

    /**
     * Field initializers run at construction, taking the snapshot before a new connection replaces
     * these values.
     */
    private DeviceModel oldDeviceModel = WorkApp.getDeviceModel();
    private String oldDevCookie = LocalLoginHelper.getInstance().getDevCookies();
    private String oldDevAppKey = LocalLoginHelper.getInstance().getAppKey();

    public static LocalLoginInScanOne newInstance(String localDeviceSn) {
        LocalLoginInScanOne localLoginInScanOne = new LocalLoginInScanOne();
        Bundle bundle = new Bundle();
        bundle.putString("deviceSN", localDeviceSn);
        localLoginInScanOne.setArguments(bundle);
        return localLoginInScanOne;
    }

    @Override
    protected void initView() {
        // Closing the progress dialog finishes the activity.
        LoadingConnectDeviceDialog.startConnectDeviceProgress(context, () -> finishActivity());
    }

    @Override
    public void onLazyInitView(Bundle savedState) {
        super.onLazyInitView(savedState);
        String deviceSn = getArguments().getString("deviceSN");
        UDPHelper.getInstance().setCallBack(new UDPHelper.UDPSearchCallBack() {
            @Override
            public boolean hasAccessId() {
                return false;
            }

            @Override
            public void onResult(DeviceModel deviceModel) {
                // Replies from other devices are ignored. A match unregisters the callback and
                // cancels the timeout, then connects 100 ms later through xUtils' task controller.
                if (deviceSn.equals(deviceModel.deviceSN)) {
                    UDPHelper.getInstance().setCallBack(null);
                    isSearchDevInUdp = true;
                    handler.removeMessages(0);
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toConnectNewDevice(deviceModel);
                        }
                    },100);
                }
            }
        });

        DeviceManager.getInstance().searchDevice(false);
        // Message 0 is the timeout and fires 5000 ms after the search starts unless a match
        // removes it first.
        handler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Runs on timeout: stops the progress, unregisters the UDP callback and shows the error
     * dialog.
     */
    Handler handler = new Handler((Message msg) -> {
        if (isSearchDevInUdp) return false;
        LoadingConnectDeviceDialog.stopConnectDeviceProgress();
        UDPHelper.getInstance().setCallBack(null);
        showScanDeviceConnectError();
        return false;
    });

    private void showScanDeviceConnectError() {
        new ConfirmDialog(context,
                MethodUtils.getString(R.string.local_scan_connect_error_title),//标题
                MethodUtils.getString(R.string.local_scan_connect_error_cntent),//内容
                new UpdateData() {
                    @Override
                    public void update() {
                        finishActivity();
                    }

                    @Override
                    public void cancel() {
                        finishActivity();
                    }
                }, true, MethodUtils.getString(R.string.i_konw), false)
                .setCanceViewColor(R.color.base_blue)
                .show();
    }



    private void toConnectNewDevice(DeviceModel deviceModel) {
        // Success needs no action here. Failure restores the snapshot, passing false to
        // connectToOtherFail, and finishes; no saved LocalInfoModel is offered.
        new ConnectDevcieLogic(this, 0, new ConnectDevcieLogic.ConnectResult() {
            @Override
            public void success() {

            }

            @Override
            public void fail() {
                ConnectDevcieLogic.connectToOtherFail(context,oldDeviceModel,oldDevCookie,oldDevAppKey,false);
                finishActivity();
            }

            @Override
            public LocalInfoModel localModel() {
                return null;
            }

        }).connectDevice(deviceModel, true, null);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_local_login_in_scan;
    }

    @Override
    public void onDestroy() {
        // Drops any pending timeout and the UDP callback so neither runs after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        UDPHelper.getInstance().setCallBack(null);
        super.onDestroy();
    }



}
