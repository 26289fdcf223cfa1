/*
 * An ExternalFileESAdapter variant whose rows have cb_selected and view_right gone in both normal
 * and edit mode. It forces no view visible in either mode.
 */
package com.cm.sjy.adapter;

import com.cm.weixiangji.R;

public class UploadToExternalAdapter extends ExternalFileESAdapter {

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
        return new int[0];
    }

    @Override
    protected int[] getViewIdsNormalVisible() {
        return new int[0];
    }


}
