package com.cm.sjy.base;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.bean.CMBaseSectionBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 可编辑的分组列表适配器
 * <p>
 * A section adapter with an edit mode: while {@link #isEdited} is set the rows show the views of
 * {@link #getViewIdsEditVisible()} (e.g. the check box) instead of those of
 * {@link #getViewIdsNormalVisible()}, and rows (never section headers) can be selected one by one,
 * per section (by sectionId) or all together. A header shows whether its whole section is
 * selected ({@link #refreshHeaderView}).
 */
public abstract class EditSectionAdapter<T extends CMBaseSectionBean> extends BaseSectionQuickAdapter<T, CMViewHolder> {

    protected String TAG = getClass().getSimpleName();

    /**
     * 是否处于编辑状态
     */
    public boolean isEdited = false;

    /**
     * 选中的行, per sectionId.
     */
    protected LinkedHashMap<Integer, List<T>> sectionMap = new LinkedHashMap<>();

    public EditSectionAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    // ------------------------------------------------------------------ binding

    /**
     * Shows the views of the current mode and the selection of the row; subclasses call this
     * first and then fill in the row.
     */
    @Override
    protected void convert(CMViewHolder helper, T item) {
        if (isEdited) {
            setGone(helper, getViewIdsNormalGone(), false);
            setGone(helper, getViewIdsNormalVisible(), false);
            setGone(helper, getViewIdsEditGone(), false);
            setGone(helper, getViewIdsEditVisible(), true);
        } else {
            setGone(helper, getViewIdsEditVisible(), false);
            setGone(helper, getViewIdsEditGone(), false);
            setGone(helper, getViewIdsNormalGone(), false);
            setGone(helper, getViewIdsNormalVisible(), true);
        }
        setSelectedRefreshView(helper, isSelected(item));
    }

    private static void setGone(CMViewHolder helper, int[] ids, boolean visible) {
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            helper.setGone(id, visible);
        }
    }

    /**
     * View type from the multi-type delegate (section headers keep their own type).
     */
    protected int getMultiItemType(int position) {
        T item = mData.get(position);
        if (item != null && item.isHeader) {
            return SECTION_HEADER_VIEW;
        }
        if (getMultiTypeDelegate() != null) {
            return getMultiTypeDelegate().getDefItemViewType(mData, position);
        }
        return 0;
    }

    /** 编辑状态显示的控件 */
    protected int[] getViewIdsEditVisible() {
        return new int[0];
    }

    /** 编辑状态隐藏的控件 */
    protected int[] getViewIdsEditGone() {
        return new int[0];
    }

    /** 普通状态显示的控件 */
    protected int[] getViewIdsNormalVisible() {
        return new int[0];
    }

    /** 普通状态隐藏的控件 */
    protected int[] getViewIdsNormalGone() {
        return new int[0];
    }

    /**
     * 刷新行的选中状态
     */
    protected abstract void setSelectedRefreshView(CMViewHolder helper, boolean selected);

    /**
     * 刷新分组头: selected is whether the whole section is selected.
     */
    protected void refreshHeaderView(CMViewHolder helper, boolean selected) {
    }

    // ------------------------------------------------------------------ edit mode

    /**
     * Enters or leaves edit mode; leaving it drops the selection.
     */
    public void setEdited(boolean edited) {
        isEdited = edited;
        if (!edited) {
            sectionMap.clear();
        }
        notifyDataSetChanged();
    }

    // ------------------------------------------------------------------ selection

    public boolean isSelected(CMBaseSectionBean item) {
        if (item == null) {
            return false;
        }
        List<T> list = sectionMap.get(item.sectionId);
        return list != null && list.contains(item);
    }

    /**
     * The selected rows of the item's section (made when missing).
     */
    protected List<T> getSectionSelectList(T item) {
        List<T> list = sectionMap.get(item.sectionId);
        if (list == null) {
            list = new ArrayList<>();
            sectionMap.put(item.sectionId, list);
        }
        return list;
    }

    /**
     * Selects or unselects a row (headers are never selected) without refreshing it.
     */
    public void setSelected(T item, boolean isSelected) {
        if (item == null || item.isHeader) {
            return;
        }
        List<T> list = getSectionSelectList(item);
        if (isSelected) {
            if (!list.contains(item)) {
                list.add(item);
            }
        } else {
            list.remove(item);
        }
    }

    /**
     * Selects or unselects the row at the data position and shows it on the holder when the
     * holder is that row's (else, as when the row has no holder on screen, refreshes the row).
     */
    public void setSelectedRefresh(CMViewHolder holder, int position, boolean isSelected) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        T item = mData.get(position);
        setSelected(item, isSelected);
        if (holder != null && holder.getLayoutPosition() == position + getHeaderLayoutCount()) {
            setSelectedRefreshView(holder, isSelected(item));
        } else {
            refreshNotifyItemChanged(position);
        }
    }

    /**
     * Refreshes the header of the section so it shows whether the section is all selected.
     */
    public void refreshHeaderSelect(RecyclerView recyclerView, int sectionId, int position) {
        for (int i = 0; i < mData.size(); i++) {
            T item = mData.get(i);
            if (item != null && item.isHeader && item.sectionId == sectionId) {
                CMViewHolder holder = recyclerView == null ? null : CMViewHolder.getViewHolder(recyclerView, i + getHeaderLayoutCount());
                if (holder != null && holder.getItemViewType() == SECTION_HEADER_VIEW) {
                    refreshHeaderView(holder, isSelectedAll(sectionId));
                } else {
                    refreshNotifyItemChanged(i);
                }
                return;
            }
        }
    }

    public int getSelectedNum() {
        int num = 0;
        for (T item : mData) {
            if (isSelected(item)) {
                num++;
            }
        }
        return num;
    }

    /**
     * All rows selected (false when there are none).
     */
    public boolean isSelectedAll() {
        boolean hasRow = false;
        for (T item : mData) {
            if (item == null || item.isHeader) {
                continue;
            }
            hasRow = true;
            if (!isSelected(item)) {
                return false;
            }
        }
        return hasRow;
    }

    /**
     * All rows of the section selected (false when it has none).
     */
    public boolean isSelectedAll(int sectionId) {
        boolean hasRow = false;
        for (T item : mData) {
            if (item == null || item.isHeader || item.sectionId != sectionId) {
                continue;
            }
            hasRow = true;
            if (!isSelected(item)) {
                return false;
            }
        }
        return hasRow;
    }

    public void selectAll() {
        for (T item : mData) {
            setSelected(item, true);
        }
        notifyDataSetChanged();
    }

    public void selectAll(int sectionId) {
        for (T item : mData) {
            if (item != null && item.sectionId == sectionId) {
                setSelected(item, true);
            }
        }
        notifyDataSetChanged();
    }

    public void clearAllSelected() {
        sectionMap.clear();
        notifyDataSetChanged();
    }

    public void clearAllSelected(int sectionId) {
        sectionMap.remove(sectionId);
        notifyDataSetChanged();
    }

    /**
     * Drops the selection without refreshing the rows.
     */
    public void clearAllSelectedNoRefesh() {
        sectionMap.clear();
    }

    /**
     * 选中的行, in list order.
     */
    public List<T> getSelectedSection() {
        List<T> list = new ArrayList<>();
        for (T item : mData) {
            if (isSelected(item)) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 选中的行 of one section.
     */
    public List<T> getSelectedSection(int sectionId) {
        List<T> list = new ArrayList<>();
        for (T item : mData) {
            if (isSelected(item) && item.sectionId == sectionId) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * The objects (t) of the selected rows, in list order.
     */
    @SuppressWarnings("unchecked")
    public <E> List<E> getSelectItem() {
        List<E> list = new ArrayList<>();
        for (T item : getSelectedSection()) {
            list.add((E) item.t);
        }
        return list;
    }

    /**
     * The objects (t) of all rows.
     */
    @SuppressWarnings("unchecked")
    public <E> List<E> getAllObject() {
        List<E> list = new ArrayList<>();
        for (T item : mData) {
            if (item != null && !item.isHeader && item.t != null) {
                list.add((E) item.t);
            }
        }
        return list;
    }

    /**
     * The objects (t) of the rows of one section.
     */
    public List<Object> getAllObject(int sectionTaskIdClickItem) {
        List<Object> list = new ArrayList<>();
        for (T item : mData) {
            if (item != null && !item.isHeader && item.t != null && item.sectionId == sectionTaskIdClickItem) {
                list.add(item.t);
            }
        }
        return list;
    }

    /**
     * Number of rows (headers not counted).
     */
    public int getAllObjectNum() {
        int num = 0;
        for (T item : mData) {
            if (item != null && !item.isHeader) {
                num++;
            }
        }
        return num;
    }
}
