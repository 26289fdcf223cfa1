/*
 * Checks the server for a newer app version and, when one exists, downloads and installs it.
 * updateVersion posts the platform, SDK level and channel. A higher version_code stores "isupdate"
 * and shows a dialog on the top activity, whose update button starts downloadApkThread and whose
 * cancel sets isStop. The thread writes the APK to external storage, posts
 * UpdateDownloadDialogEvent progress and signals mHandler. On success mHandler closes the progress
 * dialog, reports to the callback and calls installApk, which launches the installer only after
 * isSignedLikeThisApp matches package and signatures. versionModel and mSavePath are shared across
 * these steps.
 */
package com.cm.sjy.dao;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dialog.UpdateVersionDialog;
import com.cm.sjy.event.UpdateDownloadDialogEvent;
import com.cm.sjy.http.HttpBaseInter;
import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJDeviceHttpConfigs;
import com.cm.sjy.model.VersionModel;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.google.gson.Gson;
import com.umeng.analytics.AnalyticsConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

import wspeer.R;

/**
 * 升级管理器
 *
 */

public class DownloadManager {

    private final Context mContext;
    /**
     * Message codes sent from downloadApkThread to mHandler.
     */
    private static final int DOWN_ERROR = 0;
    private static final int DOWN_OK = 1;
    /**
     * Id passed to notify, so each repost with it replaces the same notification.
     */
    private final int notification_id = 0;
    private NotificationManager notificationManager;

    private Notification notification;

    private RemoteViews contentView;
    private PendingIntent pendingIntent;


    /**
     * Set by the download thread to the download folder on external storage and read again by
     * installApk to locate the APK.
     */
    private String mSavePath;
    /**
     * Latest server reply; its update_url gives the download address and its version_name forms
     * the APK file name.
     */
    private VersionModel versionModel;

    /**
     * When false, the "latest version" toast is not shown.
     */
    private boolean isTip = true;

    /**
     * Receives onSuccess(1L) after a non-empty reply, onFailure when the request fails, and
     * download(true) once the APK is complete.
     */
    private final UICallBackDao uICallBackDao;

    private UpdateVersionDialog updateDialog;
    private final String app_name;


    public DownloadManager(Context mContext, boolean isTip, UICallBackDao callBackDao) {
        this.mContext = mContext;
        this.isTip = isTip;
        uICallBackDao = callBackDao;
        app_name = mContext.getString(R.string.app_name);
    }


    /**
     * Reads the channel through the analytics library; any Throwable falls back to a fixed default
     * channel string.
     */
    public static String getChannel() {
        String channel;
        try {
            channel = AnalyticsConfig.getChannel(WorkApp.getInstance());
        } catch (Throwable e) {
            e.printStackTrace();
            channel = "pc_yyb";
        }
        return channel;
    }


