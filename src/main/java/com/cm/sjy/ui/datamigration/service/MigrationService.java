/*
 * Sends the migration commands to a device and holds the shared constant names used by the
 * migration screens. Task creation, cancel, progress and completion all post a command name from
 * CmdNames through DeviceCmdAgent.postDevice with a 30000 ms timeout. When the disk-info query is
 * not for the source device, it builds a direct HTTP request to the device's check-connect address
 * instead.
 */
package com.cm.sjy.ui.datamigration.service;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.HttpJsonData;
import com.cm.sjy.http.WXJDeviceHttpConfigs;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.protocol.wxj.WXJBaseReqProtocol;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.gson.JsonHelpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MigrationService {

    /**
     * For the source device the command goes through DeviceCmdAgent; otherwise the request is sent
     * straight to the given device's address.
     */
    public void getTransferDiskInfo(WXJHttpBaseInter baseInter, DeviceModel deviceModel,boolean isSourceDevice) {
        if (isSourceDevice) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("isSourceDevice", true);
            DeviceCmdAgent.postDevice(map, CmdNames.getTransferDiskInfo, baseInter);
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("isSourceDevice", false);
            WXJBaseReqProtocol baseReqProtocol = HttpJsonData.getWXJBaseReqProtocol(deviceModel.getDeviceId(), CmdNames.getTransferDiskInfo, map);
            String host = deviceModel.getCheckConnectIp(true);
            String port = deviceModel.getCheckConnectPort(true, false);
            String requetUrl = HttpBus.replaceWXJUrlHost(WXJDeviceHttpConfigs.URL.BASE_DIRECT_TRANSFER_URL, host, port);
            // The URL switches to https only when no device URL is configured and the device is a
            // CMP device or uses https.
            if (WXJDeviceHttpConfigs.deviceUrl() == null && (CMDeviceUtils.isCMP(deviceModel.deviceSN) || deviceModel.isUsedHttps())) {
                requetUrl = requetUrl.replaceFirst("http://", "https://");
            }
            // The protocol object is serialised with Gson and re-parsed into a JSONObject. If
            // parsing fails the exception is printed and jsonObject stays null.
            String json = JsonHelpUtil.formatGson().create().toJson(baseReqProtocol);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            HttpBus.getInstance().executeHttpRequest(requetUrl, jsonObject, 30000, baseInter, true);
        }
    }

    public void createTransferTask(CreateTransferTaskReq createTransferTaskReq, WXJHttpBaseInter baseInter) {
        DeviceCmdAgent.postDevice(createTransferTaskReq , CmdNames.createTransferTask, baseInter,30000);
    }


    /**
     * 取消迁移任务
     */
    public void cancleTransferTask(String taskId, WXJHttpBaseInter baseInter) {
        MethodUtils.onUMengEvent(WorkApp.getContext(),"EVENT_386_5");

        HashMap<String, String> map = new HashMap<>();
        map.put("taskId", taskId);
        DeviceCmdAgent.postDevice(map, CmdNames.cancleTransferTask, baseInter,30000);
    }


    /**
     * Posts only the taskId, in the same request shape as cancel and complete.
     */
    public void transferProgressInfo(String taskId, WXJHttpBaseInter baseInter) {
        HashMap<String, String> map = new HashMap<>();
        map.put("taskId", taskId);
        DeviceCmdAgent.postDevice(map, CmdNames.transferProgressInfo, baseInter,30000);
    }

    public void completeTransferTask(String taskId,  WXJHttpBaseInter baseInter) {
        HashMap<String, String> map = new HashMap<>();
        map.put("taskId", taskId);
        DeviceCmdAgent.postDevice(map, CmdNames.completeTransferTask, baseInter,30000);
    }



    /**
     * Each value is the command name passed along with the request.
     */
    public interface CmdNames {
        String getTransferDiskInfo = "getTransferDiskInfo";
        String createTransferTask = "createTransferTask"; // 创建迁移任务
        String transferProgressInfo = "transferProgressInfo";
        String cancleTransferTask = "cancleTransferTask"; // 取消迁移任务
        String completeTransferTask = "completeTransferTask";
    }

    /**
     * Shared key strings, so that the screens which write and read these values use the same
     * names.
     */
    public interface IntentKey {
        String diskInfoBean = "diskInfoBean";
        String transDeviceType = "transDeviceType";
        String fromDeviceInfo = "fromDeviceInfo";
        String toDeviceInfo = "toDeviceInfo";
        String taskId = "taskId";
        String progressInfoResp = "progressInfoResp";
        String toDeviceModel = "toDeviceModel";
        String toConfirmPage = "toConfirmPage";//确定页面
    }

    /**
     * CheckDevicesAndPhoneInOneWifi treats 1 as meaning that the app's current device is the
     * source.
     */
    public interface TransDeviceType{
        int FROM = 1;//源
        int TO = 2;//目标
    }
}
