/*
 * Turns the click, long-click, child-click and child-long-click events of a sectioned list into
 * calls on one IESItemClick. Each handler casts the adapter to EditSectionAdapter and fetches the
 * item at the position. It then picks one of four callbacks from two flags: whether the item is a
 * section header, and whether the adapter's isEdited is set. The four events times these four
 * cases give the sixteen interface methods, so the receiver gets each event already sorted by row
 * kind and edit mode.
 */
package com.cm.sjy.base;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.bean.CMBaseSectionBean;
import com.cm.sjy.utils.CheckUtils;

public class OnESItemClickListener<T extends CMBaseSectionBean> extends OnItemClickListener {

    /**
     * Single receiver of every routed event, set once in the constructor.
     */
    private IESItemClick<T> mListener;

    public OnESItemClickListener(IESItemClick<T> clickListener) {
        this.mListener = CheckUtils.checkNotNull(clickListener);
    }

    /**
     * Example: a tap on a plain row while isEdited is true calls onItemEditClick; the same tap on
     * a header row calls onItemHeaderEditClick.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Any adapter other than an EditSectionAdapter throws ClassCastException here. The cast of
        // the item to T is unchecked, so a wrong item type fails only where the receiver uses it.
        EditSectionAdapter sectionAdapter = (EditSectionAdapter) adapter;
        CMBaseSectionBean item = (CMBaseSectionBean) sectionAdapter.getItem(position);
        // isHeader is read directly, so a null item from getItem would throw here.
        if (item.isHeader) {
            if (sectionAdapter.isEdited) {
                mListener.onItemHeaderEditClick(sectionAdapter, view, position, (T) item);
            } else {
                mListener.onItemHeaderClick(sectionAdapter, view, position, (T) item);
            }
        } else {
            if (sectionAdapter.isEdited) {
                mListener.onItemEditClick(sectionAdapter, view, position, (T) item);
            } else {
                mListener.onItemClick(sectionAdapter, view, position, (T) item);
            }
        }
    }

    /**
     * Same routing as onItemClick, for long presses on a row.
     */
    @Override
    public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        EditSectionAdapter sectionAdapter = (EditSectionAdapter) adapter;
        CMBaseSectionBean item = (CMBaseSectionBean) sectionAdapter.getItem(position);
        if (item.isHeader) {
            if (sectionAdapter.isEdited) {
                mListener.onItemHeaderEditLongClick(sectionAdapter, view, position, (T) item);
            } else {
                mListener.onItemHeaderLongClick(sectionAdapter, view, position, (T) item);
            }
        } else {
            if (sectionAdapter.isEdited) {
                mListener.onItemEditLongClick(sectionAdapter, view, position, (T) item);
            } else {
                mListener.onItemLongClick(sectionAdapter, view, position, (T) item);
            }
        }
    }

    /**
     * Child clicks use the same header and edit tests; the view is passed on to the receiver as
     * received.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        EditSectionAdapter sectionAdapter = (EditSectionAdapter) adapter;

        CMBaseSectionBean item = (CMBaseSectionBean) sectionAdapter.getItem(position);
        if (item.isHeader) {
            if (sectionAdapter.isEdited) {
                mListener.onItemHeaderEditChildClick(sectionAdapter, view, position, (T) item);
            } else {
                mListener.onItemHeaderChildClick(sectionAdapter, view, position, (T) item);
            }
        } else {
            if (sectionAdapter.isEdited) {
                mListener.onItemEditChildClick(sectionAdapter, view, position, (T) item);
            } else {
                mListener.onItemChildClick(sectionAdapter, view, position, (T) item);
            }
        }
    }

    /**
     * Long presses on child views, routed the same way.
     */
    @Override
    public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        EditSectionAdapter sectionAdapter = (EditSectionAdapter) adapter;

        CMBaseSectionBean item = (CMBaseSectionBean) sectionAdapter.getItem(position);
        if (item.isHeader) {
            if (sectionAdapter.isEdited) {
                mListener.onItemHeaderEditChildLongClick(sectionAdapter, view, position, (T) item);
            } else {
                mListener.onItemHeaderChildLongClick(sectionAdapter, view, position, (T) item);
            }
        } else {
            if (sectionAdapter.isEdited) {
                mListener.onItemEditChildLongClick(sectionAdapter, view, position, (T) item);
            } else {
                mListener.onItemChildLongClick(sectionAdapter, view, position, (T) item);
            }
        }
    }

    /**
     * Has no body; taps reach the receiver through the overridden onItemClick above.
     */
    @Override
    public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    /**
     * Method names combine Header (section header row), Edit (adapter in edit mode) and Child or
     * LongClick (event kind); the plain names cover a normal row outside edit mode.
     */
    public interface IESItemClick<T extends CMBaseSectionBean> {

        public void onItemClick(EditSectionAdapter<T> adapter, View view, int position, T item);

        public void onItemLongClick(EditSectionAdapter<T> adapter, View view, int position, T item);

        public void onItemChildClick(EditSectionAdapter<T> adapter, View view, int position, T item);

        public void onItemChildLongClick(EditSectionAdapter<T> adapter, View view, int position, T item);

        public void onItemHeaderClick(EditSectionAdapter<T> adapter, View view, int position, T item);

        public void onItemHeaderLongClick(EditSectionAdapter<T> adapter, View view, int position, T item);

        public void onItemHeaderChildClick(EditSectionAdapter<T> adapter, View view, int position, T item);

        public void onItemHeaderChildLongClick(EditSectionAdapter<T> adapter, View view, int position, T item);

        /**
         * While isEdited is true, the Edit variants are called instead of the plain ones, not in
         * addition to them.
         */
        public void onItemEditClick(EditSectionAdapter<T> adapter, View view, int position, T item);

        public void onItemEditLongClick(EditSectionAdapter<T> adapter, View view, int position, T item);

        public void onItemEditChildClick(EditSectionAdapter<T> adapter, View view, int position, T item);

        public void onItemEditChildLongClick(EditSectionAdapter<T> adapter, View view, int position, T item);

        public void onItemHeaderEditClick(EditSectionAdapter<T> adapter, View view, int position, T item);

        public void onItemHeaderEditLongClick(EditSectionAdapter<T> adapter, View view, int position, T item);

        public void onItemHeaderEditChildClick(EditSectionAdapter<T> adapter, View view, int position, T item);

        public void onItemHeaderEditChildLongClick(EditSectionAdapter<T> adapter, View view, int position, T item);
    }
}
