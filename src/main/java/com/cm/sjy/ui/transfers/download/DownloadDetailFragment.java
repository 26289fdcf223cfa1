package com.cm.sjy.ui.transfers.download;

import android.os.Bundle;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.utils.CheckUtils;
import com.cm.weixiangji.R;

/**
 * Shows the download tasks of one folder (unfinished or finished) with a back bar, hosting a
 * DownloadCFragment that receives the same arguments.
 */
public class DownloadDetailFragment extends BackFragment {
    DownloadCFragment fragment;

    /**
     * The bean must be non-null; isFinish picks the title and, like parentUUId and taskId, is
     * read again by the child fragment under these same keys.
     */
    public static DownloadDetailFragment newInstance(ClassficationBean classficationBean, String parentUUId, boolean isFinish, String taskId) {
        Bundle bundle = new Bundle();
        CheckUtils.checkNotNull(classficationBean);
        bundle.putSerializable("getFileListFromClassType", classficationBean);
        bundle.putString("parentUUId", parentUUId);
        bundle.putBoolean("isFinish", isFinish);
        bundle.putString("taskId", taskId);

        DownloadDetailFragment detailFragment = new DownloadDetailFragment();
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    private boolean isFinish;

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFinish = bundle.getBoolean("isFinish", false);
        }
        setTitle(getStr(isFinish ? R.string.transfers_tab_complete : R.string.transfers_tab_phone));
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        fragment = new DownloadCFragment();
        fragment.setArguments(getArguments());
        loadRootFragment(fragment);
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_transfer_fragment;
    }
}
