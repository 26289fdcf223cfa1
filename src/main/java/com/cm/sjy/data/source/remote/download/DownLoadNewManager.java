/*
 * Singleton front for two DownloadManager instances, one for ordinary files and one for files
 * reached through an external share link, both backed by one xUtils database named download. Each
 * task-level call chooses a manager by exLinkShareId: non-empty goes to the external-link manager,
 * anything else to the ordinary one. Lookups by id try the ordinary manager first and then the
 * external-link one, and removal, save-path and existence checks build on that lookup. The
 * database opens with write-ahead logging and upgrades by adding columns to the download table.
 */
package com.cm.sjy.data.source.remote.download;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.database.DataBaseConfigs;
import com.cm.sjy.log.core.LogApi;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.x;

/**
 * MANAGER 构造器
 **/
public class DownLoadNewManager {
    /********************************************************************************************
     ****************************************** 字段 *******************************************
     ********************************************************************************************/
    private static volatile DownLoadNewManager instance;
    /**
     * Both managers are created lazily by downloadManager and share mDbManager.
     */
    DownloadManager normalDownLoad;//普通
    DownloadManager exLinkDownLoad;//外链
    /**
     * Opened when the singleton is constructed; a stored database below version 8 triggers
     * onUpgrade.
     */
    private final DbManager mDbManager = x.getDb(new DbManager.DaoConfig().setDbName("download").setDbVersion(8)
            .setDbOpenListener(db -> db.getDatabase().enableWriteAheadLogging()).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    // 数据库的升级, 只用添加新的表或是新的栏就行了
                    try {

                        LogUtils.i("DataBaseConfigs", "oldVersion=" + oldVersion);

                        // Ends the recursion below once oldVersion has been stepped up to
                        // newVersion.
                        if (oldVersion >= newVersion)
                            return;

                        //增加相关字段
                        DataBaseConfigs.addColumn(db, DownloadInfo.class, "download", "isFile");
                        DataBaseConfigs.addColumn(db, DownloadInfo.class, "download", "path");
                        DataBaseConfigs.addColumn(db, DownloadInfo.class, "download", "parentUUid");
                        DataBaseConfigs.addColumn(db, DownloadInfo.class, "download", "uuid");
                        DataBaseConfigs.addColumn(db, DownloadInfo.class, "download", "childCount");
                        DataBaseConfigs.addColumn(db, DownloadInfo.class, "download", "childFileCount");
                        DataBaseConfigs.addColumn(db, DownloadInfo.class, "download", "taskId");
                        DataBaseConfigs.addColumn(db, DownloadInfo.class, "download", "message");
                        DataBaseConfigs.addColumn(db, DownloadInfo.class, "download", "md5");

                        // Steps one version at a time through the same listener; a throw at any
                        // step is caught below, logged and uploaded, and the remaining steps are
                        // skipped.
                        oldVersion = oldVersion + 1;
                        onUpgrade(db, oldVersion, newVersion);

                    } catch (Throwable ex) {
                        ex.printStackTrace();
                        LogUtils.e(ex.toString());
                        new LogApi().uploadLog("DownloadManager", DownloadManager.class.getSimpleName(), "更新数据库 try catch;oldVersion:" + oldVersion + ";newVersion:" + newVersion + ";" + ex.toString(), 1);
                    }
                }
            }));

    static {
        // Registered in the static initializer, so the converter exists before any instance opens
        // the database and reads TaskState columns.
        ColumnConverterFactory.registerColumnConverter(TaskState.class, new TaskStateConverter());
    }

    /********************************************************************************************
     ****************************************** 相应外部接口 *******************************************
     ********************************************************************************************/

    public static DownLoadNewManager getInstance() {
        if (instance == null) {
            // Locks on DownloadManager.class; the second null check inside the lock keeps two
            // threads from each creating an instance.
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownLoadNewManager();
                }
            }
        }
        return instance;
    }

    /*****************************************************************************************
     * Desc 初始化普通与外链下载管理器
     *****************************************************************************************/
    public void init() {
        // Calling downloadManager with and without true creates both managers, so each runs its
        // own init.
        downloadManager().init();//普通下
        downloadManager(true).init();//外链
    }

    /*****************************************************************************************
     * Desc get mDbManager
     *****************************************************************************************/
    public DbManager getmDbManager() {
        return mDbManager;
    }
