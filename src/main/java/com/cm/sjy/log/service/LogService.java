/*
 * Sends one log upload request. uploadLog wraps the LogRequest in a protocol object under the
 * command name uploadLog, turns it into JSON with the shared Gson setup, and posts it to
 * Contants.LOG_OUT_URL through the HttpBus singleton. The listener receives the outcome.
 */
package com.cm.sjy.log.service;

import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.HttpJsonData;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.log.bean.LogRequest;
import com.cm.sjy.log.core.Contants;
import com.cm.sjy.protocol.wxj.WXJBaseReqProtocol;
import com.cm.sjy.utils.gson.JsonHelpUtil;

public class LogService {

    public void uploadLog(LogRequest request, WXJHttpBaseInter listener) {
        WXJBaseReqProtocol logProtocol = HttpJsonData.getWXJBaseReqProtocol(Contants.CmdName.uploadLog, request);
        String reqString = JsonHelpUtil.formatGson().create().toJson(logProtocol);
        HttpBus.getInstance().startHttp(Contants.LOG_OUT_URL, reqString, listener);
    }

}
