/*
 * A BaseFileESAdapter variant whose rows have cb_selected and view_right gone in both normal and
 * edit mode. It forces no view visible in either mode, so the rows show neither control.
 */
package com.cm.sjy.adapter;

import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.weixiangji.R;

import java.util.List;

public class SBaseFileESAdapter extends BaseFileESAdapter {

    public SBaseFileESAdapter(List<BaseFileSection> data) {
        super(data);
    }

    @Override
    protected int[] getViewIdsNormalGone() {
        return new int[]{R.id.cb_selected, R.id.view_right};
    }

    @Override
    protected int[] getViewIdsEditGone() {
        return new int[]{R.id.cb_selected, R.id.view_right};
    }

    @Override
    protected int[] getViewIdsEditVisible() {
        return new int[]{};
    }

    @Override
    protected int[] getViewIdsNormalVisible() {
        return new int[]{};
    }
}
