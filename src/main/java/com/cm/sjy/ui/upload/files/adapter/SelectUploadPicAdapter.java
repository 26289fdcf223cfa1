package com.cm.sjy.ui.upload.files.adapter;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机空间文件选择
 */

public class SelectUploadPicAdapter extends BaseQuickAdapter<XPhoto, CMViewHolder> {

    /**
     * Divides the screen width for cell height; a value of 0 throws ArithmeticException, which the
     * catch block logs and the cell stays unbound.
     */
    private int columns = 4;

    private int pageType = 0;

    /**
     * Replaced by setListSelect; null is treated as nothing selected.
     */
    public List<XPhoto> listSelect = new ArrayList<>();

    public boolean isChooseUserHeadImage = false;

    public SelectUploadPicAdapter(List<XPhoto> data, int columns) {
        super(R.layout.img_list_item, data);
        this.columns = columns;
    }

    public SelectUploadPicAdapter(List<XPhoto> data, int columns, boolean isChooseUserHeadImage) {
        super(R.layout.img_list_item, data);
        this.columns = columns;
        this.isChooseUserHeadImage = isChooseUserHeadImage;
    }

    public void setListSelect(List<XPhoto> listSelect) {
        this.listSelect = listSelect;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    @Override
    protected void convert(CMViewHolder holder, XPhoto item) {

        try {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.getView(R.id.layout_item).getLayoutParams();
            // For a 1080 px wide screen and 4 columns each cell is 1080 / 4 = 270 px tall.
            layoutParams.height = WorkApp.mScreenWidth / columns;
            holder.getView(R.id.layout_item).setLayoutParams(layoutParams);
            String thumbUri = "";
            // An empty or null thumb path falls back to the full file path.
            if (TextUtils.isEmpty(item.getThumb_path())) {
                thumbUri = item.getFile_path();
            } else {
                thumbUri = item.getThumb_path();
            }

            boolean isVideo;
            if (TextUtils.isEmpty(item.getMimeType())) {
                isVideo = false;
            } else {
                // Only mime types starting with "video/" count as video, and an empty mime type
                // counts as not video.
                isVideo = item.getMimeType().startsWith("video/");
            }

            if (isVideo) {
                // Videos load from the thumb path directly, while other files use thumbUri chosen
                // above.
                WorkApp.finalBitmap.display((ImageView) holder.getView(R.id.ItemImage), "file://" + item.getThumb_path());
            } else {
                WorkApp.finalBitmap.display((ImageView) holder.getView(R.id.ItemImage), "file://" + thumbUri);

            }
            holder.setVisible(R.id.img_video_play, isVideo);

            // Head-image picking is single choice, so the selection marker and mask are hidden and
            // the sync mark step is skipped.
            if (isChooseUserHeadImage) {
                holder.setVisible(R.id.img_select, false);
                holder.setVisible(R.id.img_item_mask, false);
                return;
            }

            // 本地相册时标记不在同步列表中的文件
            if (pageType == 2) {

                // This is the inverse of the file list: the mark appears when the path is not in
                // the sync list.
                boolean isExsit = WorkApp.workApp.getSyncList().contains(item.getFile_path());
                holder.setImageResource(R.id.img_mark, R.drawable.local_no_in_synclist)
                        .setVisible(R.id.img_mark, !isExsit);
            }

            ImageView img_select = holder.getView(R.id.img_select);
            // Both the selected state and the mask are set on every bind so recycled cells do not
            // keep a previous selection.
            if (listSelect != null && listSelect.contains(item)) {
                img_select.setSelected(true);
                holder.setVisible(R.id.img_item_mask, true);
            } else {
                img_select.setSelected(false);
                holder.setVisible(R.id.img_item_mask, false);
            }

        } catch (Exception e) {
            LogUtils.e(e.toString());
            return;
        }

    }

}
