/*
 * Keeps a local folder of home-screen ad images in step with the server's list for a logged-in
 * user. loadingImg posts the device type and, when known, the current city. Its success callback
 * first deletes the files of previously cached ads whose end time has passed. It then saves the
 * new list under the "load_imgs" key and starts one background thread per image not yet on disk.
 * Each thread fetches bytes through getImage and readStream and stores them with writeImageToDisk,
 * and the saved list is what the next call's expiry sweep reads.
 */
package com.cm.sjy.dao;

import android.text.TextUtils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.HttpBaseInter;
import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.HttpJsonData;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJDeviceHttpConfigs;
import com.cm.sjy.model.LoadImgModel;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 首页广告
 *
 */

public class DownloadImgManager {
    /**
     * Does nothing unless a user is logged in, so no request is sent and neither the cache nor the
     * files change.
     */
    public void loadingImg() {
        if (!CMDeviceUtils.isLoginNoToast()) {
            LogUtils.i("loadingImg----sjy-web-no-login");
            return;
        }
        JSONObject jsonObject = HttpJsonData.getJsonBase();
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("type", "ANDROID");
            // The position is added only for a non-empty city name; otherwise the request carries
            // only the type.
            if (WorkApp.localtionModel.CityName != null && !TextUtils.isEmpty(WorkApp.localtionModel.CityName)) {
                dataJson.put("position", WorkApp.localtionModel.CityName);
            }
            jsonObject.put("data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpBus.getInstance().startHttpNormalReq(WXJDeviceHttpConfigs.URL.getAddImg, jsonObject, new HttpBaseInter() {
            @Override
            public void onHttpBaseInfo(int i, String s, RequestParams requestParams) {

            }

            @Override
            public void onHttpBaseSuccess(int code, String msg, String dataStr) throws JSONException {
                // Reads the list saved by the previous success; if nothing was cached it parses to
                // null and the sweep is skipped.
                String json = WorkApp.getShare().getString("load_imgs");
                List<LoadImgModel> exclusiveModels = new Gson().fromJson(json, new TypeToken<List<LoadImgModel>>() {
                }.getType());
                //先轮询上次缓存的，判断结束时间早于当前时间的就删除图片
                if (exclusiveModels != null) {
                    for (LoadImgModel loadImgModel : exclusiveModels) {
                        long end_at = loadImgModel.getEnd_at();
                        Date date = new Date();
                        // end_at is compared with the current epoch milliseconds, so it must be in
                        // milliseconds: an ad ending at 1000 checked at 2000 has its file removed.
                        // Expired files are removed only here, on a later successful response.
                        if (end_at < date.getTime()) {
                            deleteFile(loadImgModel.getFileName());
                        }
                    }
                }

                // An empty reply clears the cache, so the next sweep finds nothing to delete,
                // while files already on disk stay.
                if (TextUtils.isEmpty(dataStr)) {
                    WorkApp.getShare().saveDao("load_imgs", null);
                    return;
                }
                List<LoadImgModel> loadImgModels = new Gson().fromJson(dataStr, new TypeToken<List<LoadImgModel>>() {
                }.getType());
                for (LoadImgModel loadImgModel : loadImgModels) {
                    if (!TextUtils.isEmpty(loadImgModel.getImageUrl())) {
                        // The file name is derived from the image URL, so entries with the same
                        // URL map to one file on disk.
                        loadImgModel.setFileName(MethodUtils.getFileName(loadImgModel.getImageUrl()));
                    }
                    if (WorkApp.localtionModel.CityName != null && !TextUtils.isEmpty(WorkApp.localtionModel.CityName)) {
                        loadImgModel.setPosition(WorkApp.localtionModel.CityName);
                    }
                    if (TextUtils.isEmpty(loadImgModel.getImageUrl())) {
                        continue;
                    }
                    // An existing file counts as already downloaded and is not fetched again.
                    File file = new File(CMFileUtils.SDPATH_AD, loadImgModel.getFileName());
                    if (file.exists()) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(loadImgModel.getImageUrl())) {
                        // Each image gets its own thread, and a failed download only prints its
                        // stack trace.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    byte[] data = getImage(loadImgModel.getImageUrl());
                                    writeImageToDisk(data, loadImgModel.getFileName());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
                // Saved at once, before any download finishes, and including skipped entries, so
                // the next sweep can delete their files after they expire.
                WorkApp.getShare().saveDao("load_imgs", loadImgModels);
            }

            // A failed request leaves the cache and the files as they were.
            @Override
            public void onFailure(StateException e, String s) {

            }

            @Override
            public void onHttpBaseFinished(int i, String s, String s1) {

            }
        });

    }

    /**
     * Allows five seconds to connect and sets no read timeout; returns the body only for HTTP 200,
     * otherwise null.
     */
    private byte[] getImage(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        InputStream inputStream = conn.getInputStream();
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return readStream(inputStream);
        }
        return null;
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1, then closes both streams.
     */
    private static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        outputStream.close();
        inputStream.close();
        return outputStream.toByteArray();
    }

    /**
     * mkdir creates only the last folder level; any write error is printed and swallowed.
     */
    private static void writeImageToDisk(byte[] img, String fileName) {
        try {
            File dirFile = new File(CMFileUtils.SDPATH_AD);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            File file = new File(CMFileUtils.SDPATH_AD, fileName);
            FileOutputStream fops = new FileOutputStream(file);
            fops.write(img);
            fops.flush();
            fops.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * File.delete returns false for a missing file instead of throwing.
     */
    private static void deleteFile(String fileName) {
        try {
            File file = new File(CMFileUtils.SDPATH_AD, fileName);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
