/*
 * Renders a share-target list with three row types: -1 shows one circular avatar, -2 a fixed
 * drawable, and 1 a group avatar built from several member images. Selection lives in an
 * adapter-owned list. setSelect toggles it, convert reads it to show each row's check mark, and
 * callers read or reset it through getSelects and clearSelect. Any exception while binding a row
 * is printed, and the row stays partly bound.
 */
package com.cm.sjy.ui.share.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.ui.share.model.AppShareModel;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

public class AppShareAdapter extends BaseMultiItemQuickAdapter<AppShareModel, CMViewHolder> {

    /**
     * Membership is tested with contains and remove, so it depends on AppShareModel's equals.
     * getSelects hands out this same list.
     */
    List<AppShareModel> selects = new ArrayList<>();


    public AppShareAdapter(List<AppShareModel> data) {
        super(data);
        // Types -1 and -2 share one layout, while type 1 uses the group layout that holds the
        // avatar slots.
        addItemType(-1, R.layout.item_users_es_content_dialog_new);
        addItemType(-2, R.layout.item_users_es_content_dialog_new);
        addItemType(1, R.layout.item_groups_es_content_cb_dialog_new);
    }


    @Override
    protected void convert(CMViewHolder holder, AppShareModel item) {
        try {
            holder.setText(R.id.txt_name, item.name);
            switch (item.getItemType()) {
                case -1:
                    // This reads the first image, so an empty images list throws here and the
                    // catch below swallows it.
                    WorkApp.finalBitmap.displayCircle(holder.<ImageView>getView(R.id.img_thumb), item.images.get(0));
                    break;
                case -2:
                    mContext.getResources();
                    holder.setImageResource(R.id.img_thumb, R.drawable.all_visibily);
                    break;
            }
            if (item.getItemType() == 1) {
                // group avatar: show the header slots matching the number of member images
                List<String> imgs = item.images;
                int size = imgs.size();
                // The slot rules work out as follows: size 1 shows only the match slot; 2 shows
                // left-top and right-bottom; 3 shows center-top, left-bottom and right-bottom; 4
                // or more shows all four corners; 0 shows none.
                holder.setVisible(R.id.img_header_left_top, size >= 4 || size == 2)
                        .setVisible(R.id.img_header_right_top, size >= 4)
                        .setVisible(R.id.img_header_left_bottom, size >= 4 || size == 3)
                        .setVisible(R.id.img_header_right_bottom, size >= 4 ? true : (size == 3 ? true : size == 2 ? true : false))
                        .setVisible(R.id.img_header_center_top, size == 3)
                        .setVisible(R.id.img_header_match, size != 1 ? false : true);
                FrameLayout left = holder.getView(R.id.layout_left_head);
                int position = 0;
                // Each visible child of layout_left_head takes the next image in order. Images
                // beyond the number of visible children are left unused.
                for (int i = 0; i < left.getChildCount(); i++) {
                    ImageView img = (ImageView) left.getChildAt(i);
                    if (img.getVisibility() == View.VISIBLE) {
                        WorkApp.finalBitmap.displayCircle(img, imgs.get(position++));
                    }
                }
            }
            // The check mark is recomputed on every bind, so a recycled row does not keep another
            // item's state.
            holder.setVisible(R.id.cb_selected, selects.contains(item));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Returns true when the item is now selected. No refresh is triggered here, so the caller must
     * update the row.
     */
    public boolean setSelect(AppShareModel user) {
        if (selects.contains(user)) {
            selects.remove(user);
            return false;
        } else {
            selects.add(user);
            return true;
        }

    }

    public List<AppShareModel> getSelects() {
        return selects;
    }

    public void clearSelect() {
        selects.clear();
    }


}
