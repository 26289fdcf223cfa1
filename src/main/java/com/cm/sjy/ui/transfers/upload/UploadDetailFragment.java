/*
 * Builds a screen that lists upload transfers, either finished or in progress. The newInstance
 * factory packs a classification bean, a parent id and a finished flag into the argument Bundle.
 * initView reads the flag back to choose the title. onLazyInitView passes that same Bundle on to
 * an UploadCFragment, which it loads as the root child. The options menu is inflated from the
 * transfer menu resource.
 */
package com.cm.sjy.ui.transfers.upload;

import android.os.Bundle;
import android.view.MenuItem;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.dialog.ClearDownloadDialog;
import com.cm.sjy.ui.transfers.TransefersControlEvent;
import com.cm.sjy.ui.transfers.download.RefreshTask;
import com.cm.sjy.utils.CheckUtils;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

public class UploadDetailFragment extends BackFragment {
    UploadCFragment fragment;
    private ClearDownloadDialog dialog;

    /**
     * The keys written here are read back by initView for isFinish and, because onLazyInitView
     * forwards the whole Bundle, by UploadCFragment too, so renaming a key must be matched on the
     * reading side.
     */
    public static UploadDetailFragment newInstance(ClassficationBean classficationBean,String parentUUId, boolean isFinish) {
        Bundle bundle = new Bundle();
        CheckUtils.checkNotNull(classficationBean);
        bundle.putSerializable("getFileListFromClassType", classficationBean);
        bundle.putString("parentUUId", parentUUId);
        bundle.putBoolean("isFinish", isFinish);

        UploadDetailFragment detailFragment = new UploadDetailFragment();
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    private boolean isFinish;


    @Override
    protected void initView() {
       Bundle bundle=getArguments();
        if (bundle!=null){
            // An absent key gives false, so the title falls back to the in-progress upload tab.
            isFinish = bundle.getBoolean("isFinish", false);
        }
        setTitle(getStr( isFinish? R.string.transfers_tab_complete: R.string.transfers_tab_upload));

    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The child is given this fragment's own Bundle object rather than a copy, so it sees
        // exactly the three keys set by newInstance.
        fragment = new UploadCFragment();
        fragment.setArguments(getArguments());
        loadRootFragment(fragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void delayRefresh() {
        // Posts a RefreshTask on the default EventBus after 100 ms, using the xUtils task
        // scheduler instead of posting at once.
        x.task().postDelayed(() -> EventBus.getDefault().post(new RefreshTask()), 100L);
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_transfer_fragment;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTransefersControlEvent(TransefersControlEvent event) {

    }

    private void clearDownload(boolean isFinishedOnly) {
    }

    private void startAll( NetworkStrategy networkStrategy) {
    }

    private void stopAll() {
    }

}
