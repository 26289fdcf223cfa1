package com.cm.sjy.ui.local;

import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;

/**
 * 本地相册：手机上的照片和视频，可上传或删除，查看自动备份进度
 */
public class LocalAlbumActivity extends BaseSupportActivity {

    @Override
    protected void initView() {

    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        loadRootFragment(LocalAlbumContentFragment.newInstance());
    }
}
