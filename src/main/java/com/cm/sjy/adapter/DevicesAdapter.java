/*
 * Lists devices. Each row shows the owner's name, the online status with the serial number, an
 * icon looked up from the serial, an offline mask and the owner's avatar. When showRemove is set,
 * offline devices replace the right-side avatar with a remove button whose clicks reach the
 * adapter's child-click listener. The divider is hidden on the last data row.
 */
package com.cm.sjy.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.config.DeviceInfo;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.List;

public class DevicesAdapter extends BaseQuickAdapter<DeviceModel, BaseViewHolder> {

    public DevicesAdapter(List<DeviceModel> data) {
        super(R.layout.item_device_v2, data);
    }

    /**
     * Read at bind time, so changing it takes effect only after the rows are rebound.
     */
    public boolean showRemove = false;

    @Override
    protected void convert(BaseViewHolder helper, DeviceModel item) {
        // An empty or null serial becomes an empty string before the lookup and the display.
        String deviceSN = "";
        if (!TextUtils.isEmpty(item.deviceSN)) {
            deviceSN = item.deviceSN;
        }
        DeviceInfo info = CMDeviceUtils.getDeviceInfoSN(deviceSN);

        String deviceName = item.getDeviceOwnerName();
        String status = MethodUtils.getString(item.isCommOnline() ? R.string.device_online_v2 : R.string.device_offline_v2);
        String showSn = String.format(MethodUtils.getString(R.string.item_device_sn), status, deviceSN);
        // The mask is shown for offline devices, and img_cb is shown only for devices that
        // isNewDevice does not flag as new.
        helper.setText(R.id.txt_top, deviceName).setText(R.id.txt_bottom, showSn)
                .setImageResource(R.id.img_left, info.drawableId)
                .setVisible(R.id.img_mask, !item.isCommOnline())
                .setVisible(R.id.img_cb, !CMDeviceUtils.isNewDevice(item));
        if (showRemove && !item.isCommOnline()) {
            helper.setVisible(R.id.img_right, false)
                    .setVisible(R.id.btn_right, true).addOnClickListener(R.id.btn_right);
        } else {
            helper.setVisible(R.id.img_right, true).setVisible(R.id.btn_right, false);
        }
        WorkApp.finalBitmap.displayCircle(((ImageView) helper.getView(R.id.img_right)), item.ownerImg);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position, List<Object> payloads) {
        super.onBindViewHolder(baseViewHolder, position, payloads);
        // The last data row hides its divider and earlier rows show it. Positions past the data
        // list are left unchanged.
        if (position == mData.size() - 1) {
            baseViewHolder.setVisible(R.id.v_line, false);
        } else if (position < mData.size() - 1) {
            baseViewHolder.setVisible(R.id.v_line, true);
        }
    }


}
