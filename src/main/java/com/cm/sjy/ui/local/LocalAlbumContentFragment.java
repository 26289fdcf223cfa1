/*
 * Shows local photos and videos in a four-column sectioned grid where the user can select items to
 * upload or delete. Each time the fragment becomes visible, onRefresh schedules getMedia. getMedia
 * loads the sections off the main thread, passes them to onLazyInitDataFinish, then decides
 * whether the clear-backed-up-photos entry is shown. Upload and delete both read the adapter's
 * current selection and leave edit mode when they finish; delete also reloads the grid. Upload
 * state events from EventBus redraw the grid and update the toolbar's running-upload count.
 */
package com.cm.sjy.ui.local;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.ComAsyncTask;
import com.cm.sjy.base.EditSRVFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.config.ListType;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.source.local.LocalAlbumDeleteTask;
import com.cm.sjy.data.source.local.upload.UploadLocalDataSource;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.data.source.remote.upload.AutoUploadTasks;
import com.cm.sjy.data.source.remote.upload.UploadManager;
import com.cm.sjy.data.source.remote.upload.event.UploadStateEvent;
import com.cm.sjy.ui.local.adapter.LocalImgSectionAdapter;
import com.cm.sjy.ui.local.bean.LocalImgSectionBean;
import com.cm.sjy.ui.local.localimg.BakLocalBrowserStickyEvent;
import com.cm.sjy.ui.remote.browser.FileBrowserActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LocalAlbumContentFragment extends EditSRVFragment<LocalImgSectionBean, LocalImgSectionAdapter> {


    /**
     * Linked to this fragment in initView and refreshed on every refresh and on every upload state
     * event.
     */
    @ViewInject(R.id.backup_toolbar_view)
    BackUpToolbarView backup_toolbar_view;
    /**
     * Entry to LocalAlbumContentDeleteFragment. It is visible only when some file is in the sync
     * list and the adapter is not in edit mode; after an upload it is forced visible unless
     * isDelete is set.
     */
    @ViewInject(R.id.layout_clear_back_photo)
    LinearLayout layout_clear_back_photo;

    /**
     * Written on the background thread in getMedia and read in showGotoClearBackUpPhoto, which
     * runs in onPostExecute after that write.
     */
    private boolean hasSyncList = false;
    /**
     * Only chooses the refresh delay: 300 ms while true, 1 ms otherwise; this class never sets it
     * to false.
     */
    private boolean isFirstInit = true;

    /**
     * Builds the fragment with a picture-type ClassficationBean carrying the local album title and
     * the grid$3 column setting, stored as a serializable argument under the key
     * getFileListFromClassType.
     */
    public static LocalAlbumContentFragment newInstance() {
        Bundle bundle = new Bundle();
        ClassficationBean classficationBean = new ClassficationBean(Constants.CFileType.PICTURE, R.drawable.sort_photo, MethodUtils.getString(R.string.local_album_title));
        classficationBean.column = ListType.grid$3;
        bundle.putSerializable("getFileListFromClassType", classficationBean);
        LocalAlbumContentFragment fragment = new LocalAlbumContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    public static final String IS_DELETE="isDelete";
    /**
     * When true, getEditState reports false and a finished upload does not reveal the clear-backup
     * entry; this class never changes it.
     */
    boolean isDelete=false;
    @Override
    protected int getContentView() {
        return R.layout.fragment_local_album;
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        setBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getStr(R.string.local_album_title));
        mRecyclerView.setBackgroundColor(getColor(R.color.white));
        backup_toolbar_view.setFragment(this);
    }

    /**
     * Left empty because loading goes through onRefresh, which onSupportVisible calls.
     */
    @Override
    protected void onLazyInitData() {
    }

    /**
     * 异步查询本地图片和视频
     */
    private void getMedia() {
        LogUtil.i("getMedia");
        // Run on THREAD_POOL_EXECUTOR so the query does not wait behind other AsyncTasks on the
        // default serial executor.
        new AsyncTask<Void, Void, List<LocalImgSectionBean>>() {
            @Override
            protected List<LocalImgSectionBean> doInBackground(Void... voids) {
                List<LocalImgSectionBean> list = new ArrayList<>();
                // Any Throwable is swallowed so the UI always gets a list. If queryAllBySection
                // throws, the grid gets an empty list. If hasSyncListDatas throws, the rows are
                // already added and hasSyncList keeps its previous value.
                try {
                    List<LocalImgSectionBean> locals = UploadLocalDataSource.getInstance().queryAllBySection(0, false);
                    list.addAll(locals);
                    hasSyncList = UploadLocalDataSource.getInstance().hasSyncListDatas();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<LocalImgSectionBean> list) {
                super.onPostExecute(list);
                LogUtil.i("getMedia-->" + list.size());
                // Must run before showGotoClearBackUpPhoto, which depends on the hasSyncList value
                // set in doInBackground.
                onLazyInitDataFinish(list);
                showGotoClearBackUpPhoto();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showGotoClearBackUpPhoto() {
        // Hidden in edit mode so it does not compete with the bottom selection menu.
        if (hasSyncList && !mAdapter.isEdited) {
            layout_clear_back_photo.setVisibility(View.VISIBLE);
        } else {
            layout_clear_back_photo.setVisibility(View.GONE);
        }
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeans) {
        // The order sets the positions onBottomClick switches on: 0 is upload and 1 is delete.
        bottomMenuBeans.add(new BottomMenuBean(R.drawable.cmtoolbar_upload, getStr(R.string.upload_file)));
        bottomMenuBeans.add(new BottomMenuBean(R.drawable.cmtoolbar_delete_selector, getStr(R.string.delete)));
        return bottomMenuBeans;
    }

    @Override
    protected LocalImgSectionAdapter initAdapter() {
        return new LocalImgSectionAdapter(null);
    }

    @Override
    public void onRefresh() {
        // Posted on the xUtils task handler, so the query and the toolbar refresh start after the
        // delay rather than inside the caller.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                getMedia();
                backup_toolbar_view.refreshUi();
            }
        }, isFirstInit ? 300 : 1);
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        // Four columns match the item height of WorkApp.mScreenWidth / 4 set in
        // PictureSectionAdapter, so cells come out square.
        return new GridLayoutManager(context, 4);
    }

    @Override
    protected void onBottomClick(View view, int position) {
        super.onBottomClick(view, position);
        switch (position) {
            case 0:
                // Both outcomes upload. Confirming uses the strategy chosen in the dialog, and
                // cancelling still uploads but restricted to ONLY_WIFI.
                CMDeviceUtils.isCanUploadFileCheckTransferOnlyWifiInDialog(context, 1, 0, new CMDeviceUtils.OnCheckClickListener() {
                    @Override
                    public void onNext(boolean isChecked, NetworkStrategy networkStrategy) {
                        upload(networkStrategy);
                    }

                    @Override
                    public void onCancle() {
                        upload(NetworkStrategy.ONLY_WIFI);
                    }
                });
                break;
            case 1:
                delete();
                break;
        }
    }


    /**
     * Bound by the xUtils Event annotation. A fast repeated tap on the same view id is ignored.
     */
    @Event(R.id.layout_clear_back_photo)
    private void onNewClick(View v) {
        if (ViewClickUtil.isFastDoubleClick(v.getId())) return;
        switch (v.getId()) {
            case R.id.layout_clear_back_photo:
                start(LocalAlbumContentDeleteFragment.newInstance());
                break;
            default:
                break;
        }
    }

    /**
     * Reads the selection, with the network strategy set on each item, on the background thread
     * and queues it with uploadNoSync. Exceptions are only logged, so onPostExecute still shows
     * the task-created toast and leaves edit mode.
     */
    private void upload(NetworkStrategy networkStrategy) {
        new ComAsyncTask(context,true) {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    List<XPhoto> itemList = mAdapter.getSelectItem(networkStrategy);
                    UploadManager.getInstance().uploadNoSync(itemList);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                showToast(R.string.create_upload_task);
                setEditStatus(false);
                if (!isDelete) {
                    layout_clear_back_photo.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * Asks for confirmation with the selected count. Only on confirm does LocalAlbumDeleteTask
     * take the selection from items(); cancel does nothing and keeps the selection.
     */
    private void delete() {
        showConfirmDialog(R.string.local_delete_some_photo_dialog_tip, mAdapter.getSelectedNum(), new UpdateData() {
            @Override
            public void update() {
                new LocalAlbumDeleteTask(context,true) {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    public List<XPhoto> items() {
                        return mAdapter.getSelectItem();
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        setEditStatus(false);
                        // Qualified so the fragment's own onRefresh runs from inside the anonymous
                        // task, reloading the grid without the deleted files.
                        LocalAlbumContentFragment.this.onRefresh();
                    }
                }.execute();
            }

            @Override
            public void cancel() {

            }
        });
    }

    @Override
    public void onItemHeaderEditChildClick(EditSectionAdapter<LocalImgSectionBean> adapter, View view, int position, LocalImgSectionBean bean) {
        super.onItemHeaderEditChildClick(adapter, view, position, bean);
        switch (view.getId()) {
            case R.id.layout_right:
                // The header's right-side control selects every item in that header's section,
                // found by sectionId.
                setSelectedAll(bean.sectionId);
                break;
        }

    }

    @Override
    public void onItemClick(EditSectionAdapter<LocalImgSectionBean> adapter, View view, int position, LocalImgSectionBean info) {
        super.onItemClick(adapter, view, position, info);
        try {
            if (ViewClickUtil.isFastDoubleClick(view.getId())) {
                LogUtils.d("点击太快。。。");
                return;
            }
            // Posted as a sticky event before the activity starts, so the clicked photo and the
            // full adapter list are still held by EventBus when the browser subscribes.
            EventBus.getDefault().postSticky(new BakLocalBrowserStickyEvent(info.t, mAdapter.getAllObject()));
            startActivity(FileBrowserActivity.class);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * The name is the file name when present. Otherwise it is the EXIF creation date when
     * create_time is 0, or else create_time formatted. Both thumbnail URLs use the same thumb
     * path.
     */
    private static LocalFileItem xphotoToLocalFileItem(XPhoto xPhoto) {
        LocalFileItem localFileItem = new LocalFileItem();
        localFileItem.fileUrl$Local = xPhoto.getFile_path();
        localFileItem.fileLen = FileUtils.getFileLength(xPhoto.getFile_path());
        if (TextUtils.isEmpty(xPhoto.getFile_name())) {
            if (xPhoto.getCreate_time() == 0) {
                localFileItem.name = MethodUtils.getExifCreateDate(xPhoto.getFile_path());
            } else {
                localFileItem.name = "" + MethodUtils.formatCurrentTime2(xPhoto.getCreate_time());
            }
        } else {
            localFileItem.name = xPhoto.getFile_name();
        }
        localFileItem.createTime = xPhoto.getCreate_time();
        localFileItem.thumbSmallUrl$Local = xPhoto.getThumb_path();
        localFileItem.thumbBigUrl$Local = xPhoto.getThumb_path();
        localFileItem.mime_type = xPhoto.getMimeType();
        localFileItem.uuid = xPhoto.uuid;
        return localFileItem;
    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Reloads on every return to this fragment, for example coming back from the delete screen
        // or the browser.
        onRefresh();
    }

    public boolean getEditState() {
        // Reports false while isDelete is set or before the adapter exists, otherwise the
        // adapter's edit flag.
        if (!isDelete && mAdapter != null) {
            return mAdapter.isEdited;
        } else
            return false;


    }

    public  boolean isDelete() {
        return isDelete;
    }

    @Override
    public void onItemEditChildClick(EditSectionAdapter<LocalImgSectionBean> adapter, View v, int position, LocalImgSectionBean bean) {
        switch (v.getId()) {
            case R.id.img_select:
            case R.id.cb_selected:
                // The holder for this position, if bound, lets setSelected redraw just that cell.
                // The new state is the inverse of the current selection.
                CMViewHolder viewHolder = CMViewHolder.getViewHolder(mRecyclerView, position);
                setSelected(mAdapter, position, bean, viewHolder, !mAdapter.isSelected(bean));
                break;
            default:
                // Any other child view behaves as a normal item click and opens the browser.
                onItemClick(adapter, v, position, bean);
                break;
        }
    }

    /**
     * Delivered on the main thread so the view updates are legal. Every item is redrawn because
     * any cell's upload badge may have changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadStateEvent(UploadStateEvent event) {
        try {
            backup_toolbar_view.refreshUi();
            mAdapter.notifyDataSetChanged();
            backup_toolbar_view.noUploadSize(AutoUploadTasks.getInstance().getRunTaskNum());
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

    }

}
