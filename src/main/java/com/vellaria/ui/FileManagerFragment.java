/*
 * Titled wrapper fragment between FileManagerActivity and FileManagerContentFragment. newInstance
 * puts the OTG flag, the safety-box flag and the bean into the arguments. initFragments reads both
 * flags back, using false when they are missing, and loads the content fragment as its root,
 * passing the bean from the base class's getClassBean() rather than the one stored in the
 * arguments.
 */
package com.vellaria.ui;

import android.os.Bundle;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.weixiangji.R;

public class FileManagerFragment extends BackFragment {

    public static FileManagerFragment newInstance(boolean isOtg, boolean isSaveBox, ClassficationBean classficationBean) {
        FileManagerFragment fragment = new FileManagerFragment();
        Bundle args = new Bundle();
        args.putBoolean("isOtg", isOtg);
        args.putBoolean("IS_SAFETY_BOX", isSaveBox);
        args.putSerializable("getFileListFromClassType", classficationBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        // Sets only the title here; the list and its behaviour come from the child content
        // fragment.
        setTitle(R.string.phone_file_manager);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        Bundle bundle = getArguments();
        boolean isSafetyBox = false;
        if (bundle != null && bundle.containsKey("IS_SAFETY_BOX")) {
            isSafetyBox = bundle.getBoolean("IS_SAFETY_BOX", false);
        }
        boolean isOtg = false;
        if (bundle != null && bundle.containsKey("isOtg")) {
            isOtg = bundle.getBoolean("isOtg", false);
        }
        loadRootFragment(FileManagerContentFragment.newInstance(isOtg, isSafetyBox, getClassBean()));
    }
}
