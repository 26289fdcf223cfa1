/*
 * Wraps one UploadInfo in a public field so it can be passed around as an event object.
 */
package com.cm.sjy.data.source.remote.upload.event;

import com.cm.sjy.data.source.remote.upload.UploadInfo;

public class UploadStateEvent {
    public UploadInfo info;

    public UploadStateEvent(UploadInfo info) {
        this.info = info;
    }
}
