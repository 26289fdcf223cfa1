/*
 * Runs batched file actions on the device by splitting a selection into pages and sending one
 * request per page, in order. The actions are delete, recycle-bin delete and restore, favourites,
 * sharing, labels, moves, safe-box in and out, type change, and album, playlist and external-link
 * changes. Each public entry calls initSplit to reset the split state and sends page 0. The
 * SplitActionCallback or SplitActionWithDataCallBack attached to each request then advances
 * splitCurrentPage and sends the next page from its completion. After the last page, local cleanup
 * runs in an AsyncTask background step, and onAllFinish reports to the GroupActionUICallBack on
 * the main thread. The page list, cursor and result lists live on the one shared instance, so only
 * one batch can be tracked at a time.
 */
package com.cm.sjy.data.source.remote;

import android.os.AsyncTask;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.base.SelectItemBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.config.PublicType;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.data.http.ActionWithDataCallBack;
import com.cm.sjy.data.http.ComplexActionCallback;
import com.cm.sjy.data.http.GroupActionUICallBack;
import com.cm.sjy.data.source.local.history.AccessTableHelper;
import com.cm.sjy.data.source.local.upload.UploadLocalDataSource;
import com.cm.sjy.database.WXJSyncMediaTableHelper;
import com.cm.sjy.event.ChangeLabelEvent;
import com.cm.sjy.event.SMoveEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.popupwindow.v3.ActionProgress;
import com.cm.sjy.protocol.CMLabel;
import com.cm.sjy.protocol.request.BaseActionReq;
import com.cm.sjy.protocol.request.ChangeFileTypeReq;
import com.cm.sjy.protocol.request.DeleteDirOrFileReq;
import com.cm.sjy.protocol.request.ModifyDirReq;
import com.cm.sjy.protocol.request.ModifyFile2Req;
import com.cm.sjy.protocol.request.MovieFilesReq;
import com.cm.sjy.protocol.request.MyLove2Req;
import com.cm.sjy.protocol.request.RelateLabel2Req;
import com.cm.sjy.protocol.request.RelateLabel3Req;
import com.cm.sjy.protocol.request.ShareFileToAllReq;
import com.cm.sjy.protocol.request.ShareFileToCancelReq;
import com.cm.sjy.protocol.request.ShareFileToUsersReq;
import com.cm.sjy.protocol.wxj.ChangeDeviceOwnerRequest;
import com.cm.sjy.protocol.wxj.ConfirmBindReq;
import com.cm.sjy.protocol.wxj.CreateLabelRequest;
import com.cm.sjy.protocol.wxj.DeleteLabelRequest;
import com.cm.sjy.protocol.wxj.UnBindRequest;
import com.cm.sjy.protocol.wxj.UpdateLabelRequest;
import com.cm.sjy.ui.device.manager.recycle.RecycleActivity;
import com.cm.sjy.ui.exlink.model.CMExLink;
import com.cm.sjy.ui.exlink.request.ExternalListActionReq;
import com.cm.sjy.ui.musicplaylist.service.MPLManager;
import com.cm.sjy.ui.photoalbum.service.AddImageToAlbumReq;
import com.cm.sjy.ui.photoalbum.service.MoveImageFromAlbumReq;
import com.cm.sjy.ui.photoalbum.service.PhotoService;
import com.cm.sjy.ui.remote.external.copy.CopyFileWindowView;
import com.cm.sjy.ui.safetybox.OnSuccessListener;
import com.cm.sjy.ui.safetybox.SafetyBoxService;
import com.cm.sjy.ui.safetybox.req.ReqSafetyBoxInOut;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Singleton holding the split state of the running batch; its public result fields are left filled
 * after a batch so callers can read them once the UI callback fires.
 */
public class ActionRemoteDS {
    /**
     * Default page size used by initSplit(List). Entries needing other sizes pass their own: 1 for
     * moves and safe-box removal, 100 for albums, and 1000 for sharing, album removal and
     * playlists.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Index of the page whose request is in flight; the split callbacks read the page at this
     * index on completion and only then increment it.
     */
    private int splitCurrentPage = 0;
    /**
     * Page count from the last initSplit; once splitCurrentPage reaches it the batch ends. With
     * three pages the cursor goes 0, 1, 2, and the completion that makes it 3 starts the final
     * step.
     */
    private int splitPageNum = 1;
    private static ActionRemoteDS instance;
    /**
     * Pages produced by MethodUtils.split for the current batch; a raw List because the same
     * machinery pages both BaseFileItem and CMExLink lists.
     */
    private List<List> splitFileNames;
    /**
     * MD5s of files from deletion pages that succeeded, gathered for the upload-record cleanup in
     * onAsyncLocalTask; emptied by initSplit.
     */
    private List<String> md5Lists = new ArrayList<>();
    /**
     * File ids appended by getFileMd5s alongside the MD5s and later passed to
     * AccessTableHelper.delete; emptied by initSplit.
     */
    private List<Integer> filds = new ArrayList<>();
    /**
     * JSON result strings collected by SplitActionWithDataCallBack; each entry point that uses
     * that callback replaces this with a new list before sending page 0.
     */
    List<String> datas = new ArrayList<>();

    /**
     * Ids of files whose page succeeded, each mapped to itself so the map works as a set; only
     * deleteDirOrFile and moveFiles clear it.
     */
    public HashMap<Integer, Integer> actionSuccessIds = new HashMap<>();
    //copy返回重命名
    public List<String> moveFileReNameDatas = new ArrayList<>();
    /**
     * Maps each moved item's getFileId() to the item as moveFile sends it; cleared at the start of
     * moveFiles.
     */
    public ConcurrentHashMap<Integer, BaseFileItem> idFileMap = new ConcurrentHashMap<>();

    /**
     * Private so the instance only comes from getInstance.
     */
    private ActionRemoteDS() {

    }

    /**
     * Creates the instance lazily under a class lock, checking for null again inside the lock so
     * concurrent first calls build it only once.
     */
    public static ActionRemoteDS getInstance() {
        if (instance == null) {
            synchronized (ActionRemoteDS.class) {
                if (instance == null) {
                    instance = new ActionRemoteDS();
                }
            }
        }
        return instance;
    }

    /**
     * Uses PAGE_SIZE, so each request carries at most ten items.
     */
    private void initSplit(List fileItems) {
        initSplit(fileItems, PAGE_SIZE);
    }

    /**
     * Resets all split state for a new batch: stores the pages, rewinds the cursor to 0, records
     * the page count and empties the MD5 and id lists. Because the state is shared, calling this
     * while another batch runs also rewinds that batch's cursor.
     */
    private void initSplit(List fileItems, int pageSize) {
        this.splitFileNames = MethodUtils.split(fileItems, pageSize);
        splitCurrentPage = 0;
        splitPageNum = splitFileNames.size();
        md5Lists.clear();
        filds.clear();
    }

