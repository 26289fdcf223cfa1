/*
 * Shows remote device files one per page in a swipeable viewer and offers per-file actions from a
 * bottom bar. newInstance hands over the file list and start item through static fields, and
 * passes the rest through Bundle arguments. initData reads those arguments, and getBottomMenuBean
 * builds the menu from the safety-box state, the classification type, the share page flag and
 * ownership. bottomMenuAction sends each tapped id to a helper that calls ActionRemoteDS or
 * BottomActionHelper with a RefreshHandler subclass; that handler updates the current item and the
 * access table and posts DataSourceChangeEvent. Move and safety-box move-out open a chooser sheet
 * and register a DiskAndDirChoose callback keyed by hashCode, which leads back to moveFilesAction,
 * while EventBus subscribers apply results from the share, label, copy and toast flows.
 */
package com.cm.sjy.ui.remote.browser;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.adapter.browser.BaseFileBrowserAdapter;
import com.cm.sjy.base.AbsFileBrowserFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.base.SelectItemBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.config.MimeTypeMore;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.http.GroupActionUICallBack;
import com.cm.sjy.data.source.local.history.AccessTableHelper;
import com.cm.sjy.data.source.remote.ActionRemoteDS;
import com.cm.sjy.data.source.remote.download.DownLoadNewManager;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.dialog.EditFileNameDialog;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.event.ChangeLabelEvent;
import com.cm.sjy.event.CopyToActionEvent;
import com.cm.sjy.event.SMoveEvent;
import com.cm.sjy.event.SelectLabelEvent;
import com.cm.sjy.event.SelectObjLabelEvent;
import com.cm.sjy.event.action.LocalShareEvent;
import com.cm.sjy.event.action.ShareFileEvent;
import com.cm.sjy.event.baseevent.ToastEvent;
import com.cm.sjy.event.sticky.SDirEvent;
import com.cm.sjy.http.BrowserLoadMoreHttpBaseInter;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.CMLabel;
import com.cm.sjy.protocol.request.CopyToActionReq;
import com.cm.sjy.protocol.request.GetFileFromClassForDateReq;
import com.cm.sjy.protocol.response.GetFileFromClassForDateV3Resp;
import com.cm.sjy.ui.bt.CreateBtTaskActivity;
import com.cm.sjy.ui.dynamic.service.DynamicService;
import com.cm.sjy.ui.photoalbum.utils.DataUtils;
import com.cm.sjy.ui.remote.BottomActionHelper;
import com.cm.sjy.ui.remote.action.DiskAndDirChoose;
import com.cm.sjy.ui.remote.browser.utils.LocalShareUtils;
import com.cm.sjy.ui.remote.classification.GetFileFromClassForDateV3Fragment;
import com.cm.sjy.ui.remote.event.DataSourceChangeEvent;
import com.cm.sjy.ui.remote.external.copy.CopyFileWindowView;
import com.cm.sjy.ui.safetybox.SafetyBoxActivity;
import com.cm.sjy.ui.safetybox.SafetyBoxService;
import com.cm.sjy.ui.share.AppSharePop;
import com.cm.sjy.ui.share.ShareFileUsersFragment;
import com.cm.sjy.ui.share.model.PubGroupListModel;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.config.ListType;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

import xiao.free.horizontalrefreshlayout.HorizontalRefreshLayout;
import xiao.free.horizontalrefreshlayout.RefreshCallBack;
import xiao.free.horizontalrefreshlayout.refreshhead.MaterialRefreshHeader;

import static org.greenrobot.eventbus.ThreadMode.MAIN;

/**
 * Viewer of BaseFileItem pages backed by BaseFileBrowserAdapter; it uses the base class state
 * mClassBean, mBottomBar, context, hashCode, hideOper and pageTag throughout, so initData has to
 * run before any menu or action code reads them.
 */
public class BaseFileBrowserFragment extends AbsFileBrowserFragment<BaseFileItem, BaseFileBrowserAdapter> {

