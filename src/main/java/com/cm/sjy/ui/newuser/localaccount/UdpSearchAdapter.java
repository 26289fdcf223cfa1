/*
 * Binds each found device to an adapter_ble_scan_device row: owner name, serial number, an icon
 * chosen from the serial, and a current-device label shown only for the active device while
 * showCurrent is true.
 */
package com.cm.sjy.ui.newuser.localaccount;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

public class UdpSearchAdapter extends BaseQuickAdapter<DeviceModel, BaseViewHolder> {
    /**
     * Defaults to true, so the label appears unless setShowCurrent(false) is called.
     */
    private boolean showCurrent = true;

    public UdpSearchAdapter() {
        // Starts with no data; rows appear once setNewData supplies a list.
        super(R.layout.adapter_ble_scan_device, null);
    }

    public void setShowCurrent(boolean showCurrent) {
        this.showCurrent = showCurrent;
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceModel item) {
        try {
            // The serial line is hidden when deviceSN is the empty string.
            helper.setText(R.id.txt_name, item.getDeviceOwnerName())
                    .setText(R.id.txt_des, item.deviceSN)
                    .setVisible(R.id.txt_des, !item.deviceSN.equals(""))
                    .setImageResource(R.id.img_icon, CMDeviceUtils.deviceDrawableResSmall(item.deviceSN));

            if (item.getDeviceId().equals(WorkApp.getDeviceModel().getDeviceId()) && showCurrent) {
                helper.setText(R.id.txt_is_current_device, MethodUtils.getString(R.string.string_current_))
                        .setVisible(R.id.txt_is_current_device, true);
            } else {
                helper.setText(R.id.txt_is_current_device, MethodUtils.getString(R.string.string_current_))
                        .setVisible(R.id.txt_is_current_device, false);
            }

        } catch (Exception e) {
            // Any exception while binding is only logged, so the row may be left partly filled.
            LogUtils.e(e.toString());
        }


    }
}
