/*
 * Builds a read-only list of device details in three groups: name, SN and version; IP, MAC and
 * Wi-Fi; used and total storage. initAdapter fills it from the cached device info. Each
 * onSupportVisible loads the info from the device again and replaces the list through the same
 * getInfoItems. Rows do not react to taps because no click listener is supplied.
 */
package com.cm.sjy.ui.device.manager.dm;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.http.LoadDeviceInfo2;
import com.cm.sjy.protocol.response.GetDeviceInfo2Resp;
import com.cm.sjy.ui.more.adapter.MultipleMenuItemAdapter;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

/**
 * 设备信息: read-only rows with the current device's name, serial, network and storage. The rows
 * are shown from the cached device info first and refreshed from the device each time the page
 * becomes visible.
 */
public class DMDevcieInfoFragment extends RVFragment<MultipleMenuItem, BaseViewHolder, MultipleMenuItemAdapter> {

    public static DMDevcieInfoFragment newInstance() {
        Bundle args = new Bundle();
        DMDevcieInfoFragment fragment = new DMDevcieInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_device_setting;
    }

    @Override
    protected MultipleMenuItemAdapter initAdapter() {
        // getInfoItems reads the info without a null check, so cached device info must already
        // exist when the adapter is built.
        return new MultipleMenuItemAdapter(getInfoItems(CMDeviceUtils.getDeviceInfo2()));
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return null;
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        // Dividers are transparent and zero-sized, so no line is drawn between rows.
        return new HorizontalDividerItemDecoration.Builder(context).color(getColor(R.color.transparent))
                .sizeProvider((position, parent) -> 0)
                .build();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        new LoadDeviceInfo2().onlyloadDeviceInfo2(resp -> {
            // The reply is dropped if the fragment has been detached or the adapter isn't built
            // yet.
            if (isAdded() && mAdapter != null) {
                mAdapter.setNewData(getInfoItems(resp));
            }
        });
    }

    private List<MultipleMenuItem> getInfoItems(GetDeviceInfo2Resp info) {
        List<MultipleMenuItem> items = new ArrayList<>();
        // Each group opens with an empty type-1000 item and closes with an empty type-1001 item; a
        // type-1003 item follows the first two groups but not the last.
        items.add(new MultipleMenuItem(0, 1000, ""));
        items.add(new MultipleMenuItem(0, 1, MethodUtils.getString(R.string._device_name), new MultipleMenuItem.ItemText(CMDeviceUtils.getDeviceName())));
        items.add(new MultipleMenuItem(0, 1, "SN", new MultipleMenuItem.ItemText(value(WorkApp.getDeviceModel().deviceSN))));
        // The version and Wi-Fi rows are left out when empty, whereas SN, IP and MAC show "--"
        // instead.
        if (!StringUtils.isEmptyOrNull(info.getAppName())) {
            items.add(new MultipleMenuItem(0, 1, MethodUtils.getString(R.string.device_version), new MultipleMenuItem.ItemText(info.getAppName())));
        }
        items.add(new MultipleMenuItem(0, 1001, ""));
        items.add(new MultipleMenuItem(0, 1003, ""));

        items.add(new MultipleMenuItem(0, 1000, ""));
        items.add(new MultipleMenuItem(0, 1, MethodUtils.getString(R.string.network_ip), new MultipleMenuItem.ItemText(value(info.getLocationIp()))));
        items.add(new MultipleMenuItem(0, 1, "MAC", new MultipleMenuItem.ItemText(value(info.mac))));
        if (!StringUtils.isEmptyOrNull(info.ssid)) {
            items.add(new MultipleMenuItem(0, 1, "Wi-Fi", new MultipleMenuItem.ItemText(info.ssid)));
        }
        items.add(new MultipleMenuItem(0, 1001, ""));
        items.add(new MultipleMenuItem(0, 1003, ""));

        items.add(new MultipleMenuItem(0, 1000, ""));
        // The storage text fills the device_storage_info format with the used capacity first and
        // the total second.
        items.add(new MultipleMenuItem(0, 1, MethodUtils.getString(R.string.used_capacity),
                new MultipleMenuItem.ItemText(String.format(MethodUtils.getString(R.string.device_storage_info), info.getUserdCapacity(), info.getCapacity()))));
        items.add(new MultipleMenuItem(0, 1001, ""));
        return items;
    }

    /**
     * An unknown value is shown as "--".
     */
    private String value(String value) {
        return StringUtils.isEmptyOrNull(value) ? "--" : value;
    }
}
