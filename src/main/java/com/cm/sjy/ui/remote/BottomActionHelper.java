/*
 * A process-wide singleton that turns bottom-menu actions on a selection of remote file items
 * (change type, export, download, delete, external link, album add or remove, favourite) into
 * dialogs, background tasks and calls to ActionRemoteDS or DeviceCmdAgent. init must run before
 * any action, because every action reads the activity, fragment and listener fields it sets.
 * Callers pass a LoadDatas that supplies the selected items and a refresh hook.
 * CommonGroupActionUICallback handles the shared result handling: progress dialog, edit-mode exit
 * event, optional fragment refresh. The constructor registers with EventBus, so album-choice
 * events arrive at the subscriber, which reads the selection and LoadDatas stored by
 * addImageToAlbum.
 */
package com.cm.sjy.ui.remote;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.data.http.GroupActionUICallBack;
import com.cm.sjy.data.source.local.history.AccessTableHelper;
import com.cm.sjy.data.source.remote.ActionRemoteDS;
import com.cm.sjy.data.source.remote.download.DownLoadNewManager;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.dialog.BottomSheetDialog;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.ExportFileProgressDialog;
import com.cm.sjy.dialog.NormalDeleteDialog;
import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.event.CopyToActionEvent;
import com.cm.sjy.event.SMoveEvent;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;
import com.cm.sjy.event.sticky.SDirEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.ui.exlink.request.CreateELReq;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.ui.photoalbum.AddImgToAlbumFindAllFragment;
import com.cm.sjy.ui.photoalbum.CreatePhotoAlbumFragment;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.ui.photoalbum.service.PhotoService;
import com.cm.sjy.ui.remote.action.DiskAndDirChoose;
import com.cm.sjy.ui.safetybox.logic.FileMoveReNameLogic;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.weixiangji.R;

import cc.cume.usb.device.OtgConstants;

import io.mitaren.util.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.task.AbsTask;
import org.xutils.x;

public class BottomActionHelper {

    /**
     * Declared volatile so the double-checked lock in instance() cannot hand out a partly
     * constructed object to another thread.
     */
    private static volatile BottomActionHelper instance;

    SupportActivity activity;
    private BaseSupportFragment fragment;
    GroupActionUICallBack listener;

