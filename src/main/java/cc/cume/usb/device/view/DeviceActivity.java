package cc.cume.usb.device.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cc.cume.usb.device.utils.LogUtils;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.ui.peripheral.PeripheralFm;

/**
 * Opened once the phone, connected over OTG, has been recognised as the bound device's peer. It
 * shows the peripherals of the device, with the phone itself listed as the OTG row, and closes
 * when the OTG link drops.
 */
public class DeviceActivity extends BaseSupportActivity {

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        loadRootFragment(PeripheralFm.newInstance());
    }

    @Override
    protected void initView() {

    }

    @Override
    protected IntentFilter initReceiverFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("otgDisConnect");
        return filter;
    }

    @Override
    protected void onMyReceive(Context context, Intent intent) {
        if ("otgDisConnect".equals(intent.getAction())) {
            LogUtils.d("DeviceActivity otg disconnected, finish");
            finish();
        }
    }
}
