package com.cm.sjy.base;

import android.os.Bundle;

import com.cm.sjy.bean.ClassficationBean;
import com.cm.weixiangji.R;

/**
 * 文件页的空页面: shown in the file tab while no storage is chosen; it holds the classification the
 * tab was opened with, like the file lists do.
 */
public class FileEmptyFragment extends BaseSupportFragment {

    public static FileEmptyFragment newInstance(ClassficationBean classficationBean) {
        Bundle args = new Bundle();
        args.putSerializable("getFileListFromClassType", classficationBean);
        FileEmptyFragment fragment = new FileEmptyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.rv_empty_view;
    }

    @Override
    protected void initView() {
    }
}
