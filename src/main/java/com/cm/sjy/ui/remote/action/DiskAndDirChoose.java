/*
 * Routes the results of the disk and directory choosers to whichever object last registered as
 * callback. A single instance is created lazily through the holder class, and it registers itself
 * with the default EventBus once. Each handler works the same way when a callback is set. It
 * removes the event from the sticky cache and calls the callback if it implements the matching
 * interface. It then clears the callback, so one registration serves one reply.
 */
package com.cm.sjy.ui.remote.action;

import com.cm.sjy.event.DiskEvent;
import com.cm.sjy.event.SelectDiskEvent;
import com.cm.sjy.event.sticky.SDirEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiskAndDirChoose {
    /**
     * Marker type that lets one field hold any of the narrower callbacks. Dispatch picks the
     * interface with instanceof, checking the combined interface first.
     */
    public interface ChooseCallBack {
    }

    public interface DiskAndDirChooseCallBack extends ChooseCallBack{
        void onDiskEvent(DiskEvent event);
        void onSDirEvent(SDirEvent event);
        void onSelectDisk(SelectDiskEvent event);
    }

    public interface SelectDiskChooseCallBack extends ChooseCallBack{
        void onSelectDisk(SelectDiskEvent event);
    }

    public interface SDirEventChooseCallBack extends ChooseCallBack{
        void onSDirEvent(SDirEvent event);
    }

    public interface DiskEventChooseCallBack extends ChooseCallBack{
        void onDiskEvent(DiskEvent event);

    }

    /**
     * Only one callback is held at a time. Each setCallBack call replaces the previous one, and
     * every handler resets it to null after an event.
     */
    private ChooseCallBack mDiskAndDirChooseCallBack;
    /**
     * 标记对象的hash值
     */
    private int hasCode = -1;

    private DiskAndDirChoose() {
        EventBus.getDefault().register(this);
    }

    public static DiskAndDirChoose getInstance() {
        return CopyFileDapInstance.INSTANCE;
    }

    /**
     * The callback is consumed by whichever of the three events arrives next. If its interface
     * does not accept that event, it is dropped without being called.
     */
    public void setCallBack(ChooseCallBack callBack,int hasCode) {
       this.mDiskAndDirChooseCallBack = callBack;
       this.hasCode = hasCode;
    }

    public void setCallBack(SDirEventChooseCallBack callBack, int hasCode) {
        // The cast makes Java pick the ChooseCallBack overload; without it this call would resolve
        // to itself and recurse.
        setCallBack((ChooseCallBack) callBack, hasCode);
    }


    /**
     * No thread mode is given, so this runs on the posting thread. With no callback set, the event
     * is ignored and stays in the sticky cache.
     */
    @Subscribe(sticky = true)
    public void onDiskEvent(DiskEvent event) {
        if (mDiskAndDirChooseCallBack != null) {
            EventBus.getDefault().removeStickyEvent(event);
            if (mDiskAndDirChooseCallBack instanceof DiskAndDirChooseCallBack) {
                ((DiskAndDirChooseCallBack) mDiskAndDirChooseCallBack).onDiskEvent(event);
            } else if(mDiskAndDirChooseCallBack instanceof DiskEventChooseCallBack){
                ((DiskEventChooseCallBack) mDiskAndDirChooseCallBack).onDiskEvent(event);
            }
            mDiskAndDirChooseCallBack = null;
        }
    }

    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onSDirEvent(SDirEvent event) {
        if (mDiskAndDirChooseCallBack != null) {
            EventBus.getDefault().removeStickyEvent(event);
            if (mDiskAndDirChooseCallBack instanceof DiskAndDirChooseCallBack) {
                // A reply tagged for another requester discards the callback without notifying it.
                // A reply with no moveEvent skips this check.
                if (event.moveEvent != null && event.moveEvent.TAG != hasCode) {
                    mDiskAndDirChooseCallBack = null;
                    return;
                }
                ((DiskAndDirChooseCallBack) mDiskAndDirChooseCallBack).onSDirEvent(event);
            } else if(mDiskAndDirChooseCallBack instanceof SDirEventChooseCallBack){
                if (event.moveEvent != null && event.moveEvent.TAG != hasCode) {
                    mDiskAndDirChooseCallBack = null;
                    return;
                }
                ((SDirEventChooseCallBack) mDiskAndDirChooseCallBack).onSDirEvent(event);
            }
            mDiskAndDirChooseCallBack = null;
        }
    }

    /**
     * Not sticky, and with no callback set the event is simply ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectDisk(SelectDiskEvent event) {
        if (mDiskAndDirChooseCallBack != null) {
            EventBus.getDefault().removeStickyEvent(event);
            if (mDiskAndDirChooseCallBack instanceof DiskAndDirChooseCallBack) {
                ((DiskAndDirChooseCallBack) mDiskAndDirChooseCallBack).onSelectDisk(event);
            } else if(mDiskAndDirChooseCallBack instanceof SelectDiskChooseCallBack){
                ((SelectDiskChooseCallBack) mDiskAndDirChooseCallBack).onSelectDisk(event);
            }
            mDiskAndDirChooseCallBack = null;
        }
    }


    private static class CopyFileDapInstance {
        private static final DiskAndDirChoose INSTANCE = new DiskAndDirChoose();
    }

}
