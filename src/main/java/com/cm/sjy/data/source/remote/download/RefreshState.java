/*
 * Event holder wrapping a single DownloadInfo, held by reference.
 */
package com.cm.sjy.data.source.remote.download;

public class RefreshState {
    public DownloadInfo info;

    public RefreshState(DownloadInfo info) {
        this.info = info;
    }
}
