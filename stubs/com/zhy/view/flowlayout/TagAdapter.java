/*
 * Stand-in for hongyang's FlowLayout (com.zhy.view.flowlayout), which no registry here serves.
 * Supplies one tag view per item to a TagFlowLayout, plus the set of positions shown as
 * selected (checked).
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
    private final List<T> datas;
    private final Set<Integer> selectedPositions = new HashSet<>();
    private TagFlowLayout host;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    /** Replaces the selection and rebuilds the tags of the layout showing this adapter. */
    public void setSelectedList(Set<Integer> set) {
        selectedPositions.clear();
        if (set != null) {
            selectedPositions.addAll(set);
        }
        if (host != null) {
            host.onDataChanged();
        }
    }

    Set<Integer> getPreCheckedList() {
        return selectedPositions;
    }

    void attach(TagFlowLayout layout) {
        this.host = layout;
    }
}
