/*
 * Carries the current photo and the full photo list together as one event object for a browser
 * screen.
 */
package com.cm.sjy.ui.local.localimg;

import com.cm.sjy.bean.XPhoto;

import java.util.List;

public class BakLocalBrowserStickyEvent {

    public XPhoto currentItem;
    public List<XPhoto> xPhotos;

    public BakLocalBrowserStickyEvent(XPhoto currentItem, List<XPhoto> xPhotos) {
        this.currentItem = currentItem;
        this.xPhotos = xPhotos;
    }
}
