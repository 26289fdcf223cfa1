package com.cm.sjy.ui.share.addfile;

import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.utils.Constants;

public class AddFileActivity extends V3AppActivity {

    @Override
    protected void initFragments(Bundle savedInstanceState) {

        ClassficationBean att = (ClassficationBean) getIntent().getSerializableExtra("getFileListFromClassType");
        // ADD_GROUP_FILE_FROM_BOX_FILE opens the box file list and ADD_GROUP_FILE_FROM_BOX_EXTERNAL the external file list. Any other type loads no
        // fragment. A missing extra throws on att.
        if (att.getClassficationType() == Constants.CFileType.ADD_GROUP_FILE_FROM_BOX_FILE) {
            loadRootFragment(AddFromCumeBoxFileListFragment.newInstance(getIntent().getExtras()));
        } else if (att.getClassficationType() == Constants.CFileType.ADD_GROUP_FILE_FROM_BOX_EXTERNAL) {
            loadRootFragment(AddFromExternalFileListFragment.newInstance(getIntent().getExtras()));
        }

    }


}
