/*
 * Full-screen browser for files on external storage or Samba shares on the device. newInstance
 * keeps the list and the starting item in static fields, and puts the hide flag and the
 * classification in the Bundle, which initView reads back. The bottom bar offers download, delete
 * and export. Export goes to the Samba action, the USB copy logic or a group copy, depending on
 * the item and the chosen entry. Delete confirms first, then sends a device command, and on finish
 * removes the page and refreshes. A sticky import-finish event disables export once an import
 * completes.
 */
package com.cm.sjy.ui.remote.browser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cm.sjy.adapter.browser.ExternalFileBrowserAdapter;
import com.cm.sjy.base.AbsFileBrowserFragment;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.ExternalFileItem;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.data.source.remote.download.DownLoadNewManager;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.event.ImportFileMoreResp;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.wxj.DeleteFileProtocol;
import com.cm.sjy.protocol.wxj.DeleteFileResultEntity;
import com.cm.sjy.ui.remote.action.OtherToDeviceAction;
import com.cm.sjy.ui.remote.action.UsbToDeviceAction;
import com.cm.sjy.ui.share.addfile.AddFromExternalFileListFragment;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.FinalBitmap;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class ExFileBrowserFragment extends AbsFileBrowserFragment<ExternalFileItem, ExternalFileBrowserAdapter> {
    private static ExternalFileItem currentItem;
    /**
     * Static and shared by all instances; it is the caller's own list, not a copy.
     */
    private static List<ExternalFileItem> data;
    private ClassficationBean classficationBean;

    public static ExFileBrowserFragment newInstance(List<ExternalFileItem> items, ExternalFileItem currentItem, ClassficationBean classficationBean, boolean hideBottom) {
        Bundle bundle = new Bundle();
        data = items;
        ExFileBrowserFragment.currentItem = currentItem;
        bundle.putBoolean("hideBottom", hideBottom);
        // The classification is saved under this key, and initView reads it back from the same
        // key.
        bundle.putSerializable("getFileListFromClassType", classficationBean);
        ExFileBrowserFragment fragment = new ExFileBrowserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected List<ExternalFileItem> getArgumentsData() {
        return data;
    }

    @Override
    protected ExternalFileItem getArgumentsCurrentItem() {
        return currentItem;
    }

    @Override
    protected String getCurrentFilePath(ExternalFileItem item) {
        // Looks first for a cached copy of the file's url. If there is none, it builds a path from
        // filePath plus the suffix FinalBitmap gives for "oringnal" and returns that path's cached
        // location, which may itself be empty.
        String oringnalPath = item.getFileUrl();
        oringnalPath = CMDeviceUtils.getCacheFilePath(oringnalPath);
        if (!TextUtils.isEmpty(oringnalPath)) {
            return oringnalPath;
        }
        String thumbPath = item.filePath + FinalBitmap.getInstance().getSuffix(null, "oringnal");
        thumbPath = CMDeviceUtils.getCacheFilePath(thumbPath);
        return thumbPath;
    }

    @Override
    protected void initView() {
        super.initView();
        Serializable object = getArguments().getSerializable("getFileListFromClassType");
        if (object != null) {
            classficationBean = (ClassficationBean) object;
        }
        // Defaults to showing the bottom operations when the flag is missing.
        hideOper = getArguments().getBoolean("hideBottom", false);
    }

    @Override
    protected void refreshChildUi() {
        super.refreshChildUi();
        ExternalFileItem externalFileItem = getCurrentFileItem();
        // Samba items keep whatever export state the base class set.
        if (!externalFileItem.isSamba) {
            //未连接对方设备时无法拷贝USB中的文件
            mBottomBar.setMenuEnable(R.id.cmbottombar_copy_to, InfoTransLogic.getInstance().isNear() && externalFileItem.importStatus != 3);
        }
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeans) {
        // With hideOper set, no download, delete or export entries are added, and the copy action
        // dialog is not initialised.
        if (!hideOper) {
            bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down, getStr(R.string.download)));
            bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_delete, R.drawable.cmtoolbar_delete_selector, getStr(R.string.delete)));
            bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_copy_to, R.drawable.cmtoolbar_copy_to, getStr(R.string.export)));

            mBottomBar.initCopyFileActionMenuDialog(true);
        }

        return bottomMenuBeans;
    }

    @Override
    protected void onBottomClick(final View view, final int itemId) {
        // The clicked view is resolved to its menu bean, and all dispatch goes through
        // bottomMenuAction; itemId is not used.
        onBottomClickToBottomMenuBean(view, bean -> bottomMenuAction(bean));
    }

    @Override
    protected void bottomMenuAction(BottomMenuBean checkedBean) {
        int itemId = checkedBean.id;
        if (itemId == R.id.cmbottombar_download) {
            downloadFile();
        } else if (itemId == R.id.cmbottombar_delete) {
            delete();
        } else if (itemId == R.id.cmbottombar_copy_to || checkedBean.id == R.id.cmbottombar_copy_to_userfile) {
            if (getCurrentFileItem().isSamba) {
                // Samba items always use the Samba copy action with mode 0, whatever the USB logic
                // setting.
                OtherToDeviceAction otherToDeviceAction = new OtherToDeviceAction(this.context, getCurrentItems(), hashCode, 0, null);
                otherToDeviceAction.copyTo();
            } else {
                // deviceType is read from the static starting item, not from the page now shown.
                otherToDeviceAction(context, currentItem.deviceType, getCurrentItems(), hashCode, null);
            }
        } else if (checkedBean.id == R.id.cmbottombar_copy_to_groupfile) {
            ExternalFileItem externalFileItem = mAdapter.mCurrentItem;
            String localfilepath = null;
            // Without a classification, the group copy gets a null path.
            if (classficationBean != null) {
                localfilepath = classficationBean.diskSerial;
            }
            AddFromExternalFileListFragment.copyExternalFileToGroup(context, hashCode, getCurrentItems(), localfilepath, externalFileItem.isSamba);
        }
    }

    /**
     * The device's copy-logic setting picks the route: the newer OtherToDeviceAction with mode 1,
     * or UsbToDeviceAction importing with the device type.
     */
    public static void otherToDeviceAction(SupportActivity fromFragment, int deviceType, List<ExternalFileItem> transferringItems, int hashCOde, OtherToDeviceAction.FinishCallBack callBack) {
        if (CMDeviceUtils.userNewCopyUsbLogic())
            new OtherToDeviceAction(fromFragment, transferringItems, hashCOde, 1, callBack).copyTo();
        else
            new UsbToDeviceAction(fromFragment, transferringItems, deviceType, hashCOde).importFile();
    }

    protected void downloadFile() {
        try {
            // Only the current page's item is queued, as a one-element list; any exception is
            // logged and not reported to the user.
            List<ExternalFileItem> items = new ArrayList<>();
            ExternalFileItem fileItem = getCurrentFileItem();
            items.add(fileItem);
            DownLoadNewManager.getInstance().download(items);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected void download(List<ExternalFileItem> items) {

    }

    private void delete() {
        final ExternalFileItem externalFileItem = getCurrentFileItem();
        NormalListDialog normalListDialog = new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int i) {
                // The progress dialog is started here, and only onFinish in deleteFile stops it.
                PDialogUtil.startProgress(context);
                List<String> vids = new ArrayList<>();
                // The device command identifies the file by its filePath.
                vids.add(externalFileItem.filePath);
                deleteFile(vids);
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.local_delete_photo_dialog_tip));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                datas.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.string_delete), "")
                        .setActionNameColor(R.color.red));
                return super.datas(datas);
            }
        });
        normalListDialog.show();

    }

    private void deleteFile(List<String> vids) {
        try {
            DeleteFileProtocol deleteFileProtocol = new DeleteFileProtocol(vids);
            DeviceCmdAgent.postDevice(deleteFileProtocol, "deleteFile", new ActionCallback() {
                @Override
                protected void onFinish(boolean success, String tip) {
                    // The toast appears only on success, but the steps after it always run, so the
                    // page is removed and a refresh is sent even when the command fails.
                    if (success) {
                        MethodUtils.showToast(context, tip);
                    }
                    // Full-screen state is applied again before the page is removed.
                    setFullScreen(fullScreen);
                    remove();
                    sendRefreshAction();
                    PDialogUtil.stopProgress();
                }

                @Override
                public void onHttpBaseSuccess(int key, String action, String data) throws JSONException {
                    try {
                        // The response is parsed only to log a missing body or a null result; the
                        // page is removed and the refresh sent in onFinish.
                        if (data == null) {
                            LogUtils.e(TAG, "null == data");
                            return;
                        }
                        DeleteFileResultEntity deleteFileResultEntity = new Gson().fromJson(data, DeleteFileResultEntity.class);
                        if (deleteFileResultEntity == null) {
                            LogUtils.e(TAG, "null == deleteFileResultEntity");
                            return;
                        }
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Sticky and on the main thread, so an import result posted before this fragment registered is
     * still delivered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onImportFinish(ImportFileMoreResp resp) {
        try {
            // Returning before removeStickyEvent leaves the event stored, so it can be delivered
            // again once the adapter has a current item.
            if (mAdapter == null || mAdapter.mCurrentItem == null)
                return;
            EventBus.getDefault().removeStickyEvent(ImportFileMoreResp.class);
            // Export is switched off for the current item after an import completes.
            mBottomBar.setMenuEnable(R.id.cmbottombar_copy_to, false);
            LogUtils.i(TAG, resp.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }
}