    /**
     * Collects item.id in list order; the result is the payload of one page's request.
     */
    private List<Integer> getFileIds(List<BaseFileItem> fileItems) {
        List<Integer> ids = new ArrayList<>();
        for (BaseFileItem item : fileItems) {
            ids.add(item.id);
        }
        return ids;
    }

    /**
     * Collects item.rid in list order; only delRelateAlbumAction uses it, for the album removal
     * request.
     */
    private List<Integer> getrIds(List<BaseFileItem> fileItems) {
        List<Integer> ids = new ArrayList<>();
        for (BaseFileItem item : fileItems) {
            ids.add(item.rid);
        }
        return ids;
    }

    /**
     * Returns each item's fileMd5 and, as a side effect, appends each item.id to filds, so both
     * lists grow together page by page.
     */
    private List<String> getFileMd5s(List<BaseFileItem> fileItems) {
        List<String> md5s = new ArrayList<>();
        for (BaseFileItem item : fileItems) {
            md5s.add(item.fileMd5);
            filds.add(item.id);
        }
        return md5s;
    }

    /**
     * 删除文件使用队列式删除
     *
     * @param fileItems
     * @param callback
     */
    public void deleteDirOrFile(List<BaseFileItem> fileItems, boolean toRecycle, GroupActionUICallBack callback) {
        // The progress total is the item count, and each successful page adds its size.
        // actionSuccessIds is cleared first so it holds only ids from this deletion.
        ActionProgress.showActionProgress(AllActivity.getTopActivity(), fileItems.size(), 1);
        actionSuccessIds.clear();
        initSplit(fileItems);
        // Starts the chain with page 0; every later page is sent from the callback.
        exeDelFile(splitFileNames.get(splitCurrentPage), toRecycle, callback);
    }

    private void exeDelFile(final List<BaseFileItem> fileItems, final boolean toRecycle, final GroupActionUICallBack callback) {
        // Kept final so the success handler records exactly the ids sent in this request.
        final List<Integer> fileIds = getFileIds(fileItems);

        // The group id comes from the first item of the page, so all items of a page are sent
        // under that one group; an empty page would throw here.
        BaseFileItem baseFileItem = fileItems.get(0);
        DeleteDirOrFileReq deleteDirOrFileReq = new DeleteDirOrFileReq(fileIds, toRecycle);
        deleteDirOrFileReq.groupId = baseFileItem.groupId;

        DeviceCmdAgent.getInstance().deleteDirOrFile(deleteDirOrFileReq, new SplitActionCallback() {
            @Override
            protected void onActionSuccess(List fileItems) {
                ActionProgress.addCompleteSize(fileItems.size());
                // MD5s and ids (through getFileMd5s) are recorded only for pages that succeeded,
                // so the local cleanup touches only those files.
                md5Lists.addAll(getFileMd5s(fileItems));
                for (int i = 0; i < fileIds.size(); i++) {
                    actionSuccessIds.put(fileIds.get(i), fileIds.get(i));
                }
            }

            @Override
            protected void onExecuteNext(List fileItems) {
                // If the progress dialog is no longer showing, the next page is not sent, and the
                // chain stops without onAllFinish or the local cleanup.
                if (ActionProgress.isActionShowing()) {
                    exeDelFile(fileItems, toRecycle, callback);
                }
            }

            @Override
            protected void onAsyncLocalTask() {
                // Runs off the main thread after the last page. It removes upload-sync rows by
                // MD5, then removes access records for filds, then refreshes the upload list.
                int length = md5Lists.size();
                for (int i = 0; i < length; i++) {
                    //删除上传记录
                    WXJSyncMediaTableHelper.getInstance().deleteByMD5(md5Lists.get(i));
                }
                //删除所有记录文件
                AccessTableHelper.getInstance().delete(filds);
                //刷新上传文件
                UploadLocalDataSource.getInstance().refreshFiles();
            }

            @Override
            protected void onAllFinish(boolean isSucess, String errorDetail) {
                ActionProgress.stopActionProgress();
                callback.onFinish(isSucess, errorDetail);
                // The recycle-bin dialog check runs only when the deletion targeted the recycle
                // bin and the first argument is false. SplitActionCallback passes false only after
                // every page succeeded.
                if (!isSucess && toRecycle) {
                    RecycleActivity.isShowClearRbDialog(AllActivity.getTopActivity());
                }
                // Runs on both outcomes, so the recent-file list is rechecked after any deletion
                // attempt.
                AccessTableHelper.getInstance().checkRecentFile();
            }
        });

    }

    /**
     * 删除回收站文件使用队列式删除
     *
     * @param fileItems
     * @param callback
     */
    public void deleteRecycleFile(List<BaseFileItem> fileItems, GroupActionUICallBack callback) {
        // Unlike deleteDirOrFile, this neither clears nor fills actionSuccessIds.
        ActionProgress.showActionProgress(AllActivity.getTopActivity(), fileItems.size(), 1);
        initSplit(fileItems);
        exeDelRbFile(splitFileNames.get(splitCurrentPage), callback);
    }

    private void exeDelRbFile(final List<BaseFileItem> fileItems, final GroupActionUICallBack callback) {
        final List<Integer> fileIds = getFileIds(fileItems);
        // Only ids are sent; recycle-bin deletion sets no group id.
        BaseActionReq deleteDirOrFileReq = new BaseActionReq(fileIds);
        DeviceCmdAgent.getInstance().deleteRecycleFile(deleteDirOrFileReq, new SplitActionCallback() {
            @Override
            protected void onActionSuccess(List fileItems) {
                // Gathers MD5s and ids for the same local cleanup that exeDelFile runs.
                md5Lists.addAll(getFileMd5s(fileItems));
                ActionProgress.addCompleteSize(fileItems.size());
            }

            @Override
            protected void onExecuteNext(List fileItems) {
                // The same progress-dialog gate as exeDelFile: a dismissed dialog ends the chain
                // without the final callback.
                if (ActionProgress.isActionShowing()) {
                    exeDelRbFile(fileItems, callback);
                }
            }

            @Override
            protected void onAsyncLocalTask() {
                int length = md5Lists.size();
                for (int i = 0; i < length; i++) {
                    //删除上传记录
                    WXJSyncMediaTableHelper.getInstance().deleteByMD5(md5Lists.get(i));
                }
                //删除所有记录文件
                AccessTableHelper.getInstance().delete(filds);
                //刷新上传文件
                UploadLocalDataSource.getInstance().refreshFiles();
            }

            @Override
            protected void onAllFinish(boolean isSucess, String errorDetail) {
                ActionProgress.stopActionProgress();
                callback.onFinish(isSucess, errorDetail);
            }
        });

    }

