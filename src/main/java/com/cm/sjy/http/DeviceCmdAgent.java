/*
 * Packs requests for a device and its servers into WXJBaseReqProtocol envelopes and hands each one
 * to the HttpBus singleton to send. Most methods wrap a request object, a HashMap or an empty
 * Object with a method-name string through HttpJsonData.getWXJBaseReqProtocol, then pick a
 * transport. postDevice uses startHttpDirectTransfer, which takes no URL and carries only the
 * command string. The WAN, normal and sync paths are each given a URL constant from
 * WXJDeviceHttpConfigs. Replies reach the caller's WXJHttpBaseInter, or come back as an
 * HttpSyncModel or its data string from the blocking variants. The class keeps no state of its
 * own, but several methods read the access id, device model, current user or uuid from WorkApp at
 * call time, so those must be set first.
 */
package com.cm.sjy.http;

import android.text.TextUtils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.WXJHttpConfig;
import com.cm.sjy.data.source.remote.ActionRemoteDS;
import com.cm.sjy.model.VersionModel;
import com.cm.sjy.protocol.request.BaseActionReq;
import com.cm.sjy.protocol.request.BaseReq;
import com.cm.sjy.protocol.request.CreateDirReq;
import com.cm.sjy.protocol.request.CreateDirsReq;
import com.cm.sjy.protocol.request.DeleteDirOrFileReq;
import com.cm.sjy.protocol.request.GetBadandRepeatReq;
import com.cm.sjy.protocol.request.GetChooseUserListReq;
import com.cm.sjy.protocol.request.GetDirPathReq;
import com.cm.sjy.protocol.request.GetFileFromClassForDateReq;
import com.cm.sjy.protocol.request.GetShareFileReq;
import com.cm.sjy.protocol.request.GetSourceListPathForDateReq;
import com.cm.sjy.protocol.request.GetUserShareFileReq;
import com.cm.sjy.protocol.request.GetV2UserListReq;
import com.cm.sjy.protocol.request.IgnorePhotoReq;
import com.cm.sjy.protocol.request.ModifyDirReq;
import com.cm.sjy.protocol.request.ModifyFile2Req;
import com.cm.sjy.protocol.request.MovieFilesReq;
import com.cm.sjy.protocol.request.MyLove2Req;
import com.cm.sjy.protocol.request.PagingeReq;
import com.cm.sjy.protocol.request.RelateLabel2Req;
import com.cm.sjy.protocol.request.RelateLabel3Req;
import com.cm.sjy.protocol.request.SetUserAliasReq;
import com.cm.sjy.protocol.request.Share.AddGroupMemberReq;
import com.cm.sjy.protocol.request.Share.CreateGroupReq;
import com.cm.sjy.protocol.request.Share.DelGroupMemberReq;
import com.cm.sjy.protocol.request.Share.DelGroupReq;
import com.cm.sjy.protocol.request.Share.GetGroupListByUser;
import com.cm.sjy.protocol.request.Share.GetGroupListReq;
import com.cm.sjy.protocol.request.Share.GetShareUserListReq;
import com.cm.sjy.protocol.request.Share.GetUserShareAndGroupInfoReq;
import com.cm.sjy.protocol.request.Share.ShareSearchReq;
import com.cm.sjy.protocol.request.Share.UpdateGroupNameReq;
import com.cm.sjy.protocol.request.ShareFileToAllReq;
import com.cm.sjy.protocol.request.ShareFileToCancelReq;
import com.cm.sjy.protocol.request.ShareFileToUsersReq;
import com.cm.sjy.protocol.request.UploadTaskReq;
import com.cm.sjy.protocol.request.v3.DeleteRepeatFileReq;
import com.cm.sjy.protocol.request.v3.FaceToFaceAuthReq;
import com.cm.sjy.protocol.request.v3.FaceToFaceBindReq;
import com.cm.sjy.protocol.request.v3.GetRepeatFileReq;
import com.cm.sjy.protocol.request.v3.StartRepeatTaskRMReq;
import com.cm.sjy.protocol.wxj.AuthorExternalReq;
import com.cm.sjy.protocol.wxj.BaseOperatReq;
import com.cm.sjy.protocol.wxj.BindDeviceReq;
import com.cm.sjy.protocol.wxj.ChangeDeviceOwnerRequest;
import com.cm.sjy.protocol.wxj.ChangeOperateCodeRequest;
import com.cm.sjy.protocol.wxj.ChangePicToPersonRequest;
import com.cm.sjy.protocol.wxj.ClearDeviceBindRequest;
import com.cm.sjy.protocol.wxj.ClearDeviceDataRequest;
import com.cm.sjy.protocol.wxj.ConfirmBindReq;
import com.cm.sjy.protocol.wxj.CreateLabelRequest;
import com.cm.sjy.protocol.wxj.CreateOperateCodeRequest;
import com.cm.sjy.protocol.wxj.DeleteBakDataReq;
import com.cm.sjy.protocol.wxj.DeleteFileProtocol;
import com.cm.sjy.protocol.wxj.DeleteLabelRequest;
import com.cm.sjy.protocol.wxj.DownloadFileFromDeviceRequest;
import com.cm.sjy.protocol.wxj.EditDiskNameReq;
import com.cm.sjy.protocol.wxj.FormatDiskReq;
import com.cm.sjy.protocol.wxj.GetDiskDetailsReq;
import com.cm.sjy.protocol.wxj.GetDiskListInfoReq;
import com.cm.sjy.protocol.wxj.GetUDiskPathReq;
import com.cm.sjy.protocol.wxj.LoginReq;
import com.cm.sjy.protocol.wxj.ModifyAPReq;
import com.cm.sjy.protocol.wxj.ModifySambaPwdReq;
import com.cm.sjy.protocol.wxj.MsgDeleteReq;
import com.cm.sjy.protocol.wxj.MsgListReq;
import com.cm.sjy.protocol.wxj.SetDeviceNameRequest;
import com.cm.sjy.protocol.wxj.SetStaticIPReq;
import com.cm.sjy.protocol.wxj.UnBindRequest;
import com.cm.sjy.protocol.wxj.UpdateLabelRequest;
import com.cm.sjy.protocol.wxj.UserActiviExitReq;
import com.cm.sjy.protocol.wxj.UserSetUploadPermissionReq;
import com.cm.sjy.protocol.wxj.WXJBaseReqProtocol;
import com.cm.sjy.protocol.wxj.delInvalidUserRecordRequest;
import com.cm.sjy.service.CoreService;
import com.cm.sjy.ui.backup.contact.cp.GetBakDataRequest;
import com.cm.sjy.ui.exlink.request.CreateELReq;
import com.cm.sjy.ui.exlink.request.ExternalListActionReq;
import com.cm.sjy.ui.users.v3.EditGroupReq;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.gson.JsonHelpUtil;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/****
 * 设备发送命令打包请求体处理类
 */
public class DeviceCmdAgent {
    /**
     * Log tag used with LogUtils.e when a method drops a null request.
     */
    private static final String TAG = "DeviceCmdAgent";

    /**
     * Lazily created single instance; the class has no instance fields, so this only gives callers
     * one shared handle for the non-static methods.
     */
    private static DeviceCmdAgent instance;

    private DeviceCmdAgent() {
    }

    /**
     * Double-checked creation: the unlocked null test avoids taking the monitor once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * building one.
     */
    public static DeviceCmdAgent getInstance() {
        if (instance == null) {
            synchronized (DeviceCmdAgent.class) {
                if (instance == null) {
                    instance = new DeviceCmdAgent();
                }
            }
        }
        return instance;
    }

