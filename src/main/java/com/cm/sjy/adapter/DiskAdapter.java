/*
 * Binds storage-disk rows for two item types, each mapped to its own layout in the constructor;
 * convert fills a row from the item's ItemDisk value. Full disk rows show admin-only controls,
 * used/total size text, a wave progress bar and a default-disk mark read from shared preferences.
 * A row is the default when the stored lastDeviceDisk equals the current device id and the stored
 * diskSerial equals this disk's serial. Tapping the mark saves that disk through saveDeviceDisk
 * and redraws every row so the mark moves. A final pass hides several controls on CMP devices.
 */
package com.cm.sjy.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.ui.device.manager.smart.SmartInfoActivity;
import com.cm.sjy.ui.more.adapter.MultipleMenuItemAdapter;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.widget.WaveProgressBar;
import com.cm.weixiangji.R;

import java.util.List;

/**
 * 存储空间
 */
public class DiskAdapter extends MultipleMenuItemAdapter {

    private int diskModel;

    /**
     * ItemType.DISK_ITEM is a disk with usage data and a default-disk choice; DISK_ITEM_NO_format
     * uses the no-format layout and only shows the serial and a description.
     */
    public DiskAdapter(List<MultipleMenuItem> data) {
        // The list is passed straight to the multi-type base adapter; the item types registered
        // next decide which layout each row inflates.
        super(data);
        addItemType(MultipleMenuItem.ItemType.DISK_ITEM, R.layout.item_menu_disk_info);
        addItemType(MultipleMenuItem.ItemType.DISK_ITEM_NO_format, R.layout.item_menu_disk_info_no_format);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultipleMenuItem item) {
        super.convert(helper, item);
        switch (helper.getItemViewType()) {
            case MultipleMenuItem.ItemType.DISK_ITEM:
                // The whole full-disk binding sits in this try, so a failed cast of itemValue or a
                // null field stops binding part way and only prints the stack trace.
                try {
                    MultipleMenuItem.ItemDisk itemDisk = (MultipleMenuItem.ItemDisk) item.itemValue;
                    final long useStorage = itemDisk.data.optLong("userdCapacity");
                    final long allStorage = itemDisk.data.optLong("capacity");
                    // Edit, format and the SMART title and value appear only for a device admin.
                    // The four addOnClickListener ids are reported through the adapter's
                    // child-click listener.
                    helper.setVisible(R.id.image_edit, CMDeviceUtils.isDeviceAdmin())
                            .setVisible(R.id.btn_format, CMDeviceUtils.isDeviceAdmin())
                            .setVisible(R.id.txt_smart_title, CMDeviceUtils.isDeviceAdmin())
                            .setVisible(R.id.txt_samrt_value, CMDeviceUtils.isDeviceAdmin())
                            .setText(R.id.txt_disk_des, "SN:" + itemDisk.diskSn)
                            .setText(R.id.txt_stroage_value, CMConvertUtils.byte2FitMemorySize(useStorage) + "/" + CMConvertUtils.byte2FitMemorySize(allStorage))
                            .addOnClickListener(R.id.btn_format)
                            .addOnClickListener(R.id.txt_samrt_value)
                            .addOnClickListener(R.id.image_disk_check)
                            .addOnClickListener(R.id.image_edit);

                    // Both stored values must match. The same disk serial on a different device,
                    // or the right device with another serial, shows the "set as default" text and
                    // the unselected icon.
                    if (WorkApp.getDeviceModel().getDeviceId().equals(WorkApp.getShare().getString("lastDeviceDisk")) && itemDisk.diskSerial.equals(WorkApp.getShare().getString("diskSerial"))) {
                        helper.setText(R.id.txt_set_normal_disk, R.string.normal_disk)
                                .setImageResource(R.id.image_disk_check, R.drawable.chose_pre_select_type);
                    } else {
                        helper.setText(R.id.txt_set_normal_disk, R.string.set_normal_disk)
                                .setImageResource(R.id.image_disk_check, R.drawable.chose_select_type);
                    }
                    // Set after addOnClickListener. A View keeps one OnClickListener, so a tap on
                    // the check image runs this default-disk handler.
                    helper.setOnClickListener(R.id.image_disk_check, getSetNormalDiskOnClickListener(itemDisk))
                            .setOnClickListener(R.id.txt_set_normal_disk, getSetNormalDiskOnClickListener(itemDisk));
                    // Long integer division truncates to a whole percent before the float cast,
                    // e.g. 150 used of 1000 gives 100*150/1000 = 15. A zero capacity gives 0
                    // instead of an ArithmeticException.
                    float progress = allStorage == 0 ? 0 : (float) (100 * useStorage / allStorage);
                    WaveProgressBar waveProgressBar = helper.getView(R.id.wave_bar);
                    // Tiny but nonzero usage, e.g. 5 of 1000, truncates to 0. It is raised to 0.01
                    // so the bar does not look empty.
                    if (useStorage != 0 && progress < 0.01) {
                        progress = (float) 0.01;
                    }
                    // At 90 percent or more the wave uses the first color pair, otherwise the
                    // second. The progress value is set the same way in both branches.
                    if (progress >= 90) {
                        waveProgressBar.setFrontWaveColor(Color.parseColor("#FE502E"));
                        waveProgressBar.setBehidWaveColor(Color.parseColor("#FF895A"));
                        waveProgressBar.setProgress(progress);
                    } else {
                        waveProgressBar.setFrontWaveColor(Color.parseColor("#36B37C"));
                        waveProgressBar.setBehidWaveColor(Color.parseColor("#66DAB3"));
                        waveProgressBar.setProgress(progress);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case MultipleMenuItem.ItemType.DISK_ITEM_NO_format:
                // Unlike the full-disk case this branch has no try, so a failed cast or a null
                // field here propagates out of convert.
                MultipleMenuItem.ItemDisk itemDisk = (MultipleMenuItem.ItemDisk) item.itemValue;
                helper.setVisible(R.id.image_edit, CMDeviceUtils.isDeviceAdmin())
                        .setVisible(R.id.btn_format, CMDeviceUtils.isDeviceAdmin())
                        .addOnClickListener(R.id.btn_format)
                        .addOnClickListener(R.id.image_edit)
                        .setText(R.id.txt_disk_des, "SN:" + itemDisk.diskSn);
                // A mount status of "1" hides the format button even for an admin, overriding the
                // admin visibility set just above.
                if (itemDisk.diskMountStatus.equals("1")) {
                    helper.setVisible(R.id.btn_format, false);
                }
                // In this layout the default-disk text view shows the item's own description
                // instead.
                helper.setText(R.id.txt_set_normal_disk, itemDisk.des);
                break;
        }
        // Runs after either case and so overrides the visibility chosen above. setGone(id, false)
        // removes a view and its space. setVisible(id, false) only makes it invisible, so the
        // SMART views keep their space.
        if (CMDeviceUtils.isCMP()) {
            //CMP版本需要隐藏很多东西
            helper.setGone(R.id.btn_format, false)
                    .setVisible(R.id.txt_smart_title, false)
                    .setVisible(R.id.txt_samrt_value, false)
                    .setGone(R.id.image_disk_check, false)
                    .setGone(R.id.txt_set_normal_disk, false);
        }
    }

    /**
     * The listener captures the ItemDisk bound at bind time. Only a formatted disk (isFormat) is
     * saved as default, so a tap on an unformatted one does nothing.
     */
    private View.OnClickListener getSetNormalDiskOnClickListener(MultipleMenuItem.ItemDisk itemDisk) {
        return view -> {
            if (itemDisk.isFormat) {
                GetDiskListWXJHttpBaseInter.saveDeviceDisk(WorkApp.getDeviceModel().getDeviceId(), itemDisk.diskSerial, itemDisk.name, itemDisk.diskSn);
                // Each row reads the default from preferences in convert, so rebinding all rows
                // clears the old default's mark and sets the new one.
                notifyDataSetChanged();
            }
        };
    }

    int i;


    /**
     * Inflates one detail line under layout with value as its text. When isLink is set, it shows
     * the arrow, removes the divider and opens SmartInfoActivity for diskName on tap.
     */
    private void addItemDiskDetail(LinearLayout layout, LayoutInflater layoutInflater, BaseViewHolder helper, String value, boolean isLink, String diskName) {
        // Inflated with no parent, so the root layout params from XML are dropped. Full width and
        // wrapped height are set explicitly on the next line.
        View view = layoutInflater.inflate(R.layout.item_menu_disk_info_detail, null, false);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView txtValue = view.findViewById(R.id.txt_value);
        txtValue.setText(value);
        if (isLink) {
            view.findViewById(R.id.img_right_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.line).setVisibility(View.GONE);
            view.setOnClickListener(v -> {
                SmartInfoActivity.startActivity(mContext, diskName);
            });
        }
        layout.addView(view);
    }

    public int getDiskModel() {
        return diskModel;
    }

    public void setDiskModel(int diskModel) {
        this.diskModel = diskModel;
    }
}
