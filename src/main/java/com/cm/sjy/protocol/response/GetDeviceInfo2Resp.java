/*
 * Device information response that keeps the raw values sent by the device and turns them into
 * display forms. The capacity getters format longs through CMConvertUtils.byte2FitMemorySize, and
 * the two share getters scale a value against capacity to the range 0..10000. Most fields are
 * public and filled directly, while the upload, disk and location fields go through accessors.
 * getDiskInfo creates an empty list on its first read, so callers get a list even when none was
 * set.
 */
package com.cm.sjy.protocol.response;

import com.cm.sjy.utils.CMConvertUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备信息返回体
 */
public class GetDeviceInfo2Resp {
    /**
     * Named values for mountStatus; NO_DISK (-1) is a case beyond those listed in the field's own
     * comment.
     */
    public static final int NO_DISK = -1;
    public static final int NEED_INIT = 0;
    public static final int MOUNTTING = 1;
    public static final int MOUNT_SUCCESS = 2;
    public static final int MOUNT_FAIL = 3;

    public String transDevSN;// ODA主机序列号
    public boolean hasOperateCode;// 操作码
    public boolean hasSafetyBoxCode;// 保险箱开启状态
    public long capacity;  // long     硬盘容量
    public String ssid;    // string   本机ssid
    public String mac;     // string   本机MAC
    public long userSize;   //  long     拥有用户空间
    public long userdCapacity; //  long   已使用空间
    public long residualCapacity;//  long  剩余空间
    public int mountStatus;  //  int       硬盘挂载状态（0:未初始化 1:正在挂载  2:挂载成功  3:挂载失败
    public int diskNum = -1;  //  int  盘号
    public int tranStatus = 0;  //  int    0：有线传输（第一次）
    public String transTaskId;       // string   传输任务ID
    public int transDeviceType = 0;  // int   0：P2P传输（第一次）
    public int disExtranetAccess = -1;  // int   -1：默认值  0；关闭  1：开启
    public int devicePermission = -1;//int  	0:有权限		1:失权
    public int userNum;
    public String localAT;
    public int showSelfAction = 1;         //是否显示创建外网自身的外链 默认:1
    public int authExtLink = 1;            //是否有创建外链的外链权限     默认:1
    public int extLinkUserLimit = 60;      //创建外链的有效期
    public int protocol = -1;
    public int upnpState = -1;                  //1:upnp打开,但尚未映射成功,-1:upnp为关闭状态  0：成功
    public String upnpPort = null;              //upnp端口
    public String realIp = null;                //外网IP
    public boolean inDiskListNoIntDeviceInfo2 = false;   //false：从getDevConfById 接口所得 true:从getDiskList 接口所得

    private int uploadPermission = 0;
    private int limitCapacity = 0;

    private boolean isUploadFile = false;

    /**
     * Returns true unless uploadPermission is 2, and when it is 2, isUploadFile decides. Both
     * start as 0 and false, so a fresh object returns true.
     */
    public boolean canUsedPersonalFilePermission() {
        return (uploadPermission != 2) || isUploadFile;
    }

    public int getUploadPermission() {
        return uploadPermission;
    }

    public int getLimitCapacity() {
        return limitCapacity;
    }

    public boolean isUploadFile() {
        return isUploadFile;
    }

    /**
     * Returns a formatted string, not the raw long; read the capacity field for the number.
     */
    public String getCapacity() {
        return CMConvertUtils.byte2FitMemorySize(capacity);
    }

    public String getUserSize() {
        return CMConvertUtils.byte2FitMemorySize(userSize);
    }

    /**
     * Computed as capacity minus userdCapacity, not taken from residualCapacity.
     */
    public String getCanUseCapacity() {
        return CMConvertUtils.byte2FitMemorySize(capacity - userdCapacity);
    }

    public String getUserdCapacity() {
        return CMConvertUtils.byte2FitMemorySize(userdCapacity);
    }

    /**
     * Scales the used share so that 10000 means the whole capacity, and clamps the result to
     * 0..10000. Zero capacity returns 0 before the division is reached. Example: userdCapacity
     * 2500 and capacity 10000 give 2500*10000/10000 = 2500.
     */
    public int getUsedProgress() {
        if (capacity == 0)
            return 0;

        long even = userdCapacity;
        long progress = even * 10000 / capacity;
        if (progress < 0)
            return 0;
        else if (progress > 10000)
            return 10000;
        else
            return (int) progress;
    }

    /**
     * Uses the same 0..10000 scaling, but from residualCapacity, and returns that ratio rather
     * than the raw field. Example: 7500 of 10000 gives 7500.
     */
    public int getResidualCapacity() {
        if (capacity == 0)
            return 0;
        long residual = residualCapacity * 10000 / capacity;
        if (residual < 0)
            return 0;
        else if (residual > 10000)
            return 10000;
        else
            return (int) residual;
    }

    private String locationIp;
    private int appCode;
    private String appName;
    private int diskModel;
    private List<DiskInfoBean> diskInfo;

    public int getOsType() {
        return osType;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    /**
     * Starts at -1 rather than 0, so an unset os type differs from a zero value.
     */
    private int osType=-1;



    public String getLocationIp() {
        return locationIp;
    }

    public void setLocationIp(String locationIp) {
        this.locationIp = locationIp;
    }

    public int getAppCode() {
        return appCode;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getDiskModel() {
        return diskModel;
    }

    public void setDiskModel(int diskModel) {
        this.diskModel = diskModel;
    }

    /**
     * Creates and keeps an empty list when none is set, so this method never returns null and
     * additions to the returned list stay in this object.
     */
    public List<DiskInfoBean> getDiskInfo() {
        if (diskInfo == null){
            diskInfo = new ArrayList<>();
        }
        return diskInfo;
    }

    public void setDiskInfo(List<DiskInfoBean> diskInfo) {
        this.diskInfo = diskInfo;
    }

    /**
     * Only an authExtLink of exactly 1 allows it, and since the default is 1, a fresh object
     * allows it.
     */
    public boolean canCreateExlinkAction(){
        return authExtLink==1;
    }
}
