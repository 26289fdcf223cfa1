/*
 * Base for sectioned picture grids. convert sizes each cell and hides the tag layout, then hands
 * the thumbnail and badges to the subclass hooks displayImg and setDotVisible.
 * setSelectedRefreshView redraws a cell's selection look.
 */
package com.cm.sjy.ui.local.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.CMBaseSectionBean;
import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;

import java.util.List;

public abstract class PictureSectionAdapter<T extends CMBaseSectionBean>  extends EditSectionAdapter<T>  {

    public PictureSectionAdapter(int sectionHeadResId, List<T> list) {
        super(R.layout.item_get_pic_bad_repeat, sectionHeadResId, list);
    }

    @Override
    protected void convert(CMViewHolder convertView, T section) {
        super.convert(convertView, section);
        try {
            View itemView = convertView.convertView;
            // The height is a quarter of the screen width, for example 270 px on a 1080 px screen;
            // in a four-column grid this makes cells square.
            int width = WorkApp.mScreenWidth / 4;
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = width;
            // Forwards taps on the select icon as child clicks, which the fragment turns into
            // selection toggles.
            convertView.addOnClickListener(R.id.img_select);
            View order_tag = convertView.getView(R.id.layout_tag);
            if (order_tag != null) {
                order_tag.setVisibility(View.GONE);
            }

            ImageView imageView = convertView.getView(R.id.img_thumb);
            displayImg(imageView, section);
            ImageView imgVideoPlay = convertView.getView(R.id.img_video_play);
            ImageView imgUploaded = convertView.getView(R.id.img_mark);
            setDotVisible(imgVideoPlay, imgUploaded, section);
            setLocalImgSelect(convertView,section);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }
    /**
     * Optional hook with an empty default; LocalImgSectionAdapter does not override it.
     */
    protected void setLocalImgSelect(CMViewHolder convertView, T section){

    }
    @Override
    protected int[] getViewIdsNormalGone() {
        // Views hidden in normal, non-edit mode: the select icon and the selection mask.
        return new int[]{
                R.id.img_select,
                R.id.img_item_mask};
    }

    protected abstract void displayImg(ImageView imageView, T section);

    protected abstract void setDotVisible(ImageView imgVideoPlay, ImageView imgUploaded, T section);


    @Override
    protected void setSelectedRefreshView(CMViewHolder viewHolder, boolean selected) {
        try {
            ImageView image_select = viewHolder.getView(R.id.img_select);
            image_select.setSelected(selected);
            LogUtils.i(TAG, "selected = " + selected);
            // The mask shows only when the cell is selected, while the select icon stays visible
            // in both states.
            viewHolder.setVisible(R.id.img_item_mask, selected).setVisible(R.id.img_select, true);

        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

    }

}
