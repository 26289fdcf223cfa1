/*
 * A home-screen banner about the device's free package. onSupportVisible hands the fragment and
 * this view to TaoCanRequestHelper. setOpenDevicePackageState then shows the banner with the day
 * count from the response, or hides it. Closing the banner records the current device id in a
 * static map, which suppresses the banner for that device for the rest of the process.
 * setDeviceV3Fragment must be called before a tap or onSupportVisible, because both read the
 * fragment.
 */
package com.cm.sjy.ui.home.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.ui.openedition.service.OpenDevicePackageStateResp;
import com.cm.sjy.ui.openedition.service.OpenEditionService;
import com.cm.sjy.ui.openedition.service.TaoCanRequestHelper;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.concurrent.ConcurrentHashMap;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ViewHomeCmpNetLayout extends FrameLayout {
    @ViewInject(R.id.home_view_arrow_right)
    TextView home_view_arrow_right;
    @ViewInject(R.id.item_name)
    TextView item_name;
    DeviceV3Fragment mDeviceV3Fragment;
    int diskStatus = -1;
    /**
     * Static, so shared by every instance and kept when the view is recreated, but held only in
     * memory and cleared when the process ends. Key and value are both the device id.
     */
    static final ConcurrentHashMap<String, String> checkIsClose = new ConcurrentHashMap<>();

    public ViewHomeCmpNetLayout(@NonNull Context context) {
        super(context);
    }

    public ViewHomeCmpNetLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewHomeCmpNetLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Sets the link text and a default title. setOpenDevicePackageState later replaces the title
     * with one formatted with the day count.
     */
    public void init(Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.home_view_cmp_net_layout, this);
        x.view().inject(this);
        home_view_arrow_right.setText(R.string.free_package_timeout_top_message_click);
        item_name.setText(R.string.free_package_timeout_top_message_title);
    }

    public ViewHomeCmpNetLayout setDeviceV3Fragment(DeviceV3Fragment deviceV3Fragment) {
        this.mDeviceV3Fragment = deviceV3Fragment;
        return this;
    }

    @Event({R.id.home_view_arrow_right})
    private void onClick(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId())) return;
        // The web page is opened with the fragment's activity, so a null fragment here throws.
        OpenEditionService.getInstance().toWebPage(mDeviceV3Fragment.getActivity());
    }

    @Event({R.id.item_delete})
    private void onClose(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId())) return;
        checkIsClose.put(WorkApp.getDeviceModel().getDeviceId(), WorkApp.getDeviceModel().getDeviceId());
        setVisibility(GONE);
    }

    public void checkCanUsedPersonalFilePermission(boolean canUsed) {

    }

    public void onSupportVisible() {
        TaoCanRequestHelper.checkHasFreePackage(mDeviceV3Fragment, this);
    }

    /**
     * The dismissed check comes first and returns without touching visibility, so a closed banner
     * stays hidden even when the response asks for tips. A null response hides it. With isShowTips
     * true and getDay 3, the title is formatted with 3.
     */
    public void setOpenDevicePackageState(OpenDevicePackageStateResp openDevicePackageStateResp) {
        if (checkIsClose.containsKey(WorkApp.getDeviceModel().getDeviceId())) return;
        if (openDevicePackageStateResp != null && openDevicePackageStateResp.isShowTips()) {
            setVisibility(VISIBLE);
            item_name.setText(MethodUtils.getString(R.string.free_package_timeout_top_message_title, openDevicePackageStateResp.getDay()));
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * checkDisk returns -1 for no message. Any other value is compared with string resource ids
     * and otherwise shown as a resource id.
     */
    private void showFormatDiskTopMessage() {
        diskStatus = CMDeviceUtils.checkDisk();
        if (diskStatus != -1) {
            home_view_arrow_right.setText("");
            if (diskStatus == R.string.disk_is_no_format) {
                if (CMDeviceUtils.isDeviceAdmin()) {
                    item_name.setText(R.string.home_disk_tips3);
                    home_view_arrow_right.setText(R.string.home_disk_tips3_to_format);
                } else {
                    item_name.setText(R.string.home_disk_tips2);
                }
            } else if (diskStatus == R.string.in_the_mount) {
                item_name.setText(R.string.home_disk_tips1);
            } else {
                item_name.setText(diskStatus);
            }
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

}
