/*
 * Drives the Wi-Fi setup bottom sheet used while provisioning a device over Bluetooth. show fills
 * in the current SSID and security type and locks the sheet open. The button handler validates the
 * SSID and password, may ask about a non-2.4 GHz network or an empty password, and then sends the
 * credentials as JSON. That JSON goes to the owning DeviceScanConFragment's startWrite. success
 * and error let the fragment close the sheet or report a failure, and the injected views must be
 * bound before init or show is called.
 */
package com.cm.sjy.ui.device.add;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;

import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.protocol.wxj.WifiInfoRequest;
import com.cm.sjy.utils.CMOsUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NorEditText;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import views.LockableBottomSheetBehavior;

public class DeviceAddSetWifiLogic {
    @ViewInject(R.id.local_net_tips)
    View local_net_tips;
    @ViewInject(R.id.wifi_account)
    NorEditText wifi_account;
    @ViewInject(R.id.wifi_password)
    NorEditText wifi_password;
    @ViewInject(R.id.btn)
    Button btn;
    DeviceScanConFragment fragment;
    /**
     * Security type sent with the credentials; it stays 3 until setCurrentWiFi reads the real
     * value from CMOsUtils.getSecurity.
     */
    private int secrutiType = 3;
    LockableBottomSheetBehavior mBehavior;


    public DeviceAddSetWifiLogic(DeviceScanConFragment fm,LockableBottomSheetBehavior bottomSheetBehavior){
        this.fragment = fm;
        this.mBehavior = bottomSheetBehavior;
    }



    public void init(){
        // Tapping the SSID field opens the system Wi-Fi settings, so the user changes networks
        // there rather than typing a name.
        wifi_account.setOnTListener(new NorEditText.OnTListener() {
            @Override
            public void onClick() {
                CMOsUtils.openWifiSetting(fragment.getActivity());
            }
        });
    }
    @Event({R.id.btn_next, R.id.btn})
    private void onClick(View v) {
        // Fast repeated taps on the same button are ignored before any send or recheck happens.
        if (ViewClickUtil.isFastDoubleClick(v.getId())){
            return;
        }
        if (v.getId() == R.id.btn) {
            sendConnectWifi();
        } else if (v.getId() == R.id.btn_next) {
            // The secondary button restarts the device checks and closes the sheet instead of
            // sending credentials.
            fragment.reCheckAll();
            hide();
        }
        // Runs after either branch, even when sendConnectWifi returned early on a validation
        // failure.
        fragment.hideActionStepBtn();
    }

    public void hide(){
        // The sheet has to be made hideable first; show turns hideability off, and the sheet could
        // not be hidden otherwise.
        mBehavior.setHideable(true);
        mBehavior.setState(5); // STATE_HIDDEN
        PDialogUtil.stopProgress();
    }
    public void show(){
        setCurrentWiFi();
        // Each opening starts with an empty password field but a freshly read SSID.
        wifi_password.setText("");
        mBehavior.setHideable(false);
        mBehavior.setState(3); // STATE_EXPANDED
        //按钮样式
        if (fragment.isBleBoothSetNet()) {
            btn.setText(fragment.getString(R.string.ok_string));
            local_net_tips.setVisibility(View.GONE);
        }
    }

    String sendSSid;

