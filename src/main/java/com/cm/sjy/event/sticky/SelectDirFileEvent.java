/*
 * Carries a list of XPhoto objects and, optionally, an SDirEvent alongside them; with the
 * one-argument constructor sDirEvent stays null, so readers must check it.
 */
package com.cm.sjy.event.sticky;

import com.cm.sjy.bean.XPhoto;

import java.util.List;

public class SelectDirFileEvent {

    public List<XPhoto> xPhotos;
    public SDirEvent sDirEvent;

    public SelectDirFileEvent(List<XPhoto> xPhotos) {
        this.xPhotos = xPhotos;
    }

    public SelectDirFileEvent(List<XPhoto> xPhotos, SDirEvent sDirEvent) {
        this.xPhotos = xPhotos;
        this.sDirEvent = sDirEvent;
    }

}
