/*
 * Binds Group items into item_groups_v3 rows: the group name, a description listing member mark
 * names followed by the member count, and an avatar collage. convertGroupImage picks the collage
 * from gmNum: one, two or three slots for 1–3 members, and four slots for 4 or more. The four-slot
 * layout reuses image_three_2 and image_three_3 with the two image_four views, and 0 or fewer
 * shows none. Each branch sets the visibility of all eight image views because rows are recycled,
 * and a previous item's collage would otherwise stay. Avatars load as circles through
 * WorkApp.finalBitmap.
 */
package com.cm.sjy.ui.users.v3;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.protocol.Group;
import com.cm.sjy.protocol.Member;
import com.cm.weixiangji.R;

import java.util.List;

public class V3GroupAdapter extends BaseQuickAdapter<Group, CMViewHolder> {

    public V3GroupAdapter(List<Group> data) {
        super(R.layout.item_groups_v3, data);
    }

    @Override
    protected void convert(CMViewHolder helper, final Group item) {

        convertGroupImage(helper, item);

        // String concatenation turns a null gName into the text "null" instead of throwing.
        helper.setText(R.id.txt_name, "" + item.gName);
        // If members is empty, txt_des shows only the count in parentheses.
        try {
            // Example: members A and B with gmNum 2 give "A,B(2)", because the trailing comma is
            // deleted before the count.
            StringBuffer stringBuffer = new StringBuffer();
            for (Member member : item.members) {
                stringBuffer.append(member.markName);
                stringBuffer.append(",");
            }
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
            // The count comes from gmNum, not members.size(), so it can differ from the number of
            // names listed.
            stringBuffer.append("(").append(item.gmNum).append(")");
            helper.setText(R.id.txt_des, stringBuffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void convertGroupImage(CMViewHolder helper, Group item) {
        // Each branch reads members by index, so members must hold at least min(gmNum, 4) entries.
        if (item.gmNum == 1) {
            helper.setVisible(R.id.image_one, true)
                    .setVisible(R.id.image_two_1, false)
                    .setVisible(R.id.image_two_2, false)
                    .setVisible(R.id.image_three_1, false)
                    .setVisible(R.id.image_three_2, false)
                    .setVisible(R.id.image_three_3, false)
                    .setVisible(R.id.image_four_1, false)
                    .setVisible(R.id.image_four_2, false);
            WorkApp.finalBitmap.displayCircle((ImageView) helper.getView(R.id.image_one), item.members.get(0).headImg);
        } else if (item.gmNum == 2) {
            helper.setVisible(R.id.image_one, false)
                    .setVisible(R.id.image_two_1, true)
                    .setVisible(R.id.image_two_2, true)
                    .setVisible(R.id.image_three_1, false)
                    .setVisible(R.id.image_three_2, false)
                    .setVisible(R.id.image_three_3, false)
                    .setVisible(R.id.image_four_1, false)
                    .setVisible(R.id.image_four_2, false);
            WorkApp.finalBitmap.displayCircle((ImageView) helper.getView(R.id.image_two_1), item.members.get(0).headImg);
            WorkApp.finalBitmap.displayCircle((ImageView) helper.getView(R.id.image_two_2), item.members.get(1).headImg);
        } else if (item.gmNum == 3) {
            helper.setVisible(R.id.image_one, false)
                    .setVisible(R.id.image_two_1, false)
                    .setVisible(R.id.image_two_2, false)
                    .setVisible(R.id.image_three_1, true)
                    .setVisible(R.id.image_three_2, true)
                    .setVisible(R.id.image_three_3, true)
                    .setVisible(R.id.image_four_1, false)
                    .setVisible(R.id.image_four_2, false);
            WorkApp.finalBitmap.displayCircle((ImageView) helper.getView(R.id.image_three_1), item.members.get(0).headImg);
            WorkApp.finalBitmap.displayCircle((ImageView) helper.getView(R.id.image_three_2), item.members.get(1).headImg);
            WorkApp.finalBitmap.displayCircle((ImageView) helper.getView(R.id.image_three_3), item.members.get(2).headImg);
        } else if (item.gmNum >= 4) {
            helper.setVisible(R.id.image_one, false)
                    .setVisible(R.id.image_two_1, false)
                    .setVisible(R.id.image_two_2, false)
                    .setVisible(R.id.image_three_1, false)
                    .setVisible(R.id.image_three_2, true)
                    .setVisible(R.id.image_three_3, true)
                    .setVisible(R.id.image_four_1, true)
                    .setVisible(R.id.image_four_2, true);
            WorkApp.finalBitmap.displayCircle((ImageView) helper.getView(R.id.image_three_2), item.members.get(0).headImg);
            WorkApp.finalBitmap.displayCircle((ImageView) helper.getView(R.id.image_three_3), item.members.get(1).headImg);
            WorkApp.finalBitmap.displayCircle((ImageView) helper.getView(R.id.image_four_1), item.members.get(2).headImg);
            WorkApp.finalBitmap.displayCircle((ImageView) helper.getView(R.id.image_four_2), item.members.get(3).headImg);
        } else {
            helper.setVisible(R.id.image_one, false)
                    .setVisible(R.id.image_two_1, false)
                    .setVisible(R.id.image_two_2, false)
                    .setVisible(R.id.image_three_1, false)
                    .setVisible(R.id.image_three_2, false)
                    .setVisible(R.id.image_three_3, false)
                    .setVisible(R.id.image_four_1, false)
                    .setVisible(R.id.image_four_2, false);
        }
    }
}