    /**
     * 收藏与取消收藏
     *
     * @param isToMyLike
     * @param fileItems
     * @param callback
     */
    public void myLove2(final boolean isToMyLike, final List<BaseFileItem> fileItems, final GroupActionUICallBack callback) {
        // No progress dialog is shown, and setMyLove's onExecuteNext has no dialog check, so pages
        // keep being sent until one fails.
        initSplit(fileItems);
        setMyLove(isToMyLike, splitFileNames.get(splitCurrentPage), callback);
    }

    private void setMyLove(final boolean isToMyLike, final List<BaseFileItem> fileItems, final GroupActionUICallBack callback) {
        final List<Integer> fileIds = getFileIds(fileItems);
        MyLove2Req modifyFileReq = new MyLove2Req(fileIds, isToMyLike);
        DeviceCmdAgent.getInstance().myLove2(modifyFileReq, new SplitActionCallback() {
            @Override
            protected void onActionSuccess(List tsaks) {
                // Sets isCollect on each item of the succeeded page, so the local items reflect
                // the new state without a reload.
                for (Object obj : tsaks) {
                    if (obj instanceof BaseFileItem) {
                        ((BaseFileItem) obj).isCollect = isToMyLike;
                    }
                }
            }

            @Override
            protected void onExecuteNext(List fileItems) {
                setMyLove(isToMyLike, fileItems, callback);
            }

            @Override
            protected void onAllFinish(boolean isSucess, String errorDetail) {
                callback.onFinish(isSucess, errorDetail);
            }

            @Override
            protected void onAsyncLocalTask() {
            }
        });
    }

    /**
     * 文件重命名
     *
     * @param newFileName
     * @param callback
     */
    private void modifyFileName(final String newFileName, final BaseFileItem item, boolean isShared, final GroupActionUICallBack callback) {
        // The new name is passed both to the constructor and to newName, and the item's group id
        // goes with it.
        ModifyFile2Req modifyFileReq = new ModifyFile2Req(newFileName, item.id, isShared);
        modifyFileReq.newName = newFileName;
        modifyFileReq.groupId = item.groupId;
        DeviceCmdAgent.getInstance().modifyFile2(modifyFileReq, new ActionCallback() {
            @Override
            public void onHttpBaseFinished(int internalId, String errorDetail, String errorKey) {
                // Base handling runs first. A NO_FILE status code then removes the item's access
                // record asynchronously.
                super.onHttpBaseFinished(internalId, errorDetail, errorKey);

                if (internalId == ExceptionCom.DeviceStatusCode.NO_FILE) {
                    AccessTableHelper.getInstance().deleteAsync(item.id);
                }

                // Only ComplexActionCallback receivers get the raw status code and detail, through
                // onError.
                if (callback instanceof ComplexActionCallback) {
                    ((ComplexActionCallback) callback).onError(internalId, errorDetail);
                }
            }

            @Override
            protected void onFinish(boolean isSucess, String errorDetail) {
                // The first argument follows the convention SplitActionCallback uses for the same
                // method, where false means no error, so the local name changes only on that path.
                if (!isSucess) {
                    item.name = newFileName;
                }
                callback.onFinish(isSucess, errorDetail);
            }
        });
    }

    /**
     * 文件夹重命名
     *
     * @param newFileName
     * @param callback
     */
    private void modifyDirName(final String newFileName, final BaseFileItem item, boolean isShared, final GroupActionUICallBack callback) {
        ModifyDirReq modifyDirReq = new ModifyDirReq(newFileName, item.id, isShared);
        modifyDirReq.newFileName = newFileName;
        modifyDirReq.groupId = item.groupId;
        DeviceCmdAgent.getInstance().modifyDir(modifyDirReq, new ActionCallback() {
            @Override
            protected void onFinish(boolean isSucess, String errorDetail) {
                // Same rule as the file rename: the item's name is updated only when the flag is
                // false.
                if (!isSucess) {
                    item.name = newFileName;
                }
                callback.onFinish(isSucess, errorDetail);
            }
        });
    }

    /**
     * 重命名更新文件夹或文件名
     *
     * @param newFileName 新命名
     * @param item
     * @param callback
     */
    public void modifyFileItemName(final String newFileName, final BaseFileItem item, boolean isShared, final GroupActionUICallBack callback) {
        // isFile chooses the request: files use modifyFile2 and directories use modifyDir, and
        // both get the same isShared flag and the item's group id.
        if (item.isFile == true) {
            modifyFileName(newFileName, item, isShared, callback);
        } else {
            modifyDirName(newFileName, item, isShared, callback);
        }
    }


    /**
     * 共享文件
     *
     * @param isCancle       是否取消共享
     * @param accessIds      授权权限的用户id
     * @param selectItemBean 选中的文件
     * @param callback       回调
     */
    public void shareFile(final boolean isCancle, final List<String> accessIds, final SelectItemBean selectItemBean, final GroupActionUICallBack callback) {
        // Shares in pages of up to 1000 items. hasDir is computed once for the whole selection, so
        // every page sends the same item-type value.
        initSplit(selectItemBean.baseFileItems, 1000);
        executeShareFile(isCancle, accessIds, splitFileNames.get(splitCurrentPage), callback, selectItemBean.hasDir);
    }

