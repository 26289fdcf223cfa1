/*
 * Fetches cooperation-project data for the benefit plan. Both methods wrap a
 * BaseCooperationProjectsReq in the base protocol under a fixed command name, serialize it to JSON
 * with JsonHelpUtil's formatted Gson and send the string through HttpBus.startHttp. The reply goes
 * to the callback.
 */
package com.cm.sjy.service;

import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.HttpJsonData;
import com.cm.sjy.http.WXJDeviceHttpConfigs;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.request.cooperation.BaseCooperationProjectsReq;
import com.cm.sjy.protocol.wxj.WXJBaseReqProtocol;
import com.cm.sjy.utils.gson.JsonHelpUtil;

/**
 * 效益计划
 */
public class BenefitPlanService {


    /**
     * 效益计划: 获取设备的合作项目分页详情
     */
    public void getDeviceCPInfo(BaseCooperationProjectsReq benefitPlanListReq, WXJHttpBaseInter callback) {
        WXJBaseReqProtocol reqProtocol = HttpJsonData.getWXJBaseReqProtocol("getDeviceCPInfo", benefitPlanListReq);
        // The protocol is serialized here with JsonHelpUtil's configured Gson, so HttpBus receives
        // a ready JSON string.
        HttpBus.getInstance().startHttp(WXJDeviceHttpConfigs.URL.getDeviceCPInfo, JsonHelpUtil.formatGson().create().toJson(reqProtocol), callback);
    }

    /**
     * 效益计划: 分页获取合作项目
     */
    public void leftCooperationProjects(BaseCooperationProjectsReq benefitPlanListReq, WXJHttpBaseInter callback) {
        WXJBaseReqProtocol reqProtocol = HttpJsonData.getWXJBaseReqProtocol("leftCooperationProjects", benefitPlanListReq);
        // This uses the same request type as getDeviceCPInfo; only the command name and endpoint
        // differ.
        HttpBus.getInstance().startHttp(WXJDeviceHttpConfigs.URL.leftCooperationProjects, JsonHelpUtil.formatGson().create().toJson(reqProtocol), callback);
    }

}
