/*
 * Binds each MusicPlayListModel to one playlist row. The title goes into the name view, and taps
 * on the "more" button are reported through the adapter's child-click listener. A Base64 page
 * image, when present, is decoded to a bitmap for the row's image view.
 */
package com.cm.sjy.ui.musicplaylist.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.ui.musicplaylist.model.MusicPlayListModel;
import com.cm.sjy.ui.musicplaylist.service.MPLBitmapUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;

public class MPLAdapter extends BaseQuickAdapter<MusicPlayListModel, BaseViewHolder> {

    public MPLAdapter() {
        super(R.layout.fragment_music_play_list_item, new ArrayList<MusicPlayListModel>());
    }

    @Override
    protected void convert(BaseViewHolder helper, MusicPlayListModel item) {
        helper.addOnClickListener(R.id.musicplaylist_more)
                .setText(R.id.musicplaylist_name, item.getTitle());

        //处理bitmap显示
        if (!StringUtils.isEmptyOrNull(item.getPageImg())) {
            helper.setImageBitmap(wspeer.R.id.image, MPLBitmapUtil.base64ToBitmap(item.getPageImg()));
        }
    }


}
