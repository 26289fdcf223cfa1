/*
 * Activity that loads SearchFragment as its root, passing the ClassficationBean stored under DATA
 * and the homeTab flag read from mBundle.
 */
package com.cm.sjy.ui.remote.search;

import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.bean.ClassficationBean;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseSupportActivity {


    /**
     * Left empty; all views belong to SearchFragment.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        ClassficationBean classficationBean =
                (ClassficationBean) mBundle.getSerializable("DATA");
        boolean showHomeItem = mBundle.getBoolean("homeTab");
        loadRootFragment(SearchFragment.newInstance(classficationBean, showHomeItem));
    }
}
