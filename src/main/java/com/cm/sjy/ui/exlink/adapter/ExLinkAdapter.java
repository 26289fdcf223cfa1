/*
 * Binds ExLinkTokenModel rows into one item layout in one of two ways: a user share drawn from the
 * model's own fields, or a device share drawn from its nested CMExLink together with the outer
 * access flag. In both, the access flag chooses between a gray look with a copy button and a red
 * look with an access tip. Delete, copy and row taps are registered as child clicks, which the
 * adapter's item-child click listener receives.
 */
package com.cm.sjy.ui.exlink.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.ui.exlink.UserExLinkFragment;
import com.cm.sjy.ui.exlink.model.CMExLink;
import com.cm.sjy.ui.exlink.model.ExLinkTokenModel;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.TimeHelper;
import com.cm.weixiangji.R;

import java.util.ArrayList;

public class ExLinkAdapter extends BaseQuickAdapter<ExLinkTokenModel, BaseViewHolder> {

    boolean isDeviceExLink = false;
    BaseSupportFragment fragment;

    public ExLinkAdapter(BaseSupportFragment fragment, boolean isDeviceExLink) {
        // Starts with an empty list, and rows arrive later through the adapter's data methods.
        super(R.layout.views_user_exlink_item, new ArrayList());
        this.isDeviceExLink = isDeviceExLink;
        this.fragment = fragment;
    }

    @Override
    protected void convert(BaseViewHolder helper, ExLinkTokenModel item) {
        // A null cmExLink marks a user share, and any non-null one takes the device rendering,
        // whatever its fields hold.
        if (item.cmExLink == null) {
            userExLink(helper, item);
        } else {
            deviceExLink(helper, item.cmExLink, item.exLink_access);
        }

    }

    private void userExLink(BaseViewHolder helper, ExLinkTokenModel item) {
        helper.setText(R.id.exlink_title, item.title)
                .setText(R.id.exlink_des, MethodUtils.getString(R.string.exlink_list_item_des1,
                        TimeHelper.millis2StringYMD(item.createdDate), item.userNickname))
                .setText(R.id.exlink_url, item.exLink_link)
                .addOnClickListener(R.id.exlink_delete);
        // User shares have no visit time, so that view is hidden; in this library setGone with
        // false sets GONE and with true sets VISIBLE.
        helper.setGone(R.id.exlink_time, false);

        ImageView icon = (ImageView) helper.getView(R.id.exlink_copy_icon);
        // With access, row and copy taps are registered, the copy button is shown and the tip is
        // hidden. Without access only delete stays clickable, the icon, URL and tip turn red and
        // the copy button is removed.
        if (item.exLink_access) {
            icon.setColorFilter(MethodUtils.getColor(R.color.gray));
            helper.addOnClickListener(R.id.exlink_layout);
            helper.addOnClickListener(R.id.exlink_copy);
            helper.setTextColor(R.id.exlink_url, MethodUtils.getColor(R.color.gray));
            helper.setGone(R.id.exlink_copy, true)
                    .setGone(R.id.exlink_access_tip, false);
        } else {
            icon.setColorFilter(MethodUtils.getColor(R.color.red));
            helper.setTextColor(R.id.exlink_url, MethodUtils.getColor(R.color.red));
            helper.setTextColor(R.id.exlink_access_tip, MethodUtils.getColor(R.color.red));
            helper.setGone(R.id.exlink_copy, false)
                    .setVisible(R.id.exlink_access_tip, true);
        }
    }

    private void deviceExLink(BaseViewHolder helper, CMExLink item, boolean access) {
        // Unlike the user rendering, the row tap is registered here whatever the access state.
        helper.setText(R.id.exlink_title, item.name)
                .setText(R.id.exlink_des, MethodUtils.getString(R.string.exlink_list_item_des2,
                        TimeHelper.millis2StringYMD(item.createTime), CMDeviceUtils.getDeviceName()))
                .setText(R.id.exlink_url, item.exterurl)
                .addOnClickListener(R.id.exlink_delete)
                .addOnClickListener(R.id.exlink_layout);
        // String concatenation turns the visit time into text before it is passed as the format
        // argument.
        helper.setText(R.id.exlink_time, MethodUtils.getString(R.string.exlink_connect_time, "" + item.userVisitTime));

        ImageView icon = (ImageView) helper.getView(R.id.exlink_copy_icon);
        if (access) {
            icon.setColorFilter(MethodUtils.getColor(R.color.gray));
            helper.addOnClickListener(R.id.exlink_copy);
            helper.setTextColor(R.id.exlink_url, MethodUtils.getColor(R.color.gray));
            helper.setGone(R.id.exlink_copy, true)
                    .setGone(R.id.exlink_access_tip, false);
        } else {
            icon.setColorFilter(MethodUtils.getColor(R.color.red));
            helper.setTextColor(R.id.exlink_url, MethodUtils.getColor(R.color.red));
            helper.setTextColor(R.id.exlink_access_tip, MethodUtils.getColor(R.color.red));
            helper.setGone(R.id.exlink_copy, false)
                    .setGone(R.id.exlink_access_tip, true);
        }
    }

    /**
     * Reloads only when the host is a UserExLinkFragment, and does nothing for any other host.
     */
    private void reloadDates() {
        if (fragment instanceof UserExLinkFragment) {
            ((UserExLinkFragment) fragment).onRefresh();
        }
    }
}
