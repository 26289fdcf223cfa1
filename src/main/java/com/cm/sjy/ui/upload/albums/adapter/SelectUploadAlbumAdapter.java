/*
 * Binds each album bucket to a grid cell with its name, a formatted photo count and a cover
 * thumbnail loaded through the app-wide bitmap loader.
 */
package com.cm.sjy.ui.upload.albums.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BucketBean;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.List;

public class SelectUploadAlbumAdapter extends BaseQuickAdapter<BucketBean, BaseViewHolder> {

    public SelectUploadAlbumAdapter(@Nullable List<BucketBean> data) {
        super(R.layout.item_select_upload_pic, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BucketBean item) {
        try {
            // Appending an empty string turns a null name into the text "null" instead of passing
            // null; the count is filled into the photo_num format string.
            helper.setText(R.id.txt_name, item.display_name + "")
                    .setText(R.id.txt_des, String.format(MethodUtils.getString(R.string.photo_num), item.count));
            WorkApp.finalBitmap.display((ImageView) helper.getView(R.id.img_thumb), item.cover_path);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }
}
