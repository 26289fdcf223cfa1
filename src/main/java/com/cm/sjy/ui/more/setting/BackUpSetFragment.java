/*
 * Presents backup settings as switches that edit a single DeviceSettingConfig taken from
 * DeviceSettingManager when the fragment is created. A switch only changes this in-memory object.
 * The config is written back in onPause and again in onDestroy. After each save, if Wi-Fi-only
 * transfer is on, WorkApp reports a wap network and LAN auto-upload is off, the running
 * auto-upload tasks are cancelled.
 */
package com.cm.sjy.ui.more.setting;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.data.source.local.setting.DeviceSettingConfig;
import com.cm.sjy.data.source.local.setting.DeviceSettingManager;
import com.cm.sjy.data.source.remote.upload.AutoUploadTasks;
import com.cm.sjy.ui.more.adapter.MultipleMenuItemAdapter;
import com.cm.sjy.utils.LocalDataProvider;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.List;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class BackUpSetFragment extends RVFragment<MultipleMenuItem, BaseViewHolder, MultipleMenuItemAdapter> {

    public static BackUpSetFragment newInstance() {
        Bundle args = new Bundle();
        BackUpSetFragment fragment = new BackUpSetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetched at field initialisation and shared by the switch listener, onPause and onDestroy.
     */
    DeviceSettingConfig config = DeviceSettingManager.getInstance().getConfig();

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        setBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.string_backup_set_title);
    }

    @Override
    protected MultipleMenuItemAdapter initAdapter() {
        MultipleMenuItemAdapter adapter = new MultipleMenuItemAdapter(LocalDataProvider.getInstance().getBackUpSet());
        adapter.setOnItemCheckChangeListener(new MultipleMenuItemAdapter.OnItemCheckChangeListener() {
            @Override
            public void onCheckChange(BaseViewHolder baseViewHolder, MultipleMenuItem item, boolean b) {
                // A second change on the same item id within the throttle window returns before
                // the config is touched.
                if (ViewClickUtil.isFastDoubleClick(item.id)) {
                    return;
                }

                // 仅wifi传输
                if (item.id == R.id.item_transfer_only_wifi) {
                    config.transferOnlyWifi = b;
                }
                // 备份内外网
                if (item.id == R.id.item_transfer_wifi_lan) {
                    // The single LAN switch drives both the LAN and the WAN auto-upload flags.
                    config.wifiLanAutoUpload = b;
                    config.wifiWanAutoUpload = b;
                }
            }
        });
        return adapter;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_app_set_base;
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause stores the changes as soon as the page leaves the foreground; onDestroy
        // saves the same object once more.
        updateConfig(config);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        updateConfig(config);
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new HorizontalDividerItemDecoration.Builder(context)
                .color(getColor(R.color.transparent))
                .sizeProvider((position, parent) -> {
                    // Every divider has zero height, so rows sit flush.
                    return 0;
                }).build();
    }

    private void updateConfig(DeviceSettingConfig config) {
        try {
            DeviceSettingManager.getInstance().updateConfig(config);
            if (config.transferOnlyWifi) {
                // Upload is stopped only when all three hold: Wi-Fi-only is on, the network is a
                // wap one, and LAN auto-upload is off.
                if (WorkApp.isWapNetWork() && !config.wifiLanAutoUpload) {
                    AutoUploadTasks.getInstance().cancel();
                }
            }
        } catch (Exception e) {
            // Failures are printed and logged but not rethrown, so pause and destroy continue.
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * 刷新列表，更新开关状态
     */
    private void refreshRecyclerView() {
        // Posting to the RecyclerView queues the reload on its UI thread. getBackUpSet builds
        // fresh items, so the switches show the current state.
        mRecyclerView.post(() -> {
            List<MultipleMenuItem> menuItems = LocalDataProvider.getInstance().getBackUpSet();
            mAdapter.setNewData(menuItems);
        });
    }
}