    /**
     * Callback for hasNewApply; it gets true only when a successful reply's JSON carries a true
     * hasApply value, and false on the other reply paths.
     */
    public interface ApplyCallback {
        void onResult(boolean hasApply);
    }

    /**
     * Posts over WAN to the bindDevice URL with an empty string as the last builder argument
     * instead of a request object; bindDeviceV2 below is the form that sends a key.
     */
    public void bindDevice(String accessId, WXJHttpBaseInter callback) {
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(accessId, "bindDevice", "");
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.bindDevice, reqBase, callback);
    }


    /**
     * Shares the getMessageList URL with getMsgList but sends an empty Object, so no paging or
     * filter fields go out.
     */
    public void getMessageList(String accessId, WXJHttpBaseInter callback) {
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(accessId, "", "", new Object());
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.getMessageList, reqBase, callback);
    }

    public void getMsgList(MsgListReq msgListReq, String accessId, WXJHttpBaseInter callback) {
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(accessId, "", "", msgListReq);
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.getMessageList, reqBase, callback);
    }

    /**
     * data is taken as a plain Object and placed in the envelope as given, so the caller decides
     * the payload's shape.
     */
    public void msgRead(Object data, String accessId, WXJHttpBaseInter callback) {
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(accessId, "", "", data);
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.msgRead, reqBase, callback);
    }

    public void msgDelete(MsgDeleteReq msgDeleteReq, String accessId, WXJHttpBaseInter callback) {
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(accessId, "", "", msgDeleteReq);
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.msgDelete, reqBase, callback);
    }

    public void msgUnReadCount(String accessId, WXJHttpBaseInter callback) {
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(accessId, "", "", new Object());
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.msgUnReadCount, reqBase, callback);
    }

    /**
     * Takes the access id from WorkApp.accessId at call time instead of a parameter, so that
     * global must already be set.
     */
    public void msgMarkedRead(WXJHttpBaseInter callback) {
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(WorkApp.accessId, "", "", new Object());
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.msgMarkedRead, reqBase, callback);
    }

    /**
     * Reads the device id from WorkApp.getDeviceModel(), so a current device model must exist; the
     * payload is the one-entry map {deviceId: id}.
     */
    public void msgShowMsgList(WXJHttpBaseInter callback) {
        String accessId = WorkApp.accessId;
        String deviceId = WorkApp.getDeviceModel().getDeviceId();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("deviceId", deviceId);
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(accessId, "", "", hashMap);
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.msgShowMsgList, reqBase, callback);
    }


    /**
     * Sends an empty access id and empty method name, with the paging request as payload, to the
     * getPushList URL.
     */
    public void getPushList(PagingeReq paginge,WXJHttpBaseInter callback){
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("", "", "",paginge);
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.getPushList, reqBase, callback);

    }

    public void hasNewMessage(String accessId, WXJHttpBaseInter callback) {
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(accessId, "", "", new Object());
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.hasNewMessage, reqBase, callback);
    }

    /**
     * Only device admins query. For any other user the method returns at once and callback is
     * never invoked, so callers must not wait on it. Each reply path answers the callback: the
     * parsed flag on success, and false from onHttpBaseFinished and onFailure; onFinish does
     * nothing.
     */
    public void hasNewApply(final  ApplyCallback callback) {
        if (!CMDeviceUtils.isDeviceAdmin()) {
            return;
        }
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("", new Object());
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.hasNewApply, reqBase, new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int resultCode, String resultDesc, String data) throws JSONException {
                // new JSONObject throws JSONException on a non-JSON body, and that exception
                // leaves onHttpBaseSuccess; optBoolean gives false when hasApply is absent or not
                // convertible to a boolean.
                JSONObject jsonObject = new JSONObject(data);
                final boolean hasApply = jsonObject.optBoolean("hasApply");
                callback.onResult(hasApply);
            }

            @Override
            public void onHttpBaseFinished(int resultCode, String resultDesc, String data) {
                callback.onResult(false);
            }

            @Override
            public void onFailure(StateException stateException, String responseDesc) {
                callback.onResult(false);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Wraps key in a BindDeviceReq as the payload, unlike bindDevice, which sends none.
     */
    public void bindDeviceV2(String accessId, String key, WXJHttpBaseInter callback) {
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(accessId, "bindDeviceV2", new BindDeviceReq(key));
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.bindDeviceV2, reqBase, callback);
    }

    /**
     * Goes through postDevice, so this command uses the direct-transfer path with the name
     * deleteFile and no URL; the many one-line methods below follow the same pattern.
     */
    public void deleteFile(DeleteFileProtocol protocol, WXJHttpBaseInter callback) {
        postDevice(protocol, "deleteFile", callback);
    }

    /**
     * The envelope is built first and the network is checked second. With no usable network the
     * callback gets onFailure with the localized no-network text and then onFinish, so a caller's
     * cleanup in onFinish still runs. No request is sent in that case.
     */
    public void getDeviceList(WXJHttpBaseInter callback) {
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("getDeviceList", new Object());
        if (!MethodUtils.isNetSystemUsable(WorkApp.workApp)) {
            LogUtils.i("getDeviceList-----网络不可用");
            String noNetTips = MethodUtils.getString(R.string._network_status_unopen);
            callback.onFailure(new StateException(), noNetTips);
            callback.onFinish();
            return;
        }
        HttpBus.getInstance().startHttpNormalReq(WXJDeviceHttpConfigs.URL.getDeviceList, reqBase, callback);
    }

    /**
     * Payload is {type: android, version: app version name}, sent through startHttpNormalReq
     * rather than the WAN path.
     */
    public void isEnableModule(WXJHttpBaseInter callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "android");
        map.put("version", MethodUtils.getAppVersionName());
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("isEnableModule", map);
        HttpBus.getInstance().startHttpNormalReq(WXJDeviceHttpConfigs.URL.isEnableModule, reqBase, callback);
    }

    /**
     * Blocking twin of the callback getDeviceList. It skips the network pre-check and returns
     * whatever startHttpBySyncWan produces, so it must run off the main thread.
     */
    public HttpSyncModel getDeviceList() {
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("getDeviceList", new Object());
        return HttpBus.getInstance().startHttpBySyncWan(WXJDeviceHttpConfigs.URL.getDeviceList, reqBase);
    }

    /**
     * Only the request's device id is used, as the builder's first argument; the payload is an
     * empty Object, so no other field of clearDeviceBindRequest is sent.
     */
    public void clearDeviceBind(ClearDeviceBindRequest clearDeviceBindRequest, WXJHttpBaseInter callback) {
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(clearDeviceBindRequest.getDeviceId(), "clearDeviceBind", new Object());
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.clearDeviceBind, reqBase, callback);
    }

    /**
     * Sends a freshly built ChangePicToPersonRequest as the getDeviceInfo payload; nothing from
     * the caller goes into the body.
     */
    public void getDeviceInfo(WXJHttpBaseInter callback) {
        ChangePicToPersonRequest changePicToPersonRequest = new ChangePicToPersonRequest();
        postDevice(changePicToPersonRequest, "getDeviceInfo", callback);
    }

    public void createOperateCode(CreateOperateCodeRequest createOperateCodeRequest, WXJHttpBaseInter callback) {
        postDevice(createOperateCodeRequest, "createOperateCode", callback);
    }

    public void changeOperateCode(ChangeOperateCodeRequest changeOperateCodeRequest, WXJHttpBaseInter callback) {
        postDevice(changeOperateCodeRequest, "changeOperateCode", callback);
    }

    public void clearDeviceData(ClearDeviceDataRequest clearDeviceDataRequest, WXJHttpBaseInter callback) {
        postDevice(clearDeviceDataRequest, "clearDeviceData", callback);
    }

    public void changeDeviceOwner(ChangeDeviceOwnerRequest changeDeviceOwnerRequest, WXJHttpBaseInter callback) {
        postDevice(changeDeviceOwnerRequest, "changeDeviceOwner", callback);
    }

    public void unBind(UnBindRequest unBindRequest, WXJHttpBaseInter callback) {
        postDevice(unBindRequest, "unBind", callback);
    }

    /**
     * A null request is logged and dropped without calling callback. Unlike most methods here,
     * this one uses HttpBus.startHttp, which is neither the WAN nor the direct-transfer path.
     */
    public void delInvalidUserRecord(delInvalidUserRecordRequest request, WXJHttpBaseInter callback) {
        if (null == request) {
            LogUtils.e(TAG, "delInvalidUserRecord null == request");
            return;
        }
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("delInvalidUserRecord", request);
        HttpBus.getInstance().startHttp(WXJDeviceHttpConfigs.URL.delInvalidUserRecord, reqBase, callback);
    }

    /**
     * Null requests are logged and dropped with no callback; otherwise the request goes over WAN
     * to the setDeviceName URL rather than through postDevice.
     */
    public void setDeviceName(SetDeviceNameRequest setDeviceNameRequest, WXJHttpBaseInter callback) {
        if (null == setDeviceNameRequest) {
            LogUtils.e(TAG, "setDeviceName null == request");
            return;
        }

        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("setDeviceName", setDeviceNameRequest);
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.setDeviceName, reqBase, callback);
    }

    /**
     * Same null guard as setDeviceName; the download request is sent over WAN to its own URL, not
     * through postDevice.
     */
    public void downloadFileFromDevice(DownloadFileFromDeviceRequest downloadFileFromDeviceRequest, WXJHttpBaseInter callback) {
        if (null == downloadFileFromDeviceRequest) {
            LogUtils.e(TAG, "downloadFileFromDevice null == request");
            return;
        }

        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("downloadFileFromDevice", downloadFileFromDeviceRequest);
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.downloadFileFromDevice, reqBase, callback);
    }

    /**
     * The three label methods check for null before postDevice; a null request ends the call with
     * only a log line and no callback.
     */
    public void updateLabel(UpdateLabelRequest updateLabelRequest, WXJHttpBaseInter callback) {
        if (null == updateLabelRequest) {
            LogUtils.e(TAG, "updateLabel null == request");
            return;
        }
        postDevice(updateLabelRequest, "updateLabel", callback);
    }

    public void createLabel(CreateLabelRequest createLabelRequest, WXJHttpBaseInter callback) {
        if (null == createLabelRequest) {
            LogUtils.e(TAG, "createLabel null == request");
            return;
        }
        postDevice(createLabelRequest, "createLabel", callback);
    }

    public void deleteLabel(DeleteLabelRequest deleteLabelRequest, WXJHttpBaseInter callback) {
        if (null == deleteLabelRequest) {
            LogUtils.e(TAG, "deleteLabel null == request");
            return;
        }
        postDevice(deleteLabelRequest, "deleteLabel", callback);
    }
    //文件分类获取
    public void getFileFromClassForDate(GetFileFromClassForDateReq getFileFromClassForDateReq, WXJHttpBaseInter inter) {
            // The command sent is getFileFromClassForDate2, while getFileFromClassForDate3 sends
            // the same request type under the 3 name, so the Java method called decides which
            // command the device gets.
            postDevice(getFileFromClassForDateReq, "getFileFromClassForDate2", inter);
    }
    //新的文件分类获取
    public void getFileFromClassForDate3(GetFileFromClassForDateReq getFileFromClassForDateReq, WXJHttpBaseInter inter) {
        postDevice(getFileFromClassForDateReq, "getFileFromClassForDate3", inter);
    }

    public void getPhotoBadandRepeat(GetBadandRepeatReq getBadandRepeatReq, WXJHttpBaseInter inter) {
        postDevice(getBadandRepeatReq, "getPhotoBadandRepeat", inter);
    }

    /**
     * The command sent to the device is ignoreFile, not ignorePhoto.
     */
    public void ignorePhoto(IgnorePhotoReq getPhotoBadandRepeat, WXJHttpBaseInter inter) {
        postDevice(getPhotoBadandRepeat, "ignoreFile", inter);
    }

    /**
     * Two guards run in order. A null payload is logged and dropped without a callback. An
     * unusable network then yields onFailure with the no-network text followed by onFinish. Only
     * when both pass is the request sent over WAN.
     */
    public void isOnline(String accessId, Object object, WXJHttpBaseInter callback) {
        if (null == object) {
            LogUtils.e(TAG, "isOnline null == request");
            return;
        }

        if (!MethodUtils.isNetSystemUsable(WorkApp.workApp)) {
            LogUtils.i("getDeviceList-----网络不可用");
            String noNetTips = MethodUtils.getString(R.string._network_status_unopen);
            callback.onFailure(new StateException(), noNetTips);
            callback.onFinish();
            return;
        }
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(accessId, "isOnline", object);
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.isOnline, reqBase, callback);
    }

    public void getBakData(GetBakDataRequest getBakDataRequest, WXJHttpBaseInter callback) {
        if (null == getBakDataRequest) {
            LogUtils.e(TAG, "getBakData null == request");
            return;
        }
        postDevice(getBakDataRequest, "getBakData", callback);

    }

    /**
     * A null request is logged and dropped without a callback, like the other guarded methods.
     */
    public void deleteBakData(DeleteBakDataReq deleteBakDataReq, WXJHttpBaseInter callback) {
        if (null == deleteBakDataReq) {
            LogUtils.e(TAG, "deleteBakData null == request");
            return;
        }
        postDevice(deleteBakDataReq, "deleteBakData", callback);
    }


    /**
     * post设备的方法
     */
    public static <T> void postDevice(T data, String method, WXJHttpBaseInter callback) {
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(method, data);
        HttpBus.getInstance().startHttpDirectTransfer(reqBase, callback);
    }

    /**
     * post设备的方法
     */
    public static <T> HttpSyncModel postDeviceBySync(T data, String method,int... timeOut) {
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(method, data);
        return HttpBus.getInstance().startHttpDirectTransferBySync(reqBase,timeOut);
    }

    /**
     * post设备的方法
     */
    public static <T> String postDeviceSync(T data, String method) {
      // Keeps only the data field of the sync result, with no timeout values passed; any other
      // fields of HttpSyncModel are dropped.
      HttpSyncModel  httpSyncModel=postDeviceBySync(data,method);
      return  httpSyncModel.data;
    }

    /**
     * Same as postDevice but forwards a timeout chosen by the caller; the callers here pass 60000
     * or 120000 for bulk file and mapping work.
     */
    public static <T> void postDevice(T data, String method, WXJHttpBaseInter callback, int timeout) {
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(method, data);
        HttpBus.getInstance().startHttpDirectTransfer(reqBase, timeout, callback);
    }

    /**
     * post服务器的方法
     */
    public static <T> void postDeviceServer(T data, String method, WXJHttpBaseInter callback) {
        // Uses startWanHttpDirectTransfer, the WAN counterpart of the direct-transfer path, still
        // with no URL.
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(method, data);
        HttpBus.getInstance().startWanHttpDirectTransfer(reqBase, callback);
    }

    public static <T> void postServer(T data, String method, String uri, WXJHttpBaseInter callback) {
        // Sends to the caller's explicit uri over WAN with no access id in the envelope.
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(method, data);
        HttpBus.getInstance().startHttpWAN(uri, reqBase, callback);
    }

    public static <T> void postServer(T data, String accessId, String method, String uri, WXJHttpBaseInter callback) {
        // Overload that also puts accessId in the envelope; the builder is called with method
        // first, then accessId, then data.
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(method, accessId, data);
        HttpBus.getInstance().startHttpWAN(uri, reqBase, callback);
    }

    /**
     * Sends loginReq under the method name hc_update_token to the updateDeviceToken URL; a null
     * loginReq is logged and dropped.
     */
    public void updateDeviceToken(LoginReq loginReq, WXJHttpBaseInter callback) {
        if (null == loginReq) {
            LogUtils.e(TAG, "updateDeviceToken null == request");
            return;
        }
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("hc_update_token", loginReq);
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.updateDeviceToken, reqBase, callback);
    }

    /**
     * Receives the VersionModel when an update is offered, or null when the reply says there is
     * none.
     */
    public interface UpdateCallback {
        void onResult(VersionModel model);
    }

    /**
     * Builds a raw JSONObject from HttpJsonData.getJsonBase() instead of a WXJBaseReqProtocol,
     * adds data {versionCode, versionType: android}, and posts it through startHttpNormalReq with
     * the HttpBaseInter callback type.
     */
    public void checkUpdate(final UpdateCallback updateCallback) {
        JSONObject json = HttpJsonData.getJsonBase();
        JSONObject data = new JSONObject();
        try {
            data.put("versionCode", MethodUtils.getVersionCode());
            data.put("versionType", "android");
            json.put("data", data);
        } catch (JSONException e) {
            // A JSONException while filling the object is only printed; the request is still sent
            // with whatever fields were added before the failure.
            e.printStackTrace();
        }
        HttpBus.getInstance().startHttpNormalReq(WXJHttpConfig.URL_GET_VERSION_INFO, json, new HttpBaseInter() {
            @Override
            public void onHttpBaseInfo(int position, String time, RequestParams map) {

            }

            @Override
            public void onHttpBaseSuccess(int resultCode, String resultDesc, String resultName) throws JSONException {
                // updateCallback is reached only from this method. An empty body returns without
                // calling it, and onFailure and onHttpBaseFinished are empty, so on failure the
                // caller hears nothing.
                if (TextUtils.isEmpty(resultName)) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(resultName);
                // The version field is read as a string and parsed by Gson into VersionModel;
                // optString gives an empty string when the field is missing.
                String version = jsonObject.optString("version");
                Gson gson = new Gson();
                VersionModel model = gson.fromJson(version, VersionModel.class);
                // Example: a model whose isUpdate() is true is passed on; any other model leads to
                // onResult(null), so callers read null as no update to offer.
                if (model.isUpdate()) {
                    updateCallback.onResult(model);
                } else {
                    updateCallback.onResult(null);
                }
            }

            @Override
            public void onHttpBaseFinished(int resultCode, String resultDesc, String resultName) {

            }

            @Override
            public void onFailure(StateException stateException, String responseDesc) {

            }
        });


    }


    public void getUDiskPath(GetUDiskPathReq getUDiskPathReq, WXJHttpBaseInter inter) {
        postDevice(getUDiskPathReq, "getUDiskPath", inter);
    }

    /**
     * Same request type as getUDiskPath, sent as the getSDPath command.
     */
    public void getSDPath(GetUDiskPathReq getUDiskPathReq, WXJHttpBaseInter inter) {
        postDevice(getUDiskPathReq, "getSDPath", inter);
    }

    public void getOutSideDevices(WXJHttpBaseInter inter) {
        // The payload is a GetUDiskPathReq built with an empty string and 0, sent as
        // getOutSideDevices.
        GetUDiskPathReq getUDiskPathReq = new GetUDiskPathReq("", 0);
        postDevice(getUDiskPathReq, "getOutSideDevices", inter);
    }

    public void getDeviceQrcode(WXJHttpBaseInter callback) {
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("getDeviceQrcode", new Object());
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.getDeviceQrcode, reqBase, callback);
    }

    public void getInviteQrcode(WXJHttpBaseInter callback) {
        // Gate on MethodUtils.getVersionCode(). Above 637, for example at 638, the invite QR code
        // is fetched from its own URL. At 637 or below the call falls back to getDeviceQrcode with
        // the same callback.
        if (MethodUtils.getVersionCode() > 637) {
            WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("getInviteQrcode", new Object());
            HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.getInviteQrcode, reqBase, callback);
        } else {
            getDeviceQrcode(callback);
        }

    }

    /**
     * Device commands without parameters send a new empty Object; those that take a BaseOperatReq
     * or another request pass it through unchanged.
     */
    public void openSamba(WXJHttpBaseInter inter) {
        postDevice(new Object(), "openSamba", inter);
    }

    public void operateSambaVisit(BaseOperatReq req, WXJHttpBaseInter inter) {
        postDevice(req, "operateSambaVisit", inter);
    }

    public void closeSamba(WXJHttpBaseInter inter) {
        postDevice(new Object(), "closeSamba", inter);
    }

    public void modifySambaPwd(ModifySambaPwdReq req, WXJHttpBaseInter inter) {
        postDevice(req, "modifySambaPwd", inter);
    }

    public void getSambaInfo(WXJHttpBaseInter inter) {
        postDevice(new Object(), "getSambaInfo", inter);
    }

    public void operateAP(BaseOperatReq req, WXJHttpBaseInter inter) {
        postDevice(req, "operateAP", inter);
    }

    public void getAPinfo(WXJHttpBaseInter inter) {
        postDevice(new Object(), "getAPinfo", inter);
    }

    public void modifyAP(ModifyAPReq req, WXJHttpBaseInter inter) {
        postDevice(req, "modifyAP", inter);
    }

    public void getDiskListInfo(GetDiskListInfoReq req, WXJHttpBaseInter inter) {
        postDevice(req, "getDiskListInfo", inter);
    }

    /**
     * Blocking form of getDiskListInfo with the same command name and no timeout argument.
     */
    public HttpSyncModel getDiskListInfoSync(GetDiskListInfoReq req) {
        return postDeviceBySync(req, "getDiskListInfo");
    }

    /**
     * 获取外置存储目录
     */
    public void getOutsideDir(GetUDiskPathReq req, WXJHttpBaseInter inter) {
        postDevice(req, "getOutsideDir", inter);
    }

    public void getDiskDetails(GetDiskDetailsReq req, WXJHttpBaseInter inter) {
        postDevice(req, "getDiskDetails", inter);
    }

    public void getFormatDiskStatus(WXJHttpBaseInter inter) {
        postDevice(new Object(), "getFormatDiskStatus", inter);
    }

    public void formatDisk(FormatDiskReq req, WXJHttpBaseInter inter) {
        // The command sent is formatDiskWithCode, and editDiskName below likewise sends
        // modifyDiskName; the Java names differ from the command names.
        postDevice(req, "formatDiskWithCode", inter);
    }

    public void editDiskName(EditDiskNameReq req, WXJHttpBaseInter inter) {
        postDevice(req, "modifyDiskName", inter);
    }

    public void operateLcd(BaseOperatReq req, WXJHttpBaseInter inter) {
        postDevice(req, "operateLcd", inter);
    }

    public void operateLed(BaseOperatReq req, WXJHttpBaseInter inter) {
        postDevice(req, "operateLed", inter);
    }

    public void getDeviceStatus(WXJHttpBaseInter inter) {
        // The command sent is getDeviceDisStatus, not getDeviceStatus.
        postDevice(new Object(), "getDeviceDisStatus", inter);
    }

    public void getNetworkCfgStatus(WXJHttpBaseInter inter) {
        postDevice(new Object(), "getNetworkCfgStatus", inter);
    }

    public void setStaticIP(SetStaticIPReq req, WXJHttpBaseInter inter) {
        postDevice(req, "setStaticIP", inter);
    }

    public void getApplyBindList(String accessId, WXJHttpBaseInter callback) {
        // Passes the caller's accessId and an empty Object over WAN to the getApplyBindList URL.
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(accessId, "getApplyBindList", new Object());
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.getApplyBindList, reqBase, callback);
    }

    public void confirmBind(ConfirmBindReq confirmBindReq, WXJHttpBaseInter callback) {
        // Null guard before sending. The builder's first argument is an empty string and
        // confirmBindReq is the payload, sent over WAN to the confirmBind URL.
        if (null == confirmBindReq) {
            LogUtils.e(TAG, "baiduYunPanLogin null == request");
            return;
        }
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("", "confirmBind", confirmBindReq);
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.confirmBind, reqBase, callback);
    }


    public void userActiviExit(UserActiviExitReq msg, WXJHttpBaseInter inter) {
        postDevice(msg, "userActiviExit", inter);
    }


    public void createUploadTask(UploadTaskReq req, WXJHttpBaseInter inter) {
        // The command name depends on CMDeviceUtils.canNewUploadV3(): true sends
        // createUploadTaskV2 and false sends createUploadTask, with the same request body either
        // way.
        postDevice(req, CMDeviceUtils.canNewUploadV3() ? "createUploadTaskV2" : "createUploadTask", inter);
    }

    public String createUploadTaskFolder(CreateDirsReq req, boolean isExLink) {
        // Blocking. Group is checked first: a group-file request always sends createPubDirs, even
        // when isExLink is true. Otherwise isExLink true sends createExternalDirs and false sends
        // createDirs. Only the data string of the sync result is returned.
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(req.isGroupFileAction() ? "createPubDirs" : isExLink ? "createExternalDirs" : "createDirs", req);
        HttpSyncModel syncModel = HttpBus.getInstance().startHttpDirectTransferBySync(reqBase);
        return syncModel.data;
    }

    public HttpSyncModel createUploadTaskFolder(CreateDirReq req) {
        // Single-directory blocking form: createPubDir for group-file requests, createDir
        // otherwise; the whole HttpSyncModel is returned.
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(req.isGroupFileAction() ? "createPubDir" : "createDir", req);
        return HttpBus.getInstance().startHttpDirectTransferBySync(reqBase);
    }

    public void connection(WXJHttpBaseInter callback, int timeOut) {
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("connection", new Object());
        // Probes the device directly. The connection URL's host and port are replaced with the
        // device model's check-connect address for the true flag. The envelope is turned into a
        // JSON string with JsonHelpUtil's Gson, then passed to startToHttpCheckConnect with false
        // as its third argument.
        String ip = WorkApp.getDeviceModel().getCheckConnectIp(true);
        String port = WorkApp.getDeviceModel().getCheckConnectPort(true, false);

        String url = HttpBus.replaceWXJUrlHost(WXJDeviceHttpConfigs.URL.connection, ip, port);
        HttpBus.getInstance().startToHttpCheckConnect(url, JsonHelpUtil.formatGson().create().toJson(reqBase), false, timeOut, callback);
    }

    //检查设备是否在线-使用UPNP通道调接口
    public void connectionUpnp(WXJHttpBaseInter callback, int timeOut) {
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("connection", new Object());
        // Same probe as connection, but the address comes from getCheckConnectIp(false) and
        // getCheckConnectPort(false, false), and true is passed to startToHttpCheckConnect.
        String ip = WorkApp.getDeviceModel().getCheckConnectIp(false);
        String port = WorkApp.getDeviceModel().getCheckConnectPort(false, false);
        String url = HttpBus.replaceWXJUrlHost(WXJDeviceHttpConfigs.URL.connection, ip, port);
        HttpBus.getInstance().startToHttpCheckConnect(url, JsonHelpUtil.formatGson().create().toJson(reqBase), true, timeOut, callback);
    }

    public void getShareUserList(GetShareUserListReq getShareUserListReq, WXJHttpBaseInter inter) {
        postDevice(getShareUserListReq, "getShareUserList", inter);
    }

    public void authorExteral(AuthorExternalReq authorExternalReq, WXJHttpBaseInter inter) {
        postDevice(authorExternalReq, "authorExteral", inter);
    }

    //设置上传权限
    public void userSetUploadPermission(UserSetUploadPermissionReq params, WXJHttpBaseInter inter) {
        postDevice(params, "userSetUploadPermission", inter);
    }

    public void authorFamilyPhoto(AuthorExternalReq authorExternalReq, WXJHttpBaseInter inter) {
        postDevice(authorExternalReq, "authorFamilyPhoto", inter);
    }

    /**
     * Each group command passes its request straight to postDevice; getAllGroupList is the one
     * that sends an empty Object.
     */
    public void createGroup(CreateGroupReq req, WXJHttpBaseInter inter) {
        postDevice(req, "createGroup", inter);
    }

    public void updateGroupName(UpdateGroupNameReq req, WXJHttpBaseInter inter) {
        postDevice(req, "updateGroupName", inter);

    }

    public void delGroup(DelGroupReq req, WXJHttpBaseInter inter) {
        postDevice(req, "delGroup", inter);
    }

    //用户所属的群组
    public void getGroupListByUser(GetGroupListByUser req, WXJHttpBaseInter inter) {
        postDevice(req, "getGroupListByUser", inter);
    }

    //获取全部群组
    public void getAllGroupList(WXJHttpBaseInter inter) {
        postDevice(new Object(), "getAllGroupList", inter);
    }

    //编辑群组
    public void editOrAddGroups(EditGroupReq req, WXJHttpBaseInter inter) {
        postDevice(req, "editOrAddGroups", inter);
    }

    public void getGroupList(GetGroupListReq req, WXJHttpBaseInter inter) {
        postDevice(req, "getGroupList", inter);
    }

    public void addGroupMember(AddGroupMemberReq req, WXJHttpBaseInter inter) {
        postDevice(req, "addGroupMember", inter);
    }

    public void delGroupMember(DelGroupMemberReq req, WXJHttpBaseInter inter) {
        postDevice(req, "delGroupMember", inter);
    }

    public void getUserShareAndGroupInfo(GetUserShareAndGroupInfoReq req, WXJHttpBaseInter inter) {
        postDevice(req, "getUserShareAndGroupInfo", inter);
    }

    public void setUserAlias(SetUserAliasReq req, WXJHttpBaseInter inter) {
        postDevice(req, "setUserAlias", inter);
    }

    public void shareFileToUsers(ShareFileToUsersReq req, WXJHttpBaseInter inter) {
        // Sharing to users, sharing to all and cancelling a share pass 120000 as the timeout; the
        // other share queries here use the default.
        postDevice(req, "shareFileToUsers", inter, 120000);
    }

    public void getShareUserAndGroupList(WXJHttpBaseInter inter) {
        postDevice(new Object(), "getShareUserAndGroupList", inter);
    }

    public void getV2UserList(GetV2UserListReq req, WXJHttpBaseInter inter) {
        postDevice(req, "getV2UserList", inter);
    }

    public void getChooseUserList(GetChooseUserListReq req, WXJHttpBaseInter inter) {
        postDevice(req, "getChooseUserList", inter);
    }

    public void getShareFile(GetShareFileReq req, WXJHttpBaseInter inter) {
        postDevice(req, "getShareFile", inter);
    }

    public void findShareFile(ShareSearchReq req, WXJHttpBaseInter inter) {
        postDevice(req, "findShareFile", inter);
    }

    public void getUserShareFile(GetUserShareFileReq req, WXJHttpBaseInter inter) {
        postDevice(req, "getUserShareFile", inter);
    }

    public void shareFileToAll(ShareFileToAllReq req, WXJHttpBaseInter inter) {
        postDevice(req, "shareFileToAll", inter,120000);
    }

    public void shareFileToCancel(ShareFileToCancelReq req, WXJHttpBaseInter inter) {
        postDevice(req, "shareFileToCancel", inter,120000);
    }

    public void getDeviceInfo2(WXJHttpBaseInter inter) {
        // getDeviceInfo2 and getDeviceInfo3 both send empty payloads and differ only in command
        // name.
        postDevice(new Object(), "getDeviceInfo2", inter);
    }

    public void getDeviceInfo3(WXJHttpBaseInter inter) {
        postDevice(new Object(), "getDeviceInfo3", inter);
    }

    public void getListPathForDate(GetFileFromClassForDateReq getFileFromClassForDateReq, WXJHttpBaseInter inter) {
        // Sends the same request type as getFileFromClassForDate, under the command
        // getListPathForDate.
        postDevice(getFileFromClassForDateReq, "getListPathForDate", inter);
    }

    public void getSourceListPathForDate(GetSourceListPathForDateReq getSourceListPathForDateReq, WXJHttpBaseInter inter) {
        // The command sent is getSourceListPathForDate2.
        postDevice(getSourceListPathForDateReq, "getSourceListPathForDate2", inter);
    }

    /**
     * 删除文件夹或文件
     */
    public void deleteDirOrFile(DeleteDirOrFileReq req, WXJHttpBaseInter inter) {
        // Group-file requests go to deletePubDirOrFile and all others to deleteDirOrFile, both
        // with the 120000 timeout.
        if (req.isGroupFileAction()) {
            postDevice(req, "deletePubDirOrFile", inter, 120000);
        } else {
            postDevice(req, "deleteDirOrFile", inter, 120000);
        }

    }

    /**
     * 收藏&取消收藏
     */
    public void myLove2(MyLove2Req req, WXJHttpBaseInter inter) {
        postDevice(req, "MyLove2", inter);
    }

    /**
     * 重命名文件
     */
    public void modifyFile2(ModifyFile2Req req, WXJHttpBaseInter inter) {
        // modifyFile2 and modifyDir send group-file renames to the same modifyPubDirOrFile
        // command; only the non-group commands differ.
        if (req.isGroupFileAction()) {
            postDevice(req, "modifyPubDirOrFile", inter);
        } else {
            postDevice(req, "modifyFile2", inter);
        }

    }

    /**
     * 重命名文件夹
     */
    public void modifyDir(ModifyDirReq req, WXJHttpBaseInter inter) {
        if (req.isGroupFileAction()) {
            postDevice(req, "modifyPubDirOrFile", inter);
        } else {
            postDevice(req, "modifyDir", inter);

        }

    }

    /**
     * 关联标签
     */
    public void relateLabel2(RelateLabel2Req req, WXJHttpBaseInter inter) {
        postDevice(req, "relateLabel2", inter);
    }

    /**
     * 批量关联标签
     */
    public void relateLabel3(RelateLabel3Req req, WXJHttpBaseInter inter) {
        postDevice(req, "relateLabel3", inter);
    }


    /**
     * 根据文件id获取标签列表
     */
    public void getLabelListForFileId(int fileId, WXJHttpBaseInter inter) {
        HashMap<String, Integer> hashMap = new HashMap<>();
        // The payload is a one-entry map, so fileId 42 is sent as {fileId: 42}.
        hashMap.put("fileId", fileId);
        postDevice(hashMap, "getLabelListForFileId", inter);
    }

    /**
     * 删除文件与标签关联关系
     */
    public void delRelateLabel2(RelateLabel2Req req, WXJHttpBaseInter inter) {
        postDevice(req, "delRelateLabel2", inter);
    }

    /**
     * 批量删除文件与标签的关联关系
     */
    public void delRelateLabel3(BaseActionReq req, WXJHttpBaseInter inter) {
        postDevice(req, "delRelateLabel3", inter);
    }

    /**
     * 新建文件夹
     */
    public void createDir(CreateDirReq req, WXJHttpBaseInter inter) {
        // Unlike createUploadTaskFolder, this asynchronous create has no group-file branch and
        // always sends createDir.
        postDevice(req, "createDir", inter);
    }

    /**
     * 获取文件所在目录路径
     */
    public void getFileDirPath(GetDirPathReq req, WXJHttpBaseInter inter) {
        postDevice(req, "getFileDirPath", inter);
    }


    /**
     * 文件及目录的移动
     */
    public void moveFiles(MovieFilesReq req, ActionRemoteDS.MoveFileDatas moveFileDatas, WXJHttpBaseInter inter) {
        // The group-file branch sets actionType to 1 and picks the endpoint from the move event's
        // disk status. Only MOVE_FILE_TO_GROUP and MOVE_GROUP_FILE_TO_GROUP are handled; any other
        // status sends nothing and never calls the callback.
        if (moveFileDatas.isGroupFileAction()) {
            req.actionType = 1; //群组操作时是1
            if (moveFileDatas.moveEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.MOVE_FILE_TO_GROUP) {
                postDevice(req, "movieFileToPub", inter, 120000);
            } else if (moveFileDatas.moveEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.MOVE_GROUP_FILE_TO_GROUP) {
                postDevice(req, "moviePubDirOrFile", inter, 120000);
            }
        } else {
            // Non-group moves always send movieFiles and leave actionType as the caller set it.
            postDevice(req, "movieFiles", inter, 120000);
        }
    }

    /**
     * 文件及目录的移动--同步
     */
    public HttpSyncModel moveFilesSync(MovieFilesReq req) {
        // Blocking move with the 120000 timeout. It always sends movieFiles and has no group-file
        // branch, unlike moveFiles.
        return postDeviceBySync(req, "movieFiles", 120000);
    }


    /**
     * 获取回收站文件列表
     */
    public void getRecycleList(BaseReq req, WXJHttpBaseInter inter) {
        // Of the recycle-bin commands, only recoveryFiles passes the 120000 timeout; listing,
        // totals, emptying and direct delete use the default.
        postDevice(req, "getRecycleList", inter);
    }


    /**
     * 回收站文件夹/文件恢复
     */
    public void recoveryFiles(BaseActionReq req, WXJHttpBaseInter inter) {
        postDevice(req, "recoveryFiles", inter,120000);
    }

    /**
     * 获取回收站文件数量和大小
     */
    public void getRecycleTotal(WXJHttpBaseInter inter) {
        postDevice(new Object(), "getRecycleTotal", inter);
    }

    /**
     * 清空回收站
     */
    public void oneKeyDelete(WXJHttpBaseInter inter) {
        postDevice(new Object(), "oneKeyDelete", inter);
    }


    /**
     * 直接删除文件/文件夹
     */
    public void deleteRecycleFile(BaseActionReq req, WXJHttpBaseInter inter) {
        postDevice(req, "deleteRecycleFile", inter);
    }

    public static <T> String getUDiskPathBySync(T t) {
        // These static blocking helpers return the data string for getUDiskPath, getSDPath and
        // getSambPath; the last command name is spelled getSambPath.
        return postDeviceSync(t, "getUDiskPath");
    }

    public static <T> String getSDPathBySync(T t) {
        return postDeviceSync(t, "getSDPath");
    }

    public static <T> String getSambaPathBySync(T t) {
        return postDeviceSync(t, "getSambPath");
    }

    public void getUserShareFilesForDir(GetDirPathReq req, WXJHttpBaseInter inter) {
        postDevice(req, "getUserShareFilesForDir", inter);
    }


    public void beforeVerifyOneLogin(WXJHttpBaseInter inter) {
        HashMap<String, String> param_map = new HashMap<>();
        // Sends {deviceKey: WorkApp.getUuid()} with an empty method name over WAN to the
        // beforeVerifyOneLogin URL.
        param_map.put("deviceKey", WorkApp.getUuid());
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("", param_map);
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.beforeVerifyOneLogin, reqBase, inter);
    }

    public void V3_OnekeyLogin(LoginReq loginReq, WXJHttpBaseInter callback) {
        // A null loginReq is logged and dropped. Otherwise CoreService.checkCoreService() runs
        // before the envelope is built and sent under the method name login.
        if (null == loginReq) {
            LogUtils.e(TAG, "login null == request");
            return;
        }
        CoreService.checkCoreService();
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("login", loginReq);
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.v3_OneKeyLogin, reqBase, callback);
    }

    //获取通道地址信息
    public void getDcsInfo(WXJHttpBaseInter callback){
        HashMap<String, String> param_map = new HashMap<>();
        // The payload is the fixed map {v: 2.5} with an empty method name.
        param_map.put("v", "2.5");
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("", param_map);
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.getDcsInfo, reqBase, callback);
    }

    //当面绑定授权
    public void getFaceToFaceCode(FaceToFaceAuthReq faceToFaceAuthReq, WXJHttpBaseInter callback) {
        postDevice(faceToFaceAuthReq, "faceToFaceAuth", callback);

    }

    /**
     * 当面绑定第二步
     */
    public void faceToFaceBind(FaceToFaceBindReq faceToFaceBindReq, WXJHttpBaseInter callback, String deviceIp, String localHttpsPort, String httpProxyAreacode) {
        // Uses the four-argument builder with the current user's access id, bindUserDeviceInFF,
        // httpProxyAreacode in the slot other callers fill with an empty string, and the bind
        // request. The URL is the direct-transfer base with its host and port replaced by deviceIp
        // and localHttpsPort.
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol(WorkApp.getUserMe().getAccessId(), "bindUserDeviceInFF", httpProxyAreacode, faceToFaceBindReq);
        JSONObject json = null;
        boolean isUseHttps = true;
        try {
            HttpBus httpBus = HttpBus.getInstance();
            String url = HttpBus.replaceWXJUrlHost(WXJDeviceHttpConfigs.URL.BASE_DIRECT_TRANSFER_URL, deviceIp, localHttpsPort);
            // HTTPS is chosen when the serial passes isCMP or the protocol field parses to 1 or
            // more. Integer.parseInt throws NumberFormatException on a null, empty or non-numeric
            // protocol, and such a value is reported to the callback as a failure.
            boolean isUseNewNet = CMDeviceUtils.isCMP(faceToFaceBindReq.getDeviceSn()) || Integer.parseInt(faceToFaceBindReq.getProtocol()) >= 1;
            // Example: protocol 1 or 2 switches to https even for a serial isCMP rejects, while
            // protocol 0 with a non-matching serial stays on http. Because of short-circuit
            // evaluation, protocol is not parsed at all when isCMP returns true.
            if (isUseNewNet) {//是否使用https
                isUseHttps=true;
                url = url.replace("http://", "https://");
            } else {
                isUseHttps=false;
            }
            // 整数值的Double按整数输出
            json = new JSONObject(JsonHelpUtil.formatGson().registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
                // By default Gson writes a whole-valued Double with a decimal point; this adapter
                // is registered only on the builder returned by formatGson() for this one request.
                public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                    // Examples: 3.0 is written as 3 and 2.5 stays 2.5. A value beyond long range
                    // such as 1e20 fails the comparison because longValue clamps, so it keeps its
                    // double form.
                    if (src == src.longValue())
                        return new JsonPrimitive(src.longValue());
                    return new JsonPrimitive(src);
                }
            }).create().toJson(reqBase));
            // Sent through executeHttpRequest with a 5000 timeout and the https flag, not through
            // postDevice.
            httpBus.executeHttpRequest(url, json, 5000, callback,isUseHttps);
        } catch (JSONException e) {
            // A JSONException while turning the Gson output into a JSONObject is only printed, and
            // the callback gets neither onFailure nor onFinish.
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            callback.onFailure(new StateException(), e.getMessage());
            callback.onFinish();
        }
    }

    /**
     * 开启重复文件任务
     */
    public void startRepeatTaskRM(StartRepeatTaskRMReq req, WXJHttpBaseInter callback) {
        // The repeat-file task commands: start takes a request, while stop and complete send an
        // empty Object.
        postDevice(req, "startRepeatTaskRM", callback);
    }

    /**
     * 结束重复文件任务
     */
    public void stopRepeatTaskRM(WXJHttpBaseInter callback) {
        postDevice(new Object(), "stopRepeatTaskRM", callback);
    }

    /**
     * 完成重复文件任务
     */
    public void repeatTaskRMComplete(WXJHttpBaseInter callback) {
        postDevice(new Object(), "repeatTaskRMComplete", callback);
    }

    public void getRepeatFile(GetRepeatFileReq req, WXJHttpBaseInter callback) {
        postDevice(req, "getRepeatFile", callback);
    }

    public void getRepeateState(WXJHttpBaseInter callback) {
        // The command sent is getRepeatTaskState.
        postDevice(new Object(), "getRepeatTaskState", callback);
    }

    public void deleteRepeatFile(DeleteRepeatFileReq req, WXJHttpBaseInter callback) {
        // Passes 60000, the only timeout of that value in this class.
        postDevice(req, "deleteRepeatFile", callback, 60000);
    }

    //检查最近文件
    public void checkRecentFile(BaseActionReq req, WXJHttpBaseInter callback) {
        // The command sent is checkRecent.
        postDevice(req, "checkRecent", callback);
    }

    //转换文件类型
    public void changefileType(BaseActionReq changefileTypeReq, WXJHttpBaseInter inter) {
        postDevice(changefileTypeReq, "changeFileType", inter);
    }

    //清空数据
    public void cleanCopyFileLists(int operationType, int status, WXJHttpBaseInter inter) {
        // Both ints are sent as given, so operationType 1 and status 0 become {operationType: 1,
        // status: 0}.
        HashMap<String, Integer> hashMap = new HashMap<>();
        hashMap.put("operationType", operationType);
        hashMap.put("status", status);
        postDevice(hashMap, "cleanCopyFileLists", inter);
    }


    /**
     * 账户注销,是否可以注销校验
     */
    public void isCanLogout(WXJHttpBaseInter callback) {
        // Both account-logout calls send an empty Object over WAN with a method name that matches
        // the URL constant.
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("isCanLogout", new Object());
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.isCanLogout, reqBase, callback);
    }

    /**
     * 账户注销
     */
    public void confirmLogout(WXJHttpBaseInter callback) {
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("confirmLogout", new Object());
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.confirmLogout, reqBase, callback);
    }


    /**
     * 打开upnp通道
     */
    public void setUpnpMapping(WXJHttpBaseInter callback) {
        // The UPnP mapping commands send an empty payload with the 120000 timeout.
        postDevice(new Object(), "setUpnpMapping", callback, 120000);
    }

    /**
     * 清除upnp通道
     */
    public void clearUpnpMapping(WXJHttpBaseInter callback) {
        postDevice(new Object(), "clearUpnpMapping", callback, 120000);
    }

    /**
     * 获取分享口令
     */
    public void getDeviceShareToken(String shareId, String password, WXJHttpBaseInter callback) {
        // The password parameter is sent under the key extractedCode next to shareId, through
        // startHttpNormalReq with an empty method name.
        HashMap<String, String> param_map = new HashMap<>();
        param_map.put("shareId", shareId);
        param_map.put("extractedCode", password);
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("", param_map);
        HttpBus.getInstance().startHttpNormalReq(WXJDeviceHttpConfigs.URL.getDeviceShareToken, reqBase, callback);

    }
    /**
     * 获取分享口令--同步
     */
    public HttpSyncModel getDeviceShareTokenSync (String shareId, String password ){
        // Blocking version with the same two-key map, sent through startHttpBySyncWan instead of
        // startHttpNormalReq.
        HashMap<String, String> param_map = new HashMap<>();
        param_map.put("shareId", shareId);
        param_map.put("extractedCode", password);
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("", param_map);
        return HttpBus.getInstance().startHttpBySyncWan(WXJDeviceHttpConfigs.URL.getDeviceShareToken, reqBase);
    }
    /**
     * 根据口令获取分享详情
     */
    public void getDeviceShareInfo(String token, WXJHttpBaseInter callback) {
        HashMap<String, String> param_map = new HashMap<>();
        // The token argument is sent under the key shareId.
        param_map.put("shareId", token);
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("", param_map);
        HttpBus.getInstance().startHttpNormalReq(WXJDeviceHttpConfigs.URL.getDeviceShareInfo, reqBase, callback);
    }

    /**
     * 分享列表
     */
    public void getDeviceShareInfos(List<String> tokens, WXJHttpBaseInter callback) {
        HashMap<String, Object> param_map = new HashMap<>();
        // tokens goes in as a list under shareIds; an empty list is sent as it is.
        param_map.put("shareIds", tokens);
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("", param_map);
        HttpBus.getInstance().startHttpNormalReq(WXJDeviceHttpConfigs.URL.getDeviceShareInfos, reqBase, callback);
    }

    /**
     * 分享举报
     */
    public void deviceShareReport(String token, String phone, String reason, String content, WXJHttpBaseInter inter) {
        HashMap<String, String> param_map = new HashMap<>();
        // The keys do not match the parameter names: reason goes under type and content under
        // reason, while token is shareId and phone is phone.
        param_map.put("shareId", token);
        param_map.put("phone", phone);
        param_map.put("type", reason);
        param_map.put("reason", content);
        WXJBaseReqProtocol reqBase = HttpJsonData.getWXJBaseReqProtocol("", param_map);
        HttpBus.getInstance().startHttpNormalReq(WXJDeviceHttpConfigs.URL.deviceShareReport, reqBase, inter);
    }


    //创建外链
    public void externalLinkShare(CreateELReq req, WXJHttpBaseInter callback) {
        // The command sent is createExternalLink.
        postDevice(req, "createExternalLink", callback);
    }

    //获取外链列表
    public void getExternalLinkList(BaseReq req, WXJHttpBaseInter callback) {
        postDevice(req, "getExternalLinkList", callback);
    }

    //删除外链
    public void delExternalLink(ExternalListActionReq req, WXJHttpBaseInter callback) {
        postDevice(req, "delExternalLink", callback);
    }

    //设置外链登录人数限制
    public void setExtLinkUserLimit(String userLimit, WXJHttpBaseInter callback) {
        HashMap<String, Integer> hashMap = new HashMap<>();
        // userLimit is parsed with Integer.parseInt before sending, so "5" becomes
        // {extLinkUserNum: 5}. A null, empty or non-numeric string throws NumberFormatException to
        // the caller, and nothing is sent.
        hashMap.put("extLinkUserNum", Integer.parseInt(userLimit));
        postDevice(hashMap, "setExtLinkUserLimit", callback);
    }
    //外链授权
    public void exlinExteral(AuthorExternalReq params, WXJHttpBaseInter callback) {
        // The command sent is authExtLink.
        postDevice(params, "authExtLink", callback);
    }

    //获取视频监控列表
    public void loadVideoSurveillanceList(BaseReq req, WXJHttpBaseInter callback) {
        // The command sent is getVideoList; loadVideoSurveillanceInfo below sends {equId: equId}
        // as getVideoInfo.
        postDevice(req, "getVideoList", callback);
    }

    //获取视频监控  设备信息
    public void loadVideoSurveillanceInfo(String equId, WXJHttpBaseInter callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("equId", equId);
        postDevice(params, "getVideoInfo", callback);
    }

    /**
     * 创建网页转pdf任务
     */
    public void createUrlToPdfTask(String name, String url, boolean isSupportJS, WXJHttpBaseInter inter) {
        // Payload keys are title (from name), url, and isSupportJS as a boolean.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("title", name);
        hashMap.put("url", url);
        hashMap.put("isSupportJS", isSupportJS);
        postDevice(hashMap, "createUrlToPdfTask", inter);
    }

    public void getUrlToPdfList(int pageNo, int pageSize, WXJHttpBaseInter inter) {
        // Paged listing with a page number and size set by the caller.
        HashMap<String, Integer> hashMap = new HashMap<>();
        hashMap.put("pageNo", pageNo);
        hashMap.put("pageSize", pageSize);
        postDevice(hashMap, "getUrlToPdfList", inter);
    }

    /**
     * Blocking overload with a fixed page size of 60; it returns only the data string.
     */
    public String getUrlToPdfList(int pageNo) {
        HashMap<String, Integer> hashMap = new HashMap<>();
        hashMap.put("pageNo", pageNo);
        hashMap.put("pageSize", 60);
        return postDeviceSync(hashMap, "getUrlToPdfList");
    }


    public void delUrlToPdfTask(List list, WXJHttpBaseInter inter) {
        // The list is sent under urlToPdfIds as given; the raw List type puts no check on element
        // type.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("urlToPdfIds", list);
        postDevice(hashMap, "delUrlToPdfTask", inter);
    }

    public void retryUrlToPdfTask(int id, boolean isSupportJS, WXJHttpBaseInter inter) {
        // Sends {id, isSupportJS} for one task.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", id);
        hashMap.put("isSupportJS", isSupportJS);
        postDevice(hashMap, "retryUrlToPdfTask", inter);
    }

    public void getFileInfoForId(int id, WXJHttpBaseInter inter) {
        // The key sent is fileId, although the parameter is named id.
        HashMap<String, Integer> hashMap = new HashMap<>();
        hashMap.put("fileId", id);
        postDevice(hashMap, "getFileInfoForId", inter);
    }

    public void checkTianYiYunPan(WXJHttpBaseInter inter) {
        // Sends an empty raw HashMap rather than an empty Object as payload, under a command name
        // that differs from the Java method name.
        postDevice(new HashMap(), "startAnCheckTianYiYun", inter);
    }
}
