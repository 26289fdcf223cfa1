/*
 * Final screen after a device has joined Wi-Fi: it shows the device's local name as the subtitle.
 * Both its button and the back key finish the hosting activity.
 */
package com.cm.sjy.ui.device.add;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.widget.TextView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.ViewInject;

public class DeviceSetNetSuccessFragment extends BaseSupportFragment {
    @ViewInject(R.id.txt_ble3_success_second_title)
    TextView txt_ble3_success_second_title;
    @ViewInject(R.id.btn_main_success)
    TextView btn_main_success;

    public static DeviceSetNetSuccessFragment newInstance(String deviceLocalName, String deviceSn) {
        DeviceSetNetSuccessFragment fragment = new DeviceSetNetSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceLocalName", deviceLocalName);
        bundle.putString("deviceSn", deviceSn);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_device_set_wifi_success;
    }

    @Override
    protected void initView() {
        BluetoothDevice bluetoothDevice = getArguments().getParcelable("BLE_DEVICE");
        String deviceLocalName = getArguments().getString("deviceLocalName");
        String deviceSn = getArguments().getString("deviceSn");
        // Appending "" makes a missing name show as the text "null" instead of passing null to
        // setText.
        txt_ble3_success_second_title.setText(deviceLocalName + "");
        btn_main_success.setOnClickListener((v) -> {
            finishActivity();
        });

    }

    @Override
    public boolean onBackPressedSupport() {
        finishActivity();
        return true;
    }
}
