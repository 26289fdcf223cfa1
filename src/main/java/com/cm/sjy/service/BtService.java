/*
 * Sends BT download-task commands to the device. Every method forwards its request with a fixed
 * command string to DeviceCmdAgent.postDevice, and the reply reaches the caller only through the
 * callback.
 */
package com.cm.sjy.service;

import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.request.PagingeReq;
import com.cm.sjy.protocol.request.bt.BaseOperatBtTaskReq;
import com.cm.sjy.protocol.request.bt.BtTaskDetailReq;
import com.cm.sjy.protocol.request.bt.BtTaskReq;
import com.cm.sjy.protocol.request.bt.SomeDeleteBtTaskReq;

/**
 * BT
 */

public class BtService {

    /**
     * 添加BT任务
     */
    public void addBtTask(BtTaskReq request, WXJHttpBaseInter callback) {
        DeviceCmdAgent.postDevice(request, "bt_AddTask", callback);
    }


    /**
     * 获取BT任务列表
     */
    public void getBtTaskList(PagingeReq request, WXJHttpBaseInter callback) {
        DeviceCmdAgent.postDevice(request, "bt_GetTaskList", callback);
    }

    /**
     * 删除，停止，开启，
     */
    public void operatBtTask(BaseOperatBtTaskReq request, WXJHttpBaseInter callback) {
        // One command, bt_OperateTask, covers delete, stop and start for a task.
        DeviceCmdAgent.postDevice(request, "bt_OperateTask", callback);
    }

    /**
     * 删除一个或多个BT任务
     */
    public void bt_DeleteTask(SomeDeleteBtTaskReq request, WXJHttpBaseInter callback) {
        // This uses its own request type and command, separate from the single-task operation
        // above.
        DeviceCmdAgent.postDevice(request, "bt_DeleteTask", callback);
    }

    /**
     * 获取订单信息
     */
    public void bt_GetTaskOrderInfo(BtTaskDetailReq request, WXJHttpBaseInter callback) {
        DeviceCmdAgent.postDevice(request, "bt_GetTaskOrderInfo", callback);
    }

    /**
     * Task details are requested with the bt_GetTorrentDetails command, not a name matching this
     * method, and the method reuses the BtTaskDetailReq type from bt_GetTaskOrderInfo.
     */
    public void bt_GetTaskDetail(BtTaskDetailReq request, WXJHttpBaseInter callback) {
        DeviceCmdAgent.postDevice(request, "bt_GetTorrentDetails", callback);
    }
}
