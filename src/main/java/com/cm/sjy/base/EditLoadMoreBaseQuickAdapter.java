/*
 * List adapter with an edit mode and a selection list that its fragment reads. Changing edit mode
 * clears the selection. Each single toggle posts a SelectedNumChangeEvent with the new count, and
 * select-all copies or empties the whole data list.
 */
package com.cm.sjy.base;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.event.SelectedNumChangeEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 可在编辑和非编辑状态下切换的适配器
 */
public class EditLoadMoreBaseQuickAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
    private boolean editState = false;

    public EditLoadMoreBaseQuickAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {

    }

    public void setEditState(boolean editState) {
        this.editState = editState;
        // Switching mode in either direction drops the selection.
        setSelectAll(false);
        notifyDataSetChanged();
    }

    /**
     * Created lazily, so getSelect returns null until the first selection call.
     */
    List<T> selects;

    public List<T> getSelect() {
        return selects;
    }

    public boolean isSelectedAll() {
        // Compares counts only: 3 selected of 3 items counts as all, and so does an empty
        // selection over an empty list.
        if (selects != null && selects.size() == mData.size()) {
            return true;
        }
        return false;
    }

    public boolean isEditState() {
        return editState;
    }

    public void setSelectAll(boolean isSelect) {
        //先全清空
        if (selects != null) {
            selects.clear();
        } else {
            selects = new ArrayList<>();
        }
        if (isSelect) {
            // Select-all posts no count event; EditLoadMoreFragment sends it.
            selects.addAll(mData);
        }
        notifyDataSetChanged();
    }

    public void setSelect(T t, int position) {
        if (selects == null) {
            selects = new ArrayList<>();
        }
        // contains and remove rely on the items' equals, so equal items count as one selection.
        if (selects.contains(t)) {
            selects.remove(t);
        } else {
            selects.add(t);
        }
        EventBus.getDefault().post(new SelectedNumChangeEvent(selects.size()));
        notifyItemChanged(position);
    }

    public boolean isSelected(T t) {
        return selects != null && selects.contains(t);
    }
}
