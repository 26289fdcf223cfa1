/*
 * Carries a batch of photos; the constructor copies the given list into this event's own list, and
 * a null list makes addAll throw.
 */
package com.cm.sjy.event;

import com.cm.sjy.bean.XPhoto;

import java.util.ArrayList;
import java.util.List;

public class AutoUploadEvent {

    public List<XPhoto> xPhotos = new ArrayList<>();

    public AutoUploadEvent(List<XPhoto> photos) {
        xPhotos.addAll(photos);
    }
}
