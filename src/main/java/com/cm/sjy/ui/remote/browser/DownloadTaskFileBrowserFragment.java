/*
 * Full-screen browser for downloaded local files. newInstance stores a copy of the list and the
 * starting item in static fields, which the base class reads back through getArgumentsData and
 * getArgumentsCurrentItem; the Bundle itself carries nothing. The bottom bar offers share and
 * delete. Delete takes one of two routes, depending on whether the item comes from the local
 * download folder. Videos, documents and other file types open through their own viewers, and
 * resume and detach are forwarded to the file opener.
 */
package com.cm.sjy.ui.remote.browser;

import android.os.Bundle;
import android.view.View;

import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.adapter.browser.LocalFileBrowserAdapter;
import com.cm.sjy.base.AbsFileBrowserFragment;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.data.source.remote.download.DownLoadNewManager;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.ui.ikj.VideoActivity;
import com.cm.sjy.ui.remote.local.LocalDownLoadDirFragment;
import com.cm.sjy.utils.CMSystemMethodUtils;
import com.cm.sjy.utils.FileUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

public class DownloadTaskFileBrowserFragment extends AbsFileBrowserFragment<LocalFileItem, LocalFileBrowserAdapter> {
    /**
     * Static, so every instance shares the list from the latest newInstance call.
     */
    private static List<LocalFileItem> data;
    private static LocalFileItem currentItem;
    boolean canPlay = false;

    public static DownloadTaskFileBrowserFragment newInstance(List<LocalFileItem> items, LocalFileItem currentItem) {
        Bundle bundle = new Bundle();
        // Copies the caller's list, so later changes to the caller's list do not reach the
        // browser.
        data = new ArrayList<>();
        data.addAll(items);
        DownloadTaskFileBrowserFragment.currentItem = currentItem;
        DownloadTaskFileBrowserFragment fragment = new DownloadTaskFileBrowserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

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
        // The browser path is the local field fileUrl$Local, while share, preview and open use
        // getFileUrl().
        return item.fileUrl$Local;
    }

    @Override
    public void onOtherBtnClick(CMViewHolder holder, LocalFileItem item) {
        // Hands the file to the system preview.
        CMSystemMethodUtils.previewFile(context, new File(item.getFileUrl()));
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeans) {
        // Order matters: onBottomClick matches positions, so share must stay first (0) and delete
        // second (1).
        bottomMenuBeans.add(new BottomMenuBean(R.id.local_share, R.drawable.toolbar_send, getStr(R.string.local_share)));
        bottomMenuBeans.add(new BottomMenuBean(R.id.delete_record, R.drawable.cmtoolbar_delete_selector, getStr(R.string.delete)));
        return bottomMenuBeans;
    }

    @Override
    protected void onBottomClick(View v, int itemid) {
        // itemid is compared with positions 0 and 1, not with the menu ids given to
        // BottomMenuBean.
        switch (itemid) {
            case 0:
                localShare();
                break;
            case 1:
                LocalFileItem localFileItem = getCurrentFileItem();
                // Items from the local download folder need a confirmation before their file is
                // deleted; other items skip the dialog.
                if(localFileItem.isLocalDownDirInit){
                    NormalListDialog normalListDialog = new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
                        @Override
                        public void onItemClick(int i) {
                            // After the file is deleted, other screens are told through the event
                            // bus, and then the page is removed from this browser.
                            FileUtils.deleteFile(localFileItem.getFileUrl());
                            EventBus.getDefault().post(new LocalDownLoadDirFragment.LoaclDeleteAction(localFileItem));
                            remove();
                        }
                        @Override
                        public NormalListDialog.BottomActionPopBean title() {
                            // The message is formatted with a count of 1, since only the current
                            // file is deleted.
                            return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.dialog_title_tips),
                                    String.format(MethodUtils.getString(R.string.string_not_to_recycle_tip2), 1));
                        }
                        @Override
                        public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                            datas.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.string_delete), "")
                                    .setActionNameColor(R.color.red));
                            return super.datas(datas);
                        }
                    });
                    normalListDialog.show();
                }else {
                    // Other items are dropped from the download manager by their WAN url, and then
                    // the page is removed.
                    DownLoadNewManager.getInstance().remove(true, getCurrentFileItem().getFileUrl$Wan());
                    remove();
                }
                break;
        }
    }

    private void localShare() {

        // Sharing is refused with a toast when the file is no longer on disk.
        if (!com.blankj.utilcode.util.FileUtils.isFileExists(getCurrentFileItem().getFileUrl())) {
            showToast(R.string.send_failure_no_file);
            return;
        }

        MethodUtils.shareSingleFile(context, getCurrentFileItem().getFileUrl());
    }

    @Override
    protected void download(List<LocalFileItem> items) {
    }

    @Override
    protected boolean isFromDownload() {
        return true;
    }

    @Override
    protected void onOpenVideo(final LocalFileItem item) {
        // The item is set in VideoActivity's static field before the activity is started.
        VideoActivity.absFileItem = item;
        VideoActivity.intentToVideo(context, item.getFileUrl(), item.name, 0);
    }

    @Override
    protected void onAudioClick(CMViewHolder holder, LocalFileItem item) {
        super.onAudioClick(holder, item);
    }

    @Override
    public void onDocBtnClick(CMViewHolder holder, LocalFileItem item) {
        openFileUtils().openFile(new File(item.getFileUrl()), "0");
    }

    @Override
    public void onOtherTypeClick(CMViewHolder holder, LocalFileItem item) {
        // Other file types get the same system preview as the other button.
        onOtherBtnClick(holder, item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The file opener gets the resume after the fragment's own.
        openFileUtils().onResume();
    }

    @Override
    public void onDetach() {
        // The file opener is detached before super.onDetach, while the fragment is still attached.
        openFileUtils().onDetach();
        super.onDetach();
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void pageChange(int oldPostion, int postion) {
        super.pageChange(oldPostion, postion);
        // The refresh is posted rather than run inline, so it runs after the base page change
        // finishes. With 5 items, a change from 4 to 4 or from 0 to 0 returns early, while 3 to 4
        // refreshes.
        x.task().post(()->{
            // nothing to refresh when staying on the first or the last page
            if ((oldPostion == 0 && postion == 0) || (oldPostion == mAdapter.getItemCount() - 1 && postion == mAdapter.getItemCount() - 1)) {
                return;
            }
            notifyCurrentItem();
        });

    }
}
