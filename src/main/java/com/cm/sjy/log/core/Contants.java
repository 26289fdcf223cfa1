/*
 * Holds the log upload endpoint. HOST is chosen by LogUtils.isWyxj and passed through
 * WXJDeviceHttpConfigs.server.
 */
package com.cm.sjy.log.core;

import com.cm.sjy.utils.LogUtils;

public class Contants {

    /**
     * Evaluated once when the class loads, so a later change to LogUtils.isWyxj does not change
     * HOST or LOG_OUT_URL.
     */
    public static final String HOST = com.cm.sjy.http.WXJDeviceHttpConfigs.server("https://" + (LogUtils.isWyxj ? "api-one.service.example" : "api-two.service.example"));

    public static final String LOG_OUT_URL = HOST + "/api/v2/tomcat/system/error-log-out";

    public interface CmdName {
        String uploadLog = "uploadLog";
    }

}
