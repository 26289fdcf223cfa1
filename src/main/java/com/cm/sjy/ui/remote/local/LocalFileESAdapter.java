/*
 * Renders LoaclFileSection rows for local file listings, loading image and video thumbnails and
 * showing a clickable right-hand area on each row. It also answers queries from the fragment:
 * getAllObjectWithClickType builds browse or play lists, getAllObjectNum counts real items, and
 * selectAll fills the selection map. In onlySelectDir mode, file rows lose their edit controls.
 */
package com.cm.sjy.ui.remote.local;

import android.widget.ImageView;

import com.cm.sjy.adapter.AbsFileESAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.utils.CMFileUrlUtils;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

public class LocalFileESAdapter extends AbsFileESAdapter<LoaclFileSection> {
    /**
     * When true, convert hides both edit view groups on file rows, so only folder rows keep them.
     */
    protected boolean onlySelectDir = false;

    public LocalFileESAdapter(boolean onlySelectDir) {
        super(R.layout.item_file_content, R.layout.item_section_stub, null);
        this.onlySelectDir = onlySelectDir;
    }

    public LocalFileESAdapter() {
        this(false);
    }

    @Override
    protected void displayItem(CMViewHolder mViewHolder, LoaclFileSection mSection) {
        try {
            super.displayItem(mViewHolder, mSection);
            LocalFileItem mItem = mSection.mItem;
            // Any exception while binding is logged, leaving that row partly drawn instead of
            // stopping the list.
            mViewHolder.addOnClickListener(R.id.layout_right).setVisible(R.id.layout_right, true);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected void displayImg(CMViewHolder mViewHolder, AbsFileItem mItem) {
        WorkApp.finalBitmap.displayForPhotoListItem((ImageView) mViewHolder.getView(R.id.img_thumb), mItem.getFileUrl(), mItem, false);
        setVideoplayIcon(mViewHolder, false);
    }

    @Override
    protected void displayVideo(CMViewHolder mViewHolder, AbsFileItem mItem) {
        AbsFileItem newImageFile = CMFileUrlUtils.thumbSmallUrl(mItem, true);
        // Without a small thumbnail URL, the generic video icon is shown and the play overlay
        // hidden. Otherwise the thumbnail loads and the overlay shows.
        if (StringUtils.isEmptyOrNull(newImageFile.getThumbSmallUrl())) {
            mViewHolder.setImageResource(R.id.img_thumb, R.drawable.type_video);
            setVideoplayIcon(mViewHolder, false);
        } else {
            WorkApp.finalBitmap.displayForPhotoListItem((ImageView) mViewHolder.getView(R.id.img_thumb), newImageFile.getThumbSmallUrl(), newImageFile, false);
            setVideoplayIcon(mViewHolder, true);
        }
    }

    private void setVideoplayIcon(CMViewHolder mViewHolder, boolean isVideoToPlay) {
        // Layouts without img_video_play are skipped.
        if (mViewHolder.getView(R.id.img_video_play) != null)
            mViewHolder.setVisible(R.id.img_video_play, isVideoToPlay);
    }

    @Override
    public void selectAll() {
        // Selection is rebuilt from scratch. getSectionSelectList is called for every row, only
        // non-header rows with an item are added, and then the whole list redraws.
        sectionMap.clear();
        for (LoaclFileSection mLoaclFileSection : mData) {
            List<LoaclFileSection> mSelectList = getSectionSelectList(mLoaclFileSection);
            if (!mLoaclFileSection.isHeader && mLoaclFileSection.t != null) {
                mSelectList.add(mLoaclFileSection);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 与点击的文件同一类型(CMFileUtils.getFileType)的所有文件，用于浏览或播放列表
     */
    public List<LocalFileItem> getAllObjectWithClickType(int clickType) {
        // Header rows and rows without an item are skipped. Order follows the adapter data, so the
        // tapped item keeps its place in the returned list.
        List<LocalFileItem> clicks = new ArrayList<>();
        for (LoaclFileSection mLoaclFileSection : getData()) {
            if (!mLoaclFileSection.isHeader && mLoaclFileSection.t != null
                    && clickType == CMFileUtils.getFileType(mLoaclFileSection.t)) {
                clicks.add(mLoaclFileSection.t);
            }
        }
        return clicks;
    }

    @Override
    public int getAllObjectNum() {
        int num = 0;
        List<LoaclFileSection> data = getData();
        for (LoaclFileSection mLoaclFileSection : data) {
            if (!mLoaclFileSection.isHeader && mLoaclFileSection.t != null) {
                num++;
            }
        }
        return num;
    }

    @Override
    protected void convertHead(CMViewHolder viewHolder, LoaclFileSection mSection) {
    }

    @Override
    protected void convert(CMViewHolder helper, LoaclFileSection item) {
        super.convert(helper, item);
        if (onlySelectDir) {
            // Rows without mItem are left as the base drew them. File rows refresh their selected
            // look and then hide both edit view groups.
            if (item.mItem == null) return;
            if (item.mItem.isFile) {
                setSelectedRefreshView(helper, isSelected(item));
                setViewVisible(helper, getViewIdsEditGone(), false);
                setViewVisible(helper, getViewIdsEditVisible(), false);
            }
        }
    }

}
