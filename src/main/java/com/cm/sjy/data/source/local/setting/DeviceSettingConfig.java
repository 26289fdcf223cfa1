/*
 * Stores per-account, per-device settings as one xUtils table row for each (accessId, deviceId)
 * pair. The field initializers supply the defaults for a new row. homeServerFunState defaults to
 * one of two '#'-separated integer lists, chosen by CMDeviceUtils.isCMV().
 * DeviceSettingManager.loadHomeServiceTags parses that list.
 */
package com.cm.sjy.data.source.local.setting;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.utils.CMDeviceUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The unique index is created together with the table, so inserting a second row with the same
 * accessId and deviceId fails.
 */
@Table(name = "device_setting_config", onCreated = "CREATE UNIQUE INDEX dsc_id ON "
        + "device_setting_config(accessId,deviceId)")
public class DeviceSettingConfig {
    /**
     * Primary key of the row; DeviceSettingManager's saveBindingId fills it in on insert so later
     * updates target the same row.
     */
    @Column(name = "id", isId = true)
    public int  id;

    /**
     * Each construction calls WorkApp.getDeviceModel(), so a device model must be set before any
     * instance is made.
     */
    @Column(name = "accessId", property = "NOT NULL")
    public String accessId = WorkApp.getDeviceModel().getAccessId();

    /**
     * DeviceSettingManager overwrites accessId with the user's access id and deviceId with the
     * device model's id right after construction.
     */
    @Column(name = "deviceId", property = "NOT NULL")
    public String deviceId = WorkApp.getDeviceModel().getDeviceId();

    /**
     * 仅wifi连接下时备份
     */
    @Column(name = "transferOnlyWifi")
    public boolean transferOnlyWifi = true;
    /**
     * 局域网自动上传开关
     */
    @Column(name = "wifiLanAutoUpload")
    public boolean wifiLanAutoUpload = false;
    /**
     * 公网自动上传开关
     */
    @Column(name = "wifiWanAutoUpload")
    public boolean wifiWanAutoUpload = false;

    /**
     * 是否自动备份通讯录
     */
    @Column(name = "autoBakupContacts")
    public boolean autoBakupContacts = false;
    /**
     * 一键备份时间
     */
    @Column(name = "oneKeyBackUpTime")
    public long oneKeyBackUpTime = 0;
    /**
     * 通讯录备份时间
     */
    @Column(name = "contantBackUpTime")
    public long contantBackUpTime = 0;
    /**
     * 一键备份提醒周期
     */
    @Column(name = "contantBackUpTimeFreq")
    public int contantBackUpTimeFreq = 7;
    /**
     * 功能入口设置标记
     */
    @Column(name = "homeServerFun")

    public String homeServerFunState = CMDeviceUtils.isCMV() ? "51#0#1#2" : "0#1#2#3";
    /**
     * 关闭自动备份提示次数
     */
    @Column(name = "closeAutoBackTipsTime")
    public int closeAutoBackTipsTime = 0;
    /**
     * 关闭自动备份提示的时间(设置功能)
     */
    @Column(name = "closeAutoBackShowTime")
    public long closeAutoBackShowTime = 0;
}