    /**
     * Builds a fragment for one classification; the list is copied with addAll into a new
     * ArrayList, so later changes to the caller's list do not reach the viewer. A null list throws
     * in addAll. diskSerial is read later by moveFile and safetyBoxMoveOut, and dataFromFm by
     * checkCanLoadMore.
     */
    public static BaseFileBrowserFragment newInstance(ClassficationBean classficationType,
                                                      List<BaseFileItem> data, BaseFileItem currentItem,
                                                      String diskSerial, boolean hideOper, long pageTag, String dataFromFragmentId) {
        Bundle args = new Bundle();
        // The list and start item are kept in static fields rather than in the Bundle, so every
        // instance returns whatever the latest newInstance call stored.
        BaseFileBrowserFragment.data = new ArrayList<>();
        BaseFileBrowserFragment.data.addAll(data);
        BaseFileBrowserFragment.currentItem = currentItem;
        args.putSerializable("getFileListFromClassType", classficationType);
        args.putString("diskSerial", diskSerial);
        args.putBoolean("hideBottom", hideOper);
        args.putLong("pageTag", pageTag);
        args.putString("dataFromFm", dataFromFragmentId);
        BaseFileBrowserFragment fragment = new BaseFileBrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read back by getArgumentsData and getArgumentsCurrentItem, which the base class uses to fill
     * the pager.
     */
    private static List<BaseFileItem> data;
    private static BaseFileItem currentItem;
    /**
     * Name of the list fragment that opened this viewer; it is filled in checkCanLoadMore, and
     * only a non-empty value equal to GetFileFromClassForDateV3Fragment's class name lets
     * loadMoreDatas fetch pages.
     */
    private String dataFromFm = null;

    @Override
    protected List<BaseFileItem> getArgumentsData() {
        return data;
    }

    @Override
    protected BaseFileItem getArgumentsCurrentItem() {
        return currentItem;
    }

    /**
     * The path of the current page's cached image comes from CMDeviceUtils, based on the item
     * alone.
     */
    @Override
    protected String getCurrentFilePath(BaseFileItem currentFileItem) {
        return CMDeviceUtils.getImgCachePath(currentFileItem);
    }

    /**
     * Queues the given items with DownLoadNewManager after a network-policy dialog; the numeric
     * arguments 2 and 0 are passed through unchanged.
     */
    @Override
    protected void download(final List<BaseFileItem> currentItem) {
        CMDeviceUtils.isCanUploadFileCheckTransferOnlyWifiInDialog(context, 2, 0, new CMDeviceUtils.OnCheckClickListener() {
            @Override
            public void onNext(final boolean isCanDownload, final NetworkStrategy wifiStrategy) {
                // The strategy the user picked in the dialog is passed straight to the download
                // manager.
                DownLoadNewManager.getInstance().download(currentItem, wifiStrategy);
            }

            @Override
            public void onCancle() {
                // Cancelling the dialog does not drop the download; it is still queued, but
                // limited to NetworkStrategy.ONLY_WIFI.
                DownLoadNewManager.getInstance().download(currentItem, NetworkStrategy.ONLY_WIFI);
            }
        });
    }

    @Override
    protected void initData() {
        // The base setup runs first; afterwards hideBottom (default false) and pageTag (default 0)
        // are read, and the load-more swipe is wired only when a source fragment was given.
        super.initData();
        hideOper = getArguments().getBoolean("hideBottom", false);
        pageTag = getArguments().getLong("pageTag", 0);
        checkCanLoadMore();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // On CM1 devices, Export is enabled only while InfoTransLogic reports isNear, and this
        // check is repeated each time the page becomes visible, so the state follows changes in
        // proximity.
        if (CMDeviceUtils.isCM1(WorkApp.getDeviceModel().deviceSN)) {
            mBottomBar.setMenuEnable(R.id.cmbottombar_copy_to, InfoTransLogic.getInstance().isNear());
        }
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeen) {
        // Inside the safety box only download, move, move out, rename and delete are offered.
        if (isSafetyBoxMain()) {
            bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down, MethodUtils.getString(R
                    .string.download)));
            bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_move, R.drawable.cmtoolbar_move, MethodUtils.getString(R
                    .string.move)));
            bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_moveout_form_safety, R.drawable.cmtoolbar_moveout,
                    MethodUtils.getString(R.string.toolbar_move_out)));
            bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_rename, R.drawable.cmtoolbar_rename, MethodUtils.getString(R
                    .string.rename)));
            bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_delete, R.drawable.cmtoolbar_delete, MethodUtils.getString(R
                    .string.delete)));
        } else if (mClassBean.getClassficationType() == Constants.CFileType.GROUP_FILE) {
            // Group-file entries are all added here; refreshBottom later hides rename, move,
            // export and delete unless the group model grants all authority.
            bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down, MethodUtils
                    .getString(R.string.download)));
            bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_move_groupfile_to_groupfile, R.drawable.cmtoolbar_move, MethodUtils
                    .getString(R.string.move)));
            bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_rename, R.drawable.cmtoolbar_rename, MethodUtils.getString(R
                    .string.rename)));
            bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_copy_to, R.drawable.cmtoolbar_copy_to, MethodUtils.getString(R
                    .string.export)));
            // The copy-action menu dialog is set up on the bar right after the Export entry is
            // added.
            mBottomBar.initCopyFileActionMenuDialog(false);
            bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_delete, R.drawable.cmtoolbar_delete, MethodUtils.getString(R
                    .string.delete)));
        } else if (mClassBean.getClassficationType() == 49) {
            // no menu actions for this type
        } else if (mClassBean.getClassficationType() == 50) {
            // no menu actions for this type
        } else if (mClassBean.formSharePage) {//针对分享的文件
            // On the share page, an owner sees only set-private, and only while the current file
            // is shared; an owner of an unshared file gets no entries from this branch.
            if (isOwner()) {
                if (getCurrentFileItem().isShare) {
                    bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_share, R.drawable.toolbar_public_selector, MethodUtils
                            .getString(R.string.set_private)));
                }
            } else {
                // A non-owner on the share page can download, and can export only on non-CMM
                // devices that pass the personal-file permission check.
                bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down, getStr(R.string
                        .download)));
                if (!CMDeviceUtils.isCMM()) {
                    if (CMDeviceUtils.checkCanUsedPersonalFilePermission(false)) {
                        bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_copy_to, R.drawable.cmtoolbar_copy_to, getStr(R
                                .string.export)));
                    }
                }
            }
        } else if (!hideOper) {
            // Download is always offered here; a non-owner also gets local share and, on non-CMM
            // devices, Export, and nothing else.
            bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down, getStr(R.string.download)));
            if (!isOwner()) {
                bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_local_share, R.drawable.toolbar_send, getStr(R.string
                        .local_share)));
                if (!CMDeviceUtils.isCMM()) {
                    bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_copy_to, R.drawable.cmtoolbar_copy_to, getStr(R.string
                            .export)));
                }
            } else {
                // Move is offered only for the classification types that canUsedMoveFileAction
                // accepts, and the move submenu dialog is set up along with it.
                if (canUsedMoveFileAction(mClassBean)) {
                    bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_move, R.drawable.cmtoolbar_moveout, getStr(R.string
                            .move)));
                    mBottomBar.initMoveFileActionCopyMenuDialog();
                }
                bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_share, R.drawable.toolbar_public_selector, getStr(R.string
                        .set_public_new)));
                bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_delete, R.drawable.cmtoolbar_delete_selector,
                        getStr(R.string.delete)));
                // To-album is added only on new device versions; refreshBottom then shows it only
                // for video or image MIME types.
                if (CMDeviceUtils.isNewDeviceVersion() || CMDeviceUtils.isCM1NewVersion()) {
                    bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_to_album, R.color.white, MethodUtils.getString(R
                            .string.cmtoolbar_toAblum)));
                }
                bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_rename, R.drawable.cmtoolbar_rename, getStr(R.string
                        .rename)));
                if (!CMDeviceUtils.isCMM()) {
                    bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_copy_to, R.drawable.cmtoolbar_copy_to, getStr(R.string
                            .export)));
                    mBottomBar.initCopyFileActionMenuDialog(false);
                }
                bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_collect, R.drawable.toolbar_collect_selector, getStr(R
                        .string.collect)));
                //labelId若有，代表需要显示 删除标签功能，更改标签功能,此功能只有owner才能看见
                bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_label, R.drawable.toolbar_tag, getStr(getCurrentFileItem()
                        .labelId != 0 ? R.string.remove_tag : R.string.tag)));
                // Both label schemes add the change-label entry only when the file already has a
                // labelId; they differ only in its text, tag under the new logic and change_tag
                // under the old one.
                if (CMDeviceUtils.userNewAddLabelLogic()) {
                    if (getCurrentFileItem().labelId != 0) {
                        bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_change_label, R.drawable.toolbar_tag, getStr(R
                                .string.tag)));
                    }
                } else {
                    if (getCurrentFileItem().labelId != 0) {
                        bottomMenuBeen.add(
                                new BottomMenuBean(R.id.cmbottombar_change_label, R.drawable.toolbar_tag, getStr(R.string.change_tag)));
                    }
                }
                // Changing the file type needs a device that is not CM1, reports support for it
                // and is not CMM.
                if (!CMDeviceUtils.isCM1(WorkApp.getDeviceModel().deviceSN) && CMDeviceUtils.isSupportChangeFileType() && !CMDeviceUtils.isCMM()) {
                    bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_changefiletype, R.color.white, MethodUtils.getString(R
                            .string.changeFileType)));
                }
                // Owners get local share only while the file is shared.
                if (getCurrentFileItem().isShare) {
                    bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_local_share, R.drawable.toolbar_send, getStr(R.string
                            .local_share)));
                }
                // Export is enabled here from proximity too, since onSupportVisible may have run
                // before this entry existed.
                if (CMDeviceUtils.isCM1(WorkApp.getDeviceModel().deviceSN)) {
                    mBottomBar.setMenuEnable(R.id.cmbottombar_copy_to, InfoTransLogic.getInstance().isNear());
                }

                //“编辑分享权限”   文件所有者才能看到
                if (getCurrentFileItem().publicType == 2) {
                    bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_share_file_info, R.drawable.toolbar_public_selector,
                            getStr(R.string.share_file_info)));//编辑权限
                    bottomMenuBeen.add(new BottomMenuBean(R.id.cmbottombar_share_more, R.drawable.toolbar_public_selector,
                            getStr(R.string.share_more)));//分享到更多
                }
            }
        }
        // Returns the same list instance it was given, now filled.
        return bottomMenuBeen;
    }

    /**
     * The base class resolves the tapped view to its BottomMenuBean, and the result is handed to
     * bottomMenuAction.
     */
    protected void onBottomClick(View view, int position) {
        onBottomClickToBottomMenuBean(view, new BottomMenuActionCallBack() {
            public void onAction(BottomMenuBean bottomMenuBean) {
                bottomMenuAction(bottomMenuBean);
            }
        });
    }

    protected void bottomMenuAction(BottomMenuBean bottomMenuBean) {
        // A missing or disabled entry does nothing; on CM1 devices, for example, Export is
        // disabled while the device is not near.
        if (bottomMenuBean == null || !bottomMenuBean.enable) return;
        // Dispatches on the menu id; ids with no case, including those of types 49 and 50, fall to
        // default and do nothing.
        switch (bottomMenuBean.id) {
            case R.id.cmbottombar_copy_to:
                exportUsb();
                break;
            case R.id.cmbottombar_delete:
                delete();
                break;
            case R.id.cmbottombar_rename:
                showRename();
                break;
            case R.id.cmbottombar_download:
                download();
                break;
            case R.id.cmbottombar_local_share:
                localShare();
                break;
            case R.id.cmbottombar_move:
                // The generic move entry and move_to_userfile pass the same MOVE_FILE_TO_USER
                // status; moveFile turns it into a group-to-group move for GROUP_FILE lists.
                moveFile(isSafetyBoxMain(), Constants.MoveEventDiskStatus.MOVE_FILE_TO_USER);
                break;
            case R.id.cmbottombar_share:
                share(false);
                break;
            case R.id.cmbottombar_share_more:
                share(true);
                break;
            case R.id.cmbottombar_collect:
                // Collect and uncollect both use LastAccessRefreshHandler, so the access table and
                // the dependent lists are refreshed on success.
                setCollect(new LastAccessRefreshHandler());
                break;
            case R.id.cmbottombar_label:
                fileLabel();
                break;
            case R.id.cmbottombar_copy_to_userfile:
                exportFile(Constants.MoveEventDiskStatus.COPY_FILE_TO_USER);
                break;
            case R.id.cmbottombar_copy_to_groupfile:
                exportFile(Constants.MoveEventDiskStatus.COPY_FILE_TO_GROUP);
                break;
            case R.id.cmbottombar_change_label:
                saveOrUpdateLabel(CMDeviceUtils.userNewAddLabelLogic());
                break;
            case R.id.cmbottombar_copy_to_external:
                exportFile(Constants.MoveEventDiskStatus.COPY_FILE_TO_EXTERNAL);
                break;
            case R.id.cmbottombar_move_to_safetybox:
            // Both safety-box ids share the same add flow.
            case R.id.cmbottombar_to_safetybox:
                addToSafetyBox();
                break;
            case R.id.cmbottombar_moveout_form_safety:
                safetyBoxMoveOut();
                break;
            case R.id.cmbottombar_move_to_userfile:
                moveFile(isSafetyBoxMain(), Constants.MoveEventDiskStatus.MOVE_FILE_TO_USER);
                break;
            case R.id.cmbottombar_move_to_groupfile:
                moveFile(isSafetyBoxMain(), Constants.MoveEventDiskStatus.MOVE_FILE_TO_GROUP);
                break;
            case R.id.cmbottombar_share_file_info:
                // Opens the share-permission list for the id of the current file only.
                start(ShareFileUsersFragment.newInstance(getClassBean(), getCurrentFileItem().id));
                break;
            case R.id.cmbottombar_to_album:
                // The album helper reads the items lazily through fileItems(), so it takes the
                // selection at the moment it runs.
                BottomActionHelper.instance().init(BaseFileBrowserFragment.this, null).addImageToAlbum(new BottomActionHelper
                        .LoadDatas() {
                    public List<BaseFileItem> fileItems() {
                        return getCurrentItems();
                    }

                    public void refreshUi(boolean success) {

                    }
                }, null);
                break;
            case R.id.cmbottombar_move_groupfile_to_groupfile:
                moveFile(isSafetyBoxMain(), Constants.MoveEventDiskStatus.MOVE_GROUP_FILE_TO_GROUP);
                break;
            case R.id.cmbottombar_changefiletype:
                changefiletype();
                break;
            default:
                break;
        }
    }

    /**
     * Changes the type of all current items. On success, PICTURE, VIDEO, MUSIC and DOC lists get a
     * sticky delete event and the RemoveHandler base result. Any other classification gets a
     * change event, its full-screen state restored and a refresh, without the base removal.
     */
    private void changefiletype() {
        BottomActionHelper.instance().init(BaseFileBrowserFragment.this, new RemoveHandler() {
            @Override
            protected void onSuccess(String return_code) {
                if (mClassBean.getClassficationType() == Constants.CFileType.PICTURE ||
                        mClassBean.getClassficationType() == Constants.CFileType.VIDEO ||
                        mClassBean.getClassficationType() == Constants.CFileType.MUSIC ||
                        mClassBean.getClassficationType() == Constants.CFileType.DOC) {
                    DataSourceChangeEvent.postStickyDeleteEvent(getCurrentItems(), mClassBean);
                    super.onSuccess(return_code);
                } else {
                    DataSourceChangeEvent.postStickyChangeEvent(getCurrentItems(), mClassBean);
                    setFullScreen(fullScreen);
                    sendRefreshAction();
                }
            }
        }).changeFileType(getCurrentItems(), mClassBean.getClassficationType());
    }

    /**
     * Opens the label sheet with a SelectObjLabelEvent holding the current item and addLabel,
     * together with the classification under the keys the sheet reads; the leading 1 is passed as
     * is.
     */
    private void saveOrUpdateLabel(boolean addLabel) {
        BaseFileItem currentItem = getCurrentFileItem();
        Bundle arg = new Bundle();
        SelectObjLabelEvent selectObjLabelEvent = new SelectObjLabelEvent(1,
                currentItem, addLabel);
        arg.putSerializable("LABEL_EVENT", selectObjLabelEvent);
        arg.putSerializable("getFileListFromClassType", getClassBean());
        BottomSheetActivity.startLable(context, arg);
    }

    @Subscribe(threadMode = MAIN)
    public void onLocalShareEvent(LocalShareEvent event) {
        localShare(event.type);
    }

    private void localShare(final int type) {
        // This overload shares just the single current item through LocalShareUtils.
        new LocalShareUtils().action(context, type, true, getCurrentFileItem());
    }

    /**
     * This overload passes all current items to AppSharePop to send to other apps.
     */
    private void localShare() {
        AppSharePop appSharePop = new AppSharePop(context);
        appSharePop.setFileItems(getCurrentItems());
        appSharePop.toShareOtherApp();
    }

    /**
     * Lets the user edit only the base name. For a file with extension ".txt", "notes.txt" shows
     * as "notes", and typing "draft" saves "draft.txt". Folders keep the full name because their
     * suffix is empty.
     */
    private void showRename(){
        final BaseFileItem currentFileItem = getCurrentFileItem();

        String extension;
        if (currentFileItem.isFile) {
            extension = MethodUtils.getDotExtension(currentFileItem.name);
        } else {// 文件夹
            extension = "";
        }
        // The extension is taken out before the dialog opens and added back as suffix, so the user
        // cannot change the extension.
        String name = currentFileItem.name.replace(extension, "");
        final String suffix = extension;

        EditFileNameDialog editFileNameDialog = new EditFileNameDialog(context, name,
                new com.cm.sjy.listener.OnUpdateListener() {
                    @Override
                    public void update(String text) {

                            // The safety-box flag sends the rename to the matching store, and
                            // LastAccessRefreshHandler updates the access table and posts a change
                            // event on success.
                            ActionRemoteDS.getInstance().modifyFileItemName(text + suffix,
                                    currentFileItem, isSafetyBoxMain(), new LastAccessRefreshHandler());}
                });
        editFileNameDialog.show();
    }
    /**
     * A labelId of 0 means no label, so this opens the picker to add one; otherwise it removes the
     * label from all current items without asking.
     */
    private void fileLabel() {
        if (getCurrentFileItem().labelId == 0) {//有 labelId 代表是否有标签
            saveOrUpdateLabel(true);
        } else {
            //对应的label信息要进行组装
            CMLabel label = new CMLabel();

            // Under the new label logic, the real labelId is sent only when browsing a LABEL list;
            // elsewhere -100 is sent. The label name always comes from the classification.
            if (CMDeviceUtils.userNewAddLabelLogic()) {
                if (mClassBean.getClassficationType() == Constants.CFileType.LABEL) {
                    label.id = getCurrentFileItem().labelId;
                    label.name = mClassBean.getClassficationName();//标签名称

                } else {//labelId 没有值； -100 为任意标签 此时labelName 直接取原来没变
                    label.id = -100;
                    label.name = mClassBean.getClassficationName();//标签名称
                }

            } else {

                label.id = getCurrentFileItem().labelId;
                label.name = mClassBean.getClassficationName();
            }
            List<CMLabel> selectLabels = new ArrayList<>();
            selectLabels.add(label);
            List<BaseFileItem> currentItems = getCurrentItems();
            // The false first argument marks a removal, while onSelectLabelEvent passes true to
            // add. In a LABEL list, RemoveHandler is used so the page whose label was removed can
            // leave that list; elsewhere the page stays and is refreshed.
            ActionRemoteDS.getInstance().fileLabel(false, selectLabels, currentItems,
                    mClassBean.getClassficationType() == Constants.CFileType.LABEL ? new RemoveHandler() : new
                            LastAccessRefreshHandler());
        }
    }

    /**
     * Starts a move. It builds an SMoveEvent for the current item, stores the current items under
     * hashCode, and opens the directory chooser at a root ALL_TYPE view. The chosen folder comes
     * back through the DiskAndDirChoose callback into moveFilesAction. Any exception is logged,
     * and no chooser opens if it happens before startSMove.
     */
    protected void moveFile(boolean mIsSafeBox, int moveType) {
        try {
            int eventDiskStatus = moveType;
            // Type 45 always moves with MOVE_GROUP_FILE_TO_GROUP whatever moveType the caller
            // passed.
            if (mClassBean.getClassficationType() == Constants.CFileType.GROUP_FILE) {
                eventDiskStatus = Constants.MoveEventDiskStatus.MOVE_GROUP_FILE_TO_GROUP;
            }
            Bundle arg = new Bundle();
            BaseFileItem item = getCurrentFileItem();
            SMoveEvent sMoveEvent = new SMoveEvent(1, item, mClassBean.dirId);
            sMoveEvent.isSafeBox = mIsSafeBox;
            sMoveEvent.mEventDiskStatus = eventDiskStatus;
            sMoveEvent.TAG = hashCode;
            //若显示指定磁盘切源在  sMoveEvent中需要指定
            if (WorkApp.isNotFirstDevice() && getArguments().containsKey("diskSerial") && !StringUtils.isEmpty(getArguments().getString("diskSerial"))) {
                sMoveEvent.diskSerial = getArguments().getString("diskSerial");
            }
            // Outside the safety box and outside ALL_TYPE lists, the stored diskSerial preference
            // replaces any value taken from the arguments.
            if (!mIsSafeBox && mClassBean.getClassficationType() != Constants.CFileType.ALL_TYPE) {
                sMoveEvent.diskSerial = WorkApp.getShare().getString("diskSerial");
            }
            // The selection is stored under hashCode, the same tag carried in sMoveEvent.TAG, so
            // the chooser can find these items.
            MethodUtils.addSelectItemList(sMoveEvent.TAG, getCurrentItems());
            // A clone is changed instead of mClassBean so that this viewer's own classification
            // stays as it is; the chooser starts at dirId 0 in the ALL_TYPE view with column$1.
            ClassficationBean clone = mClassBean.clone();
            clone.column = ListType.column$1;
            clone.setClassficationType(Constants.CFileType.ALL_TYPE);
            clone.dirId = 0;
            clone.setClassficationName(Constants.ClassficationShowName.ALL_TYPE);
            arg.putSerializable("getFileListFromClassType", clone);
            arg.putSerializable("DATA", sMoveEvent);
            BottomSheetActivity.startSMove(context, arg);
            // Registered under hashCode, so a chosen folder goes back to this instance's
            // moveFilesAction.
            DiskAndDirChoose.getInstance().setCallBack(new DiskAndDirChoose.SDirEventChooseCallBack() {
                @Override
                public void onSDirEvent(SDirEvent event) {
                    moveFilesAction(event);
                }

            }, hashCode);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * Starts a copy of the current items; non-group lists pass moveType unchanged. hashCode goes
     * along as the tag that onCopyToActionEvent compares.
     */
    protected void exportFile(int moveType) {
        // For type 45 the export types are remapped to their group file forms. These are the disk
        // statuses copyToAction checks for group copies.
        if (mClassBean.getClassficationType() == Constants.CFileType.GROUP_FILE) {
            // These checks run one after another but cannot chain, since each mapped value is a
            // different status from the ones tested after it.
            if (moveType == Constants.MoveEventDiskStatus.COPY_FILE_TO_USER) {
                moveType = Constants.MoveEventDiskStatus.COPY_GROUP_FILE_TO_USER;
            }
            if (moveType == Constants.MoveEventDiskStatus.COPY_FILE_TO_EXTERNAL) {
                moveType = Constants.MoveEventDiskStatus.COPY_GROUP_FILE_TO_EXTERNAL;
            }
            if (moveType == Constants.MoveEventDiskStatus.COPY_FILE_TO_GROUP) {
                moveType = Constants.MoveEventDiskStatus.COPY_GROUP_FILE_TO_GROUP;
            }
        }
        BottomActionHelper.instance().init(BaseFileBrowserFragment.this, new GroupActionUICallBack() {
            @Override
            public void onFinish(boolean success, String msg) {

            }
        }).exportFile(getCurrentItems(), hashCode, moveType);
    }

    /**
     * Exports the current items to USB storage; formSharePage tells the helper whether they come
     * from the share page.
     */
    private void exportUsb() {
        BottomActionHelper.instance().init(BaseFileBrowserFragment.this, new GroupActionUICallBack() {
            @Override
            public void onFinish(boolean success, String msg) {

            }
        }).exportUsb(getCurrentItems(), hashCode, mClassBean.formSharePage);
    }

    //from event
    @Subscribe(sticky = true, threadMode = MAIN)
    public void onCopyToActionEvent(CopyToActionEvent event) {
        // Ignored when the activity is finishing or the event carries another instance's hashCode.
        // A non-matching sticky event is not removed, so the instance it belongs to can still
        // receive it.
        if (context.isFinishing() || hashCode != event.hasCode) {
            return;
        }
        // The sticky event is removed before acting so the copy request is not sent again when it
        // is delivered again.
        EventBus.getDefault().removeStickyEvent(event);
        copyToAction(context, event);
    }

    /**
     * 走到这说明当前的磁盘就是内存磁盘内置磁盘
     */
    public static void copyToAction(Context context, CopyToActionEvent event) {
        // With no event, the user gets a data-exception toast and any open progress dialog is
        // closed.
        if (event == null) {
            LogUtils.i("copyToAction===EVent==null");
            MethodUtils.showToast(context, R.string.string_data_is_exception);
            PDialogUtil.stopProgress();
            return;
        }
        // The progress dialog opened here is closed in the request's onFinish.
        PDialogUtil.startProgress(context);
        CopyToActionReq actionReq = new CopyToActionReq(event.diskSerial, event.ids);
        String actionStr;
        // A saveDirId other than -1 means a folder on the device, and the disk status selects the
        // command: COPY_FILE_TO_GROUP gives movieFileToPub, COPY_GROUP_FILE_TO_GROUP gives
        // pubCopyFileToPub with groupId and targetGroupId both set, COPY_GROUP_FILE_TO_USER gives
        // movieFileToPerson, and both peripheral-to-group statuses give copyPeripheralToPub. Any
        // other status falls through to copyFilesUserToUser.
        if (event.saveDirId != -1) {
            if (event.moveEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_FILE_TO_GROUP) {
                //除me以外的用户公共目录
                actionReq.groupId = event.classficationBean.pubGroupId;
                actionReq.actionType = 0;
                actionStr = "movieFileToPub";
            } else if (event.moveEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_GROUP_FILE_TO_GROUP) {
                actionReq.groupId = event.classficationBean.pubGroupId;
                actionReq.actionType = 0;
                // Source and target group are both the classification's pubGroupId.
                actionReq.targetGroupId = event.classficationBean.pubGroupId;
                actionStr = "pubCopyFileToPub";
            } else if (event.moveEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_GROUP_FILE_TO_USER) {
                //除me以外的用户公共目录
                actionReq.groupId = event.classficationBean.pubGroupId;
                actionReq.actionType = 0;
                actionStr = "movieFileToPerson";
            } else if (event.moveEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_EXTERNAL_FILE_TO_GROUP) { //拷贝外接设备内容到公告目录当中
                actionReq.groupId = event.classficationBean.pubGroupId;
                actionReq.actionType = 0;
                actionStr = "copyPeripheralToPub";
            } else if (event.moveEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_SAMBA_FILE_TO_GROUP) {//拷贝外接设备内容到公告目录当中
                actionReq.groupId = event.classficationBean.pubGroupId;
                actionReq.actionType = 0;
                // The Samba variant shares the peripheral command and differs only in isSamba.
                actionReq.isSamba = true;
                actionStr = "copyPeripheralToPub";
            } else {
                LogUtils.i("copyToAction---event.moveEvent" +
                        ".mEventDiskStatus" + "" +
                        ":" + event.moveEvent.mEventDiskStatus);

                // Only these two statuses set isShare; any other status that reaches this branch
                // leaves the request's default value.
                if (event.moveEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_FROM_SHARE) {
                    actionReq.isShare = true;
                } else if (event.moveEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_FILE_TO_USER) {
                    actionReq.isShare = false;
                }
                actionStr = "copyFilesUserToUser";
            }
        } else {
            // An empty disk serial selects a peripheral copy, otherwise a Samba copy;
            // COPY_GROUP_FILE_TO_EXTERNAL (group export) then overrides the action name.
            if (StringUtils.isEmptyOrNull(event.diskSerial)) {
                actionStr = "copyDeviceToPeripheral";
            } else {
                actionStr = "copyToSamb";
            }
            // Example: saveDirId -1, an empty diskSerial and COPY_GROUP_FILE_TO_EXTERNAL first
            // pick copyDeviceToPeripheral, then end as copyPubToPeripheral with isSamba false.
            if (event.moveEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_GROUP_FILE_TO_EXTERNAL) {
                actionReq.groupId = event.classficationBean.pubGroupId;
                actionReq.actionType = 0;
                actionReq.isSamba = !StringUtils.isEmptyOrNull(event.diskSerial);
                actionStr = "copyPubToPeripheral";
            }
        }
        // These fields are set for every branch; the ids also went into the constructor, and the
        // path is rewritten through replaceFirstStorage before it is sent.
        actionReq.movieFileIds = event.ids;
        actionReq.targetId = event.saveDirId;
        actionReq.path = event.path;
        actionReq.path = GetDiskListWXJHttpBaseInter.replaceFirstStorage(actionReq.path);
        actionReq.saveDirId = event.saveDirId;
        actionReq.fileNames = event.fileNames;

        // On success the user gets all_task_done and CopyFileWindowView is notified. On failure
        // the error text is shown, and onHttpBaseFinished shows the device message after the base
        // handling. onFinish closes the progress dialog.
        DeviceCmdAgent.postDevice(actionReq, actionStr, new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                PDialogUtil.stopProgress();
            }

            public void onHttpBaseSuccess(int code, String message, String appendMessage) throws JSONException {
                MethodUtils.showToast(context, R.string.all_task_done);
                CopyFileWindowView.SendCopyMoveFileRunEvent();
            }

            public void onFailure(StateException responseCode, String strMsg) {
                MethodUtils.showToast(context, strMsg);
            }

            @Override
            public void onHttpBaseFinished(int code, String message, String appendMessage) {
                super.onHttpBaseFinished(code, message, appendMessage);
                MethodUtils.showToast(context, message);
            }

        });
    }

    /**
     * Downloads all current items, not only the visible page.
     */
    private void download() {
        download(getCurrentItems());
    }

    /**
     * The new collect state is the opposite of the current page's flag and is applied to all
     * current items. If the visible file is not collected, for example, every item gets collected.
     */
    protected void setCollect(GroupActionUICallBack groupActionUICallBack) {

        List<BaseFileItem> items = getCurrentItems();
        boolean isCollection = !getCurrentFileItem().isCollect;
        ActionRemoteDS.getInstance().myLove2(isCollection, items,groupActionUICallBack);
    }

    public void delete() {
        // The selection is captured before the confirm flow so later page changes cannot alter
        // what gets deleted.
        final List selectFileItem = getCurrentItems();
        BottomActionHelper.instance().init(BaseFileBrowserFragment.this, null).delete(new BottomActionHelper.LoadDatas() {
            @Override
            public List<BaseFileItem> fileItems() {
                return selectFileItem;
            }

            @Override
            public void refreshUi(boolean success) {
                // The delete event uses ActionRemoteDS.actionSuccessIds, the ids the data source
                // recorded, rather than the requested list. The page is then removed and the bar
                // refreshed, and this runs whatever the success flag is.
                DataSourceChangeEvent.postStickyDeleteEvent(ActionRemoteDS.getInstance().actionSuccessIds, mClassBean);
                PDialogUtil.stopProgress();
                setFullScreen(fullScreen);
                remove();
                sendRefreshAction();
                DynamicService.ReloadDynamicDataEvent.reload();
            }
        }, isSafetyBoxMain());
    }

    /**
     * For an unshared file, or when sharing to more channels, this opens AppSharePop; otherwise it
     * cancels the share. The file type comes from the extension's MIME: "video/" gives 2, "image/"
     * gives 1, "audio/" gives 3, and a null or other MIME gives -1. An "image/jpeg" MIME, for
     * example, gives 1.
     */
    protected void share(boolean isShare2More) {
        BaseFileItem item = getCurrentFileItem();
        if (!item.isShare || isShare2More) {//不分享文件 或者 分享到更多渠道
            String extension = MethodUtils.getExtension(item.name);
            String mineType = MimeTypeMore.getMineType(extension);
            int fileType = -1;
            if (mineType != null) {
                if (mineType.contains("video/")) {
                    fileType = 2;
                } else if (mineType.contains("image/")) {
                    fileType = 1;
                } else if (mineType.contains("audio/")) {
                    fileType = 3;
                }
            }
            AppSharePop appSharePop = new AppSharePop(context);
            appSharePop.setFileType(fileType);
            appSharePop.setFileItems(getCurrentItems());
            if (isShare2More) {
                // For share-more, the popup hides its other-share option.
                appSharePop.setShowOtherShar(false);
            }
            appSharePop.showPopupWindow();
        } else {//如果已经分享了,就是取消分享
            // The true first argument marks a cancel, where onShareFileEvent passes false with
            // access ids; CancelShareRefreshHandler then clears isShare.
            ActionRemoteDS.getInstance().shareFile(true, null, new SelectItemBean(getCurrentItems(), false), new
                    CancelShareRefreshHandler());
        }
    }

    /**
     * With no current item this returns false, so the menu code takes its non-owner paths.
     */
    protected boolean isOwner() {
        BaseFileItem item = getCurrentFileItem();
        if (item == null) {
            return false;
        } else {
            return CMDeviceUtils.isOwnerFile(item.owerId);
        }
    }

    @Override
    protected void refreshChildUi() {
        // Posts the current index under pageTag so the list that opened this viewer can follow the
        // visible page.
        EventBus.getDefault().post(new BrowserLoadDatasEvent(pageTag).setDisplayIndex(getCurrentPosition()));
        try {
            // Any Throwable from the bar update is logged and dropped, so the page refresh still
            // finishes.
            refreshBottom();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    private void refreshBottom() {
        // Group lists show rename, move, export and delete only when groupFileModel exists and
        // hasAllAuthority; a null model hides all four.
        if (mClassBean.getClassficationType() == Constants.CFileType.GROUP_FILE) {//公共目录
            PubGroupListModel groupFileModel = mClassBean.groupFileModel;
            boolean hasAllAuthority = groupFileModel != null && groupFileModel.hasAllAuthority();
            mBottomBar.setMenuVisable(R.id.cmbottombar_rename, hasAllAuthority);
            mBottomBar.setMenuVisable(R.id.cmbottombar_move_groupfile_to_groupfile, hasAllAuthority);
            mBottomBar.setMenuVisable(R.id.cmbottombar_copy_to, hasAllAuthority);
            mBottomBar.setMenuVisable(R.id.cmbottombar_delete, hasAllAuthority);
        } else {
            // Collect and share entries are updated only for owners outside both safety-box modes,
            // since only the owner branch of the menu adds them.
            if (isOwner() && !isSafetyBoxAdd() && !isSafetyBoxMain()) {
                BaseFileItem item = getCurrentFileItem();
                mBottomBar.setMenuSelected(R.id.cmbottombar_collect, item.isCollect);
                mBottomBar.setMenuText(R.id.cmbottombar_collect, item.isCollect ? R.string.cancel_collect : R.string
                        .collect);
                mBottomBar.setMenuText(R.id.cmbottombar_share, item.isShare ? R.string.set_private : R.string
                        .set_public_new);
                // To-album stays visible only when mime_type contains video/ or image/, and it is
                // hidden in every other case.
                if (item.mime_type.contains("video/") || item.mime_type.contains("image/")) {
                    mBottomBar.setMenuVisable(R.id.cmbottombar_to_album, true);
                } else {
                    mBottomBar.setMenuVisable(R.id.cmbottombar_to_album, false);
                }
            } else {
                mBottomBar.setMenuVisable(R.id.cmbottombar_to_album, false);
            }
        }
    }

    @Override
    protected void onOpenOtherFile(BaseFileItem item) {
        // The base class opens the file first, and then the item is written to the access history
        // table.
        super.onOpenOtherFile(item);//更新数据库
        AccessTableHelper.getInstance().saveOrUpdate(item);
    }

    @Override
    protected void onOpenVideo(BaseFileItem item) {
        // Same as for other files: the base class opens the video, then the access record is
        // saved.
        super.onOpenVideo(item);//更新数据库
        AccessTableHelper.getInstance().saveOrUpdate(item);
    }

    @Subscribe(threadMode = MAIN)
    public void onShareFileEvent(ShareFileEvent event) {
        try {
            ActionRemoteDS.getInstance().shareFile(false, event.accessIds, new SelectItemBean(getCurrentItems(), false),
                    new LastAccessRefreshHandler());
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Subscribe(threadMode = MAIN)
    public void onSelectLabelEvent(SelectLabelEvent event) {
        try {
            ActionRemoteDS.getInstance().fileLabel(true, event.cmLabels, getCurrentItems(), new LastAccessRefreshHandler());
            LogUtils.i(event.toString());

        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Handles the folder picked in the chooser. The sticky SDirEvent is removed first so it is not
     * delivered again. A safety-box move-out goes to removeFormSafetyBox; every other move builds
     * MoveFileDatas from all current items and runs it with movieFileRefreshHandler.
     */
    public void moveFilesAction(SDirEvent sDirEvent) {
        try {
            EventBus.getDefault().removeStickyEvent(SDirEvent.class);
            BaseFileItem item = sDirEvent.dirItem;
            if (isSafetyBoxMain() && sDirEvent.isSafeBoxMoveOut) {//安全箱 移出
                removeFormSafetyBox(item);
            } else {
                ActionRemoteDS.MoveFileDatas moveFileDatas = createMoveFileDatas(sDirEvent, getCurrentItems(), true);
                ActionRemoteDS.getInstance().moveFiles(moveFileDatas, new movieFileRefreshHandler());
            }
            LogUtils.i(sDirEvent.toString());

        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }


    /**
     * 创建辅助移动的数据包
     *
     * @param sDirEvent event
     * @param items     选择的文件
     * @return moveFileDatas
     */
    public static ActionRemoteDS.MoveFileDatas createMoveFileDatas(SDirEvent sDirEvent,
                                                                   List<BaseFileItem> items,
                                                                   boolean isBrowserPage) {
        // A disk serial is sent only on new-level devices when the target id is 0; otherwise it
        // stays null.
        BaseFileItem dirItem = sDirEvent.dirItem;
        String diskSerial = null;
        if (WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE && dirItem.id == 0) {
            diskSerial = dirItem.diskSerial;
        }
        ActionRemoteDS.MoveFileDatas moveFileDatas = new ActionRemoteDS.MoveFileDatas();
        moveFileDatas.fileItems = items;
        // An empty selection is logged with isBrowserPage and gives null instead of a request.
        if (moveFileDatas.fileItems.isEmpty()) {
            LogUtils.i("moveFilesAction------moveFileDatas" +
                    ".fileItems.isEmpty---isBrowserPage:" + isBrowserPage);
            return null;
        }
        moveFileDatas.targetId = dirItem.id;
        moveFileDatas.isSafeBox = sDirEvent.isSafeBox;
        moveFileDatas.diskSerial = diskSerial;
        // moveEvent is copied as given and may be null, in which case no group id is set.
        moveFileDatas.moveEvent = sDirEvent.moveEvent;
        // Only group moves (MOVE_FILE_TO_GROUP and MOVE_GROUP_FILE_TO_GROUP) carry the group id of
        // the target classification.
        if (sDirEvent.moveEvent != null && sDirEvent.classficationBean != null &&
                (sDirEvent.moveEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.MOVE_FILE_TO_GROUP ||
                        sDirEvent.moveEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.MOVE_GROUP_FILE_TO_GROUP)) {
            moveFileDatas.pubGroupId = sDirEvent.classficationBean.pubGroupId;
        }
        return moveFileDatas;
    }

    /**
     * Handles a successful share cancel: isShare is cleared before the base refresh so the bar
     * text changes to the public entry. On the share page an owner's file no longer belongs there,
     * so its page is removed.
     */
    public class CancelShareRefreshHandler extends RefreshHandler {

        @Override
        protected void onSuccess(String response) {
            getCurrentFileItem().isShare = false;
            super.onSuccess(response);
            AccessTableHelper.getInstance().update(getCurrentFileItem());
            if (mClassBean.formSharePage && isOwner()) {// 取消分享, 在分享文件列表页. 需要删除
                DataSourceChangeEvent.postStickyDeleteEvent(getCurrentItems(), getClassBean());
                DynamicService.ReloadDynamicDataEvent.reload();
                setFullScreen(fullScreen);
                remove();
                sendRefreshAction();
            }
        }

        @Override
        public void onError(int errcorCode) {
            super.onError(errcorCode);
            // NO_FILE means the file no longer exists on the device, so its page is dropped as
            // well as the base error handling running.
            if (errcorCode == ExceptionCom.DeviceStatusCode.NO_FILE) {
                setFullScreen(fullScreen);
                remove();
                sendRefreshAction();
            }
        }

    }

    /**
     * Shared success handler for rename, collect, labels and share: it writes the item back to the
     * access table, reloads dynamic data, shows a success toast and posts a sticky change event so
     * lists that depend on the item reload.
     */
    public class LastAccessRefreshHandler extends RefreshHandler {

        @Override
        protected void onSuccess(String response) {
            // When initView set canCancelShare, any success here marks the current item shared
            // before the base refresh.
            if (canCancelShare) {
                getCurrentFileItem().isShare = true;
            }
            super.onSuccess(response);
            AccessTableHelper.getInstance().update(getCurrentFileItem());

            DynamicService.ReloadDynamicDataEvent.reload();
            MethodUtils.showToastOperationSuccess(context);
            //为了触发 某些页面的数据刷新重载
            DataSourceChangeEvent.postStickyChangeEvent(getCurrentItems(), mClassBean);

        }

        @Override
        public void onError(int errcorCode) {
            super.onError(errcorCode);
            // A file missing on the device is removed from the pager in the same way as in
            // CancelShareRefreshHandler.
            if (errcorCode == ExceptionCom.DeviceStatusCode.NO_FILE) {
                setFullScreen(fullScreen);
                remove();
                sendRefreshAction();
            }
        }
    }

    /**
     * Set once in initView from the share state of the first item shown; nothing in this class
     * clears it.
     */
    boolean canCancelShare = false;

    @Override
    protected void initView() {
        super.initView();
        // Reads the item the viewer opens on, so the flag reflects only that page.
        if (getCurrentFileItem().isShare) {
            canCancelShare = true;
        }
    }

    @Override
    protected void pageChange(int oldIndex, int newIndex) {
        super.pageChange(oldIndex, newIndex);
    }

    /**
     * Asks for confirmation and then opens the BT task screen for the current file; cancelling
     * does nothing.
     */
    @Override
    public void onTorrentBtnClick(CMViewHolder holder, BaseFileItem item) {
        super.onTorrentBtnClick(holder, item);
        showConfirmDialog(R.string.add_bt_task_to_device, new UpdateData() {
            @Override
            public void update() {
                addBtTask();
            }

            @Override
            public void cancel() {

            }
        });
    }

    private void addBtTask() {
        CreateBtTaskActivity.startActivity(context, getCurrentFileItem());
    }

    @Subscribe(sticky = true, threadMode = MAIN)
    public void onToastEvent(ToastEvent event) {
        // The sticky toast is removed by class before it is shown, so it appears once; a null
        // event shows nothing.
        EventBus.getDefault().removeStickyEvent(ToastEvent.class);
        if (event != null) {
            showToast(event.getMsg());
        }
    }

    @Subscribe(sticky = true, threadMode = MAIN)
    public void onChangeLableEvent(ChangeLabelEvent event) {
        // Removed by class before the id check, so an event for a different file is used up
        // without changing anything.
        EventBus.getDefault().removeStickyEvent(ChangeLabelEvent.class);
        CMViewHolder holder = CMViewHolder.getViewHolder(mRecyclerViewPager, mRecyclerViewPager
                .getCurrentPosition());
        // Only the file on the current page takes the new label name and id, and it is redrawn
        // through notifyCurrentItem.
        if (event.id == getCurrentFileItem().id) {
            getCurrentFileItem().labelName = event.name;
            getCurrentFileItem().labelId = event.lableId;
            notifyCurrentItem();
        }
    }

    /**
     * Like moveFile, but it marks isSafeBoxMoveOut, sets no disk status, keeps the classification
     * type on the clone and also puts diskSerial in the Bundle. moveFilesAction takes the
     * removeFormSafetyBox path only when the returned SDirEvent has isSafeBoxMoveOut and this
     * viewer is in the safety box.
     */
    private void safetyBoxMoveOut() {
        try {
            ClassficationBean classficationBean = getClassBean();
            Bundle arg = new Bundle();
            BaseFileItem item = getCurrentFileItem();
            SMoveEvent sMoveEvent = new SMoveEvent(1, item, classficationBean.dirId);
            sMoveEvent.TAG = hashCode;
            sMoveEvent.isSafeBoxMoveOut = true;
            if (WorkApp.isNotFirstDevice() && getArguments().containsKey("diskSerial") && !StringUtils.isEmpty(getArguments()
                    .getString("diskSerial"))) {
                sMoveEvent.diskSerial = getArguments().getString("diskSerial");
            }
            MethodUtils.addSelectItemList(sMoveEvent.TAG, getCurrentItems());
            ClassficationBean clone = classficationBean.clone();
            clone.dirId = 0;
            clone.setClassficationName(Constants.ClassficationShowName.ALL_TYPE);
            arg.putSerializable("getFileListFromClassType", clone);
            arg.putSerializable("DATA", sMoveEvent);

            arg.putString("diskSerial", sMoveEvent.diskSerial);
            BottomSheetActivity.startSMove(context, arg);
            DiskAndDirChoose.getInstance().setCallBack(new DiskAndDirChoose.SDirEventChooseCallBack() {
                @Override
                public void onSDirEvent(SDirEvent event) {
                    moveFilesAction(event);
                }

            }, hashCode);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * 移除 移出 安全箱
     *
     * @param dirItem 目标目录
     */
    public void removeFormSafetyBox(BaseFileItem dirItem) {
        // The map holds only the first current item, keyed by file id, and is later handed to
        // SafetyBoxService to report the result; at least one current item is required, because
        // get(0) throws on an empty list.
        final ConcurrentHashMap<Integer, BaseFileItem> fileItemConcurrentHashMap = new ConcurrentHashMap<>();
        BaseFileItem item = getCurrentItems().get(0);
        fileItemConcurrentHashMap.put(item.getFileId(), item);
        // The chosen folder's id and disk serial are the destination. On completion the page is
        // removed and the view refreshed before the service reports the result.
        ActionRemoteDS.getInstance().removeSafetyBoxs(dirItem.id, dirItem.diskSerial, getCurrentItems(), new
                RefreshHandler(), (success, msg, items) -> {
            remove();
            sendRefreshAction();
            SafetyBoxService.getInstance().removeFormBoxResult(context, items, fileItemConcurrentHashMap);
        });
    }

    /**
     * With a safety-box code already set, this asks for confirmation and then moves all current
     * items in. Without one, the dialog offers a way to SafetyBoxActivity to set it up.
     */
    public void addToSafetyBox() {
        if (CMDeviceUtils.getDeviceInfo2().hasSafetyBoxCode) {
            final ConcurrentHashMap<Integer, BaseFileItem> fileItemConcurrentHashMap = new ConcurrentHashMap<>();
            final List<BaseFileItem> items = getCurrentItems();
            BaseFileItem item = items.get(0);
            fileItemConcurrentHashMap.put(item.getFileId(), item);
            new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
                @Override
                public void onItemClick(int where) {
                    // boxItem is the first of the items captured when the dialog was built.
                    final BaseFileItem boxItem = item;
                    ActionRemoteDS.getInstance().addToSafetyBox(getCurrentItems(), new RefreshHandler(),
                            (success, msg, resultItems) -> {
                                // The delete event uses the items captured when the dialog opened,
                                // not the list at callback time.
                                DataSourceChangeEvent.postStickyDeleteEvent(items, mClassBean);
                                resetCurrentItem(boxItem);
                                SafetyBoxService.getInstance().addToBoxResult(context, resultItems, fileItemConcurrentHashMap);
                            });
                }

                @Override
                public NormalListDialog.BottomActionPopBean title() {
                    return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.SB_dialog_title2),
                            MethodUtils.getString(R.string.SB_dialog_tips2));
                }

                @Override
                public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                    datas.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string
                            .SB_dialog_btn_ok)).setActionNameColor(R.color.dialog_item_color_1));
                    return super.datas(datas);
                }
            }).show();
        } else {
            new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
                @Override
                public void onItemClick(int where) {
                    // A fast second tap is ignored, so the safety-box screen opens only once.
                    if (ViewClickUtil.isFastDoubleClick()) {
                        return;
                    }
                    startActivity(SafetyBoxActivity.class);
                }

                @Override
                public NormalListDialog.BottomActionPopBean title() {
                    return new NormalListDialog.BottomActionPopBean(getString(R.string.SB_dialog_title1),
                            getString(R.string.SB_dialog_tips1)).setActionNameColor(R.color.red);
                }

                @Override
                public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                    datas.add(new NormalListDialog.BottomActionPopBean(getString(R.string.SB_dialog_btn)));
                    return super.datas(datas);
                }
            }).show();
        }
    }

    /**
     * Only redraws the current page.
     */
    private void resetCurrentItem(BaseFileItem boxItem) {
        notifyCurrentItem();
    }

    /**
     * After a move, it posts a sticky move event with the ids that ActionRemoteDS recorded as
     * successful; only ALL_TYPE lists remove the moved page and refresh.
     */
    public class movieFileRefreshHandler extends RefreshHandler {
        @Override
        protected void onSuccess(String response) {
            super.onSuccess(response);
            DataSourceChangeEvent.postStickyMoveEvent(ActionRemoteDS.getInstance().actionSuccessIds, mClassBean);
            if (mClassBean.getClassficationType() == Constants.CFileType.ALL_TYPE) {
                setFullScreen(fullScreen);
                remove();
                sendRefreshAction();
            }
        }

        @Override
        public void onFinish(boolean success, String msg) {
            // After the base handling, BottomActionHelper shows its result message with the
            // success flag and text.
            super.onFinish(success, msg);
            BottomActionHelper.showReNameTips(BaseFileBrowserFragment.this.context, success, msg);
        }
    }

    /**
     * True only for ALL_TYPE, PICTURE, VIDEO, MUSIC, DOC, FAVORITE and LABEL; every other type,
     * GROUP_FILE among them, gets no move entry.
     */
    public static boolean canUsedMoveFileAction(ClassficationBean classficationBean) {
        if (classficationBean.getClassficationType() == Constants.CFileType.ALL_TYPE) {
            return true;
        }
        if (classficationBean.getClassficationType() == Constants.CFileType.PICTURE) {
            return true;
        }
        if (classficationBean.getClassficationType() == Constants.CFileType.VIDEO) {
            return true;
        }
        if (classficationBean.getClassficationType() == Constants.CFileType.MUSIC) {
            return true;
        }
        if (classficationBean.getClassficationType() == Constants.CFileType.DOC) {
            return true;
        }
        if (classficationBean.getClassficationType() == Constants.CFileType.FAVORITE) {
            return true;
        }
        if (classficationBean.getClassficationType() == Constants.CFileType.LABEL) {
            return true;
        }
        return false;
    }

    protected void checkCanLoadMore() {
        // Load-more is wired only when a source fragment name was passed. A right-edge pull calls
        // loadMoreDatas, a left pull does nothing, and the material header sits at the END edge.
        dataFromFm = getArguments().getString("dataFromFm", null);
        if (StringUtils.isEmptyOrNull(dataFromFm)) {
            return;
        }
        horizontal_refresh_layout.setRefreshCallback(new RefreshCallBack() {
            @Override
            public void onRightRefreshing() {//向右滑动 加载更多
                loadMoreDatas();
            }
            @Override
            public void onLeftRefreshing() {

            }
        });
        horizontal_refresh_layout.setRefreshHeader(new MaterialRefreshHeader(HorizontalRefreshLayout.END), HorizontalRefreshLayout.END);
    }
    //加载公共访问页的更多文件
    protected void loadMoreDatas(){
        // Pages in more files only for the GetFileFromClassForDateV3Fragment source; any other
        // source does nothing.
        if (StringUtils.isEmptyOrNull(dataFromFm)) {
            return;
        }
        if (dataFromFm.equals(GetFileFromClassForDateV3Fragment.class.getName())) {
            // The current item count is the offset. With 60 items loaded, the request asks for
            // items starting at offset 60, 60 at a time, using the classification's condition.
            final int lastIndex = mAdapter.getData().size();
            GetFileFromClassForDateReq reqBean = new GetFileFromClassForDateReq(getClassBean().getClassName(),
                    1);
            reqBean.offset = lastIndex;
            reqBean.pageSize = 60;
            reqBean.condition = getClassBean().condition;
            reqBean.isCount = true;
            DeviceCmdAgent.getInstance().getFileFromClassForDate3(reqBean, new BrowserLoadMoreHttpBaseInter<GetFileFromClassForDateV3Resp>() {
                @Override
                protected void convertResponse2ListPathEntity(GetFileFromClassForDateV3Resp getFileFromClassForDateResp) {
                    List<BaseFileItem> localFileItems = new ArrayList();
                    BaseFileItem baseFileItem;
                    for (CMFile cmFile : getFileFromClassForDateResp.listPath) {
                        baseFileItem = new BaseFileItem();
                        DataUtils.convert2LocalFileItem(cmFile, baseFileItem, getClassBean());
                        localFileItems.add(baseFileItem);
                    }
                    // An offset of 0 replaces the adapter data; any other offset appends the new
                    // items.
                    if (lastIndex == 0) {
                        mAdapter.setNewData(localFileItems);
                    } else {
                        mAdapter.addData(localFileItems);
                    }
                    //检查是否可以上拉加载
                    horizontal_refresh_layout.setLoadRightEnable((localFileItems.size() >= 60));
                    // The raw files are posted under pageTag so the source list can add the same
                    // page.
                    EventBus.getDefault().post(new BrowserLoadDatasEvent(pageTag).setCmFiles(getFileFromClassForDateResp.listPath));
                }

                @Override
                protected void onEnd() {
                    //当前请求进来时的页卡.等于结束时的页卡-1; 且加载后的图还在后面,需要人工将ViewPager滚动过去
                    if (lastIndex - 1 == getCurrentPosition() && lastIndex < mAdapter.getData().size()) {
                        mRecyclerViewPager.smoothScrollToPosition(lastIndex);
                    }
                    horizontal_refresh_layout.onRefreshComplete();
                }

                @Override
                protected void onError() {
                    // A failed load shows a toast and ends the refresh indicator, leaving the
                    // loaded items as they were.
                    MethodUtils.showToast(getContext(), R.string._load_original_failure);
                    horizontal_refresh_layout.onRefreshComplete();
                }
            });
        }
    }
}
