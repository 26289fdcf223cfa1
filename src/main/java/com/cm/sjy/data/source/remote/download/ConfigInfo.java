/*
 * Persists a download configuration row in the xUtils table config, defaulting to one worker
 * thread, Wi-Fi only, and the shared download directory.
 */
package com.cm.sjy.data.source.remote.download;

import com.cm.sjy.utils.CMFileUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "config")
public class ConfigInfo {

    @Column(name = "id", isId = true)
    public int id;
    @Column(name = "maxThreadCount")
    public int maxThreadCount = 1;
    @Column(name = "networkStrategy")
    public NetworkStrategy networkStrategy = NetworkStrategy.ONLY_WIFI;
    @Column(name = "destDir")
    public String destDir = CMFileUtils.SDPATH_SHOW_DOWNLOAD;
}
