/*
 * Single-choice popup listing the list-type options supplied by LocalDataProvider; its layout,
 * selection handling and dismissal all come from SingleChoicePop.
 */
package com.cm.sjy.popupwindow;

import android.app.Activity;

import com.cm.sjy.adapter.ListTypeAdapter;
import com.cm.sjy.bean.ListTypeBean;
import com.cm.sjy.utils.LocalDataProvider;

public class ListTypePop extends SingleChoicePop<ListTypeBean, ListTypeAdapter> {
    public ListTypePop(Activity context) {
        super(context);
    }

    @Override
    protected ListTypeAdapter initAdapter() {
        return new ListTypeAdapter(LocalDataProvider.getInstance().getListTypeBean());
    }
}
