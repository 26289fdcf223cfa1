package com.cm.sjy.ui.share.addfile;

import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.bean.ClassficationBean;

public class AddFileActivity extends V3AppActivity {

    @Override
    protected void initFragments(Bundle savedInstanceState) {

        ClassficationBean att = (ClassficationBean) getIntent().getSerializableExtra("getFileListFromClassType");
        // Type 46 opens the box file list and 47 the external file list. Any other type loads no
        // fragment. A missing extra throws on att.
        if (att.getClassficationType() == 46) {
            loadRootFragment(AddFromCumeBoxFileListFragment.newInstance(getIntent().getExtras()));
        } else if (att.getClassficationType() == 47) {
            loadRootFragment(AddFromExternalFileListFragment.newInstance(getIntent().getExtras()));
        }

    }


}
