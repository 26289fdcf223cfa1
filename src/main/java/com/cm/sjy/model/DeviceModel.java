/*
 * Describes one device, both as a row of the wxj_device table and as the source of the addresses
 * and ports used to reach it. The table's unique index covers is_wyxj, accessId and deviceId, the
 * same three fields that equals and hashCode compare; equals also merges stored data between two
 * matching instances. Ports come from one of two schemes, chosen by isOldPortInfo. When it is
 * true, ports come from the plain port fields and from the named keys smallPicPort, downloadPort
 * and wsPort. Otherwise the JSON in portInfo or upnpPortinfo supplies hport, hsport, wsport or
 * wssport. LAN versus UPnP routing comes from InfoTransLogic, and the protocol field steers the
 * HTTP versus HTTPS choice.
 */
package com.cm.sjy.model;

import android.text.TextUtils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "wxj_device", onCreated = "CREATE UNIQUE INDEX unique_wxj_device ON wxj_device(is_wyxj,accessId,deviceId)")
public class DeviceModel implements Serializable {

    private static final long serialVersionUID = -8414075655176451423L;
    /**
     * Database row id. equals treats 0 as "no stored row" when deciding which instance gives its
     * id and which gives its field values.
     */
    @Column(isId = true, name = "_id")
    public int id;
    /**
     * Kept as text; getAppCode parses it and yields 0 when the text is null or not a number.
     */
    @Column(name = "appCode")
    private String appCode;
    @Column(name = "atoCode")
    private String atoCode;
    @Column(name = "deviceOwnerName")
    private String deviceOwnerName;/** 设备所有者的名字 **/
    @Column(name = "devicePermission")
    private int devicePermission; /** 设备的分享权限 **/
    /**
     * Set from LogUtils.isWyxj at construction and stored as 1 or 0. It is part of the unique key
     * and of equals/hashCode, so the same accessId/deviceId pair can be stored once for each flag
     * value.
     */
    @Column(name = "is_wyxj")
    private int is_wyxj = LogUtils.isWyxj ? 1 : 0;
    @Column(name = "locationIp")
    public String locationIp;
    /**
     * udpIp, udpStatus and lanHttpStatus have no column and live only at runtime. The IP getters
     * prefer udpIp only while udpStatus is ONLINE and udpIp is non-empty.
     */
    public String udpIp;
    public int udpStatus;

    public int lanHttpStatus;
    @Column(name = "upnpState")
    public int upnpState;
    /**
     * Read by isCommOnline and logged by isLanOnline; not used to pick addresses.
     */
    @Column(name = "ownerName")
    public int wanStatus;

    /**
     * Read through getUpnpPort, which falls back to "8080" when this is empty.
     */
    @Column(name = "upnpPort")
    public String upnpPort;
    @Column(name = "port")
    private String port;
    /**
     * accessId and deviceId are NOT NULL and, with is_wyxj, form the unique index and the equality
     * key.
     */
    @Column(name = "accessId", property = "NOT NULL")
    private String accessId;
    @Column(name = "deviceId", property = "NOT NULL")
    private String deviceId;
    @Column(name = "type")
    private int type;
    @Column(name = "applyHeadImg")
    public String applyHeadImg;
    @Column(name = "applyUserName")
    public String applyUserName;
    /**
     * Gson reads and writes this under the JSON name "default", which cannot be a Java field name
     * because it is a keyword.
     */
    @SerializedName("default")
    @Column(name = "defaultDevice")
    public boolean defaultDevice;
    @Column(name = "reqDate")
    public long reqDate;
    @Column(name = "deviceSN")
    public String deviceSN;
    @Column(name = "isShare")
    public boolean isShare = true;//是否为分享的设备
    /**
     * Runtime-only flag, neither stored nor copied by equals.
     */
    public boolean isUserExitDeviceActionSuccess = false;//是否退出设备状态
    @Column(name = "realIp")
    public String realIp;
    @Column(name = "ownerImg")
    public String ownerImg;
    public String ownerName;

    @Column(name = "upnpPortInfo")
    public String upnpPortinfo;//NAT内外网端口转换规则

    /**
     * Expected to be JSON object text whose integer values prasePortInfo reads by key.
     */
    @Column(name = "portInfo")
    public String portInfo;//端口信息

    public String getLocalAT() {
        return localAT;
    }

    public void setLocalAT(String localAT) {
        this.localAT = localAT;
    }

    @Column(name = "localAT")
    public String localAT;

