/*
 * Holds the xUtils DaoConfig for the WXJMedia.db database as a one-constant enum: it sets version
 * 40, turns on write-ahead logging each time the database opens, and defines the schema upgrade.
 * The upgrade listener calls itself one version at a time. Each pass runs the step for the current
 * old version, then a list of column additions that check the table first. The static helpers
 * behind those checks read the table's CREATE statement from sqlite_master and search its text for
 * the column name, so a column already present is skipped and can be requested on every pass.
 */
package com.cm.sjy.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.cm.sjy.bean.BucketBean;
import com.cm.sjy.data.source.local.device.DeviceTableHelper;
import com.cm.sjy.data.source.local.setting.DeviceSettingConfig;
import com.cm.sjy.data.source.remote.upload.UploadInfo;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;

public enum DataBaseConfigs {

    WXJMedia(new DbManager.DaoConfig()
            .setDbName(DbName.WXJMedia)
            // 不设置dbDir时, 默认存储在app的私有目录.
            .setDbVersion(40) // 数据库版本,数据库改动了始终升级版本然后到 DbUpgradeListener 添加升级语句

            .setDbOpenListener(new DbManager.DbOpenListener() {
                @Override
                public void onDbOpened(DbManager db) {
                    // 开启WAL
                    db.getDatabase().enableWriteAheadLogging();
                }
            })
            .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                // Recursion walks the versions one by one; for example, 38 to 40 runs the column
                // list for 38, then for 39, and stops when the call for 40 returns at the version
                // check.
                @Override
                public void onUpgrade(DbManager manager, int oldVersion, int newVersion) {
                    try {
                        LogUtils.i("DataBaseConfigs", "oldVersion=" + oldVersion + " newVersion=" + newVersion);
                        // Base case of the recursion below; without it, the calls would never
                        // stop.
                        if (oldVersion >= newVersion) {
                            return;
                        }
                        // A failing version step is logged here, so the column list and the higher
                        // versions still run.
                        try {
                        switch (oldVersion) {
                            case 1:
                                WXJSyncMediaTableHelper.onUpgradeFromVersion1(manager, newVersion); //1->2 同步表修改
                                break;
                            case 2:
                                WXJLocalMediaTableHelper.onUpgradeFromVersion2(manager);//2->3 本地表修改
                                break;
                            case 3:
                                DeviceTableHelper.onUpgradeFromVersion3(manager);
                                break;
                            case 4:
                                DeviceTableHelper.onUpgradeFromVersion4(manager);
                                break;
                            case 5:
                                // Cases 5 to 12 call manager.addColumn with no existence check, so
                                // an existing column throws and is absorbed by the catch above.
                                manager.addColumn(UploadInfo.class, "taskId");
                                LogUtils.i("uploadinfo 新增字段");
                                break;
                            case 6:
                                manager.addColumn(UploadInfo.class, "md5");
                                LogUtils.i("uploadinfo 新增字段");
                                break;
                            case 7:
                                manager.addColumn(UploadInfo.class, "uploadDirId");
                                LogUtils.i("uploadinfo 新增字段");
                                break;
                            case 8:
                                manager.addColumn(UploadInfo.class, "isCover");
                                LogUtils.i("uploadinfo 新增字段");
                                break;
                            case 9:
                                manager.addColumn(UploadInfo.class, "diskSerial");
                                break;
                            case 10:
                                manager.addColumn(UploadInfo.class, "isExternal");
                                manager.addColumn(UploadInfo.class, "externalPath");
                                break;
                            case 11:
                                // The index is dropped before uuid is added; an absent index is
                                // skipped so uuid is still added.
                                manager.getDatabase().execSQL("drop index if exists rup_id");
                                manager.addColumn(UploadInfo.class, "uuid");
                                break;
                            case 12:
                                manager.addColumn(DeviceModel.class, "isShare");
                                break;

                        }
                        } catch (Exception stepEx) {
                            LogUtil.e(stepEx.getMessage(), stepEx);
                        }

                        // These additions run on every pass because addColumn skips a table that
                        // does not exist or already has the column; each table name passed must
                        // match the entity's table as stored in sqlite_master.
                        addColumn(manager, DeviceModel.class, "wxj_device", "disExtranetAccess");//添加设备是否内外网连接的标志
                        addColumn(manager, DeviceModel.class, "wxj_device", "serverIsUpdate");//是否能升级固件
                        addColumn(manager, DeviceModel.class, "wxj_device", "p2p");//是否启用p2p
                        addColumn(manager, UploadInfo.class, "upload", "uploadDataStatus");
                        addColumn(manager, UploadInfo.class, "upload", "uploadNetStatus");
                        addColumn(manager, DeviceSettingConfig.class, "device_setting_config", "autoBakupContacts");
                        addColumn(manager, DeviceSettingConfig.class, "device_setting_config", "oneKeyBackUpTime");
                        addColumn(manager, DeviceSettingConfig.class, "device_setting_config", "contantBackUpTime");
                        addColumn(manager, DeviceSettingConfig.class, "device_setting_config", "contantBackUpTimeFreq");
                        addColumn(manager, UploadInfo.class, "upload", "progress");
                        addColumn(manager, UploadInfo.class, "upload", "currentByte");
                        addColumn(manager, DeviceModel.class, "wxj_device", "portInfo");
                        addColumn(manager, DeviceModel.class, "wxj_device", "upnpPort");
                        addColumn(manager, DeviceModel.class, "wxj_device", "upnpState");

                        addColumn(manager, UploadInfo.class, "upload", "parentUUid");
                        addColumn(manager, UploadInfo.class, "upload", "isFile");

                        addColumn(manager, DeviceModel.class, "wxj_device", "protocol");
                        addColumn(manager, UploadInfo.class, "upload", "message");
                        addColumn(manager, UploadInfo.class, "upload", "uploadPath");

                        addColumn(manager, DeviceModel.class, "wxj_device", "lastConnectTime");
                        addColumn(manager, DeviceSettingConfig.class, "device_setting_config", "homeServerFun");

                        addColumn(manager, DeviceSettingConfig.class, "device_setting_config", "closeAutoBackTipsTime");
                        addColumn(manager, DeviceSettingConfig.class, "device_setting_config", "closeAutoBackShowTime");

                        addColumn(manager, UploadInfo.class, "upload", "completeAt");

                        addColumn(manager, UploadInfo.class, "upload", "taskFrom");
                        addColumn(manager, UploadInfo.class, "upload", "backUpFileNum");
                        addColumn(manager, DeviceModel.class, "wxj_device", "upnpPortInfo");

                        addColumn(manager, DeviceModel.class, "wxj_device", "localAT");
                        addColumn(manager, UploadInfo.class, "upload", "pubGroupId");

                        addColumn(manager, UploadInfo.class, "upload", "uploadType");
                        addColumn(manager, BucketBean.class, "dir", "display_name");
                        addColumn(manager, BucketBean.class, "dir", "cover_path");

                        // Recursing inside the try means a failure in a deeper pass is caught and
                        // logged by that pass's own catch. The passes already done stay applied.
                        onUpgrade(manager, oldVersion + 1, newVersion);//版本接着往上升
                    } catch (Exception ex) {
                        LogUtil.e(ex.getMessage(), ex);
                    }
                }
            })
    );

    private final DbManager.DaoConfig config;

    DataBaseConfigs(DbManager.DaoConfig config) {
        this.config = config;
    }

    /**
     * Returns the same config object on every call, because it is built once when the enum
     * constant is created.
     */
    public DbManager.DaoConfig getConfig() {
        return config;
    }

    /**
     * Name of the database file, shared by the config above.
     */
    public interface DbName {
        String WXJMedia = "WXJMedia.db";
    }

    /**
     * Adds the column only when the table's CREATE statement was found and does not mention vCol.
     * For example, with "p2p" and a statement containing "p2p" in double quotes, nothing is done.
     * Any Throwable is logged and not rethrown, so one bad column cannot stop the upgrade.
     */
    public static void addColumn(DbManager manager, Class<?> entityType, String vTable, String vCol) {
        try {
            String str = checkTableIsCreate(manager, vTable, vCol);
            if (!StringUtils.isEmptyOrNull(str) && !isTableColExist(str, vCol).booleanValue()) {
                manager.addColumn(entityType, vCol);
            }
        } catch (Throwable ex) {
            LogUtil.e(ex.getMessage(), ex);
        }
    }

    /**
     * Returns the CREATE statement of vTable, or null when either name is empty, no such table
     * exists or the query fails; vCol is only checked for emptiness and logged.
     */
    public static String checkTableIsCreate(DbManager db, String vTable, String vCol) {
        try {
            LogUtils.i("vTable:" + vCol);
            if (TextUtils.isEmpty(vTable)) {
                return null;
            } else if (TextUtils.isEmpty(vCol)) {
                return null;
            }
            // Lowercasing means the lookup finds only tables stored under a lower-case name, since
            // SQLite's "=" compares text case-sensitively by default.
            vTable = vTable.toLowerCase().trim();
            vCol = vCol.toLowerCase().trim();
            // Doubling single quotes keeps the table name inside the SQL string literal.
            String checkSql = "select sql from sqlite_master where name = '" + vTable.replace("'", "''") + "'";
            String str = getFirstString(db, checkSql);
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            return str;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Text search on a CREATE statement: the column counts as present when it appears in double
     * quotes or with a space on each side. Both sides are lowercased first, and a null statement
     * makes the call throw inside the try, which returns false.
     */
    public static Boolean isTableColExist(String tablesql, String vCol) {
        try {
            tablesql = tablesql.toLowerCase();
            vCol = vCol.toLowerCase();
            boolean isExist = tablesql.contains("\"" + vCol + "\"") || tablesql.contains(" " + vCol + " ");
            return isExist;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Combines the sqlite_master lookup and the text search in one call; it returns false on empty
     * names, a missing table or any Exception.
     */
    public static Boolean isTableColExist(DbManager db, String vTable, String vCol) {
        boolean result = false;
        try {
            LogUtils.i("vTable:" + vCol);
            if (TextUtils.isEmpty(vTable)) {
                return result;
            } else if (TextUtils.isEmpty(vCol)) {
                return result;
            }
            vTable = vTable.toLowerCase().trim();
            vCol = vCol.toLowerCase().trim();

            String checkSql = "select sql from sqlite_master where name = '" + vTable.replace("'", "''") + "'";
            String str = getFirstString(db, checkSql);
            if (TextUtils.isEmpty(str)) {
                return result;
            }
            str = str.toLowerCase();
            // The quoted or space-padded forms stop a name like "progress" from matching inside a
            // longer identifier such as "progressX".
            result = (str.contains("\"" + vCol + "\"") || str.contains(" " + vCol + " "));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns column 0 of the first result row, or "" for a null sql, a null cursor, an empty
     * result or a failed query. The returned value can still be null when that column itself holds
     * NULL.
     */
    public static String getFirstString(DbManager db, String sql) {
        if (sql == null) {
            return "";
        }
        Cursor cursor = null;
        String sValue = "";
        try {
            cursor = db.execQuery(sql);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    sValue = cursor.getString(0);
                }
            } else {
                sValue = "";
            }

        } catch (Throwable ex) {
            ex.printStackTrace();

        } finally {
            // Closing in finally releases the cursor even when reading it throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return sValue;
    }


}
