/*
 * Sticky event payload that makes FileBrowserActivity show the upload task viewer when isUpload is
 * true and the download task viewer otherwise, passing it items and currentItem.
 */
package com.cm.sjy.ui.remote.browser;

import com.cm.sjy.bean.item.LocalFileItem;

import java.util.List;

public class LocalFileBrowserStickyEvent {


    public List<LocalFileItem> items;
    public LocalFileItem currentItem;
    public boolean isUpload;

    public LocalFileBrowserStickyEvent(List<LocalFileItem> items, LocalFileItem currentItem,
                                       boolean isUpload) {
        this.items = items;
        this.currentItem = currentItem;
        this.isUpload = isUpload;
    }
}
