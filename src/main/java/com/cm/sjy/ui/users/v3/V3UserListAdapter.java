/*
 * Binds each Member to a user-list row with a circular avatar, a name, a line combining join date
 * and storage, and an optional badge with a background overlay. The badge and overlay depend on
 * the member's permission and isAuth flags. The name goes to one of two text views, depending on
 * whether the member's accessId matches the app's current WorkApp.accessId.
 */
package com.cm.sjy.ui.users.v3;

import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.config.CMDateFormat;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.List;

public class V3UserListAdapter extends BaseQuickAdapter<Member, CMViewHolder> {

    public V3UserListAdapter(List<Member> data) {
        super(R.layout.item_user_list_v3, data);
    }

    @Override
    protected void convert(CMViewHolder holder, Member item) {
        WorkApp.finalBitmap.displayCircle((ImageView) holder.getView(R.id.image_icon), item.headImg);
        // createTime is in milliseconds and is formatted as year-month-day, then combined with
        // userStore through the string resource's placeholders.
        String timeAndSotrage = MethodUtils.getString(R.string.user_manager_add_time_stroage, TimeUtils.millis2String(item.createTime, CMDateFormat.YYYY_MM_DD), item.userStore);

        /**
         *  item.permission 所有者
         *  item.isAuth 为 false 时显示未绑定标记
         */
        ImageView adminImage = (ImageView) holder.getView(R.id.image_admin);
        View bgView = holder.getView(R.id.view_bg);
        // Owners get the owner badge and members with isAuth false get the unbind badge; an owner
        // with isAuth false still gets the owner badge, but the overlay shows because it follows
        // isAuth alone.
        if (item.permission || !item.isAuth) {
            adminImage.setVisibility(View.VISIBLE);
            adminImage.setImageResource(item.permission ? R.drawable.user_owner : R.drawable.user_is_unbind);
            bgView.setVisibility(item.isAuth ? View.GONE : View.VISIBLE);
        } else {
            adminImage.setVisibility(View.GONE);
            bgView.setVisibility(View.GONE);
        }


        // The current user's own row writes the name to txt_name_me and flips the visibility of
        // the two name views compared with other rows.
        if (item.accessId.equals(WorkApp.accessId)) {
            holder.setText(R.id.txt_name_me, item.markName)
                    .setGone(R.id.txt_name_me, true)
                    .setGone(R.id.txt_name, false)
                    .setText(R.id.txt_des, timeAndSotrage);
        } else {
            holder.setText(R.id.txt_name, item.markName)
                    .setGone(R.id.txt_name_me, false)
                    .setGone(R.id.txt_name, true)
                    .setText(R.id.txt_des, timeAndSotrage);
        }

    }
}
