/*
 * Binds DeviceModel rows for the device list: name, SN, icon and online dot, plus a label marking
 * either the current device or the user's most recently used one. The recent device is kept per
 * user in shared storage, under a key built from the access id. setLatelyDevice writes it, and it
 * is read both here and by the list fragment's auto-connect. Only offline devices can be swiped,
 * and the row content and the right swipe button are registered as child clicks for the fragment
 * to handle.
 */
package com.cm.sjy.ui.home.v3;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.widget.CMEasySwipeMenuLayout;
import com.cm.sjy.widget.ViewPagerNoSlide;
import com.cm.weixiangji.R;

import java.util.List;

import views.OnLineImageView;

public class V3DevicesAdapter extends BaseQuickAdapter<DeviceModel, BaseViewHolder> {
    /**
     * Position of the current device in the data, updated as rows are bound; -1 means none, and
     * the fragment resets it to -1 after a failed connection.
     */
    private int selectDeviceIndex = -1;

    public V3DevicesAdapter(List<DeviceModel> data) {
        super(R.layout.item_device_v3, data);
    }

    /**
     * When false, convert hides each row's online dot and aligns the SN with the name's left edge.
     */
    public boolean showOnlinePoint = true;

    public void showOnlinePoint(boolean show) {
        showOnlinePoint = show;
    }

    private ViewPagerNoSlide viewPager;

    public void setViewPager(ViewPagerNoSlide vp) {
        this.viewPager = vp;
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceModel model) {
        if (model == null) return;
        String ndevicesn = model.deviceSN;
        // A null or empty SN becomes "" so the text, the icon lookup and the recent-device
        // comparison all work on a non-null string.
        if (TextUtils.isEmpty(ndevicesn)) {
            ndevicesn = "";
        }
        CMDeviceUtils.getDeviceInfoSN(ndevicesn);
        helper.setText(R.id.txt_device_name, model.getDeviceOwnerName())
                .setText(R.id.txt_device_sn, ndevicesn)
                .setImageResource(R.id.image_device_icon, CMDeviceUtils.deviceDrawableResSmall(ndevicesn));
        // 设置当前连接设备
        if (model.getDeviceId().equals(WorkApp.getDeviceModel().getDeviceId())) {
            helper.setText(R.id.txt_is_current_device, MethodUtils.getString(R.string.string_current_))
                    .setVisible(R.id.txt_is_current_device, true);
        }
        // 设置最近登录设备
        else {
            String mLatelyDeviceSn = getLatelyDevice();
            if (StringUtils.isEmptyOrNull(mLatelyDeviceSn)) {
                helper.setVisible(R.id.txt_is_current_device, false);
            } else if (ndevicesn.equals(mLatelyDeviceSn)) {
                helper.setText(R.id.txt_is_current_device, MethodUtils.getString(R.string.string_current_lately))
                        .setVisible(R.id.txt_is_current_device, true);
            } else {
                helper.setVisible(R.id.txt_is_current_device, false);
            }
        }
        // 设置选中 --设备管理
        if (model.getDeviceId().equals(WorkApp.getDeviceModel().getDeviceId())) {
            // Set only while the current device's row is bound, so the value stays unchanged until
            // that row is drawn.
            selectDeviceIndex = mData.indexOf(model);
        }
        // 设置在线状态
        OnLineImageView online = helper.getView(R.id.txt_device_status);
        online.setOnline(model.isCommOnline());
        // The description is hidden when disExtranetAccess equals 1.
        helper.setGone(R.id.txt_des, model.disExtranetAccess == 1);
        helper.addOnClickListener(wspeer.R.id.content);
        helper.addOnClickListener(wspeer.R.id.right);
        View eastswipe = helper.getView(R.id.eastswipe);
        if (eastswipe != null) {
            CMEasySwipeMenuLayout easySwipe = ((CMEasySwipeMenuLayout) eastswipe);
            // Online devices cannot be swiped and get no pager; offline devices can be swiped open
            // to reach the right button, and their swipe layout gets the pager.
            easySwipe.setCanLeftSwipe(!model.isCommOnline());
            //在线设备不禁止viewpager
            easySwipe.setViewPager(model.isCommOnline() ? null : viewPager);
        }
        helper.setVisible(R.id.txt_device_ower_tag, model.getDevicePermission() == 1);
        if (!showOnlinePoint) {
            online.setVisibility(View.GONE);
            TextView tvSn = helper.getView(R.id.txt_device_sn);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvSn.getLayoutParams();
            layoutParams.leftToLeft = R.id.txt_device_name;
            tvSn.setLayoutParams(layoutParams);
        }
    }

    public int getSelectDeviceIndex() {
        return selectDeviceIndex;
    }

    public void setSelectDeviceIndex(int selectDeviceIndex) {
        this.selectDeviceIndex = selectDeviceIndex;
    }

    /**
     * A null model clears the stored device; with no signed-in user nothing is written.
     */
    public static void setLatelyDevice(DeviceModel mDeviceModel) {
        if (WorkApp.getUserMe() != null) {
            if (mDeviceModel == null) {
                WorkApp.getShare().remove("Lately_Device" + WorkApp.getUserMe().getAccessId());
            } else {
                WorkApp.getShare().put("Lately_Device" + WorkApp.getUserMe().getAccessId(), mDeviceModel.deviceSN);
            }
        }
    }

    /**
     * Returns null when there is no user; because the key includes the access id, each account has
     * its own recent device.
     */
    public static String getLatelyDevice() {
        if (WorkApp.getUserMe() != null) {
            return WorkApp.getShare().getString("Lately_Device" + WorkApp.getUserMe().getAccessId());
        }
        return null;
    }
}
