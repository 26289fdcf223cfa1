/*
 * Binds scanned BLE device entries to list rows, deriving each row's title, type label and icon
 * from the device's advertised name. convert splits that name on a resource key to find a type
 * suffix, and showName turns the type into the displayed title.
 */
package com.cm.sjy.ui.device.add;

import android.bluetooth.BluetoothDevice;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.ui.ble.BleDeviceBean;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMOsUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

public class BleDeviceScanAdapter extends BaseQuickAdapter<BleDeviceBean, BaseViewHolder> {
    public BleDeviceScanAdapter() {
        super(R.layout.adapter_ble_scan_device, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, BleDeviceBean item) {
        try {
            BluetoothDevice device = item.getDevice();
            String deviceName = CMOsUtils.getBleName(device, item);
            // String.split treats the resource string as a regular expression, so any regex
            // characters in it change how the name is cut.
            String[] split = deviceName.split(MethodUtils.getString(R.string._ble_scan_device_key3));
            String deviceType = "";
            // The device type is the bracketed suffix after the key, e.g. "...(type)"
            if (split.length == 2) {
                deviceType = split[1].replace("(", "").replace(")", "");
                // Only the type text itself is removed from the full name; the key and the
                // parentheses stay in deviceName.
                deviceName = deviceName.replace(deviceType, "");
            }

            // When the split does not give exactly two parts, deviceType stays empty, so the label
            // is hidden and the icon is chosen for an empty type.
            helper.setText(R.id.txt_name, showName(deviceName, deviceType))
                    .setText(R.id.txt_des, deviceType)
                    .setVisible(R.id.txt_des, !deviceType.equals(""))
                    .setImageResource(R.id.img_icon, CMDeviceUtils.deviceDrawableResSmall(deviceType));
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }


    /**
     * The type checks run in a fixed order and the first match wins: a CMP type replaces the name
     * with a fixed string, CM1 to CM3 append I, II or III plus a suffix string, and any other type
     * returns the name unchanged.
     */
    public static String showName(String deviceName, String deviceType) {
        if (CMDeviceUtils.isCMP(deviceType)) {
            return MethodUtils.getString(R.string._scan_bind_cme);
        } else if (CMDeviceUtils.isCM1(deviceType)) {
            return deviceName + "I" + MethodUtils.getString(R.string.device_name_dw);
        } else if (CMDeviceUtils.isCM2(deviceType)) {
            return deviceName + "II" + MethodUtils.getString(R.string.device_name_dw);
        } else if (CMDeviceUtils.isCM3(deviceType)) {
            return deviceName + "III" + MethodUtils.getString(R.string.device_name_dw);
        }
        return deviceName;
    }
}
