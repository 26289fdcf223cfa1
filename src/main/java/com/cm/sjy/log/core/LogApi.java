/*
 * Builds a log report either from a single event or from a log file on disk, and sends it through
 * LogService. Both public uploadLog methods lead into the private five-argument one. That method
 * adds the phone model, OS version, app version, account id, device id and current time. Only the
 * file-path variant passes the File along, so the success callback can delete it once the server
 * accepts it. A missing file or a read error ends the call before anything is sent.
 */
package com.cm.sjy.log.core;

import android.os.Build;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.log.bean.LogRequest;
import com.cm.sjy.log.service.LogService;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;

import org.xutils.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 日志上报
 */
public class LogApi {

    private static final String TAG = "LogApi";

    /**
     * Reports one event: tag and class say where, content what; level 1 is an error.
     */
    public void uploadLog(String tag, String className, String content, int level) {
        // No file is passed, so the success callback has nothing to delete.
        uploadLog(tag, className, content, level, null);
    }

    /**
     * Reports a log file of the app (its name as tag); the file is deleted once the server has it.
     */
    public void uploadLog(String filePath) {
        File file = new File(filePath);
        // Directories and paths that do not exist are dropped silently, without a log line.
        if (!file.isFile()) {
            return;
        }
        String content;
        try {
            // The whole file is read into memory at once and decoded as UTF-8, so the request
            // content is as large as the file.
            content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e(TAG, "read " + filePath + ": " + e);
            return;
        }
        uploadLog(file.getName(), LogUploadService.class.getSimpleName(), content, 0, file);
    }

    private void uploadLog(String tag, String className, String content, int level, File sentFile) {
        LogRequest request = new LogRequest();
        request.tag = tag;
        request.className = className;
        request.content = content;
        request.level = level;
        request.phoneModel = Build.MODEL;
        request.osVersion = Build.VERSION.RELEASE;
        request.appVersion = MethodUtils.getAppVersionName();
        request.accessId = WorkApp.accessId;
        request.deviceId = WorkApp.getDeviceModel().getDeviceId();
        // Stamped when the report is built, so a file report carries the upload time, not the time
        // its lines were written.
        request.time = System.currentTimeMillis();
        new LogService().uploadLog(request, new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int code, String info, String data) {
                if (sentFile != null) {
                    sentFile.delete();
                }
            }

            @Override
            public void onFailure(StateException e, String info) {
                // A failed upload only logs, so the file from uploadLog(String) stays on disk and
                // can be reported again.
                LogUtils.i(TAG, "uploadLog onFailure:" + info);
            }

            @Override
            public void onHttpBaseFinished(int code, String info, String data) {
                LogUtils.i(TAG, "uploadLog " + code + ":" + info);
            }

            /**
             * The reply to a report is not reported again.
             */
            @Override
            public void onHttpBaseInfo(int state, String info, RequestParams params) {
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
