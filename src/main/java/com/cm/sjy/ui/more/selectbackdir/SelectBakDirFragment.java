/*
 * Lets the user choose which folders are backed up. After the enter animation, a background task
 * merges the saved user-picked folders with the media albums and shows them. Tapping a row flips
 * its status between 1 and 2 and saves that row at once. Folders picked in SelectPhoneDirFragment
 * arrive as a SelectPhoneDirEvent, are saved as selected buckets and trigger a reload. When the
 * fragment is destroyed it saves the whole list, refreshes the upload data and cancels
 * auto-upload. It then posts sticky events carrying the earlier auto-upload flag and restarts file
 * watching.
 */
package com.cm.sjy.ui.more.selectbackdir;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.BackFragment;
import com.cm.sjy.bean.BucketBean;
import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.data.source.local.CMMultiFileObserverService;
import com.cm.sjy.data.source.local.upload.UploadLocalDataSource;
import com.cm.sjy.data.source.remote.upload.AutoUploadTasks;
import com.cm.sjy.database.BucketBeanHelper;
import com.cm.sjy.database.MediaUtils;
import com.cm.sjy.event.ResetAutoUploadEvent;
import com.cm.sjy.event.SelectBakDirEvent;
import com.cm.sjy.ui.more.selectbackdir.adapter.SelectBakDirAdapter;
import com.cm.sjy.ui.upload.CacheAlbumHepler;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;

public class SelectBakDirFragment extends BackFragment {
    /**
     * Written into cover_path of buckets made from picked phone folders, marking them as folder
     * picks rather than album entries.
     */
    public static final String SELECT_DIR_TAG = "selectFolder";
    @ViewInject(R.id.recy)
    private RecyclerView recy;
    private SelectBakDirAdapter mAdapter;
    /**
     * Replaced on each load on the background thread, then handed to a new adapter in
     * onPostExecute.
     */
    private List<BucketBean> mDatas = null;
    /**
     * Registered as a RecyclerView item-touch listener, it updates the checkbox through the tapped
     * row's holder and saves that one bucket, without rebinding the adapter.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {

        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            try {
                BaseViewHolder cmViewHolder = (BaseViewHolder) recy.getChildViewHolder(view);
                BucketBean bucketBean = mAdapter.getItem(position);
                // status 1: selected for backup, 2: not selected
                if (bucketBean.status == 1) {
                    cmViewHolder.setChecked(R.id.cb_selected, false);
                    bucketBean.status = 2;
                } else {
                    cmViewHolder.setChecked(R.id.cb_selected, true);
                    bucketBean.status = 1;
                }
                // Saved on every tap; onDestroy saves the full list again.
                BucketBeanHelper.getInstance().save(bucketBean);
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }
    };

    public static SelectBakDirFragment newInstance() {
        Bundle args = new Bundle();
        SelectBakDirFragment fragment = new SelectBakDirFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.ui_select_bak_dir;
    }

    @Override
    protected void initView() {
        setTitle(R.string._select_bak_dir);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // Loading starts only once the enter transition has ended; the list stays empty until
        // then.
        loadDatas();
    }

    private void loadDatas() {
        try {
            PDialogUtil.startProgress(context);
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // A fresh list each run. If a query throws, what was added before it is
                        // still shown, e.g. saved folders without albums when findAlbum fails.
                        mDatas = new ArrayList<>();
                        // Saved picks come first and albums after; no duplicate check is made
                        // between the two sources.
                        mDatas.addAll(BucketBeanHelper.getInstance().findAllSelectDir());
                        mDatas.addAll(MediaUtils.getInstance().findAlbum());
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    try {
                        mAdapter = new SelectBakDirAdapter(mDatas);
                        recy.setLayoutManager(new LinearLayoutManager(context));
                        recy.setAdapter(mAdapter);
                        // Removing before adding matters because every SelectPhoneDirEvent
                        // reloads: a listener added twice would toggle a row twice per tap,
                        // leaving it unchanged.
                        recy.removeOnItemTouchListener(onItemClickListener);
                        recy.addOnItemTouchListener(onItemClickListener);
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                    }

                    // Runs even if the adapter setup above failed, since that failure is caught,
                    // so the progress dialog is dismissed.
                    PDialogUtil.stopProgress();
                    super.onPostExecute(aVoid);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CacheAlbumHepler.getInstance().refreshCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null adapter means no load ever finished, so nothing is saved and auto-upload is left
        // as it is.
        if (mAdapter == null) {
            return;
        }
        BucketBeanHelper.getInstance().save(mAdapter.getData());
        UploadLocalDataSource.getInstance().refreshFiles();
        // The flag is read before cancel() and sent in ResetAutoUploadEvent. Both events are
        // sticky, so a subscriber that registers later still gets them.
        boolean isAutoUpload = AutoUploadTasks.getInstance().isAutoUpload();
        AutoUploadTasks.getInstance().cancel();
        EventBus.getDefault().postSticky(new SelectBakDirEvent());
        EventBus.getDefault().postSticky(new ResetAutoUploadEvent(isAutoUpload));
        CMMultiFileObserverService.onStartWatchingEvent();
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SelectPhoneDirEvent(SelectPhoneDirEvent selectPhoneDirEvent) {
        List<BucketBean> bucketBeans = new ArrayList<>();
        if (selectPhoneDirEvent.selectFileItem != null) {
            for (LocalFileItem item : selectPhoneDirEvent.selectFileItem) {
                BucketBean bucketBean = new BucketBean();
                bucketBean.display_name = item.name;
                bucketBean.cover_path = SELECT_DIR_TAG;
                bucketBean.path = item.getFileUrl();
                // The id is the path's hashCode as decimal text, so the same path always gives the
                // same id; it can start with a minus sign.
                bucketBean.bucket_id = bucketBean.path.hashCode() + "";
                bucketBean.status = 1;
                bucketBeans.add(bucketBean);
                BucketBeanHelper.getInstance().save(bucketBean);
            }
            loadDatas();
        }
    }

    /**
     * Posted by SelectPhoneDirFragment with its checked items. The constructor's list replaces the
     * default empty one, so a null argument stays null.
     */
    public static class SelectPhoneDirEvent {
        List<LocalFileItem> selectFileItem = new ArrayList<>();

        public SelectPhoneDirEvent(List<LocalFileItem> selectFileItem) {
            this.selectFileItem = selectFileItem;
        }
    }
}