/********************************************************************************************
 ****************************************** 相应外部接口 *******************************************
 ********************************************************************************************/


    public void download(List<? extends AbsFileItem> fileArrays, NetworkStrategy... strategy) {

        //校验数据、创建DownloadInfo，开始下载

        if (!fileArrays.isEmpty() && fileArrays.get(0) instanceof BaseFileItem && !StringUtils.isEmptyOrNull(((BaseFileItem) (fileArrays.get(0))).exLinkShareId)) {
            // Only the first item decides the route: if it is a BaseFileItem with a non-empty
            // exLinkShareId, the whole list goes to the external-link manager; an empty list or
            // any other first item goes to the ordinary one.
            downloadManager(true).download(fileArrays, strategy);
        } else {
            downloadManager().download(fileArrays, strategy);
        }
    }

    /********************************************************************************************
     ****************************************** 读写针对DOWNLOAD操作 *****************************************
     ********************************************************************************************/

    public DownloadManager downloadManager(boolean... isExlink) {//外链
        // downloadManager() and downloadManager(false) both return the ordinary manager; only a
        // first argument of true selects the external-link one, and any extra arguments are
        // ignored.
        if (isExlink.length == 0 || !isExlink[0]) {
            if (normalDownLoad == null) {
                normalDownLoad = new DownloadManager(mDbManager, false);
            }
            return normalDownLoad;
        } else {
            if (exLinkDownLoad == null) {
                exLinkDownLoad = new DownloadManager(mDbManager, true);
            }
            return exLinkDownLoad;
        }

    }

    private DownLoadNewManager() {

    }


    /**
     * 获取下载单个下载数据
     */
    public DownloadInfo getDownloadInfo(String url) {
        //普通
        if (TextUtils.isEmpty(url)) {
            // Null or empty ids return null before either manager is queried.
            LogUtils.i("url 为空, 无法查看是否已下载");
            return null;
        }

        DownloadInfo downloadInfo = downloadManager().getDownloadInfo(url);

        if (downloadInfo == null) {
            // The external-link manager is queried only on a miss, so if both held the same id the
            // ordinary record wins.
            return downloadManager(true).getDownloadInfo(url);

        }

        return downloadInfo;
    }

    private boolean isExlinkDownLoadInfo(DownloadInfo downloadInfo) {
        // A null task counts as ordinary, so the methods below route null to the ordinary manager.
        boolean isExLinkDownLoadInfo = downloadInfo != null && !StringUtils.isEmptyOrNull(downloadInfo.getExLinkShareId());

        return isExLinkDownLoadInfo;

    }

    /*****************************************************************************************
     * Desc 开始下载
     *****************************************************************************************/

    public void download(final DownloadInfo downloadEntity) {
        if (isExlinkDownLoadInfo(downloadEntity)) {

            downloadManager(true).download(downloadEntity);
        } else {

            downloadManager().download(downloadEntity);

        }

    }

    public void stopDownload(DownloadInfo entity) {
        if (isExlinkDownLoadInfo(entity)) {

            downloadManager(true).stopDownload(entity);
        } else {

            downloadManager().stopDownload(entity);

        }

    }

    public int getProgress(DownloadInfo downloadEntity) {
        if (isExlinkDownLoadInfo(downloadEntity)) {

            return downloadManager(true).getProgress(downloadEntity);
        } else {

            return downloadManager().getProgress(downloadEntity);

        }
    }

    /*****************************************************************************************
     * Desc 按下载任务所属的管理器（普通或外链）删除任务
     *****************************************************************************************/

    public void remove(boolean delFile, String fileId) {
        // The id is resolved first to find which manager owns the task; an id found in neither
        // goes to the ordinary manager.
        DownloadInfo info = getDownloadInfo(fileId);
        if (isExlinkDownLoadInfo(info)) {
            downloadManager(true).remove(delFile, fileId);
        } else {
            downloadManager().remove(delFile, fileId);
        }

    }

    /*****************************************************************************************
     * Desc 下载记录对应的本地文件是否存在
     *****************************************************************************************/
    public boolean fileExist(String fileId) {

        String savePath = getSavePath(fileId);

        // False when there is no record, no save path, or no file at that path.
        return !TextUtils.isEmpty(savePath) && FileUtils.isFileExists(savePath);


    }

    public String getSavePath(String fileId) {
        DownloadInfo downloadInfo = getDownloadInfo(fileId);

        // With no record there is no known path, so callers get null.
        if (downloadInfo == null) {
            return null;
        }

        return downloadInfo.fileSavePath;

    }

    void performNotificationClick() {
    }


}
