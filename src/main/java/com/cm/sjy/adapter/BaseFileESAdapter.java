/*
 * Binds sectioned file lists. Headers show either a date split over two text views or a file
 * count, plus a select-all checkbox. Items get collect, public, label and new-tag markers on top
 * of the base binding. displayItem and setDotVisible both go through checkNewCache, which swaps in
 * a newer item from the inherited cacheMap by file id and writes the section back into mData after
 * the current bind. Samba items are kept out of selection: selectAll skips them and isSelectedAll
 * counts them as already satisfied. setSelected mirrors each change into selectsNoMe for files
 * that are not the user's own.
 */
package com.cm.sjy.adapter;

import android.view.View;
import android.widget.ImageView;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.config.ListType;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class BaseFileESAdapter extends AbsFileESAdapter<BaseFileSection> {

    /**
     * Header layout fixed at construction. convertHead compares it with the v3 title layout to
     * choose between the two header renderings; the two-argument list constructor stores whatever
     * id it is given.
     */
    private int headReslayout = -1;
    /**
     * Only the value 8022 is checked, and it hides the collect icon in displayItem.
     */
    public int mClassficationType = -1;
    /**
     * When true, displayItem removes the whole tag layout after the individual tags have been
     * bound.
     */
    public boolean hideItemDesTag = false;

    public BaseFileESAdapter(List<BaseFileSection> data) {
        this(R.layout.item_file_content, data);
    }

    public BaseFileESAdapter(List<BaseFileSection> data, int headResReslayout) {
        super(R.layout.item_file_content, headResReslayout, data);
        headReslayout = headResReslayout;
    }

    public BaseFileESAdapter(int layoutResId, List<BaseFileSection> data) {
        super(layoutResId, R.layout.item_section_base_file, data);
        headReslayout = R.layout.item_section_base_file;
    }

    @Override
    protected void convertHead(CMViewHolder helper, BaseFileSection item) {
        System.out.println("helper:" + helper.itemView.getWidth());
        // The v3 title header is stretched to the full screen width and split on single spaces: a
        // header "A B" puts A in txt_time and B in txt_time2, while one word or three words go
        // wholly into txt_time.
        if (headReslayout == R.layout.item_section_base_v3_title) {
            helper.itemView.getLayoutParams().width = WorkApp.mScreenWidth;
            String[] temp = item.header.split(" ");
            if (temp.length == 2) {
                helper.setText(R.id.txt_time, temp[0]).setText(R.id.txt_time2, temp[1]);
            } else {
                helper.setText(R.id.txt_time, item.header);
            }
        } else {
            // The count text comes from a format resource filled with fileNum, and is shown only
            // when showNum is set.
            String num = String.format(MethodUtils.getString(R.string._1_d_base_file_num), item.fileNum);
            helper.setText(R.id.txt_time, item.header + "").setText(R.id.txt_num, num).setVisible(R.id.txt_num, item.showNum);
        }
        // The checkbox appears only in edit mode. Its clicks are forwarded to the adapter, and its
        // selected state reflects whether every item of this section id is selected.
        helper.setVisible(R.id.cb_head_selected, isEdited);
        helper.addOnClickListener(R.id.cb_head_selected);
        boolean isSelectedAll = isSelectedAll(item.sectionId);
        helper.getView(R.id.cb_head_selected).setSelected(isSelectedAll);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    protected void displayItem(CMViewHolder helper, final BaseFileSection item) {
        try {
            super.displayItem(helper, item);

            // Samba items get no right-side click, and the item-layout click is registered only
            // while editing.
            if (item.t != null && !item.t.isSamba) {
                helper.addOnClickListener(R.id.layout_right);
                if (isEdited) {
                    helper.addOnClickListener(R.id.layout_file_item);
                }
            }
            // The cache swap runs before the markers are drawn, so they reflect the replacement
            // item.
            final BaseFileItem newAdd = checkNewCache(helper, item);
            helper.showCollect(R.id.img_wxj_collect, newAdd).showPublicTag(R.id.public_file_tag, newAdd);
            if (mClassficationType == 8022) {
                helper.setGone(R.id.img_wxj_collect, false);
            }

            int curType = getListType();
            // Three- and four-column grids prefer the new-tag image when the layout contains it,
            // and otherwise fall back to the text label.
            if (curType == ListType.grid$3 || curType == ListType.grid$4) {
                if (helper.getView(R.id.public_file_newtag) != null) {
                    helper.showTagImage(R.id.public_file_newtag, newAdd);
                } else {
                    helper.setLabel(R.id.txt_label, newAdd, true);
                }
            } else {
                helper.setLabel(R.id.txt_label, newAdd, true);
            }

            if (hideItemDesTag) {
                helper.setGone(R.id.layout_tag, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * Removes this file id's entry from cacheMap, so each cached replacement is applied at most
     * once. On a hit, it replaces both mItem and t, and posts a write of the section into mData at
     * adapter position minus one (for example, position 5 writes index 4), which keeps the list
     * unchanged during the bind. Returns the section's current item whether or not it was
     * replaced.
     */
    protected BaseFileItem checkNewCache(CMViewHolder helper, final BaseFileSection newAdd) {
        final BaseFileItem mItem = newAdd.mItem;
        if (cacheMap != null) {
            final AbsFileItem item = cacheMap.remove(mItem.getFileId());
            if (item != null) {
                newAdd.mItem = (BaseFileItem) item;
                newAdd.t = newAdd.mItem;
                final int mPosition = helper.getAdapterPosition();
                getRecyclerView().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mData.set(mPosition - 1, newAdd);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        return newAdd.mItem;
    }

    @Override
    protected void setDotVisible(CMViewHolder holder, BaseFileSection item) {
        // Runs the same marker logic as displayItem. In grid mode, layout_tag's visibility is
        // decided from the markers before the closing steps hide all four markers, so layout_tag
        // keeps the value computed here.
        super.setDotVisible(holder, item);

        try {
            BaseFileItem newAdd = checkNewCache(holder, item);
            holder.showCollect(R.id.img_wxj_collect, newAdd).showPublicTag(R.id.public_file_tag, newAdd);

            int curType = getListType();
            if (curType == ListType.grid$3 || curType == ListType.grid$4) {
                View tagNew = holder.getView(R.id.public_file_newtag);
                if (tagNew != null) {
                    holder.showTagImage(R.id.public_file_newtag, newAdd);
                } else {
                    holder.setLabel(R.id.txt_label, newAdd, true);
                }
                View layoutTag = holder.getView(R.id.layout_tag);
                if (layoutTag != null) {
                    // The tag container stays visible if any one of the collect icon, public tag
                    // or new tag is showing.
                    boolean hasShow = holder.getView(R.id.img_wxj_collect).getVisibility() == View.VISIBLE
                            || holder.getView(R.id.public_file_tag).getVisibility() == View.VISIBLE
                            || (tagNew != null && tagNew.getVisibility() == View.VISIBLE);
                    if (hasShow) {
                        layoutTag.setVisibility(View.VISIBLE);
                    } else {
                        layoutTag.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.setLabel(R.id.txt_label, newAdd, true);
            }
            holder.setBackgroundResource(R.id.layout_tag, R.color.transparent);
            holder.setVisible(R.id.img_wxj_collect, false);
            holder.setVisible(R.id.public_file_tag, false);
            holder.setVisible(R.id.public_file_newtag, false);
            holder.setVisible(R.id.txt_label, false);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }

    }

    @Override
    protected void convert(CMViewHolder holder, BaseFileSection item) {
        // Sections without an item get only the base binding.
        super.convert(holder, item);
        if (item.mItem == null) {
            return;
        }
        // Samba rows hide both groups of edit-mode views and the description. Other rows show the
        // description, and show the right-side chooser unless hideRightChooseCb is set.
        if (item.mItem.isSamba) {
            setSelectedRefreshView(holder, isSelected(item));
            setViewVisible(holder, getViewIdsEditGone(), false);
            setViewVisible(holder, getViewIdsEditVisible(), false);
            setViewVisible(holder, R.id.txt_des, false);
        } else {
            setViewVisible(holder, R.id.txt_des, true);
            if (hideRightChooseCb) {
                setViewVisible(holder, R.id.layout_right, false);
            } else {
                setViewVisible(holder, R.id.layout_right, true);
            }
        }
    }

    /**
     * Samba items, and in three- or four-column grids any section with sectionIndex 15, are added
     * to the selected count before it is compared with getAllObjectNum. For example, 10 objects
     * with 2 Samba items and 8 selected gives 8 + 2 + 0 = 10, which returns true. Any exception
     * yields false.
     */
    @Override
    public boolean isSelectedAll() {
        try {
            int num = 0;
            int sectionNum = 0;
//			校验哪些样式需要逻辑上做统计的，非sambaItem
            for (BaseFileSection temp : mData) {
                if (temp.mItem != null && temp.mItem.isSamba) {
                    num++;
                }
                int curType = getListType();
                if ((curType == ListType.grid$3 || curType == ListType.grid$4) && temp.sectionIndex == 15) {
                    sectionNum++;
                }
            }
            if (getSelectedNum() + num + sectionNum == getAllObjectNum()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
            return false;
        }
    }

    @Override
    public void selectAll() {
        // Clears sectionMap first, then selects every non-null, non-header, non-Samba item, and
        // finally rebinds the whole list.
        sectionMap.clear();
        BaseFileSection temp;
        Iterator<BaseFileSection> it = mData.iterator();
        while (it.hasNext()) {
            temp = it.next();
            if (temp != null && temp.mItem != null && !temp.isHeader && !temp.mItem.isSamba) {
                setSelected(temp, true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Keys are file ids of selected files for which isMyFile is false. Values are always null, so
     * the map works as an insertion-ordered set.
     */
    protected LinkedHashMap<Integer, BaseFileItem> selectsNoMe = new LinkedHashMap<>();

    @Override
    public boolean checkSelectItemCollectStatus() {
        // Sections without an item are skipped. The result is true when every remaining selected
        // item is collected, and also when nothing is selected.
        for (BaseFileSection section : getSelectedSection()) {
            if (section != null && section.t != null) {
                if (!section.t.isCollect) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean checkSelectItemOnlyImageAndVideo() {
        // A selected section with no item or an empty MIME type fails the check. Types are matched
        // by the substrings "video/" and "image/", and an empty selection returns true.
        for (BaseFileSection section : getSelectedSection()) {
            if (section.t == null || StringUtils.isEmptyOrNull(section.t.mime_type)) {
                return false;
            }
            if (!section.t.mime_type.contains("video/") && !section.t.mime_type.contains("image/")) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void refreshHeaderView(final CMViewHolder holder, boolean isSelectedAll) {
        try {
            ImageView cb = (ImageView) holder.getView(R.id.cb_head_selected);
            if (cb.isSelected() != isSelectedAll) {
                cb.setSelected(false);
                notifyItemChanged(holder.getAbsoluteAdapterPosition());
            }
        } catch (Throwable e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void setSelected(BaseFileSection item, boolean iSselect) {
        // The base selection is applied first. Selecting adds the id only for files not owned by
        // the user, while deselecting removes the id regardless of owner. Headers and sections
        // without an item are not tracked.
        super.setSelected(item, iSselect);
        BaseFileItem mItem = item.t;
        if (mItem != null && !item.isHeader) {
            if (iSselect) {
                if (!mItem.isMyFile()) {
                    selectsNoMe.put(mItem.getFileId(), null);
                }
            } else {
                selectsNoMe.remove(mItem.getFileId());
            }
        }
    }

    /**
     * Returns true exactly when selectsNoMe holds no ids.
     */
    public boolean selectedHasNoMeFile() {
        return selectsNoMe.isEmpty();
    }

}
