/*
 * A home-screen card that reports the state of an attached disk, refreshed each time
 * onSupportVisible runs. It calls CMDeviceUtils.checkDisk and treats -1 as nothing to show. Other
 * results select the message, and for an unformatted disk only a device admin gets a link. The
 * link opens the disk manager screen in DMBaseBottomActivity and needs the fragment set through
 * setDeviceV3Fragment.
 */
package com.cm.sjy.ui.home.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cm.sjy.ui.device.manager.disk.DiskContentFragment;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import me.yokeyword.fragmentation.SupportActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ViewHomeDiskLayout extends FrameLayout {
    @ViewInject(R.id.item_icon)
    ImageView item_icon;
    @ViewInject(R.id.home_view_arrow_right)
    TextView home_view_arrow_right;
    @ViewInject(R.id.item_name)
    TextView item_name;
    DeviceV3Fragment mDeviceV3Fragment;
    /**
     * Last checkDisk result. It is -1 when hidden; otherwise it is a string resource id.
     */
    int diskStatus = -1;

    public ViewHomeDiskLayout(@NonNull Context context) {
        super(context);
    }

    public ViewHomeDiskLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewHomeDiskLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Reuses the USB/HDMI layout with a disk icon. The format link starts hidden and is shown only
     * for an admin facing an unformatted disk.
     */
    public void init(Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.home_view_usb_hdmi_layout, this);
        x.view().inject(this);
        item_icon.setImageResource(R.drawable.home_view_disk_icon);
        home_view_arrow_right.setText(R.string.home_disk_tips3_to_format);
        home_view_arrow_right.setVisibility(GONE);

    }

    public ViewHomeDiskLayout setDeviceV3Fragment(DeviceV3Fragment deviceV3Fragment) {
        this.mDeviceV3Fragment = deviceV3Fragment;
        return this;
    }

    public void checkCanUsedPersonalFilePermission(boolean canUsed) {

    }

    @Event({R.id.home_view_arrow_right})
    private void onClick(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId())) return;
        // Acts only while the link is showing. The fragment's activity must be a Fragmentation
        // SupportActivity for the cast.
        if (home_view_arrow_right.getVisibility() == VISIBLE)
            DMBaseBottomActivity.startActivity((SupportActivity) mDeviceV3Fragment.getActivity(),
                    DiskContentFragment.newInstance(), MethodUtils.getString(R.string.disk_manager), true);
    }

    public void onSupportVisible() {
        showFormatDiskTopMessage();
    }

    /**
     * The link is reset to GONE first, so a link shown on an earlier pass does not stay after the
     * disk state changes.
     */
    private void showFormatDiskTopMessage() {
        diskStatus = CMDeviceUtils.checkDisk();
        if (diskStatus != -1) {
            home_view_arrow_right.setVisibility(GONE);
            if (diskStatus == R.string.disk_is_no_format) {
                if (CMDeviceUtils.isDeviceAdmin()) {
                    item_name.setText(R.string.home_disk_tips3);
                    home_view_arrow_right.setVisibility(VISIBLE);
                } else {
                    item_name.setText(R.string.home_disk_tips2);
                }
            } else if (diskStatus == R.string.in_the_mount) {
                item_name.setText(R.string.home_disk_tips1);
            } else {
                // setText(int) treats diskStatus as a string resource id, so checkDisk must return
                // a valid one here.
                item_name.setText(diskStatus);
            }
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

}