    /**
     * Double-checked locking: only the first caller creates the object, which also registers it
     * with EventBus once.
     */
    public static BottomActionHelper instance() {
        if (instance == null) {
            synchronized (BottomActionHelper.class) {
                if (instance == null) {
                    instance = new BottomActionHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Public, so any extra instance built directly is also registered with EventBus and would
     * receive ChooseAlbumToAddEvent as well as the singleton.
     */
    public BottomActionHelper() {
        EventBus.getDefault().register(this);
    }

    /**
     * The host activity is cast to BaseSupportActivity, so a fragment hosted elsewhere throws
     * ClassCastException. Any progress dialog left from an earlier action is stopped. The method
     * returns the static singleton field rather than this.
     */
    public BottomActionHelper init(BaseSupportFragment fragment, GroupActionUICallBack listener) {
        this.activity = (BaseSupportActivity) fragment.getActivity();
        this.fragment = fragment;
        this.listener = listener;
        PDialogUtil.stopProgress();
        return instance;
    }

    /**
     * Builds five entries in a fixed order and marks as checked the one whose index equals
     * myFileType. A value outside 0 to 4 leaves no entry checked.
     */
    public void changeFileType(List<BaseFileItem> items, int myFileType) {
        List<BottomMenuBean> mFileType = new ArrayList<>();
        mFileType.add(new BottomMenuBean(MethodUtils.getString(R.string.string_photo), myFileType == 0));
        mFileType.add(new BottomMenuBean(MethodUtils.getString(R.string.string_video), myFileType == 1));
        mFileType.add(new BottomMenuBean(MethodUtils.getString(R.string.string_music), myFileType == 2));
        mFileType.add(new BottomMenuBean(MethodUtils.getString(R.string.string_document), myFileType == 3));
        mFileType.add(new BottomMenuBean(MethodUtils.getString(R.string.string_other), myFileType == 4));
        BottomSheetDialog changeTypeDialog = new BottomSheetDialog(activity, MethodUtils.getString(R.string.changeFileType), 3, mFileType, new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

                BottomMenuBean menuBean = (BottomMenuBean) adapter.getItem(position);
                // Tapping the type the files already have does nothing, and no progress dialog
                // appears.
                if (menuBean.isChecked)
                    return;
                // The progress started here is not stopped in this method; the result goes to the
                // listener given to init.
                PDialogUtil.startProgress(activity);

                int selectType;
                // Menu position and server type code differ for two entries. For example, position
                // 1 (video) sends 3 and position 2 (music) sends 2, so reordering the menu
                // requires changing this table too.
                switch (position) {
                    case 0:// 图片
                        selectType = 1;
                        break;
                    case 1://视频
                        selectType = 3;
                        break;
                    case 2://音频
                        selectType = 2;
                        break;
                    case 3: //文档
                        selectType = 4;
                        break;
                    case 4: //其他
                        selectType = 5;
                        break;
                    default:
                        selectType = 1;
                        break;
                }
                ActionRemoteDS.getInstance().changeFileType(items, selectType, listener);
            }
        });
        changeTypeDialog.show();
    }


    /**
     * @param items
     * @param requestCode 详见{@link SDirEvent}
     * @param diskStatus  详见{@link SMoveEvent}
     */
    public void exportFile(List<BaseFileItem> items, int requestCode, int diskStatus) {
        // Delegates directly. diskStatus ends up in SMoveEvent.mEventDiskStatus, which the
        // directory picker receives.
        fileExportAction(requestCode, items, diskStatus);
    }

    public void exportUsb(List<BaseFileItem> items, int requestCode, boolean mIsOtg) {
        // Runs after a 200 ms delay on the xUtils task queue rather than immediately.
        x.task().postDelayed(() -> {
            // The OTG case reuses the directory-picker flow with disk status 3 instead of the
            // local export dialog.
            if (mIsOtg) {
                fileExportAction(requestCode, items, 3);
            } else {
                new ExportFileProgressDialog(activity, requestCode, items, new ExportFileProgressDialog.OnExportFileProgressDialogListener() {
                    @Override
                    public void onSuccess(File file) {
                        // Shown when the export finishes, naming the OTG download folder the files
                        // were copied into.
                        ConfirmDialog confirmDialog = new ConfirmDialog(activity, null,
                                MethodUtils.getString(R.string.file_is_copy_to, OtgConstants.OTG_DOWNLOAD_PATG),
                                null, true, MethodUtils.getString(R.string.i_konw));
                        confirmDialog.show();
                    }

                    @Override
                    public void onCancel(File file) {
                    }

                    @Override
                    public void otgIsDisConnect() {
                        ConfirmDialog confirmDialog = new ConfirmDialog(activity, null,
                                MethodUtils.getString(R.string.otg_disconnect_tip),
                                null, true, MethodUtils.getString(R.string.i_konw));
                        confirmDialog.show();
                    }
                }).show();
                // Reports success to the listener right after the dialog is shown, not when the
                // export completes.
                listener.onFinish(false,"");
            }
        }, 200);
    }

    /**
     * Opens the target picker at the root ("all", parentId 0) and registers a callback with
     * DiskAndDirChoose under requestCode. When a target is chosen, it posts a sticky
     * CopyToActionEvent that carries the item ids. items must be non-empty, because the first
     * item's groupId is read.
     */
    private void fileExportAction(int requestCode, List<BaseFileItem> items, int diskStatus) {
        SMoveEvent moveEvent = new SMoveEvent();
        {
            moveEvent.TAG = requestCode;
            moveEvent.parentId = 0;
            moveEvent.parentName = MethodUtils.getString(R.string.all);
            moveEvent.selectedNum = items.size();
            moveEvent.titleDrawableId = R.drawable.type_unknown;
            moveEvent.mEventDiskStatus = diskStatus;
        }
        Bundle args = new Bundle();
        {
            ClassficationBean b = new ClassficationBean();
            b.dirId = moveEvent.parentId;
            b.pubGroupId = items.get(0).groupId;
            b.setClassficationName(moveEvent.parentName);
            args.putSerializable("getFileListFromClassType", b);
            args.putSerializable("DATA", moveEvent);
            args.putBoolean("root", true);

            // When a default disk model is returned, disk info is loaded for upload. Older device
            // types then get root=false. New-level devices instead get the disk serial, name and
            // sn, so the picker can open on that disk.
            GetDiskListWXJHttpBaseInter.Model modelDefault = GetDiskListWXJHttpBaseInter.getOnlyOnePan();
            if (modelDefault != null) {
                DeviceManager.getInstance().loadDiskInfoToUpload();
                if (WorkApp.getDeviceType() != WorkApp.NEW_LEVEL_DEVICE) {
                    args.putBoolean("root", false);
                } else {
                    args.putString("diskSerial", modelDefault.diskSerial);
                    args.putString("diskName", modelDefault.name);
                    args.putString("diskSn", modelDefault.sn);
                }
            }
        }
        BottomSheetActivity.startUploadToDir(activity, args);
        // The chosen-target event is removed from the sticky store first, so it is not delivered
        // again to later subscribers.
        DiskAndDirChoose.getInstance().setCallBack(event -> {
            LogUtils.i("选择磁盘事件, path:");
            EventBus.getDefault().removeStickyEvent(event);
            x.task().start(new AbsTask<Object>() {
                @Override
                protected Object doBackground() throws Throwable {
                    try {
                        List<Integer> ids = new ArrayList<>();
                        // Ids keep the order of items.
                        for (BaseFileItem item : items) ids.add(item.id);
                        // There are three targets. An external Samba target carries the disk
                        // serial. A non-Samba external target carries a null serial. An internal
                        // directory carries its own disk serial and saveDirId with a null path.
                        if (event.isExternal) {
                            if (event.isSamba) {
                                // For Samba targets, COPY_GROUP_FILE_TO_USER is changed to
                                // COPY_GROUP_FILE_TO_EXTERNAL before the event is forwarded.
                                if (event.moveEvent != null && event.moveEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_GROUP_FILE_TO_USER)
                                    event.moveEvent.mEventDiskStatus = Constants.MoveEventDiskStatus.COPY_GROUP_FILE_TO_EXTERNAL;
                                CopyToActionEvent actionEvent = new CopyToActionEvent(ids, event.diskSerial);
                                actionEvent.path = event.externalPath;
                                // hasCode carries requestCode so the receiver can tell which
                                // export request the copy belongs to.
                                actionEvent.hasCode = requestCode;
                                actionEvent.classficationBean = event.classficationBean;
                                actionEvent.moveEvent = event.moveEvent;
                                EventBus.getDefault().postSticky(actionEvent);
                            } else {
                                CopyToActionEvent actionEvent = new CopyToActionEvent(ids, null);
                                actionEvent.path = event.externalPath;
                                actionEvent.hasCode = requestCode;
                                actionEvent.classficationBean = event.classficationBean;
                                actionEvent.moveEvent = event.moveEvent;
                                EventBus.getDefault().postSticky(actionEvent);
                            }
                        } else {
                            // A null dirItem throws here. The catch below only prints it, so
                            // nothing is posted, yet onSuccess still runs and the listener is told
                            // the action succeeded.
                            CopyToActionEvent actionEvent = new CopyToActionEvent(ids, event.dirItem.diskSerial);
                            actionEvent.path = null;
                            actionEvent.classficationBean = event.classficationBean;
                            actionEvent.saveDirId = event.dirItem.id;
                            actionEvent.hasCode = requestCode;
                            actionEvent.moveEvent = event.moveEvent;
                            EventBus.getDefault().postSticky(actionEvent);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onSuccess(Object o) {
                    // Reports completion one second after the event is posted, not after the copy
                    // itself finishes.
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(false, "");
                        }
                    }, 1000);
                }

                @Override
                protected void onError(Throwable e, boolean b) {
                }
            });
        }, requestCode);
    }

    /**
     * Set only by the addImageToAlbum overloads. It is read by the album subscriber and by
     * getLoadDatas.
     */
    private LoadDatas loadDatas;

    /**
     * First shows the Wi-Fi transfer check dialog. Both buttons queue the selection with
     * DownLoadNewManager on a background AsyncTask: cancel forces ONLY_WIFI, and next uses the
     * strategy the user chose. fileItems() is called on the background thread, so LoadDatas
     * implementations must allow that.
     */
    public void download(LoadDatas loadDatas) {
        try {
            CMDeviceUtils.isCanUploadFileCheckTransferOnlyWifiInDialog(activity, 2, 0, new CMDeviceUtils.OnCheckClickListener() {
                @Override
                public void onCancle() {
                    PDialogUtil.startProgress(activity, MethodUtils.getString(R.string.info_ready_download));
                    new AsyncTask<Integer, Integer, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Integer... integers) {
                            List<BaseFileItem> list = loadDatas.fileItems();
                            DownLoadNewManager.getInstance().download(list, NetworkStrategy.ONLY_WIFI);
                            // The empty flag is passed to onFinish as isError. An empty selection
                            // is therefore reported as an error with an empty message.
                            return list.isEmpty();
                        }

                        @Override
                        protected void onPostExecute(Boolean isEmpty) {
                            super.onPostExecute(isEmpty);
                            PDialogUtil.stopProgress();
                            if (listener != null)
                                listener.onFinish(isEmpty, "");
                            // Always refreshes with false, meaning no reload from the network.
                            loadDatas.refreshUi(false);
                        }
                    }.execute();
                }

                @Override
                public void onNext(boolean isRemember, NetworkStrategy hasFlag) {
                    PDialogUtil.startProgress(activity, MethodUtils.getString(R.string.info_ready_download));
                    new AsyncTask<Integer, Integer, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Integer... integers) {
                            List<BaseFileItem> list = loadDatas.fileItems();
                            DownLoadNewManager.getInstance().download(list, hasFlag);
                            return list.isEmpty();

                        }

                        @Override
                        protected void onPostExecute(Boolean isEmpty) {
                            super.onPostExecute(isEmpty);
                            PDialogUtil.stopProgress();
                            if (listener != null)
                                listener.onFinish(isEmpty, "");
                            loadDatas.refreshUi(false);
                        }
                    }.execute();
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while the check dialog is being set up are caught. Later
            // failures inside the AsyncTasks are not caught here.
            e.printStackTrace();
            LogUtils.e(e.toString());
            PDialogUtil.stopProgress();
        }
    }

    /**
     * An empty selection only shows a data-exception toast. On confirm, the callback is built,
     * which starts the progress dialog. On success, both the old page and this page reload, and
     * the dialog is left running.
     */
    public void delete(LoadDatas loadDatas, boolean isRecycleBin) {
        List<BaseFileItem> selectFileItem = loadDatas.fileItems();
        if (selectFileItem.isEmpty()) {
            MethodUtils.showToastDataException(activity);
            return;
        }
        NormalDeleteDialog dialog = new NormalDeleteDialog(activity, new NormalDeleteDialog.OnDialogListener() {

            @Override
            public void onDelete(boolean isAbsoluteDelete) {
                // isAbsoluteDelete comes from the dialog's checkbox and chooses permanent deletion
                // over moving to the recycle bin.
                ActionRemoteDS.getInstance().deleteDirOrFile(selectFileItem, isAbsoluteDelete, new CommonGroupActionUICallback(true, true) {
                    @Override
                    void refreshUi(boolean isLoadFromNet) {
                        loadDatas.refreshUi(isLoadFromNet);
                    }
                });
            }

            @Override
            public int fileNum() {
                return selectFileItem.size();
            }
        });

        // Only the first item decides. A selection starting with a group file hides the
        // recycle-bin checkbox and shows the permanent-delete text for the whole batch.
        if (selectFileItem.get(0).isGroupFileAction()) {
            //选择彻底删除
            dialog.setContentRes(R.string.string_not_to_recycle_tip4);
            dialog.showChecked(false);
        }

        dialog.show();
    }

    /**
     * Request beans are built off the UI thread, and the request is sent from onSuccess. The
     * request type is 1 for files and 2 for directories. The refresh flag is the callback's
     * isSuccess(), so a failed share refreshes with false.
     */
    public void externalLinkShare(LoadDatas loadDatas, boolean isCancle) {
        List<BaseFileItem> selectFileItem = loadDatas.fileItems();
        if (selectFileItem.isEmpty()) {
            MethodUtils.showToastDataException(activity);
            return;
        }
        PDialogUtil.startProgress(activity);
        CreateELReq req = new CreateELReq();
        x.task().start(new AbsTask<Object>() {
            @Override
            protected Object doBackground() throws Throwable {
                for (BaseFileItem item : selectFileItem) {
                    if (item.isFile) {
                        req.addBean(1, item.id);
                    } else {
                        req.addBean(2, item.id);
                    }
                }
                return null;
            }

            @Override
            protected void onSuccess(Object o) {
                DeviceCmdAgent.getInstance().externalLinkShare(req, new ActionWithCodeCallBack() {
                    @Override
                    protected void onFinish(int aCode, String msg, String extra) {
                        loadDatas.refreshUi(isSuccess());
                    }
                });
            }

            @Override
            protected void onError(Throwable e, boolean b) {
            }
        });
    }

    /**
     * Unlike delete, this does not check for an empty selection. Progress is started here and
     * again by the callback's constructor.
     */
    public void delRelateAlbum(LoadDatas loadDatas, int localId) {
        MethodUtils.onUMengEvent(activity, "EVENT_385");
        List<BaseFileItem> selectFileItem = loadDatas.fileItems();
        PDialogUtil.startProgress(activity);
        ActionRemoteDS.getInstance().delRelateAlbum(selectFileItem, localId, new CommonGroupActionUICallback(true, true) {
            @Override
            void refreshUi(boolean isRefresh) {
                loadDatas.refreshUi(isRefresh);
            }
        });
    }

    /**
     * The callback is built with (false, false), so on success progress stops here and the
     * fragment is not asked to refresh.
     */
    public void setCollect(boolean collect, LoadDatas loadDatas) {
        List<BaseFileItem> selectFileItem = loadDatas.fileItems();
        ActionRemoteDS.getInstance().myLove2(collect, selectFileItem, new CommonGroupActionUICallback(false, false) {
            @Override
            void refreshUi(boolean isLoadFromNet) {
                // Each item's isCollect is changed in place and written to the local access table
                // on a pooled thread. loadDatas.refreshUi below does not wait for those writes.
                ThreadUtils.getCachedPool().execute(() -> {
                    for (int i = 0; i < selectFileItem.size(); i++) {
                        BaseFileItem item = selectFileItem.get(i);
                        item.isCollect = collect;
                        AccessTableHelper.getInstance().update(item);
                    }
                });
                loadDatas.refreshUi(isLoadFromNet);
            }
        });
    }

    /**
     * Stores the selection and LoadDatas for the album subscriber. It also hands the same list to
     * CreatePhotoAlbumFragment through its static field before opening the add-album sheet.
     */
    public void addImageToAlbum(LoadDatas loadDatas, AlbumsBean albumModel) {
        this.loadDatas = loadDatas;
        selectFileItem = loadDatas.fileItems();
        Bundle args = new Bundle();
        if (albumModel != null)
            args.putSerializable("ALBUM_MODEL", albumModel);
        CreatePhotoAlbumFragment.willToAddInCreateList = selectFileItem;
        BottomSheetActivity.startAddAlbum(activity, args);
    }


    /**
     * Calls the subscriber method directly with an event built for appendAlbumId, instead of
     * posting it, so the same delayed add path runs.
     */
    public void addImageToAlbum(LoadDatas loadDatas, int appendAlbumId) {
        this.loadDatas = loadDatas;
        selectFileItem = loadDatas.fileItems();

        AddImgToAlbumFindAllFragment.ChooseAlbumToAddEvent event = new AddImgToAlbumFindAllFragment.ChooseAlbumToAddEvent();
        event.addAlbumIs(appendAlbumId);
        OnChooseAlbumToAddEvent(event);
    }

    /**
     * Shared between both addImageToAlbum overloads and the subscriber. Each call replaces the
     * previous selection, so only the latest one is added.
     */
    private List<BaseFileItem> selectFileItem;

    public LoadDatas getLoadDatas() {
        return loadDatas;
    }

    /**
     * fileItems supplies the current selection. refreshUi receives the flag each action passes
     * through, for example reloadThisPage from CommonGroupActionUICallback or false after a
     * download.
     */
    public interface LoadDatas {
        List<BaseFileItem> fileItems();

        void refreshUi(boolean isRefresh);
    }

    /**
     * The constructor starts a progress dialog, so create an instance only when the action
     * actually begins.
     */
    protected class CommonGroupActionUICallback implements GroupActionUICallBack {
        private boolean reloadThisPage;
        private boolean reLoadOldPage;

        /**
         * reloadThisPage keeps the progress dialog open on success and is passed to refreshUi.
         * reLoadOldPage asks the bound fragment to send its refresh action.
         */
        public CommonGroupActionUICallback(boolean isReloadThisPage, boolean reLoadOldPage) {
            this.reloadThisPage = isReloadThisPage;
            this.reLoadOldPage = reLoadOldPage;
            PDialogUtil.startProgress(activity);
        }

        @Override
        public void onFinish(boolean isError, String errorMsg) {
            if (isError) {
                PDialogUtil.stopProgress();
                // Prefixing with an empty string turns a null message into the text "null" instead
                // of throwing.
                MethodUtils.showToast(activity, "" + errorMsg);
            } else {
                // On success, edit mode is exited through an event before any refresh runs.
                EventBus.getDefault().post(new MenuExitEditStatusEvent());
                if (reLoadOldPage) {
                    fragment.sendRefreshAction();
                }
                if (!reloadThisPage) {
                    PDialogUtil.stopProgress();
                }
                refreshUi(reloadThisPage);
            }
        }

        /**
         * Empty by default. Anonymous subclasses override it to refresh their own page.
         */
        void refreshUi(boolean isLoadFromNet) {
        }
    }

    /**
     * Delivered on the main thread. The work is posted with a 10 ms delay. An empty or null stored
     * selection shows a toast and refreshes with true instead of calling the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnChooseAlbumToAddEvent(AddImgToAlbumFindAllFragment.ChooseAlbumToAddEvent event) {
        System.out.println("OnChooseAlbumToAddEvent------------");
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (selectFileItem == null || selectFileItem.isEmpty()) {
                    MethodUtils.showToast(activity, R.string.string_data_is_exception);
                    loadDatas.refreshUi(true);
                    return;
                }
                ActionRemoteDS.getInstance().addImageToAlbum(selectFileItem, event.getAlbumIds(), new CommonGroupActionUICallback(false, false) {
                    @Override
                    void refreshUi(boolean isLoadFromNet) {
                        // The super call is the empty default. The page refresh and the album
                        // reload event follow it.
                        super.refreshUi(isLoadFromNet);
                        loadDatas.refreshUi(isLoadFromNet);
                        PhotoService.onAlbumChangeReloadDynamicDataEvent(1);
                    }
                });
            }
        }, 10);
    }

    /**
     * 删除文件对话框
     *
     * @param context
     * @param selectionCount
     * @param b
     */
    protected void showDeleteFile(Context context, int selectionCount, UpdateData b) {
        // The selection count is formatted into the resource's tip string, and UpdateData b is
        // passed to the dialog's button handling.
        final String msg = String.format(
                MethodUtils.getString(R.string._delete_file_dialog_tip), selectionCount);
        ConfirmDialog dialog = new ConfirmDialog(context, "", msg, b);
        dialog.show();
    }

    /**
     * A constant false. Nothing in this class reads it.
     */
    public static boolean pageRefresh() {
        return false;
    }


    /**
     * The rename data from ActionRemoteDS is copied into a new list, so FileMoveReNameLogic works
     * on a snapshot of it. idFileMap is passed as the shared object.
     */
    public static void showReNameTips(Context context, boolean isMoved, String tips) {
        List fileMoveReNameBeans = new ArrayList<>();
        fileMoveReNameBeans.addAll(ActionRemoteDS.getInstance().moveFileReNameDatas);
        new FileMoveReNameLogic(context, fileMoveReNameBeans, ActionRemoteDS.getInstance().idFileMap,
                context.getString(R.string.toolbar_move_file_rename_tips), 2, aBoolean -> {
            // When isMoved is false, generic success or failure text is shown. When it is true,
            // tips is shown on both outcomes.
            if (aBoolean) {
                MethodUtils.showTopToast(context, !isMoved ? context.getString(R.string.operation_success) : tips);
            } else {
                MethodUtils.showTopToast(context, !isMoved ? context.getString(R.string.operation_fail) : tips);
            }
        }).checkDatas();
    }
}
