/*
 * Keeps the table of files already backed up to a device, one row per path with account, device,
 * upload time, MD5 and MIME type. save writes a row and adds the path to the app's in-memory sync
 * list, which the local media helper reads to split synced from unsynced videos.
 * clearCurrentDeviceSyncData deletes rows and also empties that list; deleteByPath deletes rows
 * and then refreshes UploadLocalDataSource. The version 1 upgrade adds the mimeType column and
 * fills it for the rows already stored.
 */
package com.cm.sjy.database;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.WXJSyncMediaBean;
import com.cm.sjy.data.source.local.upload.UploadLocalDataSource;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;

/**
 * 同步数据库表的帮助类
 */
public class WXJSyncMediaTableHelper {
    private static final String TAG = "WXJSyncMediaTableHelper";
    private static WXJSyncMediaTableHelper instance;

    private WXJSyncMediaTableHelper() {
    }

    public static WXJSyncMediaTableHelper getInstance() {
        if (instance == null) {
            synchronized (WXJSyncMediaTableHelper.class) {
                if (instance == null) {
                    instance = new WXJSyncMediaTableHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Acts only when upgrading to version 2. The column is added first; if addColumn throws, the
     * MIME types are not computed. Each row's type comes from its file path, and only the mimeType
     * column is written back, in one update call for the whole list.
     */
    public static void onUpgradeFromVersion1(DbManager db, int newVersion) {
        if (newVersion == 2) {
            //升级后，找到同步表的记录，计算出对应的mimeType
            try {
                db.addColumn(WXJSyncMediaBean.class, "mimeType");
                //按文件路径为同步表的每条记录计算mimeType
                List<WXJSyncMediaBean> syncList = db.selector(WXJSyncMediaBean.class).findAll();
                if (syncList != null) {
                    for (WXJSyncMediaBean bean : syncList) {
                        bean.setMimeType(MethodUtils.getMimeType(new File(bean.getImg_path())));
                    }
                    db.update(syncList, "mimeType");
                }
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }
    }

    /**
     * 查询当前设备的所有备份记录
     *
     * @return 返回所有已同步的文件
     */
    public List<String> queryAllSyncFile() {
        // Returns only paths, and only rows matching both the current deviceId and accessId; an
        // empty list on error or when nothing matches.
        List<String> result = new ArrayList<>();
        try {
            List<WXJSyncMediaBean> wxjSyncMediaBeans = WorkApp.getWXJMediaDb().selector(WXJSyncMediaBean.class)
                    .where("deviceId", "=", WorkApp.getDeviceModel().getDeviceId())
                    .and("accessId", "=", WorkApp.getDeviceModel().getAccessId())
                    .findAll();
            if (wxjSyncMediaBeans != null) {
                for (WXJSyncMediaBean bean : wxjSyncMediaBeans) {
                    result.add(bean.getImg_path());
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return result;
    }

    /**
     * 保存同步信息
     * 保存的图片的路径,图片的MD5值
     */
    public void save(String photoPath, String mediaMd5) {
        // Nothing is written when no device exists.
        if (!CMDeviceUtils.isDeviceExist()) {
            LogUtils.e(TAG, "私家云设备不存在,保存记录失败");
            return;
        }
        try {
            WXJSyncMediaBean mediaBean = new WXJSyncMediaBean();
            String accessId = WorkApp.getDeviceModel().getAccessId();
            mediaBean.setAccessId(accessId);
            String deviceId = WorkApp.getDeviceModel().getDeviceId();
            mediaBean.setDeviceId(deviceId);
            mediaBean.setImg_path(photoPath);
            final long timeMillis = System.currentTimeMillis();
            mediaBean.setImg_upload_time(timeMillis);
            mediaBean.setImg_md5(mediaMd5);
            // The MIME type is computed from the path at save time so the row carries it without a
            // later upgrade pass.
            mediaBean.setMimeType(MethodUtils.getMimeType(new File(photoPath)));
            WorkApp.getWXJMediaDb().saveOrUpdate(mediaBean);
            // The path joins the in-memory sync list only after saveOrUpdate succeeds; if the
            // write throws, the catch skips this step.
            WorkApp.workApp.getSyncList().add(photoPath);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    public void deleteByPath(String filePath) {
        // A null or empty path returns before any query, so no refresh happens either.
        if (StringUtils.isEmptyOrNull(filePath)) {
            return;
        }
        try {
            List<WXJSyncMediaBean> wxjSyncMediaBeans = WorkApp.getWXJMediaDb().selector(WXJSyncMediaBean.class)
                    .where("deviceId", "=", WorkApp.getDeviceModel().getDeviceId())
                    .and("accessId", "=", WorkApp.getDeviceModel().getAccessId())
                    .and("img_path", "=", filePath)
                    .findAll();
            // Matching rows for the current device and account are deleted; the local file list is
            // refreshed even when nothing matched. The path is not removed from the in-memory sync
            // list.
            if (wxjSyncMediaBeans != null) {
                WorkApp.getWXJMediaDb().delete(wxjSyncMediaBeans);
            }
            // 刷新一下本地的文件目录
            UploadLocalDataSource.getInstance().refreshFiles();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void deleteByMD5(String fileMD5) {

    }

    /**
     * 清除当前设备的备份记录
     **/
    public void clearCurrentDeviceSyncData(String deviceId) {
        try {
            // The single device id is wrapped in a list to reuse clearSyncData, with
            // WorkApp.accessId as the account. clearSyncData catches its own errors, so the whole
            // in-memory sync list is cleared even if the delete failed.
            ArrayList<String> deviceIds = new ArrayList<>(1);
            deviceIds.add(deviceId);
            this.clearSyncData(WorkApp.accessId, deviceIds);
            WorkApp.workApp.getSyncList().clear();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * 清除备份记录
     *
     * @param deviceIds 私家云设备唯一标识
     */
    public void clearSyncData(String accessId, List<String> deviceIds) {
        try {

            // A null or empty id list returns before querying, which also keeps an empty list out
            // of the "in" condition.
            if (deviceIds == null || deviceIds.size() == 0) {
                LogUtils.w("deviceIds == null or isEmpty");
                return;
            }

            List<WXJSyncMediaBean> wxjSyncMediaBeans = WorkApp.getWXJMediaDb().selector(WXJSyncMediaBean.class)
                    .where("deviceId", "in", deviceIds)
                    .and("accessId", "=", accessId)
                    .findAll();

            // Only rows whose deviceId is in the list and whose accessId matches are deleted;
            // other accounts on the same devices keep their records.
            if (wxjSyncMediaBeans != null) {
                WorkApp.getWXJMediaDb().delete(wxjSyncMediaBeans);
                LogUtils.i(deviceIds.toString() + " 清除备份记录 finish");
            } else {
                LogUtils.i(deviceIds.toString() + "清除备份记录 null == findAll");
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

}
