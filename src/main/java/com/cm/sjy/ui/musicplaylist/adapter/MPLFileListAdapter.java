/*
 * Shows the files of a playlist as numbered rows. Each row gets an index taken from the holder's
 * position, the file name without its extension, and star, play and download counts set to the
 * fixed text "0". Taps on the selection icon go to the adapter's child-click listener.
 */
package com.cm.sjy.ui.musicplaylist.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.EditLoadMoreBaseQuickAdapter;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.weixiangji.R;

import java.util.ArrayList;

public class MPLFileListAdapter extends EditLoadMoreBaseQuickAdapter<BaseFileItem> {


    public MPLFileListAdapter() {
        super(R.layout.views_mpl_info_file_item, new ArrayList<BaseFileItem>());
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseFileItem item) {
        setMplNumber(helper);

        helper.setText(R.id.music_name, removeExtension(item.name))//歌曲名
                .setText(R.id.mpl_info_star, "0")
                .setText(R.id.mpl_info_play, "0")
                .setText(R.id.mpl_info_down, "0");

        helper.addOnClickListener(R.id.img_select);
    }

    /**
     * 设置播放列表序号
     *
     * @param helper
     */
    public void setMplNumber(BaseViewHolder helper) {
        // Numbers start at 1 and are padded to two digits below 10. Position 0 shows "01",
        // position 9 shows "10" and position 120 shows "121". An unbound holder's -1 becomes 0 and
        // shows "00".
        int position = helper.getAbsoluteAdapterPosition();
        position += 1;
        StringBuffer stringBuffer = new StringBuffer();
        if (position < 10) {
            stringBuffer.append("0");
        }
        stringBuffer.append(position);

        helper.setText(R.id.music_number, stringBuffer.toString());
    }

    public String removeExtension(String s) {
        String separator = ".";
        // Cuts at the last dot only: "a.b.mp3" gives "a.b", ".mp3" gives an empty name, and a name
        // with no dot is returned unchanged.
        int index = s.lastIndexOf(separator);
        if (index > -1) {
            return s.substring(0, index);
        } else {
            return s;
        }
    }

}
