/*
 * Hosts the album list: reads the class filter and select-image flag from the launching intent,
 * loads an AlbumsFragment built from them, then binds a presenter to it.
 */
package com.cm.sjy.ui.upload.albums;

import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.weixiangji.R;

/**
 * 相册列表
 */
public class AlbumsActivity extends BaseSupportActivity {

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        // 根据需求创建对象
        boolean isSelectImage = getIntent().getBooleanExtra("isSelectImage", false);
        AlbumsFragment fragment = AlbumsFragment.newInstance((ClassficationBean) getIntent().getSerializableExtra("getFileListFromClassType"),isSelectImage);
        loadRootFragment(R.id.contentFrame, fragment);

        // 相册列表View 绑定 Presenter
        new AlbumsPresenter(fragment);
    }

    @Override
    protected void initView() {

    }
}
