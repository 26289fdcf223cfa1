/*
 * Opens the file-picking screen. It clears leftover sticky selection events, then builds
 * FilesFragment from the intent's classification and optional bucket and wires a FilesPresenter to
 * that fragment.
 */
package com.cm.sjy.ui.upload.files;

import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.bean.BucketBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.event.sticky.SDirEvent;
import com.cm.sjy.event.sticky.SelectDirFileEvent;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;

public class FilesActivity extends BaseSupportActivity {
    @Override
    protected void initView() {
        // Removing these sticky events stops a selection left over from an earlier screen from
        // reaching the new fragment's subscribers.
        EventBus.getDefault().removeStickyEvent(SelectDirFileEvent.class);
        EventBus.getDefault().removeStickyEvent(SDirEvent.class);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        ClassficationBean dbVersionBean = (ClassficationBean) getIntent().getSerializableExtra("getFileListFromClassType");
        BucketBean bucketBean = (BucketBean) getIntent().getSerializableExtra("DATA");
        FilesFragment mineFragment = FilesFragment.newInstance(dbVersionBean, bucketBean);
        loadRootFragment(R.id.contentFrame, mineFragment);
        FilesPresenter presenter = new FilesPresenter(mineFragment);
        // The presenter is filtered by classification type, and also by album bucket id when a
        // bucket was passed.
        presenter.setFileType(dbVersionBean.getClassficationType());
        if (bucketBean != null)
            presenter.setAlbumBucketId(bucketBean.bucket_id + "");
    }
}
