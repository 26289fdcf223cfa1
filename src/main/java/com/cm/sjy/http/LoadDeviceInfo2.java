/*
 * Fetches status from the connected device through DeviceCmdAgent and spreads the parsed results
 * into app-wide state: CMDeviceUtils, the WorkApp device model and the WorkApp shared store.
 * getDeviceInfo2 first requests the disk list, except on CM1 devices. That callback's onFinish
 * then requests device info 2, so the collected disk beans are ready to attach to the parsed
 * response. praseDeviceInfo2 reconciles the remembered default disk, copies network, port,
 * permission and migration fields onto the device model, and reports to resultListener. The same
 * request's onFinish then posts a disk event and queries the U disk paths. The diskSerial field is
 * shared between construction, parsing and the success report.
 */
package com.cm.sjy.http;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.response.DiskInfoBean;
import com.cm.sjy.protocol.response.GetDeviceInfo2Resp;
import com.cm.sjy.protocol.response.GetExternalDevice2Resp;
import com.cm.sjy.protocol.response.GetUDiskRootPathResp;
import com.cm.sjy.protocol.wxj.GetDeviceInfoResponse;
import com.cm.sjy.protocol.wxj.GetDiskListInfoReq;
import com.cm.sjy.protocol.wxj.GetUDiskPathReq;
import com.cm.sjy.ui.datamigration.DataMigrationActivity;
import com.cm.sjy.ui.datamigration.service.ProgressInfoResp;
import com.cm.sjy.ui.more.upnp.VirtualServerFragment;
import com.cm.sjy.ui.remote.HomeTabFilePageMenuLogic;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class LoadDeviceInfo2 {
    /**
     * Receives the disk serial on success or an error string; when null, results only reach the
     * shared state.
     */
    OnResultListener resultListener;
    /**
     * Serial given at construction; if it is empty, praseDeviceInfo2 fills it from the first
     * response disk with a non-empty serial, and this value is what resultListener receives.
     */
    private String diskSerial;
    /**
     * Receives the status code of the U disk path query in getUDisk; set it through setListener
     * before that request completes.
     */
    OnUDiskResultListener listener;

    /**
     * Leaves both listeners and diskSerial null, so results go only to shared state and diskSerial
     * is filled during parsing.
     */
    public LoadDeviceInfo2() {

    }

    public LoadDeviceInfo2(String diskSerial, OnResultListener resultListener) {
        this.diskSerial = diskSerial;
        this.resultListener = resultListener;
    }

    public void getDeviceInfo2() {
        // CM1 devices skip the disk list request; an empty list is passed on, so the stored
        // response ends up with no disk info.
        if (CMDeviceUtils.isCM1()) {
            loadDeviceInfo2(new ArrayList<>(), null);
            return;
        }
        /**
         * 先加载硬盘信息
         */
        LogUtils.d("先加载磁盘信息");
        DeviceCmdAgent.getInstance().getDiskListInfo(new GetDiskListInfoReq(2), new GetDiskListWXJHttpBaseInter() {
            // Collects parsed disks across this listener's callbacks; whatever has been collected
            // when onFinish fires is handed on, possibly empty.
            List<DiskInfoBean> diskInfoBeans = new ArrayList<>();


            @Override
            public void onFinish() {
                // Device info 2 is requested only after the disk list callback finishes; this
                // chaining is what lets praseDeviceInfo2 attach the disk beans.
                loadDeviceInfo2(diskInfoBeans, null);
            }


            @Override
            public void onHttpBaseSuccess(int method_type, String tag, String body) throws JSONException {
                super.onHttpBaseSuccess(method_type, tag, body);
                try {
                    JSONObject obj = new JSONObject(body);
                    // getJSONArray throws when "list" is missing; the catch below then leaves the
                    // collected list empty.
                    JSONArray diskList = obj.getJSONArray("list");
                    if (diskList != null && diskList.length() > 0) {
                        for (int i = 0; i < diskList.length(); i++) {
                            DiskInfoBean diskInfoBean = praseDiskInfoBean(diskList.optJSONObject(i));
                            diskInfoBeans.add(diskInfoBean);
                            // On CMP devices only the first disk (index 0) is stored as this
                            // device's remembered disk.
                            if (CMDeviceUtils.isCMP()) {
                                if (i == 0) {
                                    saveDeviceDisk(WorkApp.getDeviceModel().getDeviceId(), diskInfoBean.getSerialNo(), diskInfoBean.getName(), diskInfoBean.getDiskSn());
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpBaseFinished(int method_type, String tag, String body) {
                super.onHttpBaseFinished(method_type, tag, body);
            }

            @Override
            public void onFailure(StateException err, String tag) {
            }
        });
    }

    /**
     * Requests device info 2 without a disk list; the non-null info listener selects the light
     * path in loadDeviceInfo2, which keeps the stored disk info and skips the event and the U disk
     * query.
     */
    public void onlyloadDeviceInfo2(OnResulInfoListener resultListener) {
        loadDeviceInfo2(null, resultListener);
    }

    /**
     * Two modes, chosen by infoListener: null runs full parsing plus the event and U disk query,
     * and non-null only refreshes the stored response and hands it back.
     */
    private void loadDeviceInfo2(List<DiskInfoBean> diskInfoBeans, OnResulInfoListener infoListener) {
        DeviceCmdAgent.getInstance().getDeviceInfo2(new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                if (infoListener == null) {
                    EventBus.getDefault().post(new HomeTabFilePageMenuLogic.HasDiskInfoListEvent());
                    // The U disk query runs only in full mode, after the device info request has
                    // finished.
                    getUDisk();
                }
            }

            @Override
            public void onHttpBaseSuccess(int method_type, String tag, String body) throws JSONException {
                if (infoListener == null) {
                    praseDeviceInfo2(body, diskInfoBeans);
                } else {
                    GetDeviceInfo2Resp resp = null;
                    try {
                        resp = GsonUtils.createGson().fromJson(body, GetDeviceInfo2Resp.class);
                        // This mode fetched no disk list, so the previously stored disk info is
                        // carried over onto the fresh response before it replaces the stored one.
                        resp.setDiskInfo(CMDeviceUtils.getDeviceInfo2().getDiskInfo());
                        CMDeviceUtils.setDeviceInfo2(resp);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        // If parsing threw or Gson returned null, for example for an empty body,
                        // the stored response is handed back instead. If only the carry-over above
                        // failed, the parsed response is returned unstored.
                        if (resp == null) {
                            resp = CMDeviceUtils.getDeviceInfo2();
                        }
                    }
                    infoListener.onHttpBaseSuccess(resp);
                }
            }

            @Override
            public void onHttpBaseFinished(int method_type, String tag, String body) {
                super.onHttpBaseFinished(method_type, tag, body);
                if (resultListener != null) resultListener.onHttpError(tag);
            }

            @Override
            public void onFailure(StateException err, String body) {
                // The failure body is forwarded as the error text.
                if (resultListener != null) resultListener.onHttpError(body);
            }
        });
    }

    /**
     * Maps one disk JSON object into a bean; opt* calls yield "" or 0 for missing keys rather than
     * throwing. "partitionNum" is stored as the position.
     */
    private DiskInfoBean praseDiskInfoBean(JSONObject diskJson) {
        DiskInfoBean diskInfoBean = new DiskInfoBean();
        diskInfoBean.setSerialNo(diskJson.optString("serialNo"));
        diskInfoBean.setPosition(diskJson.optInt("partitionNum"));
        diskInfoBean.setDiskSn(diskJson.optString("diskSn"));
        diskInfoBean.setName(diskJson.optString("name"));
        diskInfoBean.setPath(diskJson.optString("path"));
        diskInfoBean.setStatus(diskJson.optInt("status"));
        diskInfoBean.setCapacity(diskJson.optLong("capacity"));
        diskInfoBean.setUserdCapacity(diskJson.optLong("userdCapacity"));
        diskInfoBean.setInternalPath(diskJson.optString("internalPath"));
        diskInfoBean.setDiskMountStatus(diskJson.optString("diskMountStatus"));
        return diskInfoBean;
    }


    /**
     * Parses the device info 2 body, updates the remembered default disk, then copies response
     * fields onto shared state. Any exception is reported to resultListener as an error.
     */
    private void praseDeviceInfo2(String body, List<DiskInfoBean> diskInfoBeans) {
        try {
            GetDeviceInfo2Resp resp = GsonUtils.createGson().fromJson(body, GetDeviceInfo2Resp.class);
            // Disk reconciliation runs only when this is not the first device and the response
            // lists disks; otherwise the else branch may drop the disk cache.
            if (WorkApp.isNotFirstDevice() && resp.getDiskInfo() != null && resp.getDiskInfo().size() > 0) {
                List<DiskInfoBean> respDiskInfos = resp.getDiskInfo();
                String diskSerial = WorkApp.getShare().getString("diskSerial");
                String lastDeviceDisk = WorkApp.getShare().getString("lastDeviceDisk");
                String diskSn = WorkApp.getShare().getString("diskSn");
                String diskName = WorkApp.getShare().getString("diskName");
                // Stays true unless a response disk matches every remembered field, in which case
                // nothing is rewritten.
                boolean needClearDeviceDisk = true;
                String newDeviceDisk = null;
                String newSerialNo = null;
                String newDiskSn = null;
                for (int i = 0; i < respDiskInfos.size(); i++) {
                    DiskInfoBean diskInfoBean = respDiskInfos.get(i);
                    // Fills the field, not the local diskSerial below, which is the remembered
                    // value and shadows it.
                    if (StringUtils.isEmptyOrNull(this.diskSerial) && !StringUtils.isEmptyOrNull(diskInfoBean.getSerialNo())) {
                        this.diskSerial = diskInfoBean.getSerialNo();
                    }
                    String serialNo = diskInfoBean.getSerialNo();
                    String name = diskInfoBean.getName();
                    String thisDiskSn = diskInfoBean.getDiskSn();
                    // && binds tighter than ||, so the first disk with a serial is always taken as
                    // the candidate. A later disk replaces it only when the remembered disk
                    // belongs to this device and its diskSn matches. Example: disks A(sn1), B(sn2)
                    // with remembered diskSn sn2 for this device gives candidate B.
                    if (StringUtils.isEmpty(newSerialNo) || !StringUtils.isEmpty(lastDeviceDisk) && !StringUtils.isEmpty(diskSn) && lastDeviceDisk.equals(WorkApp.getDeviceModel().getDeviceId()) && diskSn.equals(thisDiskSn)) {
                        newDeviceDisk = name;
                        newDiskSn = thisDiskSn;
                        newSerialNo = serialNo;
                    }
                    // If any remembered value is empty, the loop stops after the first disk, so
                    // that disk becomes the saved default.
                    if (!StringUtils.isEmpty(lastDeviceDisk) && !StringUtils.isEmpty(diskSn) && !StringUtils.isEmpty(diskSerial)) {
                        // An exact match on device, serial, name and diskSn keeps the remembered
                        // disk as is.
                        if (!StringUtils.isEmpty(lastDeviceDisk) && !StringUtils.isEmpty(diskSn) && !StringUtils.isEmpty(diskSerial) && !StringUtils.isEmpty(diskName) && lastDeviceDisk.equals(WorkApp.getDeviceModel().getDeviceId()) && diskSerial.equals(serialNo) && diskName.equals(name) && diskSn.equals(thisDiskSn)) {
                            needClearDeviceDisk = false;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // Without an exact match, the candidate is saved as the new remembered disk,
                // provided it has both a diskSn and a serial.
                if (needClearDeviceDisk && !StringUtils.isEmpty(newDiskSn) && !StringUtils.isEmpty(newSerialNo)) {
                    GetDiskListWXJHttpBaseInter.saveDeviceDisk(WorkApp.getDeviceModel().getDeviceId(), newSerialNo, newDeviceDisk, newDiskSn);
                }
            } else {
                // When the remembered disk belongs to another device, or none is remembered
                // (equals on null is false), the disk flag and cache are cleared.
                if (!WorkApp.getDeviceModel().getDeviceId().equals(WorkApp.getShare().getString("lastDeviceDisk"))) {
                    WorkApp.getShare().remove("hasDisk");
                    GetDiskListWXJHttpBaseInter.removDeviceDiskCache();
                }
            }
            // The stored response carries the disk list from the separate disk request, not the
            // disks inside this body; those were used only for reconciliation above.
            resp.setDiskInfo(diskInfoBeans);
            CMDeviceUtils.setDeviceInfo2(resp);
            saveCacheDeviceInfo2(resp);
            WorkApp.getDeviceModel().setLocalAT(resp.localAT);
            /**
             * 如果接口返回了扩展端口信息则更新, 否则用之前的扩展端口信息
             */
            try {
                // The raw body is parsed again to test whether the keys are present, so absent
                // port info keeps the previous values. A non-object value makes optJSONObject
                // return null, and the resulting exception is caught here.
                JSONObject obj = new JSONObject(body);
                if (obj.has("portInfo")) { // 返回信息中有扩展端口信息才设置, 否则不用此次不接口设置
                    JSONObject portInfo = obj.optJSONObject("portInfo");
                    WorkApp.getDeviceModel().portInfo = portInfo.toString();
                }

                if (obj.has("upnpPortinfo")) {
                    JSONObject upnpPortinfo = obj.optJSONObject("upnpPortinfo");
                    WorkApp.getDeviceModel().upnpPortinfo = upnpPortinfo.toString();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // A value of -1 leaves the previous protocol unchanged; the same rule applies to
            // upnpState, disExtranetAccess and devicePermission below.
            if (resp.protocol != -1) {
                WorkApp.getDeviceModel().protocol = resp.protocol;
            }
            // Overwritten unconditionally; getDeviceInfo writes the same flag, so when both run,
            // the last response wins.
            WorkApp.hasOperateCode = resp.hasOperateCode;

            if (resp.upnpState != -1) { // 网关参数获取不到, 就不修改原有的网关
                WorkApp.getDeviceModel().setUpnpState(resp.upnpState);
                WorkApp.getDeviceModel().upnpPort = resp.upnpPort;
            }

            // Overwritten even if the response has no value.
            WorkApp.getDeviceModel().realIp = resp.realIp;

            if (resp.disExtranetAccess != -1) {
                WorkApp.getDeviceModel().disExtranetAccess = resp.disExtranetAccess;
                if (WorkApp.getDeviceModel().disExtranetAccess == 1) { // 禁用外网连接
                    // The LAN-only toast appears only when the current link is remote or near-by
                    // UPnP; it is posted through x.task() rather than shown from this callback.
                    if (InfoTransLogic.getInstance().isDistal() || InfoTransLogic.getInstance().isNear_UPNP()) {
                        x.task().post(new Runnable() {
                            @Override
                            public void run() {
                                MethodUtils.showToast(AllActivity.getTopActivity(), R.string.device_is_only_lan_setTips2);
                            }
                        });
                    }
                }
            }

            // Runs after the UPnP state and port updates above so the virtual server settings use
            // them.
            VirtualServerFragment.setVirtualServerToUPnp(WorkApp.getDeviceModel()); // 设置虚拟端口到UPnP
            // The migration screen opens when a transfer task id is present and the user is admin
            // or tranStatus is below 6; a non-admin with tranStatus 7 gets no screen.
            if (!StringUtils.isEmptyOrNull(resp.transTaskId) && (CMDeviceUtils.isDeviceAdmin() || resp.tranStatus < 6)) {
                DeviceModel transDevice = new DeviceModel();
                transDevice.deviceSN = resp.transDevSN;
                ProgressInfoResp info = new ProgressInfoResp();
                info.setTaskId(resp.transTaskId);
                DataMigrationActivity.startActivity(AllActivity.getTopActivity(), transDevice, info, resp.transDeviceType);
            }
            WorkApp.getDeviceModel().setLocationIp(resp.getLocationIp());
            // Any value other than -1 and 1 maps to 0; for example, 2 stores 0.
            if (resp.devicePermission != -1) {
                if (resp.devicePermission == 1) {
                    WorkApp.getDeviceModel().setDevicePermission(1);
                } else {
                    WorkApp.getDeviceModel().setDevicePermission(0);
                }
            }
            if (resultListener != null) {
                resultListener.onHttpBaseSuccess(diskSerial);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
            if (resultListener != null) resultListener.onHttpError(e.toString());
        }
    }

    /**
     * Callback for the full parsing path; the disk serial may be the one filled in during parsing.
     */
    public interface OnResultListener {
        void onHttpBaseSuccess(String diskSerial);

        void onHttpError(String error);
    }

    public void setListener(OnUDiskResultListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for onlyloadDeviceInfo2; it receives the fresh response or the stored fallback.
     */
    public interface OnResulInfoListener {
        void onHttpBaseSuccess(GetDeviceInfo2Resp getDeviceInfo2Resp);
    }

    /**
     * Receives the raw status code from the U disk or external device request.
     */
    public interface OnUDiskResultListener {
        void onFinish(int type);
    }

    /**
     * Stores the plain device info response globally and updates hasOperateCode; failures are
     * ignored.
     */
    public void getDeviceInfo() {
        DeviceCmdAgent.getInstance().getDeviceInfo(new WXJHttpBaseInter() {

            @Override
            public void onFinish() {

            }

            @Override
            public void onHttpBaseSuccess(int method_type, String tag, String body) throws JSONException {
                GetDeviceInfoResponse response = new Gson().fromJson(body, GetDeviceInfoResponse.class);
                WorkApp.setGetDeviceInfoResponse(response);
                WorkApp.hasOperateCode = response.hasOperateCode;
            }

            @Override
            public void onHttpBaseFinished(int method_type, String tag, String body) {
                super.onHttpBaseFinished(method_type, tag, body);
            }

            @Override
            public void onFailure(StateException err, String body) {
            }
        });
    }

    /**
     * Queries external devices with an empty request object; the listener gets the code whether or
     * not the call succeeded, and parse errors are only logged.
     */
    public static void getExternalDevice(final OnUDiskResultListener listener) {
        DeviceCmdAgent.postDevice(new Object(), "getExternalDevice2", new ActionWithCodeCallBack() {

            @Override
            protected void onFinish(int code, String msg, String body) {
                if (isSuccess()) {
                    try {
                        GetExternalDevice2Resp getExternalDeviceResp = GsonUtils.createGson().fromJson(body, GetExternalDevice2Resp.class);
                        CMDeviceUtils.setExternalDevice(getExternalDeviceResp);
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                    }
                }
                if (listener != null) listener.onFinish(code);
            }
        }, 3000);
    }

    /**
     * 外置U盘信息
     */
    public void getUDisk() {
        // On a non-success status the stored U disk paths are set to null, so earlier entries do
        // not linger.
        DeviceCmdAgent.getInstance().getOutsideDir(new GetUDiskPathReq(""), new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int status, String msg, String body) {
                if (isSuccess()) {
                    try {
                        GetUDiskRootPathResp getUDiskRootPathResp = GsonUtils.createGson().fromJson(body, GetUDiskRootPathResp.class);
                        CMDeviceUtils.setUDiskRootPathResp(getUDiskRootPathResp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CMDeviceUtils.setUDiskRootPathResp(null);
                }
                if (listener != null) listener.onFinish(status);
            }
        });
    }

    /**
     * Fires three independent requests without waiting on each other; their callbacks may finish
     * in any order.
     */
    public void loadDeviceInfo() {
        getExternalDevice(null);
        getDeviceInfo();
        getDeviceInfo2();
    }

    /**
     * 获取硬盘信息，为了上传设备时
     */
    public void loadDiskInfoToUpload() {
        // Posts the whole disk-then-info chain through x.task() instead of starting it on the
        // caller's stack.
        x.task().post(() -> {
            getDeviceInfo2();
        });
    }

    /**
     * 获取硬盘和U盘
     */
    public void loadDiskAndUDisk() {
        // Same chain as loadDiskInfoToUpload; the U disk query runs at the end of that chain.
        x.task().post(() -> {
            getDeviceInfo2();
        });
    }

    /**
     * 合并获取盘信息和u盘信息
     */
    private void getDeviceInfo3() {
        // Handles one combined response whose sections each have their own try, so a bad section
        // does not block the others. The whole body then goes to praseDeviceInfo2, which reads
        // device info 2 fields from its top level. Unlike the chained path, no event or U disk
        // query follows.
        DeviceCmdAgent.getInstance().getDeviceInfo3(new WXJHttpBaseInter() {
            HashMap<String, MultipleMenuItem.DiskForFileItem> map = new HashMap<>();

            @Override
            public void onHttpBaseSuccess(int method_type, String tag, String body) throws JSONException {
                try {
                    JSONObject bodyJson = new JSONObject(body);
                    JSONObject externalInfo = bodyJson.optJSONObject("externalInfo");
                    JSONObject deviceInfo = bodyJson.optJSONObject("deviceInfo");
                    JSONArray listPath = bodyJson.optJSONArray("exterllistPath");
                    JSONObject DiskListInfo = bodyJson.optJSONObject("DiskListInfo");
                    if (externalInfo != null) {
                        try {
                            GetExternalDevice2Resp getExternalDeviceResp = GsonUtils.createGson().fromJson(externalInfo.toString(), GetExternalDevice2Resp.class);
                            CMDeviceUtils.setExternalDevice(getExternalDeviceResp);
                        } catch (Throwable e) {
                            LogUtils.e(e.toString());
                        }
                    }
                    if (deviceInfo != null) {
                        try {
                            GetDeviceInfoResponse response = new Gson().fromJson(deviceInfo.toString(), GetDeviceInfoResponse.class);
                            WorkApp.setGetDeviceInfoResponse(response);
                            WorkApp.hasOperateCode = response.hasOperateCode;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    if (listPath != null) {
                        try {
                            GetUDiskRootPathResp getUDiskRootPathResp = new GetUDiskRootPathResp();
                            // The TypeToken keeps the list's element type for Gson at runtime.
                            List<GetUDiskRootPathResp.UDiskEntity> entityList = GsonUtils.createGson().fromJson(listPath.toString(), new TypeToken<List<GetUDiskRootPathResp.UDiskEntity>>() {
                            }.getType());
                            getUDiskRootPathResp.listPath = entityList;
                            CMDeviceUtils.setUDiskRootPathResp(getUDiskRootPathResp);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    List<DiskInfoBean> diskInfoBeans = new ArrayList<>();
                    if (DiskListInfo != null) {
                        try {
                            // getJSONArray throws when "list" is missing; the catch then leaves
                            // the disk list empty.
                            JSONArray diskList = DiskListInfo.getJSONArray("list");
                            if (diskList != null && diskList.length() > 0) {
                                for (int i = 0; i < diskList.length(); i++) {
                                    DiskInfoBean diskInfoBean = praseDiskInfoBean(diskList.optJSONObject(i));
                                    diskInfoBeans.add(diskInfoBean);
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    praseDeviceInfo2(body, diskInfoBeans);
                } catch (Throwable e) {
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                    if (resultListener != null) resultListener.onHttpError(e.toString());
                }
            }

            @Override
            public void onHttpBaseFinished(int method_type, String tag, String body) {
                super.onHttpBaseFinished(method_type, tag, body);
                if (resultListener != null) resultListener.onHttpError(tag);
            }

            @Override
            public void onFailure(StateException err, String body) {
                if (resultListener != null) resultListener.onHttpError(body);

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Keys the cache by access id and device id, so each account and device pair has its own
     * entry; nothing is saved when the device id is empty.
     */
    public static void saveCacheDeviceInfo2(GetDeviceInfo2Resp resp) {
        try {
            String devId = WorkApp.getDeviceModel().getDeviceId();
            if (!StringUtils.isEmptyOrNull(devId)) {
                WorkApp.getShare().saveDao(WorkApp.accessId + "_cacheDeviceInfo2_" + devId, resp);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores from cache only when the current response has userNum 0 and the cached one does
     * not. For example, current 0 and cached 3 restores the cache, while current 2 leaves it
     * untouched.
     */
    public static void loadCacheDeviceInfo2() {
        try {
            GetDeviceInfo2Resp currentInfo = CMDeviceUtils.getDeviceInfo2();
            if (currentInfo.userNum == 0) {
                String devId = WorkApp.getDeviceModel().getDeviceId();
                GetDeviceInfo2Resp resp = loadCacheDeviceInfo2(WorkApp.accessId, devId);
                if (resp != null && resp.userNum != 0) {
                    CMDeviceUtils.setDeviceInfo2(resp);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads with the same key format that saveCacheDeviceInfo2 writes; the result may be null when
     * nothing was saved.
     */
    public static GetDeviceInfo2Resp loadCacheDeviceInfo2(String accessId, String devId) {
        return WorkApp.getShare().getDao(accessId + "_cacheDeviceInfo2_" + devId, GetDeviceInfo2Resp.class);
    }

}
