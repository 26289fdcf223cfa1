/*
 * Event holding three flags set once in the constructor: upload or download, whether it covers all
 * tasks, and isExlinkAction.
 */
package com.cm.sjy.ui.transfers;

/**
 * 传输列表，暂停隐藏全部暂停
 */
public class TransefersControlEvent {

    public boolean isUpload = false;
    public boolean isStopAll = false;//是否是暂停全部
    public boolean isExlinkAction = false;
    public TransefersControlEvent(boolean isUpload,boolean isStopAll,boolean isExlinkAction) {
        this.isUpload = isUpload;
        this.isStopAll = isStopAll;
        this.isExlinkAction = isExlinkAction;
    }
}