    public void updateVersion() {
        JSONObject jsonBase = new JSONObject();
        try {
            jsonBase.put("version_type", "android");
            // The SDK level is sent as text.
            jsonBase.put("version_sdk_int", "" + Build.VERSION.SDK_INT);
            jsonBase.put("channel", getChannel());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpBus.getInstance().startGetVersionInfo(WXJDeviceHttpConfigs.URL.v2GetVersion, jsonBase, new HttpBaseInter() {
            @Override
            public void onHttpBaseInfo(int i, String s, RequestParams requestParams) {

            }

            @Override
            public void onHttpBaseSuccess(int state, String body, String data) throws JSONException {
                // An empty payload returns early, so uICallBackDao receives neither onSuccess nor
                // onFailure.
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                Gson gson = new Gson();
                versionModel = gson.fromJson(data, VersionModel.class);
                if (versionModel != null && versionModel.getVersion_code() != null) {
                    // version_code must be numeric text; it is parsed as a double and compared
                    // with the installed code, so "105" against 104 marks an update and "104" does
                    // not.
                    if (Double.parseDouble(versionModel.getVersion_code()) > MethodUtils.getVersionCode()) {
                        versionModel.setUpdate(true);
                    } else {
                        versionModel.setUpdate(false);
                    }
                    if (versionModel.isUpdate()) {
                        // The outcome of the check is stored under "isupdate" on every non-empty
                        // reply.
                        WorkApp.getShare().put("isupdate", true);
                        // The dialog is attached to whichever activity is on top when the reply
                        // arrives.
                        Activity top = AllActivity.getTopActivity();
                        updateDialog = new UpdateVersionDialog(top, versionModel, new UpdateVersionDialog.UpdateVersion() {
                            @Override
                            public void update() {
                                downloadApk();
                            }

                            @Override
                            public void cancel() {
                                LogUtils.d("取消下载");
                                // Cancel only raises isStop; a running download checks it between
                                // reads and then ends without sending DOWN_OK.
                                isStop = true;
                            }
                        });
                        updateDialog.show();
                    } else {
                        WorkApp.getShare().put("isupdate", false);
                        if (isTip) {
                            MethodUtils.showToast(mContext, WorkApp.getInstance().getString(com.cm.weixiangji.R.string.is_latest_version));
                        }
                    }

                } else {
                    WorkApp.getShare().put("isupdate", false);
                    if (isTip) {
                        MethodUtils.showToast(mContext, WorkApp.getInstance().getString(com.cm.weixiangji.R.string.is_latest_version));
                    }
                }
                // Reached for every non-empty reply, whether or not an update was found.
                uICallBackDao.onSuccess(1L);
            }

            @Override
            public void onFailure(StateException ex, String cause) {
                uICallBackDao.onFailure();
            }

            @Override
            public void onHttpBaseFinished(int i, String s, String s1) {

            }
        });

    }

    /**
     * Builds a progress notification from a custom layout showing 0 of 100, with a tap intent that
     * brings BaseSupportActivity forward as single top.
     */
    private void createNotification() {
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);


        String content = WorkApp.getInstance().getString(com.cm.weixiangji.R.string.start_download);


        contentView = new RemoteViews(mContext.getPackageName(), com.cm.weixiangji.R.layout.content_view);
        contentView.setTextViewText(com.cm.weixiangji.R.id.notificationTitle, WorkApp.getInstance().getString(com.cm.weixiangji.R.string.start_download));
        contentView.setTextViewText(com.cm.weixiangji.R.id.notificationPercent, WorkApp.getInstance().getString(com.cm.weixiangji.R.string.download_zero_progress));
        contentView.setProgressBar(com.cm.weixiangji.R.id.notificationProgress, 100, 0, false);

        Intent intent = new Intent();
        intent.setClass(WorkApp.getInstance(), BaseSupportActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);


        Notification.Builder mNotificationBuilder =
                new Notification.Builder(WorkApp.getInstance())
                        .setSmallIcon(com.cm.weixiangji.R.drawable.notify_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(WorkApp.workApp.getResources(), com.cm.weixiangji.R.drawable.notify_icon))
                        .setTicker(content);

        mNotificationBuilder.setOnlyAlertOnce(true);

        //android 8.0 特殊处理
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //如手机8.0系统，必须设置以下
            String mChannelId = "12";
            String mChannelName = "Sjy";
            int importance = NotificationManager.IMPORTANCE_NONE;
            NotificationChannel mChannel = new NotificationChannel(mChannelId, mChannelName, importance);
            notificationManager.createNotificationChannel(mChannel);
            // From Android O on, a notification must name a channel, so the channel is created
            // first and its id set on the builder.
            mNotificationBuilder.setChannelId(mChannelId);
        }

        // The custom RemoteViews and tap intent are assigned on the built notification itself.
        notification = mNotificationBuilder.build();
        notification.contentView = contentView;
        notification.contentIntent = pendingIntent;



        int mNotificationId = notification_id;

