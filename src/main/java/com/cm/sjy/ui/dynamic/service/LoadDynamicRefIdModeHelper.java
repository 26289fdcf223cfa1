/*
 * Loads the album or share group that an activity record refers to and hands the parsed model to a
 * callback. loadDynamicRefModel classifies the record by its item type and fires the matching
 * callback with null right away. It then requests the target by refId and fires the same callback
 * again with the parsed result on success. Records of any other type get no callback. When the
 * reply carries code 2201, it posts a sticky list reload, shows the message and backs out of the
 * held activity instead of calling back.
 */
package com.cm.sjy.ui.dynamic.service;

import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.ui.dynamic.model.DynamicOneTabItem;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.ui.photoalbum.service.AlbumInfoFileListReq;
import com.cm.sjy.ui.photoalbum.service.PhotoService;
import com.cm.sjy.ui.share.logic.ShareDatasHelper;
import com.cm.sjy.ui.share.model.PubGroupListModel;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.gson.GsonUtils;

import me.yokeyword.fragmentation.SupportActivity;

public class LoadDynamicRefIdModeHelper {
    protected SupportActivity _mActivity;

    public LoadDynamicRefIdModeHelper(SupportActivity _mActivity) {
        this._mActivity = _mActivity;
    }

    /**
     * getItemType yields these two types only for actionType 10, split by mix.
     */
    public static boolean isGroupFileList(DynamicOneTabItem item) {
        return item.getItemType() == DynamicService.DynamicAdapterType.DYNAMIC_GROUP_FILE || item.getItemType() == DynamicService.DynamicAdapterType.DYNAMIC_GROUP_FILE_PIC_AND_VIDEO;
    }

    /**
     * 是否是相册
     */
    public static boolean isAlbumFile(DynamicOneTabItem item) {
        return item.getItemType() == DynamicService.DynamicAdapterType.DYNAMIC_ALBUMS;
    }

    /**
     * Callbacks must accept null: the first call arrives before any request is sent, and the
     * parsed model follows only if loading and parsing succeed.
     */
    public void loadDynamicRefModel(DynamicOneTabItem dynamicOneTabItem, CallBack callBack) {
        if (isAlbumFile(dynamicOneTabItem)) {
            callBack.isAlbum(null);
            loadAlbumInfo(dynamicOneTabItem, callBack);
        } else if (isGroupFileList(dynamicOneTabItem)) {
            callBack.isGroupFile(null);
            loadGroupFileInfo(dynamicOneTabItem, callBack);
        }
    }

    private void loadAlbumInfo(DynamicOneTabItem dynamicOneTabItem, CallBack callBack) {
        // Uses refId as the album ID for the album request.
        AlbumInfoFileListReq req = new AlbumInfoFileListReq(dynamicOneTabItem.getRefId(), 1);
        PhotoService photoService = new PhotoService();
        photoService.getAlbunInfo(req, new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String msg, String result) {
                if (isSuccess()) {
                    try {
                        // A parse failure is only printed, so the caller never gets a second
                        // callback and keeps the null from the first.
                        AlbumsBean resp = GsonUtils.createGson().fromJson(result, AlbumsBean.class);
                        callBack.isAlbum(resp);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                } else if (code == 2201) {
                    // the referenced item no longer exists
                    DynamicService.ReloadDynamicDataEvent.reload();
                    MethodUtils.showToast(_mActivity, msg);
                    // Leaves the screen after queueing the reload. Failure codes other than 2201
                    // produce no callback and no message.
                    _mActivity.onBackPressed();
                }
            }
        });
    }

    private void loadGroupFileInfo(DynamicOneTabItem dynamicOneTabItem, CallBack callBack) {
        // Uses refId as the share group ID; the reply is handled the same way as in loadAlbumInfo.
        ShareDatasHelper.getInstance().getPubGroupDetail(dynamicOneTabItem.getRefId(),new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String msg, String result) {
                if (isSuccess()) {
                    try {
                        PubGroupListModel resp = GsonUtils.createGson().fromJson(result, PubGroupListModel.class);
                        callBack.isGroupFile(resp);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                } else if (code == 2201) {
                    // the referenced item no longer exists
                    DynamicService.ReloadDynamicDataEvent.reload();
                    MethodUtils.showToast(_mActivity, msg);
                    _mActivity.onBackPressed();
                }
            }
        });
    }


    /**
     * For one successful load, the matching method runs twice: first with null, then with the
     * parsed model.
     */
    public interface CallBack {
        void isAlbum(AlbumsBean albumsBean);


        void isGroupFile(PubGroupListModel groupListModel);

    }
}
