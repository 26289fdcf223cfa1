/*
 * Shows members with an avatar and markName. Entries whose accessId is ADD_MEMBER_ID or
 * DEL_MEMBER_ID are action tiles whose icon is a drawable resource id carried in shareNum. Every
 * other member loads headImg as a circular image.
 */
package com.cm.sjy.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.protocol.Member;
import com.cm.weixiangji.R;

import java.util.List;

public class MemberAdapter extends BaseQuickAdapter<Member, BaseViewHolder> {

    public static final String ADD_MEMBER_ID = "ADD_MEMBER_ID";
    public static final String DEL_MEMBER_ID = "DEL_MEMBER_ID";

    public MemberAdapter(List<Member> data) {
        super(R.layout.item_member, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Member item) {
        final String userId = item.accessId;
        // A switch on a String throws NullPointerException when accessId is null, so every Member
        // needs a non-null accessId.
        switch (userId) {
            case ADD_MEMBER_ID:
            case DEL_MEMBER_ID:
                // For the two action entries shareNum holds a drawable resource id, not a count.
                helper.setImageResource(R.id.img_thumb, item.shareNum);
                break;
            default:
                WorkApp.finalBitmap.displayCircle((ImageView) helper.getView(R.id.img_thumb), item.headImg);
                break;
        }

        helper.setText(R.id.txt_name, item.markName);
    }
}
