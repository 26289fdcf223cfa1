/*
 * Mutable bag of directory-selection context: a BaseFileItem, a classification, a TAG, safe-box
 * and external or Samba flags, disk details and an SMoveEvent. Only dirItem can be set by a
 * constructor; callers assign the other fields directly, and the booleans stay false until set.
 */
package com.cm.sjy.event.sticky;

import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.event.SMoveEvent;

public class SDirEvent {

    public boolean isExternal = false;
    public boolean isSamba = false;

    public BaseFileItem dirItem;
    public ClassficationBean classficationBean;
    public int TAG;

    public boolean isSafeBox = false;
    public boolean isSafeBoxMoveOut = false;

    public String diskSerial;
    public String externalPath;
    public String externalName;

    public SMoveEvent moveEvent;

    public SDirEvent(BaseFileItem dirItem) {
        this.dirItem = dirItem;
    }

    public SDirEvent() {
    }
}
