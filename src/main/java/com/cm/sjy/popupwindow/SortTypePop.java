/*
 * Single-choice popup listing the sort options supplied by LocalDataProvider; its layout,
 * selection handling and dismissal all come from SingleChoicePop.
 */
package com.cm.sjy.popupwindow;

import android.app.Activity;

import com.cm.sjy.adapter.SortTypeAdapter;
import com.cm.sjy.bean.SortTypeBean;
import com.cm.sjy.utils.LocalDataProvider;

public class SortTypePop extends SingleChoicePop<SortTypeBean, SortTypeAdapter> {
    public SortTypePop(Activity context) {
        super(context);
    }

    @Override
    protected SortTypeAdapter initAdapter() {
        return new SortTypeAdapter(LocalDataProvider.getInstance().getSortTypeBean());
    }
}
