/*
 * Sticky event holding the list, starting item and options for opening the external-file browser.
 */
package com.cm.sjy.ui.remote.browser;

import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.ExternalFileItem;

import java.util.List;

public class ExFileBrowserStickyEvent {
    public List<ExternalFileItem> items;
    public ExternalFileItem currentItem;
    public boolean hideBottom = false;
    public ClassficationBean classficationBean;

    /**
     * The hide flag stays false here, and the second constructor leaves the classification null,
     * so each constructor sets only one of the two options.
     */
    public ExFileBrowserStickyEvent(List<ExternalFileItem> items, ExternalFileItem currentItem, ClassficationBean classficationBean) {
        this.items = items;
        this.currentItem = currentItem;
        this.classficationBean = classficationBean;
    }

    public ExFileBrowserStickyEvent(List<ExternalFileItem> items, ExternalFileItem currentItem, boolean hideBottom) {
        this.items = items;
        this.currentItem = currentItem;
        this.hideBottom = hideBottom;
    }
}
