/*
 * Wraps the server calls for authorization management. Each method packs a command name and
 * payload into a WXJBaseReqProtocol via HttpJsonData, then hands it to the HttpBus singleton with
 * an endpoint from WXJDeviceHttpConfigs. Results arrive only through the callback.
 */
package com.cm.sjy.service;

import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.HttpJsonData;
import com.cm.sjy.http.WXJDeviceHttpConfigs;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.request.authmanager.OwnerMsgListReq;
import com.cm.sjy.protocol.request.authmanager.RemoveAuthReq;
import com.cm.sjy.protocol.wxj.WXJBaseReqProtocol;

import java.util.List;

/**
 * 授权
 */
public class AuthManagerService {

    /**
     * 用户授权列表获取
     */
    public void getAuthManager(final OwnerMsgListReq ownerMsgListReq, WXJHttpBaseInter callback) {
        // The command name is taken from the request object itself rather than fixed here.
        WXJBaseReqProtocol reqProtocol = HttpJsonData.getWXJBaseReqProtocol(ownerMsgListReq.getCmd(), ownerMsgListReq);
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.authManagerList, reqProtocol, callback);
    }

    /**
     * 获取设备ID
     */
    public void outputDevice(WXJHttpBaseInter callback) {
        WXJBaseReqProtocol reqProtocol = HttpJsonData.getWXJBaseReqProtocol("getDeviceId", new Object());
        // Unlike the other calls, this one is sent by GET with an empty Object as payload.
        HttpBus.getInstance().startHttpByGet(WXJDeviceHttpConfigs.URL.outputDevice, reqProtocol, callback);
    }

    /**
     * 删除授权列表
     */
    public void removeAuth(List<String> reqStringList, WXJHttpBaseInter callback) {
        // The id list is wrapped in a RemoveAuthReq under the fixed command ownerRemove.
        WXJBaseReqProtocol reqProtocol = HttpJsonData.getWXJBaseReqProtocol("ownerRemove", new RemoveAuthReq(reqStringList));
        HttpBus.getInstance().startHttpWAN(WXJDeviceHttpConfigs.URL.authRemove, reqProtocol, callback);
    }
}