    /**
     * Returns "8080" for a null or empty port, so every port getter has a final fallback.
     */
    private String getPort() {
        if (StringUtils.isEmptyOrNull(port)) {
            return "8080";
        } else {
            return port;
        }
    }

    @Column(name = "p2p")
    public int p2p = 0;//0:不采用P2P 1：采用P2P

    @Column(name = "disExtranetAccess")
    public int disExtranetAccess = 0;

    @Column(name = "serverIsUpdate")
    public boolean serverIsUpdate = true;

    /**
     * isUsedHttpsInUploadAndDownLoad reads 0 and 1 as fixed HTTP and HTTPS, 2 as HTTPS only in
     * UPnP mode, and 3 as HTTPS only outside it. Under isOldPortInfo, any non-zero value means
     * HTTPS.
     */
    @Column(name = "protocol")
    public int protocol = 0;//0:http,1:https,2:不判断端口携带的协议信息

    private String getUpnpPort() {
        if (StringUtils.isEmptyOrNull(upnpPort)) {
            return "8080";
        } else {
            return upnpPort;
        }
    }

    /**
     * Needs upnpState 1 and a non-empty realIp, which getUPnpIp returns.
     */
    public boolean canSupportUpnp() {
        return upnpState == 1 && !StringUtils.isEmptyOrNull(getUPnpIp());
    }

    public void setUpnpState(int upnpState) {
        this.upnpState = upnpState;
    }

    @Column(name = "lastConnectTime")
    public long lastConnectTime;

    @Column(name = "experienceTime")
    public long experienceTime;

    public boolean isUsedP2P() {
        return p2p == 1;
    }

