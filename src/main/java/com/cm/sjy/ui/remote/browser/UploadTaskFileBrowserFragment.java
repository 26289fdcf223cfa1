/*
 * Page-by-page viewer over the local files of upload tasks, built on AbsFileBrowserFragment.
 * newInstance stores the list and the starting item in static fields, and the base reads them back
 * through getArgumentsData and getArgumentsCurrentItem. The latest newInstance call therefore
 * decides the data for every instance. The bottom menu offers sharing and deleting the upload
 * task. On each page change, the page just left is checked for a deleted local file, and its task
 * is marked in UploadManager.
 */
package com.cm.sjy.ui.remote.browser;

import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.FileUtils;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.adapter.browser.LocalFileBrowserAdapter;
import com.cm.sjy.base.AbsFileBrowserFragment;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.data.source.remote.upload.UploadManager;
import com.cm.sjy.ui.ikj.VideoActivity;
import com.cm.sjy.utils.CMSystemMethodUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * Description 上传任务的浏览
 */
public class UploadTaskFileBrowserFragment extends
        AbsFileBrowserFragment<LocalFileItem, LocalFileBrowserAdapter> {

    /**
     * Static rather than kept in the arguments Bundle, so it is shared by all instances and
     * replaced by each newInstance call.
     */
    private static List<LocalFileItem> data;
    private static LocalFileItem currentItem;

    @Override
    protected List<LocalFileItem> getArgumentsData() {
        return data;
    }

    @Override
    protected LocalFileItem getArgumentsCurrentItem() {
        return currentItem;
    }

    @Override
    protected String getCurrentFilePath(LocalFileItem item) {
        return item.fileUrl$Local;
    }

    @Override
    public void onOtherBtnClick(CMViewHolder helper, LocalFileItem item) {
        CMSystemMethodUtils.previewFile(context, new File(item.getFileUrl()));
    }

    /**
     * Left empty, so the base class's download action does nothing in this viewer.
     */
    @Override
    protected void download(List<LocalFileItem> downFileItems) {
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeans) {
        bottomMenuBeans.add(
                new BottomMenuBean(R.id.local_share, R.drawable.toolbar_send, getStr(
                        R.string.local_share)));
        bottomMenuBeans
                .add(new BottomMenuBean(R.id.delete_record, R.drawable.cmtoolbar_delete_selector,
                        getStr(R.string.delete)));
        return bottomMenuBeans;
    }

    @Override
    protected void onBottomClick(View view, int index) {
        // Case 1 deletes the task by uuid from UploadManager before remove() takes the current
        // page out of the viewer.
        switch (index) {
            case 0:
                localShare();
                break;
            case 1:
                UploadManager.getInstance()
                        .delete(getCurrentFileItem().uuid);
                remove();
                break;
        }
    }

    private void localShare() {
        // Shares only when the file still exists on disk. Otherwise a toast reports that the file
        // is missing.
        if (!FileUtils.isFileExists(getCurrentFileItem().getFileUrl())) {
            showToast(R.string.send_failure_no_file);
            return;
        }
        MethodUtils.shareSingleFile(context, getCurrentFileItem().getFileUrl());
    }

    @Override
    protected void onOpenVideo(LocalFileItem item) {
        // The item is handed over through a static field on VideoActivity, which is set before the
        // video activity is launched.
        VideoActivity.absFileItem = item;
        VideoActivity.intentToVideo(context, item.getFileUrl(), item.name, 0);
    }

    @Override
    protected void initView() {
        super.initView();
    }


    @Override
    public void onOtherTypeClick(CMViewHolder helper, LocalFileItem item) {
        onOtherBtnClick(helper, item);
    }

    /**
     * 文件被删除就修改下上传任务
     *
     * @param position 要检查的位置
     */
    private void checkFileIdLocalDelete(int position) {
        try {
            LocalFileItem item = mAdapter.getItem(position);
            if (item != null) {
                // FileUtils.getFileLength returns -1 when the path is not an existing file, and
                // that case marks the task as locally deleted. A null item, or any Throwable,
                // leaves the task unchanged.
                long fileLength = FileUtils.getFileLength(item.getFileUrl());
                if (fileLength == -1) {
                    UploadManager.getInstance()
                            .changeTaskStateIsLocalDelete(item.uuid);
                    LogUtils.i(item.name + "---本地文件已经删除");
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    @Override
    protected void pageChange(int lastPosition, int position) {
        super.pageChange(lastPosition, position);
        // Posted as a task. notifyCurrentItem is skipped when both positions are 0 or both equal
        // the last index. For example, with 3 items, last 2 and position 2 skips it, while last 1
        // and position 2 refreshes.
        x.task().post(() -> {
            //文件路径不存在
            checkFileIdLocalDelete(lastPosition);
            if (lastPosition != 0 || position != 0) {
                if (lastPosition == mAdapter.getItemCount() - 1 && position == mAdapter
                        .getItemCount() - 1) {
                } else {
                    //当前的位置有变化的时候
                    notifyCurrentItem();
                }
            }
        });
    }

    @Override
    public void onDocBtnClick(CMViewHolder helper, LocalFileItem item) {
        openFileUtils().openFile(new File(item.getFileUrl()),"0");
    }


    public static UploadTaskFileBrowserFragment newInstance(List<LocalFileItem> _items,
                                                            LocalFileItem currentItem) {
        Bundle bundle = new Bundle();
        // Copies _items into a new list, and a null list throws here. Both values are stored
        // statically, and the Bundle set as arguments holds nothing.
        data = new ArrayList<>();
        data.addAll(_items);
        UploadTaskFileBrowserFragment.currentItem = currentItem;
        UploadTaskFileBrowserFragment fragment = new UploadTaskFileBrowserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onDetach are forwarded to the openFileUtils() helper. On detach the helper
        // is called before the base method.
        openFileUtils().onResume();
    }

    @Override
    public void onDetach() {
        openFileUtils().onDetach();
        super.onDetach();
    }
}
