package com.cm.sjy.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.AbsFileSection;
import com.cm.sjy.config.ListType;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Editable file list, shown as rows or, when the list's grid has more than one column, as grid
 * cells (gridLayoutRes). A row shows the file icon or thumbnail, the name and a description; in
 * edit mode the check mark (cb_selected) replaces the arrow on the right (view_right). The
 * selection is kept per section: sectionMap holds the selected rows of each sectionId.
 */
public abstract class AbsFileESAdapter<T extends AbsFileSection> extends EditSectionAdapter<T> {

    /**
     * View type of the grid cells; list rows keep type 0.
     */
    protected static final int TYPE_GRID = 0x00000555;

    /**
     * Sort type the row times are shown for (see AbsFileItem.getTime).
     */
    public int dateType = 0;

    /**
     * True hides the right-hand choose area of the rows.
     */
    public boolean hideRightChooseCb = false;

    /**
     * Search words; where a name contains them they are coloured. Empty outside a search.
     */
    public String keyValue = "";

    /**
     * True on the photo timeline (GetFileFromClassForDateV3Fragment), which binds its rows again
     * when it shows again.
     */
    public boolean canShowSmallThumb = false;

    /**
     * Files changed elsewhere, by file id, that replace the shown item when its row is bound next;
     * null when there are none.
     */
    public HashMap<Integer, AbsFileItem> cacheMap;

    public AbsFileESAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    /**
     * A column count above one is shown as a grid.
     */
    public static boolean isGridType(int column) {
        return column > 1;
    }

    /**
     * Column count of the list: the span count of its grid, 1 for a plain list.
     */
    public int getListType() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        }
        return ListType.column$1;
    }

    /**
     * Layout of a grid cell.
     */
    protected int gridLayoutRes() {
        return R.layout.item_file_tab_grid_layout;
    }

    @Override
    protected int getDefItemViewType(int position) {
        int type = super.getDefItemViewType(position);
        if (type == SECTION_HEADER_VIEW) {
            return type;
        }
        return isGridType(getListType()) ? TYPE_GRID : type;
    }

    @Override
    protected CMViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GRID) {
            return createBaseViewHolder(getItemView(gridLayoutRes(), parent));
        }
        return super.onCreateDefViewHolder(parent, viewType);
    }

    // ------------------------------------------------------------------ binding

    @Override
    protected void convert(CMViewHolder helper, T item) {
        super.convert(helper, item);
        if (item == null || item.mItem == null) {
            return;
        }
        if (helper.getItemViewType() == TYPE_GRID) {
            covertGrid(helper, item);
        } else {
            displayItem(helper, item);
        }
    }

    /**
     * A list row: thumbnail or type icon, name and description (size and time of a file, time of
     * a folder).
     */
    protected void displayItem(CMViewHolder helper, T item) {
        AbsFileItem mItem = item.mItem;
        helper.setText(R.id.txt_file_name, MethodUtils.getColorSpannableString(mItem.name + "", keyValue, MethodUtils.getColor(R.color.base_blue)));
        if (helper.getView(R.id.txt_des) != null) {
            String time = mItem.getTime(dateType);
            helper.setText(R.id.txt_des, mItem.isFile ? mItem.getSize() + "  " + time : time);
        }
        displayThumb(helper, mItem);
        if (hideRightChooseCb) {
            setViewVisible(helper, R.id.layout_right, false);
        }
    }

    /**
     * A grid cell: thumbnail or type icon and the name (setDotVisible), no arrow; a tap on the
     * thumbnail, and in edit mode on the whole cell, is reported as a child click.
     */
    protected void covertGrid(CMViewHolder helper, T item) {
        setViewVisible(helper, R.id.view_right, false);
        displayThumb(helper, item.mItem);
        setDotVisible(helper, item);
        helper.addOnClickListener(R.id.img_thumb);
        if (isEdited) {
            helper.addOnClickListener(R.id.file_tab_grid_item_mian_layout);
        }
    }

    /**
     * The name of a grid cell.
     */
    protected void setDotVisible(CMViewHolder helper, T item) {
        helper.setText(R.id.txt_file_name, MethodUtils.getColorSpannableString(item.mItem.name + "", keyValue, MethodUtils.getColor(R.color.base_blue)));
    }

    private void displayThumb(CMViewHolder helper, AbsFileItem mItem) {
        if (helper.getView(R.id.img_video_play) != null) {
            helper.setVisible(R.id.img_video_play, false);
        }
        String mime = mItem.isFile ? mItem.getMime_type() : "";
        try {
            if (mime.startsWith("image/")) {
                displayImg(helper, mItem);
            } else if (mime.startsWith("video/")) {
                displayVideo(helper, mItem);
            } else {
                helper.setFileIcon(R.id.img_thumb, mItem);
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
            helper.setFileIcon(R.id.img_thumb, mItem);
        }
    }

    /**
     * Small thumbnail of a picture.
     */
    protected void displayImg(CMViewHolder helper, AbsFileItem item) {
        WorkApp.finalBitmap.displayForPhotoListItem((ImageView) helper.getView(R.id.img_thumb), item.getThumbSmallUrl(), item, false);
    }

    /**
     * Small thumbnail of a video with the play mark over it.
     */
    protected void displayVideo(CMViewHolder helper, AbsFileItem item) {
        WorkApp.finalBitmap.displayForPhotoListItem((ImageView) helper.getView(R.id.img_thumb), item.getThumbSmallUrl(), item, false);
        if (helper.getView(R.id.img_video_play) != null) {
            helper.setVisible(R.id.img_video_play, true);
        }
    }

    /**
     * Shows (VISIBLE) or removes (GONE) the views; missing ones are skipped.
     */
    protected void setViewVisible(CMViewHolder helper, int[] viewIds, boolean visible) {
        if (viewIds == null) {
            return;
        }
        for (int viewId : viewIds) {
            setViewVisible(helper, viewId, visible);
        }
    }

    protected void setViewVisible(CMViewHolder helper, int viewId, boolean visible) {
        helper.setGone(viewId, visible);
    }

    /**
     * In normal mode the arrow shows and the check mark is gone; edit mode swaps the two.
     */
    @Override
    protected int[] getViewIdsNormalVisible() {
        return new int[]{R.id.view_right};
    }

    @Override
    protected int[] getViewIdsNormalGone() {
        return new int[]{R.id.cb_selected};
    }

    @Override
    protected int[] getViewIdsEditGone() {
        return new int[]{R.id.view_right};
    }

    @Override
    protected int[] getViewIdsEditVisible() {
        return new int[]{R.id.cb_selected};
    }

    /**
     * The check mark is drawn through the selected state.
     */
    @Override
    protected void setSelectedRefreshView(CMViewHolder helper, boolean selected) {
        View view = helper.getView(R.id.cb_selected);
        if (view != null) {
            view.setSelected(selected);
        }
    }

    /**
     * True when every selected file is collected (also when nothing is selected).
     */
    public boolean checkSelectItemCollectStatus() {
        for (T section : getSelectedSection()) {
            if (section.t instanceof BaseFileItem && !((BaseFileItem) section.t).isCollect) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every selected file is a picture or a video.
     */
    public boolean checkSelectItemOnlyImageAndVideo() {
        for (T section : getSelectedSection()) {
            String mime = section.mItem == null ? "" : section.mItem.getMime_type();
            if (!mime.startsWith("image/") && !mime.startsWith("video/")) {
                return false;
            }
        }
        return true;
    }
}