    public String getAccessId() {
        return accessId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceOwnerName() {
        return deviceOwnerName;
    }

    public void setDeviceOwnerName(String deviceOwnerName) {
        this.deviceOwnerName = deviceOwnerName;
    }

    public int getDevicePermission() {
        return devicePermission;
    }

    public void setDevicePermission(int devicePermission) {
        this.devicePermission = devicePermission;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Parses on each call. "12" gives 12, while null or "abc" throws inside the try, is logged,
     * and gives 0.
     */
    public int getAppCode() {
        int appCodes;
        try {
            appCodes = Integer.parseInt(appCode);
        } catch (Exception e) {
            LogUtils.e(e.toString());
            appCodes = 0;
        }
        return appCodes;
    }

    /**
     * Same parsing rule as getAppCode, applied to atoCode.
     */
    public int getAtoCode() {
        int ato;
        try {
            ato = Integer.parseInt(atoCode);
        } catch (Exception e) {
            LogUtils.e(e.toString());
            ato = 0;
        }
        return ato;
    }


    /**
     * 设备是否处于在线状态
     *
     * @return
     */

    public boolean isOnline() {
        if (WorkApp.isNoNetWork()) {//如果是无网状态，则直接显示设备离线
            return false;
        }
        // With a network present, the answer comes from the shared InfoTransLogic instance and not
        // from this device's status fields, so all instances answer alike at a given moment.
        return InfoTransLogic.getInstance().deviceIsOnline(11);
    }

    /**
     * True when any one of the WAN, LAN HTTP or UDP statuses is ONLINE.
     */
    public boolean isCommOnline() {
        return wanStatus == Constants.DeviceNetWorkStatus.ONLINE || lanHttpStatus == Constants.DeviceNetWorkStatus.ONLINE || udpStatus == Constants.DeviceNetWorkStatus.ONLINE;
    }


    public boolean isLanOnline() {
        // Also true when InfoTransLogic reports the device as near, even if both LAN statuses are
        // offline. Each call writes a log line.
        boolean isOnline_Lan = lanHttpStatus == Constants.DeviceNetWorkStatus.ONLINE || udpStatus == Constants.DeviceNetWorkStatus.ONLINE || InfoTransLogic.getInstance().isNear();
        LogUtils.i("deviceId=" + deviceId + ",isOnline_Lan = " + isOnline_Lan + ":wanStatus = " + wanStatus + ", lanHttpStatus = " + lanHttpStatus + ", udpStatus = " + udpStatus);
        return isOnline_Lan;
    }

    /**
     * Uses the same three fields as equals, so equal objects hash alike. Null ids add 0, and the
     * flag adds 1231 or 1237, the constants Boolean.hashCode uses.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((accessId == null) ? 0 : accessId.hashCode());
        result = prime * result + ((deviceId == null) ? 0 : deviceId.hashCode());
        result = prime * result + (is_wyxj == 1 ? 1231 : 1237);
        return result;
    }

    /**
     * Matches on accessId, deviceId and is_wyxj, with null equal to null. Any other field may
     * differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DeviceModel other = (DeviceModel) obj;
        if (accessId == null) {
            if (other.accessId != null) {
                return false;
            }
        } else if (!accessId.equals(other.accessId)) {
            return false;
        }
        if (deviceId == null) {
            if (other.deviceId != null) {
                return false;
            }
        } else if (!deviceId.equals(other.deviceId)) {
            return false;
        }
        if (is_wyxj != other.is_wyxj) {
            return false;
        }

        // Equal devices share their stored data: the one without a database id takes over the other's
        if (id == 0) {
            // In both branches the instance with id 0 supplies the field values and the other
            // supplies the id. For example, a freshly parsed device (id 0) compared with a stored
            // one (id 5) leaves both with id 5 and the fresh values. If both ids are 0 the first
            // branch runs; if both are non-zero nothing is copied. Runtime fields (udp, LAN and
            // WAN status, localAT, lastConnectTime) are never copied. Any equals call, including
            // from a collection's contains or indexOf, can therefore rewrite either object.
            id = other.id;
            other.appCode = appCode;
            other.protocol = protocol;
            other.applyHeadImg = applyHeadImg;
            other.applyUserName = applyUserName;
            other.atoCode = atoCode;
            other.defaultDevice = defaultDevice;
            other.deviceOwnerName = deviceOwnerName;
            other.devicePermission = devicePermission;
            other.locationIp = locationIp;
            other.port = port;
            other.reqDate = reqDate;
            other.type = type;
            other.deviceSN = deviceSN;
            other.realIp = realIp;
            other.experienceTime = experienceTime;
            other.ownerImg = ownerImg;
            other.ownerName = ownerName;
            other.isShare = isShare;
            other.p2p = p2p;
            other.disExtranetAccess = disExtranetAccess;
            other.serverIsUpdate = serverIsUpdate;
            other.portInfo = portInfo;
            other.upnpPort = upnpPort;
            other.upnpState = upnpState;
            other.upnpPortinfo = upnpPortinfo;
        } else if (other.id == 0) {
            other.id = id;
            appCode = other.appCode;
            protocol = other.protocol;
            applyHeadImg = other.applyHeadImg;
            applyUserName = other.applyUserName;
            atoCode = other.atoCode;
            defaultDevice = other.defaultDevice;
            deviceOwnerName = other.deviceOwnerName;
            devicePermission = other.devicePermission;
            locationIp = other.locationIp;
            port = other.port;
            reqDate = other.reqDate;
            type = other.type;
            deviceSN = other.deviceSN;
            realIp = other.realIp;
            experienceTime = other.experienceTime;
            ownerImg = other.ownerImg;
            ownerName = other.ownerName;
            isShare = other.isShare;
            p2p = other.p2p;
            disExtranetAccess = other.disExtranetAccess;
            serverIsUpdate = other.serverIsUpdate;
            portInfo = other.portInfo;
            upnpPort = other.upnpPort;
            upnpState = other.upnpState;
            upnpPortinfo = other.upnpPortinfo;
        }
        return true;
    }

    /**
     * Example: with protocol 3 in UPnP mode the result is false, and outside UPnP mode it is true.
     * Values other than 0 to 3 follow UPnP mode, the same as 2.
     */
    private boolean isUsedHttpsInUploadAndDownLoad() {
        boolean isUpnpMode = isUsedUpnpToConnectDevice();
        if (protocol == 1) {
            return true;
        } else if (protocol == 0) {
            return false;
        } else if (protocol == 2) {
            return isUpnpMode;
        } else if (protocol == 3) {
            return !isUpnpMode;
        }
        return isUpnpMode;
    }


    /**
     * 最新协议是否是https协议
     *
     * @return
     */
    public boolean checkProtocolIsHttps(boolean isCheckOtherIsHttps) {//isCheckOtherIsHttps是否判断其他类型的连接
        // When isCheckOtherIsHttps is false and isOldPortInfo is false the answer is always true;
        // only a true flag defers to the protocol and UPnP rule.
        if (isOldPortInfo()) {
            return protocol != 0;
        } else {
            if (isCheckOtherIsHttps) {
                return isUsedHttpsInUploadAndDownLoad();
            } else {
                return true;
            }
        }
    }

    /**
     * Gives the same result as checkProtocolIsHttps(false).
     */
    public boolean isUsedHttps() {
        if (!isOldPortInfo()) {
            return true;
        }
        return protocol != 0;
    }

    //*****for connecting*****
    public void setPort(String port) {
        this.port = port;
    }

    private String getUPnpIp() {
        return realIp;
    }

    /**
     * The LAN choice comes from UPnP mode (LAN when not in UPnP mode), and the caller's flag is
     * forwarded as the isUpload argument.
     */
    public String getCheckConnectPort(boolean isLAN) {
        return getCheckConnectPort(!isUsedUpnpToConnectDevice(), isLAN);
    }

    /**
     * Under isOldPortInfo: the plain port for LAN, otherwise upnpPort, each defaulting to "8080".
     * Otherwise a key is read from LAN or UPnP portInfo. Example: with portInfo
     * {"hport":8090,"hsport":8443} and protocol 0, isUpload true gives "8090" and false gives
     * "8443". A missing key falls back to getPort.
     */
    public String getCheckConnectPort(boolean isLAN, boolean isUpload) {
        if (isOldPortInfo()) {
            return isLAN ? getPort() : getUpnpPort();
        } else {
            String portInfo;
            if (isLAN) {
                portInfo = getPortInfo();
            } else {
                portInfo = getUpnpPortInfo();
            }

            String keyProtocol = newVersionPortKey(isUpload);
            String port = getPort();

            return getPortInPortInfo(portInfo, keyProtocol, "", port);
        }
    }

    /**
     * "hport" only for uploads that are not HTTPS; every other case, including all non-upload
     * calls, uses "hsport".
     */
    private String newVersionPortKey(boolean isUpload) {
        String protocolKey;
        if (isUpload && !isUsedHttpsInUploadAndDownLoad()) {
            protocolKey = "hport";
        } else {
            protocolKey = "hsport";
        }
        return protocolKey;
    }


    public void setLocationIp(String localIp) {
        this.locationIp = localIp;
    }

    public String getDeviceLocationIp() {
        return getCheckConnectIp(!isUsedUpnpToConnectDevice());
    }

    /**
     * LAN prefers the UDP-discovered address while UDP is online, else locationIp. Non-LAN always
     * uses realIp.
     */
    public String getCheckConnectIp(boolean isLAN) {
        if (isLAN) {
            if (udpStatus == Constants.DeviceNetWorkStatus.ONLINE && !TextUtils.isEmpty(udpIp)) {
                return udpIp;
            } else {
                return locationIp;
            }
        } else {
            return getUPnpIp();
        }
    }


    /**
     * Same rule as the LAN branch of getCheckConnectIp, regardless of UPnP mode.
     */
    public String getMigrationIp() {
        if (udpStatus == Constants.DeviceNetWorkStatus.ONLINE && !TextUtils.isEmpty(udpIp)) {
            return udpIp;
        } else {
            return locationIp;
        }
    }

    /**
     * Always reads the LAN portInfo and the "hport" key, whatever the protocol, falling back to
     * getPort.
     */
    public String getMigrationPort() {

        if (isOldPortInfo()) {
            return getPort();
        } else {
            String portInfo = getPortInfo();

            return getPortInPortInfo(portInfo, "hport", "", getPort());
        }

    }

    /**
     * The port getters and the HTTPS checks branch on this result.
     */
    public boolean isOldPortInfo() {
        return CMDeviceUtils.isOldPortInfo(this);
    }

    public boolean hasNewPortInfo() {
        // A substring test on the raw text, not a JSON parse, so these letters anywhere in the
        // text count.
        return !StringUtils.isEmptyOrNull(portInfo) && (portInfo.contains("hport") || portInfo.contains("hsport"));
    }

    private String getPortInfo() {
        return portInfo;
    }

    private String getUpnpPortInfo() {
        if (StringUtils.isEmptyOrNull(upnpPortinfo)) {
            return getPortInfo();
        } else {
            return upnpPortinfo;
        }
    }

    /**
     * Selects upnpPortinfo (with its fallback) in UPnP mode and portInfo otherwise.
     */
    private String getNewPortInfoInCheckUpnp() {
        String portInfo;
        if (isUsedUpnpToConnectDevice()) {
            portInfo = getUpnpPortInfo();
        } else {
            portInfo = getPortInfo();
        }

        return portInfo;
    }

    /**
     * Returns the key's value as text, or null when the key is missing, 0, not coercible to an
     * int, or the text is not valid JSON. Example: {"hport":"8090"} with key hport gives "8090"
     * because optInt coerces numeric strings; key wsport gives null.
     */
    String prasePortInfo(String portInfo, String key) {
        String porsKey = null;
        try {
            JSONObject objPortInfo = new JSONObject(portInfo);

            int portInfoInt = objPortInfo.optInt(key, 0);
            if (portInfoInt == 0) {
                return null;
            }

            porsKey = portInfoInt + "";
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return porsKey;
    }

    /**
     * Precedence: the value parsed from portInfo, then portInfoDefault, then portDefault. Callers
     * here pass "" for portInfoDefault, so a missing key always ends at portDefault.
     */
    private String getPortInPortInfo(String portInfo, String key, String portInfoDefault, String portDefault) {

        if (!StringUtils.isEmptyOrNull(portInfo)) {
            portInfoDefault = prasePortInfo(portInfo, key);
        }

        if (!StringUtils.isEmptyOrNull(portInfoDefault)) {
            return portInfoDefault;
        }

        return portDefault;
    }

    public String getDeviceSmallImagePort() {
        if (isOldPortInfo()) {
            if (isUsedUpnpToConnectDevice()) {
                return getUpnpPort();
            } else {
                // Without a smallPicPort key, HTTPS uses the plain port and HTTP uses the next
                // port. For example, port "8080" gives "8081".
                return getPortInPortInfo(getPortInfo(), "smallPicPort", "", isUsedHttps() ? ("" + (Integer.parseInt(getPort()))) : ("" + (Integer.parseInt(getPort()) + 1)));
            }
        } else {
            String portInfo = getNewPortInfoInCheckUpnp();
            // Reads hport or hsport as for an upload, defaulting to "8080".
            return getPortInPortInfo(portInfo, newVersionPortKey(true), "", "8080");
        }
    }

    public String getFilePort() {

        if (isOldPortInfo()) {
            if (isUsedUpnpToConnectDevice()) {
                return getUpnpPort();
            } else {

                // Without a downloadPort key, HTTPS uses the plain port and HTTP uses "8083".
                return getPortInPortInfo(getPortInfo(), "downloadPort", "", isUsedHttps() ? ("" + (Integer.parseInt(getPort()))) : "8083");
            }
        } else {
            String portInfo = getNewPortInfoInCheckUpnp();

            return getPortInPortInfo(portInfo, newVersionPortKey(true), "", "8080");
        }
    }


    public String getDeviceWsPort() {

        if (isOldPortInfo()) {
            // This scheme reads the key "wsPort" (capital P); the other branch reads "wsport".
            // Both default to "9999".
            return getPortInPortInfo(getPortInfo(), "wsPort", "", "9999");
        } else {
            String portInfo = getNewPortInfoInCheckUpnp();

            return getPortInPortInfo(portInfo, "wsport", "", "9999");
        }
    }

    public String getDeviceWssPort() {

        if (isOldPortInfo()) {
            // Identical to the same scheme in getDeviceWsPort. Only the other branch tells ws from
            // wss, picking "wssport" when uploads and downloads use HTTPS.
            return getPortInPortInfo(getPortInfo(), "wsPort", "", "9999");
        } else {
            String portInfo = getNewPortInfoInCheckUpnp();

            return getPortInPortInfo(portInfo, isUsedHttpsInUploadAndDownLoad() ? "wssport" : "wsport", "", "9999");
        }
    }

    //*****for connecting*****

    public boolean isUsedUpnpToConnectDevice() {

        // A global answer from InfoTransLogic, the same for every instance, so all routing choices
        // above switch together.
        return InfoTransLogic.getInstance().isNear_UPNP();
    }


    public interface ColumnName {
        public String accessId = "accessId";
        public String deviceId = "deviceId";
        public String deviceOwnerName = "deviceOwnerName";
        public String devicePermission = "devicePermission";
        public String appCode = "appCode";
        public String atoCode = "atoCode";
        public String type = "type";
        public String defaultDevice = "defaultDevice";
        public String applyHeadImg = "applyHeadImg";
        public String applyUserName = "applyUserName";
        public String is_wyxj = "is_wyxj";
        public String _ID = "_id";
        public String reqDate = "reqDate";
        public String deviceSN = "deviceSN";
        public String isShare = "isShare";
        public String realIp = "realIp";
        public String ownerImg = "ownerImg";
        public String ownerName = "ownerName";
        public String locationIp = "locationIp";
        public String port = "port";
        public String p2p = "p2p";
        public String disExtranetAccess = "disExtranetAccess";
        public String serverIsUpdate = "serverIsUpdate";

        public String lastConnectTime = "lastConnectTime";
        public String experienceTime = "experienceTime";
        public String protocol = "protocol";

        public String portInfo = "portInfo";//端口信息

        public String localAT = "localAT";

        public String upnpState = "upnpState";
        public String upnpPort = "upnpPort";
        public String upnpPortInfo = "upnpPortInfo";

    }

}
