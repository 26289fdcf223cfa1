/*
 * Checks, before an upload, that a chosen disk serial number is one of the device's disks. The
 * check runs two ways: with a callback that either starts the upload or shows a toast, or
 * synchronously, returning an error message. Both ways use praseDiskListInfo, where null means the
 * disk matched and text means it failed.
 */
package com.cm.sjy.service;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.HttpSyncModel;
import com.cm.sjy.protocol.wxj.GetDiskListInfoReq;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadService {


    public interface UploadServiceCallBack {
        void upload();
    }

    /**
     * Sends an asynchronous disk-list query. Only onHttpBaseSuccess can run callBack.upload(), and
     * only when the parse gives no message. Otherwise the message is shown as a toast, and
     * onFinish does nothing.
     */
    public void vailSerial(final String diskSerial, final UploadServiceCallBack callBack) {

        //先检查磁盘是否存在
        GetDiskListInfoReq getDiskListInfoReq = new GetDiskListInfoReq(1);
        DeviceCmdAgent.getInstance().getDiskListInfo(getDiskListInfoReq, new ActionWithCodeCallBack() {
            @Override
            public void onHttpBaseSuccess(int code, String info, String s) throws JSONException {
                String msg = praseDiskListInfo(diskSerial, s);
                if (StringUtils.isEmptyOrNull(msg)) {
                    if (callBack != null) {
                        callBack.upload();
                    }
                } else {
                    MethodUtils.showToast(WorkApp.getContext(), msg);
                }
            }

            @Override
            protected void onFinish(int code, String info, String s) {
            }
        });
    }

    /**
     * With checkSerialNo false, no query is sent and the upload callback runs at once.
     */
    public void vailSerial(String diskSerial, UploadServiceCallBack callBack, boolean checkSerialNo) {
        if (checkSerialNo) {
            vailSerial(diskSerial, callBack);
        } else {
            if (callBack != null) {
                callBack.upload();
            }
        }
    }

    /**
     * Returns null on a match, the "not used disk" text for an empty list, and the "select disk
     * error" text when nothing matches. A match needs the current device id to equal the stored
     * "lastDeviceDisk" and a disk whose serialNo equals diskSerial. A missing "list" key throws
     * JSONException to the caller.
     */
    private String praseDiskListInfo(final String diskSerial, String data) throws JSONException {
        String result = null;
        JSONObject jsonObject = new JSONObject(data);
        JSONArray jsonArray = jsonObject.getJSONArray("list");
        if (jsonArray != null && jsonArray.length() > 0) {
            boolean hasSelectSerNo = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject diskInfo = jsonArray.getJSONObject(i);
                String devicemodel = WorkApp.getDeviceModel().getDeviceId();
                String lastDeviceDisk = WorkApp.getShare().getString("lastDeviceDisk");
                if (devicemodel.equals(lastDeviceDisk)
                        && diskSerial.equals(diskInfo.optString("serialNo"))) {
                    hasSelectSerNo = true;
                    break;
                }
            }
            if (!hasSelectSerNo) {
                result = MethodUtils.getString(R.string.select_disk_error);
            }
        } else {
            result = MethodUtils.getString(R.string.not_has_used_disk);
        }
        return result;
    }


    /**
     * Blocks on the disk-list query and returns the error text, or null when checkSerialNo is
     * false or the disk matches. A no-P2P-permission code gives "upload fail" plus the server
     * info. Empty data gives the disk-selection error. If parsing throws, msg stays null.
     */
    public String getDiskListInfoSync(final String diskSerial, boolean checkSerialNo) {

        String msg = null;
        if (checkSerialNo) {
            //先检查磁盘是否存在
            GetDiskListInfoReq getDiskListInfoReq = new GetDiskListInfoReq(1);
            HttpSyncModel httpSyncModel = DeviceCmdAgent.getInstance().getDiskListInfoSync(getDiskListInfoReq);

            if (httpSyncModel.code == ExceptionCom.ServerResponseCode.CMP_NO_P2P_PERMISSION) {
                msg = MethodUtils.getString(R.string.upload_fail)+" "+httpSyncModel.info;
            } else {
                if (!StringUtils.isEmptyOrNull(httpSyncModel.data)) {
                    try {
                        msg = praseDiskListInfo(diskSerial, httpSyncModel.data);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                } else {
                    msg = MethodUtils.getString(R.string.select_disk_error);
                }
            }
        }
        return msg;
    }

}
