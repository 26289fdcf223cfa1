/*
 * Binds each FileManagerItem to one item_menu_filemanager row, filling its icon, title and
 * description. The content fragment edits des on these items and then calls notifyDataSetChanged
 * so the rows show the new text.
 */
package com.vellaria.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.weixiangji.R;
import com.vellaria.model.FileManagerItem;

import java.util.List;

public class FileManagerAdapter extends BaseQuickAdapter<FileManagerItem, BaseViewHolder> {
    public FileManagerAdapter(List<FileManagerItem> data) {
        super(R.layout.item_menu_filemanager, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FileManagerItem fileManagerItem) {
        helper.setImageResource(R.id.imageView, fileManagerItem.leftDrawableId)
                .setText(R.id.textView, fileManagerItem.name)
                .setText(R.id.textView2, fileManagerItem.des);
    }
}
