/*
 * A single-choice list of ListTypeBean entries. All binding and the chosen mark come from
 * SingleChoiceAdapter.
 */
package com.cm.sjy.adapter;

import com.cm.sjy.bean.ListTypeBean;

import java.util.List;

public class ListTypeAdapter extends SingleChoiceAdapter<ListTypeBean>{
    public ListTypeAdapter(List<ListTypeBean> data) {
        super(data);
    }
}
