/*
 * Activity shell for the network disk list; its initView does nothing.
 */
package com.cm.sjy.ui.upload.disk;

import com.cm.sjy.base.BaseSupportActivity;

/**
 * 网络磁盘列表
 */
public class RemoteFileForDiskActivity extends BaseSupportActivity {
    @Override
    protected void initView() {

    }
}