        notificationManager.notify(mNotificationId, notification);
    }


    /**
     * volatile because the dialog callback writes it on one thread while downloadApkThread reads
     * it in its loop.
     */
    private volatile boolean isStop = false;

    private void downloadApk() {
        new downloadApkThread().start();

    }

    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {

                // Without mounted external storage the thread ends at once and sends no message,
                // so the dialog receives neither success nor failure.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String sdPath = Environment.getExternalStorageDirectory() + "/";

                    mSavePath = sdPath + "download";
                    URL url = new URL(versionModel.getUpdate_url());

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();

                    // Length reported by the server; completion is judged by comparing the bytes
                    // read with it.
                    int length = conn.getContentLength();

                    InputStream is = conn.getInputStream();

                    File file = new File(mSavePath);

                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File apkFile = new File(mSavePath, "cumbox_" + versionModel.getVersion_name() + ".apk");
                    // An earlier APK with the same version name is deleted and recreated empty
                    // before writing.
                    if (apkFile.exists()) {
                        apkFile.delete();
                        apkFile.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(apkFile);

                    byte[] buf = new byte[1024 * 4];
                    long count = 0;
                    int numread;
                    int progress = 0;
                    // Stops at end of stream or once isStop is set; a stopped download leaves a
                    // partial file behind.
                    while ((numread = is.read(buf)) > 0 && !isStop) {
                        fos.write(buf, 0, numread);

                        count += numread;

                        // Limits progress events to about one per ten percent: the first chunk
                        // always posts and sets progress to 10, then a post needs percent minus 10
                        // above progress. With length 1000, the next post comes at count 210 (21 -
                        // 10 = 11 > 10), progress becomes 20, and the following one needs 31
                        // percent.
                        if (progress == 0 || ((int) (count * 100 / length) - 10) > progress) {

                            progress += 10;
                            int currentProgress = (int) (((float) count / length) * 100);

                            EventBus.getDefault().post(new UpdateDownloadDialogEvent(currentProgress));
                        }
                    }
                    // DOWN_OK is sent only when every byte arrived and no cancel happened;
                    // otherwise no message is sent.
                    if (count == length && !isStop) {
                        mHandler.sendEmptyMessage(DOWN_OK);
                    }
                    fos.close();
                    is.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
                // Only an IOException reaches here, and it tells the dialog the download failed.
                mHandler.sendEmptyMessage(DOWN_ERROR);
            } finally {
                // Resets isStop after every run so that a later download is not stopped at once.
                isStop = false;
            }

        }
    }

    private void installApk() {
        // Rebuilds the path the download thread wrote, so mSavePath and versionModel must not
        // change in between.
        File apkfile = new File(mSavePath, "cumbox_" + versionModel.getVersion_name() + ".apk");
        if (!apkfile.exists()) {
            LogUtils.i("文件不存在： " + mSavePath);
            return;
        }
        // An APK whose package or signatures differ from this app is deleted rather than
        // installed.
        if (!isSignedLikeThisApp(apkfile)) {
            LogUtils.i("安装包签名不一致： " + apkfile);
            apkfile.delete();
            return;
        }
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri;
            contentUri = FileProvider.getUriForFile(mContext, MethodUtils.getAuthorities(), apkfile);
            i.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // Older versions accept a plain file URI; setDataAndType repeats the data and type set
            // just above.
            Uri uri = Uri.parse("file://" + apkfile.toString());
            i.addCategory("android.intent.category.DEFAULT");
            i.setType("application/vnd.android.package-archive");
            i.setData(uri);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        mContext.startActivity(i);
    }

    /**
     * True only if the archive parses, has at least one signature, carries this app's package name
     * and holds exactly the same set of signatures as the installed app; comparing sets ignores
     * order.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If this app's own package cannot be found, the result counts as a mismatch.
            return false;
        }
    }


    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * this manager, which must have one; results from the download thread are handled there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_OK:
                    if (PDialogUtil.isShowing()) {
                        PDialogUtil.stopProgress();
                    }
                    if (uICallBackDao != null) {
                        uICallBackDao.download(true);
                    }
                    // 100 tells dialog listeners the download is complete.
                    EventBus.getDefault().post(new UpdateDownloadDialogEvent(100));
                    installApk();
                    break;
                case DOWN_ERROR:
                    if (PDialogUtil.isShowing()) {
                        PDialogUtil.stopProgress();
                    }
                    // -1 tells dialog listeners the download failed.
                    EventBus.getDefault().post(new UpdateDownloadDialogEvent(-1));
                    break;
                default:
                    if (PDialogUtil.isShowing()) {
                        PDialogUtil.stopProgress();
                    }
                    break;
            }
        }
    };


}
