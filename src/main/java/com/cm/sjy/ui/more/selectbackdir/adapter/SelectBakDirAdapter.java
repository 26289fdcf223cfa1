/*
 * Binds each BucketBean to one row of a folder-selection list. The row shows the name and a
 * checkbox that is checked when status equals 1. Entries whose cover_path is the marker
 * "selectFolder" get a folder icon and their path; all others get a loaded thumbnail and a
 * formatted photo count. Any exception during binding is logged, and the row keeps whatever was
 * set before the failure.
 */
package com.cm.sjy.ui.more.selectbackdir.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BucketBean;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.List;

public class SelectBakDirAdapter extends BaseQuickAdapter<BucketBean, BaseViewHolder> {

    public SelectBakDirAdapter(List<BucketBean> list) {
        super(R.layout.item_select_bak_dir, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, BucketBean item) {
        try {
            // Concatenating with "" turns a null display_name into the text "null" instead of
            // throwing.
            helper.setText(R.id.txt_name, item.display_name + "");
            helper.setChecked(R.id.cb_selected, item.status == 1);
            // A null cover_path throws here, so the catch below logs it and the name and checkbox
            // stay set.
            if (item.cover_path.equals("selectFolder")) {
                helper.setImageResource(R.id.img_thumb, R.drawable.type_folder);
                helper.setText(R.id.txt_des, item.path);
            } else {
                WorkApp.finalBitmap
                        .displayForPhotoListItem((ImageView) helper.getView(R.id.img_thumb), item.cover_path);
                helper.setText(R.id.txt_des, String.format(MethodUtils.getString(R.string.photo_num), item.count));
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }
}