    /**
     * 共享文件
     *
     * @param fileItems 文件对象
     * @param callback  回调
     * @param hasDir    是否有文件夹
     */
    private void executeShareFile(final boolean isCancle, final List<String> accessIds, final List<BaseFileItem> fileItems, final GroupActionUICallBack callback, boolean hasDir) {

        List<Integer> fileIds = getFileIds(fileItems);
        // Type selection: a cancel gives NONE; otherwise a null or empty accessIds gives ALL, and
        // any listed user gives SOME. For example, isCancle false with two user ids sends
        // ShareFileToUsersReq naming those two users.
        int publicType = PublicType.ALL;
        if (isCancle) {
            publicType = PublicType.NONE;  //私有
        } else {
            if (accessIds == null || accessIds.size() == 0) {
                publicType = PublicType.ALL; //公共
            } else {
                publicType = PublicType.SOME;
            }
        }

        // Copied into a final local so the success handler can write it to each item's publicType.
        final int newPublicType = publicType;
        SplitActionCallback actionCallback = new SplitActionCallback() {
            @Override
            protected void onActionSuccess(List fileItems) {
                for (Object obj : fileItems) {
                    if (obj instanceof BaseFileItem) {
                        ((BaseFileItem) obj).publicType = newPublicType;
                    }
                }
            }

            @Override
            protected void onExecuteNext(List fileItems) {
                executeShareFile(isCancle, accessIds, fileItems, callback, hasDir);
            }

            @Override
            protected void onAllFinish(boolean isSucess, String errorDetail) {
                // The event key is recorded only when the flag is false and the action was not a
                // cancel, that is when a share completed without error.
                callback.onFinish(isSucess, errorDetail);
                if (!isSucess && !isCancle) {
                    MethodUtils.onUMengEvent(WorkApp.getContext(), "EVENT_343_1");
                }
            }

            @Override
            protected void onAsyncLocalTask() {

            }
        };

        // All three requests carry 2 when the selection has a directory and 1 otherwise.
        switch (publicType) {
            case PublicType.ALL:
                ShareFileToAllReq shareFileToAllReq = new ShareFileToAllReq(fileIds, hasDir ? 2 : 1);
                DeviceCmdAgent.getInstance().shareFileToAll(shareFileToAllReq, actionCallback);
                break;
            case PublicType.NONE:
                ShareFileToCancelReq shareFileToCancelReq = new ShareFileToCancelReq(fileIds, hasDir ? 2 : 1);
                DeviceCmdAgent.getInstance().shareFileToCancel(shareFileToCancelReq, actionCallback);
                break;
            case PublicType.SOME:
                ShareFileToUsersReq shareFileToUsersReq = new ShareFileToUsersReq(fileIds, hasDir ? 2 : 1, accessIds);
                DeviceCmdAgent.getInstance().shareFileToUsers(shareFileToUsersReq, actionCallback);
                break;

        }


    }

    /**
     * 新建标签
     *
     * @param labelName 标签名字
     * @param callback  回调
     */
    public void createLabel(String labelName, final GroupActionUICallBack callback) {
        // Wraps the GroupActionUICallBack in an ActionCallback, which forwards the result and
        // records a second event key when the flag is false.
        createLabel(labelName, new ActionCallback() {
            @Override
            protected void onFinish(boolean sucess, String errorDetail) {
                callback.onFinish(sucess, errorDetail);
                if (!sucess) {
                    MethodUtils.onUMengEvent(WorkApp.getContext(), "EVENT_322_2");
                }
            }
        });
    }

