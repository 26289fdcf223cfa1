/*
 * Sends external-link listing requests either through the current user's own device channel or as
 * the link owner, using credentials cached for the link. The public methods build a content map
 * and pick the route from the optional selfUser flag. The package-level helpers look up the cached
 * ExLinkTokenModel for the accessId, build a protocol from its userId and deviceId, and hand it to
 * HttpBus, either with a callback or synchronously returning an HttpSyncModel. The single instance
 * is created on first use of instance(), through the holder class.
 */
package com.cm.sjy.ui.exlink.base;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.HttpJsonData;
import com.cm.sjy.http.HttpSyncModel;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.wxj.WXJBaseReqProtocol;
import com.cm.sjy.ui.exlink.model.ExLinkTokenModel;

import java.util.HashMap;

import org.json.JSONObject;

public class ExternalLinkDeviceCmdAgent {

    private static final class Inner{
        private static ExternalLinkDeviceCmdAgent manager=new ExternalLinkDeviceCmdAgent();
    }

    public static ExternalLinkDeviceCmdAgent instance(){
        return Inner.manager;
    }

    /**
     * 是否带有外链标记 有就是外链分享的
     */
    public boolean isExternalLinkRequest(JSONObject jsonObject){
        // True only when the key exists and reads as true; an absent key gives false.
        return jsonObject.has("isExternalLink") && jsonObject.optBoolean("isExternalLink",false);
    }

    /**
     * 若有外链accessId ,若没有就返回默认的
     */
    public String getCommIdByExternalLink(JSONObject jsonObject){
       // Even with the flag set, a missing accessId falls back to WorkApp.getCommId(), so the link
       // id is returned only when the JSON carries one.
       if(isExternalLinkRequest(jsonObject)){
           return jsonObject.optString("accessId", WorkApp.getCommId());
       }
       return WorkApp.getCommId();
    }

    static  <T> void postDeviceInOtherUser(String accessId, T t, String action, WXJHttpBaseInter baseInter){
        // Reads the cached token for accessId and uses its fields directly, so a cache entry must
        // exist before either helper is called.
        ExLinkTokenModel exLinkTokenModel=ExLinkInfoTransLogic.instance().getExlinLinkCache(accessId);
        WXJBaseReqProtocol protocol=HttpJsonData.getWXJBaseReqProtocol(exLinkTokenModel.userId, action, exLinkTokenModel.deviceId, t, true);
        HttpBus.getInstance().startHttpDirectTransfer(protocol,baseInter);
    }

    static  <T> HttpSyncModel postDeviceInOtherUserSync(String accessId, T t,String action ){
        ExLinkTokenModel exLinkTokenModel=ExLinkInfoTransLogic.instance().getExlinLinkCache(accessId);
      WXJBaseReqProtocol protocol=HttpJsonData.getWXJBaseReqProtocol(exLinkTokenModel.userId, action, exLinkTokenModel.deviceId, t, true);
        return HttpBus.getInstance().startHttpDirectTransferBySync(protocol);
    }


    public void getExterLinkResList(String accessId, int pageNo, int pageSize, WXJHttpBaseInter httpBaseInter, boolean... selfUser ){
        HashMap    contentMap=new HashMap();
        contentMap.put("shareId",accessId);
        contentMap.put("pageNo",pageNo);
        contentMap.put("pageSize",pageSize);

        // With no flag, or true, the request goes to postDeviceInOtherUser with the owner's cached
        // identity; only an explicit false, as in getExterLinkResList(id, 1, 20, cb, false), uses
        // DeviceCmdAgent.postDevice.
        if(selfUser.length!=0 && !selfUser[0]){
            DeviceCmdAgent.postDevice( contentMap, "getExterLinkResList", httpBaseInter);
        }else{
            postDeviceInOtherUser(accessId, contentMap,  "getExterLinkResList", httpBaseInter);
        }
    }


    /**
     * 进入子目录的方法
     */
    public void getExterLinkResListInDir(String accessId, int fileId, int pageNo, int pageSize, WXJHttpBaseInter httpBaseInter, boolean... selfUser ){
        // Unlike the top-level list, this body carries no shareId; accessId only selects the
        // cached credentials on the other-user route.
        HashMap   contentMap=new HashMap();
        contentMap.put("fileId",fileId);
        contentMap.put("pageNo",pageNo);
        contentMap.put("pageSize",pageSize);
        if(selfUser.length!=0 && !selfUser[0]){
            DeviceCmdAgent.postDevice( contentMap, "getLinkDirPath", httpBaseInter);
        }else{
            postDeviceInOtherUser(accessId, contentMap, "getLinkDirPath", httpBaseInter);
        }
    }

    public HttpSyncModel getExterLinkResListInDirSync(String accessId, int fileId, int pageNo, int pageSize, boolean... selfUser ){
        HashMap  contentMap=new HashMap();
        contentMap.put("fileId",fileId);
        contentMap.put("pageNo",pageNo);
        contentMap.put("pageSize",pageSize);
        // Same routing rule as the async variants, but blocks the calling thread until the
        // HttpSyncModel comes back.
        if(selfUser.length!=0 && !selfUser[0]){
            return DeviceCmdAgent.postDeviceBySync(contentMap, "getLinkDirPath");
        }else{
            return postDeviceInOtherUserSync(accessId, contentMap, "getLinkDirPath");
        }
    }

}
