/*
 * A single-choice list of SortTypeBean entries. All binding and the chosen mark come from
 * SingleChoiceAdapter.
 */
package com.cm.sjy.adapter;

import com.cm.sjy.bean.SortTypeBean;

import java.util.List;

public class SortTypeAdapter extends SingleChoiceAdapter<SortTypeBean>{
    public SortTypeAdapter(List<SortTypeBean> data) {
        super(data);
    }
}
