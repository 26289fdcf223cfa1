/*
 * Shows backed-up local photos and videos in a pager, taking its list and starting item from
 * static fields that newInstance sets just before it constructs the fragment. The base fragment
 * pulls these through getArgumentsData and getArgumentsCurrentItem. A bottom menu offers upload,
 * share and delete, each acting on the item on the pager's current page. Viewing details and
 * playing a video first convert the XPhoto into a LocalFileItem.
 */
package com.cm.sjy.ui.local.localimg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.FileUtils;
import com.cm.sjy.adapter.browser.LocalAblumFileBrowserAdapter;
import com.cm.sjy.base.AbsFileBrowserFragment;
import com.cm.sjy.base.v3.FileDetailDialog;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.source.local.LocalAlbumDeleteTask;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.data.source.remote.upload.UploadManager;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.protocol.wxj.GetFileListFromClassProtocolResponse;
import com.cm.sjy.ui.ikj.VideoActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BakFileBrowserFragment extends AbsFileBrowserFragment<XPhoto, LocalAblumFileBrowserAdapter> {

     /**
      * Static so newInstance can hand the list over without the Bundle; each instance keeps the
      * list that was set when it was created.
      */
     static List<XPhoto> xPhotos;
    private final List<XPhoto> mXPhotos = xPhotos;
    /**
     * Unlike the list, the current item is read from this static field each time it is asked for,
     * so it reflects the latest newInstance call, not the one that created this fragment.
     */
    private static XPhoto currentItem;

    public static BakFileBrowserFragment newInstance(XPhoto item, List<XPhoto> data) {

        // The Bundle stays empty, and the data travels through static fields; these must be set
        // before the constructor runs, because mXPhotos copies the list reference in its
        // initializer.
        Bundle args = new Bundle();
        xPhotos = data;
        currentItem = item;
        BakFileBrowserFragment fragment = new BakFileBrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<XPhoto> getArgumentsData() {
        return mXPhotos;
    }

    @Override
    protected XPhoto getArgumentsCurrentItem() {
        return currentItem;
    }

    @Override
    protected String getCurrentFilePath(XPhoto item) {
        return item.getFile_path();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Appends upload, share and delete, in that order, to the list the base class passes in, and
     * returns that same list.
     */
    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> list) {
        list.add(new BottomMenuBean(R.id.local_upload, R.drawable.cmtoolbar_upload, getStr(R.string.upload)));
        list.add(new BottomMenuBean(R.id.local_share, R.drawable.toolbar_send, getStr(R.string.local_share)));
        list.add(new BottomMenuBean(R.id.local_delete, R.drawable.cmtoolbar_delete_selector, getStr(R.string.delete)));
        return list;
    }

    /**
     * Upload, share and delete all act on the page currently shown in the pager, looked up by its
     * position in this fragment's list.
     */
    @Override
    protected void onBottomClick(View view, int position) {
        onBottomClickToBottomMenuBean(view, bean -> {
            if(bean.id == R.id.local_delete){
                showDeleteDialog();
            } else if (bean.id == R.id.local_share) {
                localShare();
            } else if (bean.id == R.id.local_upload) {
                // Either answer from the Wi-Fi check queues an upload of the current photo; only
                // the network strategy differs.
                CMDeviceUtils.isCanUploadFileCheckTransferOnlyWifiInDialog(context, 1, 0, new CMDeviceUtils.OnCheckClickListener() {
                    @Override
                    public void onNext(boolean isCanUpload, NetworkStrategy networkStrategy) {
                        List<XPhoto> xPhotoList = new ArrayList<>();
                        // The position indexes this fragment's list, so the list must still match the
                        // pager's contents when the dialog answers.
                        XPhoto photo = mXPhotos.get(mRecyclerViewPager.getCurrentPosition());
                        // The strategy is set on the XPhoto object held in mXPhotos, so the item
                        // in this fragment's list keeps it too.
                        photo.setNetworkStrategy(networkStrategy);
                        xPhotoList.add(photo);
                        UploadManager.getInstance().upload(xPhotoList);
                        MethodUtils.showToast(context, MethodUtils.getString(R.string.create_upload_task));
                    }

                    // Cancelling still queues the upload, restricted to Wi-Fi only.
                    @Override
                    public void onCancle() {
                        List<XPhoto> xPhotoList = new ArrayList<>();
                        XPhoto photo = mXPhotos.get(mRecyclerViewPager.getCurrentPosition());
                        photo.setNetworkStrategy(NetworkStrategy.ONLY_WIFI);
                        xPhotoList.add(photo);
                        UploadManager.getInstance().upload(xPhotoList);
                        MethodUtils.showToast(context, MethodUtils.getString(R.string.create_upload_task));
                    }
                });
            }
        });
    }

    /**
     * Uses the base class's current item rather than indexing mXPhotos; a path that no longer
     * exists on disk only shows a failure toast.
     */
    private void localShare() {
        if (!FileUtils.isFileExists(getCurrentFileItem().getFile_path())) {
            showToast(R.string.send_failure_no_file);
            return;
        }
        MethodUtils.shareSingleFile(context, getCurrentFileItem().getFile_path());
    }

    /**
     * The converted item is handed over through VideoActivity's static field, and its URL and name
     * go through intentToVideo.
     */
    @Override
    protected void onOpenVideo(XPhoto absFileItem) {
        LocalFileItem localFileItem = xphotoToLocalFileItem(absFileItem);
        VideoActivity.absFileItem = localFileItem;
        VideoActivity.intentToVideo(context, localFileItem.getFileUrl(), localFileItem.name, 0L);
    }


    /**
     * After confirmation, LocalAlbumDeleteTask deletes the item returned by items(), and
     * onPostExecute then calls remove() to take the page out of the pager.
     */
    private void showDeleteDialog() {

        new ConfirmDialog(context, "", getResources().getString(R.string.local_delete_photo_dialog_tip), new UpdateData() {
            @Override
            public void update() {
                new LocalAlbumDeleteTask(context, false) {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    public List<XPhoto> items() {
                        List<XPhoto> deleteFileItems = new ArrayList<>();
                        // The pager position is read when the task asks for its items, not when
                        // the dialog opened, so it must still point at the page the user
                        // confirmed.
                        XPhoto photo = mXPhotos.get(mRecyclerViewPager.getCurrentPosition());
                        deleteFileItems.add(photo);
                        return deleteFileItems;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        remove();
                    }
                }.execute();
            }

            @Override
            public void cancel() {
            }
        }).show();
    }


    /**
     * Left empty, so a download request from the base class does nothing for these items.
     */
    @Override
    protected void download(List<XPhoto> currentFileItems) {

    }

    /**
     * Fills a ListPathEntity from the converted item so FileDetailDialog can show the local file's
     * name, type, size and times; any exception is logged and swallowed.
     */
    @Override
    public void toPhotoInfoActivity() {
        try {
            XPhoto item = getCurrentFileItem();
            // A null item or an empty path shows a generic error toast instead of opening the
            // dialog.
            if (null == item || StringUtils.isEmptyOrNull(item.getFile_path())) {
                showToast(R.string._exception_unknown);
                return;
            }
            LocalFileItem it = xphotoToLocalFileItem(item);
            it.isDownloadFile = true;
            it.isLocalBakInit = true;

            GetFileListFromClassProtocolResponse.ListPathEntity listPathEntity = new GetFileListFromClassProtocolResponse.ListPathEntity();
            listPathEntity.setName(it.name);
            listPathEntity.setMime_type(it.getMime_type());
            listPathEntity.setSize(it.getSize());
            listPathEntity.setLastModified(it.lastModified);
            listPathEntity.setUploadTime(it.createTime);
            listPathEntity.setOwer(it.getOwnerId());

            FileDetailDialog fileDetailDialog = new FileDetailDialog(context, listPathEntity,
                    it.getFileUrl(), it);
            fileDetailDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.toString());
        }
    }

    /**
     * Copies the path, size on disk, name, times, thumbnail, MIME type and uuid from the XPhoto;
     * one thumbnail path fills both the small and the big thumbnail fields.
     */
    private static LocalFileItem xphotoToLocalFileItem(XPhoto absFileItem) {
        LocalFileItem localFileItem = new LocalFileItem();
        localFileItem.fileUrl$Local = absFileItem.getFile_path();
        File file = FileUtils.getFileByPath(absFileItem.getFile_path());
        localFileItem.fileLen = FileUtils.getLength(file);
        // The name falls back in order: the stored file name, then the EXIF creation date when
        // create_time is 0, then create_time formatted as a date string.
        if (TextUtils.isEmpty(absFileItem.getFile_name())) {
            if (absFileItem.getCreate_time() == 0) {
                localFileItem.name = MethodUtils.getExifCreateDate(absFileItem.getFile_path());
            } else {
                // 时间戳转换
                localFileItem.name = "" + MethodUtils.formatCurrentTime2(absFileItem.getCreate_time());
            }
        } else {
            localFileItem.name = absFileItem.getFile_name();
        }

        // lastModified comes from the file on disk, and File.lastModified gives 0 when the file is
        // missing; createTime keeps the XPhoto's own value.
        localFileItem.lastModified = file.lastModified();
        localFileItem.createTime = absFileItem.getCreate_time();
        localFileItem.thumbSmallUrl$Local = absFileItem.getThumb_path();
        localFileItem.thumbBigUrl$Local = absFileItem.getThumb_path();
        localFileItem.mime_type = absFileItem.getMimeType();
        localFileItem.uuid = absFileItem.uuid;
        return localFileItem;
    }
}
