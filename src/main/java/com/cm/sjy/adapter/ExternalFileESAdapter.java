/*
 * Lists external-device files in sections using placeholder icons: images and videos get a type
 * drawable instead of a loaded thumbnail, and headers draw nothing. Items whose deviceType is 3
 * hide the right-hand action area. The same deviceType test excludes them from the selectable
 * count and from select-all.
 */
package com.cm.sjy.adapter;

import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.ExternalFileItem;
import com.cm.sjy.bean.section.ExternalFileSection;
import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;

import java.util.List;

public class ExternalFileESAdapter extends AbsFileESAdapter<ExternalFileSection> {

    public ExternalFileESAdapter() {
        // Starts with no data and a stub header layout; rows are supplied later through the base
        // adapter.
        super(R.layout.item_file_content, R.layout.item_section_stub, null);
    }

    @Override
    protected void displayItem(CMViewHolder helper, ExternalFileSection item) {
        // Any exception while binding is printed and logged, leaving the row partly bound rather
        // than failing the list.
        try {
            super.displayItem(helper, item);
            ExternalFileItem externalFileItem = item.mItem;
            helper.setImportedStatus(R.id.img_wxj_collect, R.id.pb_loading, externalFileItem);
            helper.addOnClickListener(R.id.layout_right).setVisible(R.id.layout_right, externalFileItem.deviceType != 3);
            // getView returns null when the inflated layout has no such view, so the play icon is
            // hidden only where it exists.
            if (helper.getView(R.id.img_video_play) != null) {
                helper.setVisible(R.id.img_video_play, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }

    }

    @Override
    protected void displayImg(CMViewHolder helper, AbsFileItem item) {
        helper.setImageResource(R.id.img_thumb, R.drawable.type_image);
    }

    @Override
    protected void displayVideo(CMViewHolder helper, AbsFileItem item) {
        helper.setImageResource(R.id.img_thumb, R.drawable.type_video);
    }

    @Override
    protected void convertHead(CMViewHolder helper, ExternalFileSection item) {

    }

    @Override
    public int getAllObjectNum() {
        // Counts real file entries only. Headers, entries with a null t and deviceType 3 are
        // skipped, e.g. a header plus four files with one of type 3 gives 3.
        int count = 0;
        List<ExternalFileSection> data = getData();
        for (ExternalFileSection sInfo : data) {
            if (!sInfo.isHeader && sInfo.t != null && sInfo.t.deviceType != 3) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void selectAll() {
        // Clearing first means earlier selections are dropped. Each qualifying entry is then added
        // to the list for its section, using the same filter as getAllObjectNum.
        sectionMap.clear();
        for (ExternalFileSection iBean : mData) {
            List<ExternalFileSection> dataList = getSectionSelectList(iBean);
            if (!iBean.isHeader && iBean.t != null && iBean.t.deviceType != 3)
                dataList.add(iBean);
        }
        notifyDataSetChanged();
    }
}
