/*
 * Entry screen for adding a device, with two routes: a Bluetooth scan after a permission check, or
 * a UDP network search. A toolbar menu item can also open the scan page. An activity result with
 * the matching request code and OK status reopens the Bluetooth scan while this screen is visible.
 */
package com.cm.sjy.ui.device.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;

public class TipsFragment extends BaseSupportFragment {

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_one_sacn;
    }

    @Override
    protected void initToolbar(View mRoot) {
        super.initToolbar(mRoot);
        setV3Back();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_device_add_tips;
    }

    public static TipsFragment newInstance() {
        TipsFragment tipsFragment = new TipsFragment();
        Bundle args = new Bundle();
        tipsFragment.setArguments(args);
        return tipsFragment;
    }

    @Override
    protected void initView() {
        setV3CenterTitle(R.string.device_add_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_v3_sacn) {
            toScanPage(true);
        }
        // Returns true for every item, so menu selection never falls through to other handlers.
        return true;
    }

    @Event(value = {R.id.add_btn, R.id.add_net_btn})
    private void onClick(View v) {
        if (ViewClickUtil.isFastDoubleClick(v.getId()))
            return;
        if (v.getId() == R.id.add_btn) {
            // The Bluetooth scan is started only from the callback, after checkPermissionsOk
            // reports the permissions are in place.
            DeviceAddActivity.checkPermissionsOk(() -> start(BleScanFragment.newInstance(false)));
        } else if (v.getId() == R.id.add_net_btn) {
             start(UdpSearchDeviceFm.newInstance());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three conditions must hold: request code 65537, RESULT_OK, and this fragment
        // currently visible; otherwise the result is ignored.
        if (requestCode == 65537 && resultCode == Activity.RESULT_OK && isVisible()) {
            DeviceAddActivity.checkPermissionsOk(() -> start(BleScanFragment.newInstance(false)));
        }
    }
}