    public void setCurrentWiFi() {
        //当前连接的wifi
        MethodUtils.getCurNetworkStatus(fragment.getActivity());
        WifiManager wifiManager = (WifiManager) fragment.getActivity().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // The SSID comes from the current connection with any surrounding double quotes
            // removed.
            String ssid = CMOsUtils.whetherToRemoveTheDoubleQuotationMarks(wifiManager.getConnectionInfo().getSSID());
            secrutiType = CMOsUtils.getSecurity();//判断wifi是否加密
            wifi_account.setText("" + ssid);
        } else {
            wifi_account.setText("");
        }
    }

    private void showNot2400MWiFi(String ssid, String pwd) {
        try {
            ConfirmDialog messageDialog =
                    new ConfirmDialog(fragment.getActivity(), "", MethodUtils.getString(R.string._not_2400m_wifi_tip),
                            MethodUtils.getString(R.string._wifi_check_change), MethodUtils.getString(R.string._wifi_check_ignore),
                            new UpdateData() {
                                @Override
                                public void update() {
                                    CMOsUtils.openWifiSetting(fragment.getActivity());
                                }

                                @Override
                                public void cancel() {
                                    // Choosing to ignore the warning still sends the credentials
                                    // to the 2.4 GHz-only path unchanged.
                                    sendWifiInfo(ssid, pwd);
                                }
                            });
            messageDialog.show();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    private void showNoPwdDialog(String ssid, String pwd) {
        try {
            ConfirmDialog messageDialog =
                    new ConfirmDialog(fragment.getActivity(), "", MethodUtils.getString(R.string.wifi_pwd_is_null),
                            MethodUtils.getString(R.string.not_pwd), MethodUtils.getString(R.string.input_pwd), new UpdateData() {
                        @Override
                        public void update() {
                            // Only the update choice sends with an empty password; cancel returns
                            // the user to the form.
                            sendWifiInfo(ssid, pwd);
                        }

                        @Override
                        public void cancel() {
                        }
                    });
            messageDialog.show();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    private void sendWifiInfo(String ssid, String pwd) {
        try {
            WifiInfoRequest info = new WifiInfoRequest();
            // Remembers the SSID with a "WiFi:" prefix; the field is kept on this object.
            sendSSid = "WiFi:" + ssid;
            info.setPwd(pwd);
            info.setSsid(ssid);
            info.setType(secrutiType);
            String sendData = new Gson().toJson(info);
            LogUtils.i("DeviceScanADD", sendData);
            // Writes the JSON, with pwd, ssid and type, to the given GATT service and
            // characteristic UUIDs through the fragment's Bluetooth connection.
            fragment.startWrite("0000fff0-0000-1000-8000-00805f9b34fb", "0000fff3-0000-1000-8000-00805f9b34fb", sendData);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }
    private void sendConnectWifi() {
        String ssid = wifi_account.getNorText().toString();
        // The SSID is not trimmed, so any non-empty text passes this check.
        if (ssid.length() <= 0) {
            MethodUtils.showToast(fragment.getActivity(), R.string._wifi_account_limit);
            return;
        }
        String pwd = wifi_password.getNorText().toString().trim();
        // An empty password is allowed, but a non-empty one needs at least 8 characters; for
        // example "abc" (length 3) is rejected with a toast.
        if (pwd.length() > 0 && pwd.length() < 8) {
            MethodUtils.showToast(fragment.getActivity(), R.string._wifi_pwd_limit);
            return;
        }
        // Devices other than CM2_3 are checked for a 2.4 GHz network first; if it is not, the
        // warning dialog takes over.
        if (!fragment.isCM2_3Device()) {
            boolean is2400 = CMOsUtils.is2400MWifi();
            if (!is2400) {
                showNot2400MWiFi(ssid, pwd);
                return;
            }
        }
        // An empty password goes through a confirmation dialog, and any other password is sent
        // directly.
        if (MethodUtils.isEmpty(pwd)) {
            showNoPwdDialog(ssid, pwd);

        } else {
            sendWifiInfo(ssid, pwd);
        }
    }

    public void success() {
        hide();
    }

    public void error(String msg) {
        // Either button only stops the progress indicator; the sheet stays open so the user can
        // retry.
        new ConfirmDialog(fragment.getActivity(), msg, new UpdateData() {
            @Override
            public void update() {
                PDialogUtil.stopProgress();
            }

            @Override
            public void cancel() {
                PDialogUtil.stopProgress();
            }
        }, true, null, true).show();
    }
}