    /**
     * Records the first event key before the request, so it counts every attempt. An exception
     * while building or sending the request is logged, and the callback is not invoked from here.
     */
    public void createLabel(String labelName, final ActionCallback callback) {
        try {
            MethodUtils.onUMengEvent(WorkApp.getContext(), "EVENT_322_1");
            CreateLabelRequest createLabelRequest = new CreateLabelRequest(labelName, 0);
            DeviceCmdAgent.getInstance().createLabel(createLabelRequest, callback);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * 修改标签
     *
     * @param labelName 新标签的名字
     * @param label     标签类
     * @param callback  回调
     */
    public void updateLabel(final String labelName, final CMLabel label, final GroupActionUICallBack callback) {
        try {
            // The label's local name changes only when the flag is false. A thrown exception is
            // logged and the callback is not called.
            UpdateLabelRequest updateLabelRequest = new UpdateLabelRequest(label.id, labelName, 0);
            DeviceCmdAgent.getInstance().updateLabel(updateLabelRequest, new ActionCallback() {
                @Override
                protected void onFinish(boolean sucess, String errorDetail) {
                    if (!sucess) {
                        label.name = labelName;
                    }
                    callback.onFinish(sucess, errorDetail);
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    public void deleteLabel(final List<CMLabel> labels, final GroupActionUICallBack callback) {
        // All labels go into a single request, without paging or a progress dialog.
        List<Integer> ids = new ArrayList<>();
        for (CMLabel label : labels) {
            ids.add(label.id);
        }
        DeleteLabelRequest deleteLabelRequest = new DeleteLabelRequest(ids);
        DeviceCmdAgent.getInstance().deleteLabel(deleteLabelRequest, new ActionCallback() {
            @Override
            protected void onFinish(boolean sucess, String errorDetail) {
                callback.onFinish(sucess, errorDetail);
            }
        });
    }

    public void fileLabel(boolean isAddLabel, List<CMLabel> labels, List<BaseFileItem> fileItems, GroupActionUICallBack callback) {
        // Label changes are paged with PAGE_SIZE and show no progress dialog, so pages continue
        // until one fails.
        initSplit(fileItems);
        executeFileLabel(isAddLabel, labels, splitFileNames.get(splitCurrentPage), callback);

    }

    private void executeFileLabel(final boolean isAddLabel, final List<CMLabel> labels, final List<BaseFileItem> fileItems, final GroupActionUICallBack callback) {

        List<Integer> fileIds = getFileIds(fileItems);

        SplitActionCallback actionCallback = new SplitActionCallback() {
            @Override
            protected void onActionSuccess(List fileItems) {
                // Local state always takes the first label, even when relateLabel3 sent several.
                // Events are posted sticky, so the last ChangeLabelEvent stays available to
                // subscribers that register afterwards.
                for (Object obj : fileItems) {
                    if (obj instanceof BaseFileItem) {
                        BaseFileItem item = (BaseFileItem) obj;
                        if (isAddLabel) {
                            CMLabel tag = labels.get(0);
                            item.labelId = tag.id;
                            item.labelName = tag.name;

                            EventBus.getDefault().
                                    postSticky(new ChangeLabelEvent(tag.name, tag.id, item.id));
                        } else {
                            // Removal resets the label to id 0 and an empty name, and its event
                            // carries a null name and id 0.
                            item.labelId = 0;
                            item.labelName = "";
                            EventBus.getDefault().
                                    postSticky(new ChangeLabelEvent((String) null,
                                            0, item.id));
                        }
                    }
                }
            }

            @Override
            protected void onExecuteNext(List fileItems) {
                executeFileLabel(isAddLabel, labels, fileItems, callback);
            }

            @Override
            protected void onAllFinish(boolean isSucess, String errorDetail) {
                callback.onFinish(isSucess, errorDetail);
            }

            @Override
            protected void onAsyncLocalTask() {

            }
        };

        if (isAddLabel) {
            // With the newer logic, every selected label id is sent through relateLabel3;
            // otherwise only the first label is related, through relateLabel2.
            if (CMDeviceUtils.userNewAddLabelLogic()) {
                List<Integer> labelIds = new ArrayList<>();
                for (CMLabel label : labels) {
                    labelIds.add(label.id);
                }
                RelateLabel3Req relateLabel3Req = new RelateLabel3Req(fileIds, labelIds);
                DeviceCmdAgent.getInstance().relateLabel3(relateLabel3Req, actionCallback);
            } else {
                CMLabel label = labels.get(0);
                RelateLabel2Req relateLabel2Req = new RelateLabel2Req(fileIds, label.id);
                DeviceCmdAgent.getInstance().relateLabel2(relateLabel2Req, actionCallback);
            }


        } else {
            // Removal reads only the first label. A label id of -100 sends just the file ids
            // through delRelateLabel3, and any other id sends that label id through
            // delRelateLabel2.
            CMLabel label = labels.get(0);
            RelateLabel2Req relateLabel2Req = new RelateLabel2Req(fileIds, label.id);

            if (label.id == -100) {
                BaseActionReq req = new BaseActionReq(fileIds);
                DeviceCmdAgent.getInstance().delRelateLabel3(req, actionCallback);
            } else {
                DeviceCmdAgent.getInstance().delRelateLabel2(relateLabel2Req, actionCallback);
            }

        }
    }

    /**
     * 使用队列式移动文件
     */
    public void moveFiles(MoveFileDatas moveFileDatas, final GroupActionUICallBack callback) {
        // A null argument returns at once, without progress or a callback.
        if (moveFileDatas == null) {
            return;
        }

        ActionProgress.showActionProgress(AllActivity.getTopActivity(), moveFileDatas.fileItems.size(),
                0);
        // Resets every piece of move state before paging: the collected JSON, the succeeded ids,
        // the rename results and the id-to-item map.
        this.datas = new ArrayList<>();
        this.actionSuccessIds.clear();
        this.moveFileReNameDatas.clear();
        idFileMap.clear();
        // Page size 1, so each file is moved by its own request and its response can be tied to
        // its name. For three files the chain sends three requests, in selection order.
        initSplit(moveFileDatas.fileItems, 1);
        moveFile(moveFileDatas, splitFileNames.get(splitCurrentPage), callback);
    }

    /**
     * Split callback for actions whose responses carry JSON. Unlike SplitActionCallback it does
     * not stop on an error: every page is sent, each usable response is collected, and the final
     * flag is the last page's.
     */
    abstract class SplitActionWithDataCallBack extends ActionWithDataCallBack {
        /**
         * Name of the single file in the page, or null for actions whose responses are collected
         * unchanged.
         */
        String fileName = null;

        public SplitActionWithDataCallBack() {
            this.fileName = null;
        }

        public SplitActionWithDataCallBack(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Rewrites one move response into a uniform result. A null fileName or an error returns it
         * unchanged, as does interDisk equal to 1. A null or "{}" body becomes a success entry of
         * type 2 for fileName. A repeat object becomes a type 1 entry whose msg is the new name.
         * For example, fileName a.jpg with repeat newName a(1).jpg yields oldName a.jpg and msg
         * a(1).jpg.
         */
        private String changeMoveFileCallbackDatas(String info, boolean isError) {
            if (fileName == null || isError) {
                return info;
            }

            if (info == null || info.equals("{}")) {
                //如果返回空 手动组拼数据
                info = "{\"error\":[],\"success\":[{\"fileId\":0,\"oldName\":\"" + fileName + "\",\"type\":2,\"msg\":\"\"}]}";
            }

            // A body that fails to parse is logged and returned as it came in.
            try {
                JSONObject jsonObject = new JSONObject(info);
                //如果有interDisk字段，证明是跨盘，不需要重命名
                if (jsonObject.has("interDisk") && jsonObject.optInt("interDisk", 0) == 1) {
                    return info;
                }

                if (jsonObject.has("repeat")) {
                    JSONObject repeatJson = jsonObject.optJSONObject("repeat");
                    if (repeatJson != null) {
                        //如果回调有重命名  格式化出来
                        String newName = repeatJson.optString("newName");
                        info = "{\"error\":[],\"success\":[{\"fileId\":0,\"oldName\":\"" + fileName + "\",\"type\":1,\"msg\":\"" + newName + "\"}]}";
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return info;
        }

        @Override
        protected void onFinish(final boolean isError, final String errorDetail, String jsonData) {
            // Copies the current page into a fresh list; if the page cannot be read, the list
            // stays empty and onActionSuccess receives nothing.
            List<BaseFileItem> fileItems = new ArrayList<>();
            try {
                fileItems.addAll(splitFileNames.get(splitCurrentPage));
            } catch (Throwable throwable) {
                //分页数据不可用时保持空列表
            }
            // Success bookkeeping runs only for a page without error, but the chain continues
            // either way.
            if (!isError) {
                onActionSuccess(fileItems);
            }

            try {
                // Keeps only strings longer than five characters that parse as JSON, so null, "{}"
                // and malformed bodies are dropped. Kept strings are appended to the outer datas
                // list.
                jsonData = changeMoveFileCallbackDatas(jsonData, isError);
                if (jsonData != null && jsonData.length() > 5) {
                    new JSONObject(jsonData);
                    ActionRemoteDS.this.datas.add(jsonData);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // Advances the shared cursor. While pages remain, the next one is sent; after the
            // last, local work runs in the background and onAllFinish gets the last page's flag
            // and all collected JSON.
            splitCurrentPage++;
            if (splitCurrentPage < splitPageNum) {
                onExecuteNext(splitFileNames.get(splitCurrentPage));
            } else {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        onAsyncLocalTask();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        onAllFinish(isError, errorDetail, ActionRemoteDS.this.datas);
                    }
                }.execute();
            }
        }

        protected abstract void onActionSuccess(List<BaseFileItem> fileItems);

        protected abstract void onExecuteNext(List<BaseFileItem> fileItems);

        protected abstract void onAsyncLocalTask();

        protected abstract void onAllFinish(boolean isSucess, String errorDetail, List<String> jsonDatas);
    }

    /**
     * Sends the single item of the page after recording it in idFileMap under its getFileId().
     */
    private void moveFile(final MoveFileDatas moveFileDatas, final List<BaseFileItem> fileItems, final GroupActionUICallBack callback) {
        final List<Integer> fileIds = getFileIds(fileItems);
        idFileMap.put(fileItems.get(0).getFileId(), fileItems.get(0));

        // The first file id is passed to the constructor and also appended to movieFileIds. The
        // target, disk serial, safe-box flag and group id all come from moveFileDatas.
        MovieFilesReq movieFilesReq = new MovieFilesReq(fileIds.get(0), moveFileDatas.targetId, moveFileDatas.diskSerial);
        movieFilesReq.movieFileIds.add(fileIds.get(0));
        movieFilesReq.isSafeBox = moveFileDatas.isSafeBox;
        movieFilesReq.groupId = moveFileDatas.pubGroupId;

        // The item's name is handed to the callback so its response can be turned into a rename
        // result.
        DeviceCmdAgent.getInstance().moveFiles(movieFilesReq, moveFileDatas, new SplitActionWithDataCallBack(fileItems.get(0).name) {
            @Override
            protected void onActionSuccess(List<BaseFileItem> fileItems) {
                // Adds the page to the progress count and marks each of its items as moved, keyed
                // by getFileId().
                ActionProgress.addCompleteSize(fileItems.size());
                for (BaseFileItem item : fileItems) {
                    actionSuccessIds.put(item.getFileId(), item.getFileId());
                }
            }

            @Override
            protected void onExecuteNext(List<BaseFileItem> fileItems) {
                // A dismissed progress dialog stops the move chain, with no onAllFinish and no
                // rename data stored.
                if (ActionProgress.isActionShowing()) {
                    moveFile(moveFileDatas, fileItems, callback);
                }
            }

            @Override
            protected void onAsyncLocalTask() {
            }

            @Override
            protected void onAllFinish(boolean isSucess, String errorDetail, List<String> jsonDatas) {
                // The rename data is stored before the UI callback runs, so code reacting to
                // onFinish already sees it in moveFileReNameDatas.
                ActionProgress.stopActionProgress();
                //重命名保存
                moveFileReNameDatas.addAll(jsonDatas);
                callback.onFinish(isSucess, errorDetail);
                // The clipboard refresh is sent only for group-file moves whose event has
                // mEventDiskStatus MOVE_FILE_TO_GROUP. isGroupFileAction is true only when pubGroupId
                // is greater than 0.
                if (moveFileDatas.isGroupFileAction() && moveFileDatas.moveEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.MOVE_FILE_TO_GROUP) {
                    CopyFileWindowView.SendCopyMoveFileRunEvent();//刷新剪贴板的状态
                }
            }
        });
    }

    /**
     * 回收站文件还原
     *
     * @param fileItems
     * @param callback
     */
    public void recoveryFiles(List<BaseFileItem> fileItems, final GroupActionUICallBack callback, @Nonnull final OnSuccessListener successListener) {
        // Restores in pages of PAGE_SIZE; datas is reset so the listener receives only this
        // restore's responses.
        ActionProgress.showActionProgress(AllActivity.getTopActivity(), fileItems.size(), 2);
        initSplit(fileItems);
        this.datas = new ArrayList<>();
        exeRecoveryRbFile(splitFileNames.get(splitCurrentPage), callback, successListener);
    }

    private void exeRecoveryRbFile(final List<BaseFileItem> fileItems, final GroupActionUICallBack callback, @Nonnull final OnSuccessListener successListener) {
        final List<Integer> fileIds = getFileIds(fileItems);
        BaseActionReq deleteDirOrFileReq = new BaseActionReq(fileIds);
        // No file name is given, so each response is collected without rewriting.
        DeviceCmdAgent.getInstance().recoveryFiles(deleteDirOrFileReq, new SplitActionWithDataCallBack() {
            @Override
            protected void onActionSuccess(List<BaseFileItem> fileItems) {
                ActionProgress.addCompleteSize(fileItems.size());
            }

            @Override
            protected void onExecuteNext(List<BaseFileItem> fileItems) {
                if (ActionProgress.isActionShowing()) {
                    exeRecoveryRbFile(fileItems, callback, successListener);
                }
            }

            @Override
            protected void onAsyncLocalTask() {

            }

            @Override
            protected void onAllFinish(boolean isSucess, String errorDetail, List<String> jsonDatas) {
                ActionProgress.stopActionProgress();
                callback.onFinish(isSucess, errorDetail);
                // The listener receives 1, the detail from the last page and every JSON response
                // collected.
                successListener.onResult(1, errorDetail, jsonDatas);
            }
        });

    }

    /**
     * 清空回收站
     *
     * @param callback
     */
    public void clearRb(final GroupActionUICallBack callback) {
        // A single request with no selection and no paging.
        DeviceCmdAgent.getInstance().oneKeyDelete(new ActionCallback() {
            @Override
            protected void onFinish(boolean isSucess, String errorDetail) {
                callback.onFinish(isSucess, errorDetail);
            }
        });

    }

    public void confirmBind(ConfirmBindReq confirmBindReq, final GroupActionUICallBack callback) {
        // Passes the request through and forwards the result unchanged.
        DeviceCmdAgent.getInstance().confirmBind(confirmBindReq, new ActionCallback() {
            @Override
            protected void onFinish(boolean isSucess, String errorDetail) {
                callback.onFinish(isSucess, errorDetail);
            }
        });
    }

    public void changeDeviceOwner(ChangeDeviceOwnerRequest request, final GroupActionUICallBack callback) {
        DeviceCmdAgent.getInstance().changeDeviceOwner(request, new ActionCallback() {
            @Override
            protected void onFinish(boolean isSucess, String errorDetail) {
                if (!isSucess) {
                    //清理这两个值，就可以刷新首页的设备权限
                    WorkApp.hasOperateCode = false;
                    // Runs before the UI callback, so the cleared permission state is in place
                    // when the caller reacts.
                    WorkApp.getDeviceModel().setDevicePermission(0);
                }
                callback.onFinish(isSucess, errorDetail);
            }
        });
    }

    public void unBind(UnBindRequest request, final GroupActionUICallBack callback) {
        // Passes the request through and forwards the result unchanged.
        DeviceCmdAgent.getInstance().unBind(request, new ActionCallback() {
            @Override
            protected void onFinish(boolean isSucess, String errorDetail) {
                callback.onFinish(isSucess, errorDetail);
            }
        });
    }

    /**
     * Page size 1, so each file leaves the safe box through its own request for targetId on
     * diskSerial.
     */
    public void removeSafetyBoxs(int targetId, String diskSerial, List<BaseFileItem> fileItems, final GroupActionUICallBack callback, @Nonnull final OnSuccessListener successListener) {
        ActionProgress.showActionProgress(AllActivity.getTopActivity(), fileItems.size(), 0);
        initSplit(fileItems, 1);
        this.datas = new ArrayList<>();
        removeSafetyBox(targetId, diskSerial, splitFileNames.get(splitCurrentPage), callback, successListener);
    }

    private void removeSafetyBox(final int targetId, final String diskSerial, final List<BaseFileItem> fileItems, final GroupActionUICallBack callback, @Nonnull final OnSuccessListener successListener) {
        List<Integer> fileIds = getFileIds(fileItems);
        ReqSafetyBoxInOut reqSafetyBoxAdd = new ReqSafetyBoxInOut(targetId, fileIds, diskSerial);
        SafetyBoxService.getInstance().removeFromSafetyBox(reqSafetyBoxAdd, new SplitActionWithDataCallBack() {
            @Override
            protected void onActionSuccess(List<BaseFileItem> fileItems) {
                // The only success bookkeeping is the progress count; the response JSON is
                // gathered by the base callback.
                ActionProgress.addCompleteSize(fileItems.size());
            }

            @Override
            protected void onExecuteNext(List<BaseFileItem> fileItems) {
                if (ActionProgress.isActionShowing()) {
                    removeSafetyBox(targetId, diskSerial, fileItems, callback, successListener);
                }
            }

            @Override
            protected void onAsyncLocalTask() {

            }

            @Override
            protected void onAllFinish(boolean isSucess, String errorDetail, List<String> jsonDatas) {
                ActionProgress.stopActionProgress();
                callback.onFinish(isSucess, errorDetail);
                successListener.onResult(1, errorDetail, jsonDatas);
            }
        });
    }

    /**
     * Safe-box additions go in pages of PAGE_SIZE; datas is reset for this batch.
     */
    public void addToSafetyBox(List<BaseFileItem> fileItems, final GroupActionUICallBack callback, @Nonnull final OnSuccessListener successListener) {
        ActionProgress.showActionProgress(AllActivity.getTopActivity(), fileItems.size(), 0);
        initSplit(fileItems, PAGE_SIZE);
        this.datas = new ArrayList<>();
        addToSafetyBoxAction(splitFileNames.get(splitCurrentPage), callback, successListener);
    }

    public void addToSafetyBoxAction(List<BaseFileItem> fileItems, final GroupActionUICallBack callback, final OnSuccessListener successListener) {
        List<Integer> fileIds = getFileIds(fileItems);
        // Additions send only the file ids, with no target or disk serial.
        ReqSafetyBoxInOut reqSafetyBoxReq = new ReqSafetyBoxInOut(fileIds, null);
        SafetyBoxService.getInstance().addToSafetyBox(reqSafetyBoxReq, new SplitActionWithDataCallBack() {
            @Override
            protected void onActionSuccess(List<BaseFileItem> fileItems) {
                ActionProgress.addCompleteSize(fileItems.size());
                // Removes the access records of each succeeded page asynchronously, as soon as
                // that page completes.
                List<Integer> ids = new ArrayList<>();
                if (fileItems != null) {
                    for (BaseFileItem item : fileItems) {
                        ids.add(item.getFileId());
                    }
                    AccessTableHelper.getInstance().deleteAync(ids);
                }
            }

            @Override
            protected void onExecuteNext(List<BaseFileItem> fileItems) {
                if (ActionProgress.isActionShowing()) {
                    addToSafetyBoxAction(fileItems, callback, successListener);
                }
            }

            @Override
            protected void onAsyncLocalTask() {
            }

            @Override
            protected void onAllFinish(boolean isSucess, String errorDetail, List<String> jsonDatas) {
                ActionProgress.stopActionProgress();
                // The listener is called before the UI callback here, the reverse of the restore
                // and safe-box removal flows, and the recent-file list is rechecked last.
                successListener.onResult(1, errorDetail, jsonDatas);
                callback.onFinish(isSucess, errorDetail);
                AccessTableHelper.getInstance().checkRecentFile();
            }
        });
    }


    /**
     * Changes every file to toType in pages of PAGE_SIZE, stopping at the first page that fails.
     */
    public void changeFileType(List<BaseFileItem> fileItems, int toType, final GroupActionUICallBack callback) {
        ActionProgress.showActionProgress(AllActivity.getTopActivity(), fileItems.size(), 0);
        initSplit(fileItems, PAGE_SIZE);
        this.datas = new ArrayList<>();
        changeFileTypeAction(splitFileNames.get(splitCurrentPage), toType, callback);
    }

    private void changeFileTypeAction(List<BaseFileItem> fileItems, final int toType, final GroupActionUICallBack callback) {
        List<Integer> fileIds = getFileIds(fileItems);
        ChangeFileTypeReq changeFileTypeReq = new ChangeFileTypeReq(fileIds, toType);
        DeviceCmdAgent.getInstance().changefileType(changeFileTypeReq, new SplitActionCallback() {
            @Override
            protected void onActionSuccess(List fileItems) {
                ActionProgress.addCompleteSize(fileItems.size());
            }

            @Override
            protected void onExecuteNext(List fileItems) {
                // Stops sending further pages once the progress dialog is gone.
                if (ActionProgress.isActionShowing()) {
                    changeFileTypeAction(fileItems, toType, callback);
                }
            }

            @Override
            protected void onAsyncLocalTask() {
            }

            @Override
            protected void onAllFinish(boolean isSucess, String errorDetail) {
                ActionProgress.stopActionProgress();
                callback.onFinish(isSucess, errorDetail);
            }
        });

    }


    /**
     * Pages of up to 100 images, each page added to all selected albums.
     */
    public void addImageToAlbum(List<BaseFileItem> fileItems, List<Integer> selectAblumIds, final GroupActionUICallBack callback) {
        ActionProgress.showActionProgress(AllActivity.getTopActivity(), fileItems.size(), 3);
        initSplit(fileItems, 100);
        this.datas = new ArrayList<>();
        addImageToAlbumAction(splitFileNames.get(splitCurrentPage), selectAblumIds, callback);
    }

    private void addImageToAlbumAction(List<BaseFileItem> fileItems, final List<Integer> selectAblumIds, final GroupActionUICallBack callback) {
        List<Integer> fileIds = getFileIds(fileItems);
        AddImageToAlbumReq addImageToAlbumReq = new AddImageToAlbumReq();
        // The same album id list is sent with every page.
        addImageToAlbumReq.addAlbumIds(selectAblumIds);
        addImageToAlbumReq.addFileIds(fileIds);
        PhotoService photoService = new PhotoService();
        photoService.addImgToAlbum(addImageToAlbumReq, new SplitActionCallback() {
            @Override
            protected void onActionSuccess(List fileItems) {
                ActionProgress.addCompleteSize(fileItems.size());
            }

            @Override
            protected void onExecuteNext(List fileItems) {
                if (ActionProgress.isActionShowing()) {
                    addImageToAlbumAction(fileItems, selectAblumIds, callback);
                }
            }

            @Override
            protected void onAsyncLocalTask() {
            }

            @Override
            protected void onAllFinish(boolean isSucess, String errorDetail) {
                ActionProgress.stopActionProgress();
                callback.onFinish(isSucess, errorDetail);
            }
        });

    }

    /**
     * Pages of up to 1000 items removed from the single album albumid.
     */
    public void delRelateAlbum(List<BaseFileItem> fileItems, int albumid, final GroupActionUICallBack callback) {
        ActionProgress.showActionProgress(AllActivity.getTopActivity(), fileItems.size(), 3);
        initSplit(fileItems, 1000);
        this.datas = new ArrayList<>();
        delRelateAlbumAction(splitFileNames.get(splitCurrentPage), albumid, callback);
    }

    private void delRelateAlbumAction(List<BaseFileItem> fileItems, final int albumid, final GroupActionUICallBack callback) {
        List<Integer> fileIds = getFileIds(fileItems);
        MoveImageFromAlbumReq moveImageFromAlbumReq = new MoveImageFromAlbumReq(albumid, fileIds);
        // Each request sends both the file ids and every item's rid.
        moveImageFromAlbumReq.setrIds(getrIds(fileItems));
        PhotoService photoService = new PhotoService();
        photoService.delRelateAlbum(moveImageFromAlbumReq, new SplitActionCallback() {
            @Override
            protected void onActionSuccess(List fileItems) {
                ActionProgress.addCompleteSize(fileItems.size());
            }

            @Override
            protected void onExecuteNext(List fileItems) {
                if (ActionProgress.isActionShowing()) {
                    delRelateAlbumAction(fileItems, albumid, callback);
                }
            }

            @Override
            protected void onAsyncLocalTask() {
            }

            @Override
            protected void onAllFinish(boolean isSucess, String errorDetail) {
                ActionProgress.stopActionProgress();
                callback.onFinish(isSucess, errorDetail);
            }
        });
    }

    /**
     * 删除外链
     *
     * @param items
     * @param callback
     */
    public void deleteExternalLink(List<CMExLink> items, final GroupActionUICallBack callback) {
        // External links use the same paging with PAGE_SIZE; the pages hold CMExLink objects,
        // which is why the callbacks take raw lists.
        ActionProgress.showActionProgress(AllActivity.getTopActivity(), items.size(), 1);
        initSplit(items);
        exeExternalLink(splitFileNames.get(splitCurrentPage), callback);
    }

    private void exeExternalLink(final List<CMExLink> cmExLinkList, final GroupActionUICallBack callback) {
        final List<Integer> ids = new ArrayList<>();
        // Link ids are sent, not file ids.
        for (CMExLink cmExLink : cmExLinkList) {
            ids.add(cmExLink.id);
        }
        ExternalListActionReq deleteDirOrFileReq = new ExternalListActionReq(ids);
        DeviceCmdAgent.getInstance().delExternalLink(deleteDirOrFileReq, new SplitActionCallback() {
            @Override
            protected void onActionSuccess(List cmExLinks) {
                ActionProgress.addCompleteSize(cmExLinks.size());
            }

            @Override
            protected void onExecuteNext(List cmExLinks) {
                if (ActionProgress.isActionShowing()) {
                    exeExternalLink(cmExLinks, callback);
                }
            }

            @Override
            protected void onAsyncLocalTask() {
            }

            @Override
            protected void onAllFinish(boolean isSucess, String errorDetail) {
                ActionProgress.stopActionProgress();
                callback.onFinish(isSucess, errorDetail);
            }
        });

    }


    /**
     * Pages of up to 1000 songs, each page added to every playlist in mnlIds.
     */
    public void addMusicToMPl(List<BaseFileItem> fileItems, List<Integer> mnlIds, final GroupActionUICallBack callback) {
        ActionProgress.showActionProgress(AllActivity.getTopActivity(), fileItems.size(), 3);
        initSplit(fileItems, 1000);
        this.datas = new ArrayList<>();
        addMusicToMPlAction(splitFileNames.get(splitCurrentPage), mnlIds, callback);
    }

    private void addMusicToMPlAction(List<BaseFileItem> fileItems, final List<Integer> selectAblumIds, final GroupActionUICallBack callback) {
        List<Integer> fileIds = getFileIds(fileItems);

        // The request is a raw map keyed playlistIds and fileIds.
        HashMap param = new HashMap();
        param.put("playlistIds", selectAblumIds);
        param.put("fileIds", fileIds);

        MPLManager.instance().addMusicToPlaylist(param, new SplitActionCallback() {
            @Override
            protected void onActionSuccess(List mpls) {
                ActionProgress.addCompleteSize(mpls.size());
            }

            @Override
            protected void onExecuteNext(List mpls) {
                if (ActionProgress.isActionShowing()) {
                    addMusicToMPlAction(mpls, selectAblumIds, callback);
                }
            }

            @Override
            protected void onAsyncLocalTask() {
            }

            @Override
            protected void onAllFinish(boolean isSucess, String errorDetail) {
                ActionProgress.stopActionProgress();
                callback.onFinish(isSucess, errorDetail);
            }
        });


    }


    /**
     * Parameters of one move batch. fileItems must be non-null; moveEvent is read only when
     * isGroupFileAction is true.
     */
    public static class MoveFileDatas {
        public int targetId;
        public List<BaseFileItem> fileItems;
        public String diskSerial;
        public SMoveEvent moveEvent;
        public boolean isSafeBox = false;
        /**
         * Defaults to -1, so a move is not a group-file action unless a positive group id is set.
         */
        public int pubGroupId = -1;

        //是否公共文件操作
        public boolean isGroupFileAction() {
            return pubGroupId > 0;
        }
    }

    /**
     * Split callback for actions without response data. The first page that reports an error ends
     * the batch at once with onAllFinish(true, detail): later pages are not sent and
     * onAsyncLocalTask does not run. When every page succeeds, onAsyncLocalTask runs in a
     * background AsyncTask, then onAllFinish(false, detail) follows on the main thread.
     */
    abstract class SplitActionCallback extends ActionCallback {

        List<String> datas = new ArrayList<>();

        @Override
        protected void onFinish(final boolean isError, final String errorDetail) {
            // Reads the page the cursor points at, which is the page just sent, so the cursor must
            // not move before this handler runs.
            List fileItems = splitFileNames.get(splitCurrentPage);
            if (!isError) {
                onActionSuccess(fileItems);
            } else {
                onAllFinish(true, errorDetail);
                return;
            }

            // The increment comes before the comparison. With two pages, finishing page 0 makes
            // the cursor 1 and sends page 1; finishing page 1 makes it 2 and starts the final
            // step.
            splitCurrentPage++;
            if (splitCurrentPage < splitPageNum) {
                onExecuteNext(splitFileNames.get(splitCurrentPage));
            } else {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        onAsyncLocalTask();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        onAllFinish(isError, errorDetail);
                    }
                }.execute();
            }
        }

        /**
         * Called with the page just completed, and only when it had no error.
         */
        protected abstract void onActionSuccess(List fileItems);

        /**
         * Called with the next page; implementations resend the action for it, most of them only
         * while the progress dialog is showing.
         */
        protected abstract void onExecuteNext(List fileItems);

        /**
         * Runs on a background thread, only after all pages succeeded.
         */
        protected abstract void onAsyncLocalTask();

        /**
         * Runs on the main thread after the last page, or directly on the first error; the first
         * argument is true only in the error case.
         */
        protected abstract void onAllFinish(boolean isSucess, String errorDetail);
    }

}
