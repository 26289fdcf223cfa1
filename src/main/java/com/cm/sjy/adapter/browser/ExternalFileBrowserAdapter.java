/*
 * Image rows for external file items run the base image binding and then load the picture from the
 * network through loadNetImg.
 */
package com.cm.sjy.adapter.browser;

import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.bean.item.ExternalFileItem;

public class ExternalFileBrowserAdapter extends AbsFileBrowserAdapter<ExternalFileItem> {

    @Override
    protected void convertImg(CMViewHolder helper, ExternalFileItem item) {
        super.convertImg(helper, item);
        loadNetImg(helper, item);
    }
}
