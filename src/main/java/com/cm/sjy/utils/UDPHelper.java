/*
 * Discovers devices on the local network over UDP and turns their replies into DeviceModel
 * objects. A single shared instance holds one DatagramSocket. send writes a small JSON request to
 * port 12888 at the broadcast address or at the configured device host. receive loops on that same
 * socket, records each reply in WorkApp.deviceSearchSets, and parses it into a model that is
 * passed to the registered callback. receive blocks until close or an error ends the loop, and
 * close discards the socket so the next call creates a new one.
 */
package com.cm.sjy.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.DeviceSearchBean;
import com.cm.sjy.http.WXJDeviceHttpConfigs;
import com.cm.sjy.model.DeviceModel;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import org.json.JSONObject;

public class UDPHelper {
    private static final String TAG = "UDPHelper";

    /**
     * Set through setCallBack. When it is null, replies are still recorded in
     * WorkApp.deviceSearchSets but no model is delivered.
     */
    private UDPSearchCallBack callBack;

    private static UDPHelper instance;

    private UDPHelper() {
    }


    /**
     * Shared by send and receive and created lazily by getUDPSocket; close sets it back to null.
     */
    DatagramSocket hostSocket;
    private static final int RECEIVE_TIME_OUT = 2 * 1000;

    /**
     * Destination port of every search packet. The legacy reply parser also records 12888 as
     * udpPort.
     */
    int servicePort = 12888;
    int localPort = 1288;

    /** The LAN search's broadcast, or the host of the configured device address (WXJDeviceHttpConfigs.deviceUrl) when set */
    String ip = WXJDeviceHttpConfigs.deviceUrl() == null ? "255.255.255.255" : Uri.parse(WXJDeviceHttpConfigs.deviceUrl()).getHost();

    /**
     * True while the receive loop runs. It keeps a second loop from starting, and clearing it
     * stops the loop only after the next packet arrives.
     */
    boolean isRunning = false;

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * 获取实例
     */
    public static UDPHelper getInstance() {
        if (instance == null) {
            synchronized (UDPHelper.class) {
                if (instance == null) {
                    instance = new UDPHelper();
                }
            }
        }
        return instance;
    }


    /**
     * 获取局域网服务
     */
    public DatagramSocket getUDPSocket() throws SocketException {


        // A socket closed by close or by an ended receive loop is replaced. new DatagramSocket()
        // binds to a free local port, and because send and receive both go through here, they
        // share that port.
        if (hostSocket == null || hostSocket.isClosed()) {
            hostSocket = new DatagramSocket();
        }

        return hostSocket;
    }


    /**
     * isHaveAc chooses the payload. When true, it sends {"accessId":"..."}, or sends nothing if
     * the user's access ID is empty. When false, it always sends {}.
     */
    public void send(boolean isHaveAc) {
        try {
            // Only sends when the network is neither WAP nor absent. Every failure, including the
            // address lookup of ip and socket errors, is logged and swallowed.
            if (WorkApp.isWapNetWork() || WorkApp.isNoNetWork()) {
                LogUtils.i(TAG, "networkStatus is not wifi");
                return;
            }
            String info = "{}";
            if (TextUtils.isEmpty(WorkApp.getUserMe().getAccessId())) {
                if (isHaveAc) {
                    LogUtils.i(TAG, "accessId isEmpty send faile");
                    return;
                }
            } else {
                if (isHaveAc)
                    info = "{\"accessId\":\"" + WorkApp.getUserMe().getAccessId() + "\"}";
            }
            DatagramSocket hostSocket = getUDPSocket();

            InetAddress host = InetAddress.getByName(ip);
            byte[] buff = info.getBytes();
            DatagramPacket packetHost = new DatagramPacket(buff, buff.length, host, servicePort);
            hostSocket.send(packetHost);

            LogUtils.i(TAG, "send = " + info);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

    }

    public void receive() {
        LogUtils.i("startDeviceSearchService----receive--接受服务端发送来的消息--isRunning:" + isRunning);

        // A second caller returns at once while a loop is already running.
        if (isRunning()) {
            return;
        }

        try {
            DatagramSocket hostSocket = getUDPSocket();

            isRunning = true;
            // Replies longer than 1024 bytes are truncated to the buffer.
            byte[] buff2 = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buff2, buff2.length);
            while (isRunning) {

                // setData resets the packet length to the full buffer. receive shrinks that length
                // to each datagram's size, so without this reset a longer later reply would be cut
                // to the previous size.
                packet.setData(buff2);
                hostSocket.receive(packet);
                if (packet.getLength() > 0) {
                    String deviceHostAddress = packet.getAddress().getHostAddress();
                    String response = new String(packet.getData(), packet.getOffset(), packet
                            .getLength());

                    Gson gson = new Gson();
                    // A reply that Gson cannot parse throws and ends the whole loop, whereas
                    // failures inside checkResponseIsCmpDevice are caught there.
                    DeviceSearchBean dsb = gson.fromJson(response, DeviceSearchBean.class);
                    dsb.ip = deviceHostAddress;
                    // Removing and then adding replaces an equal stored entry with the newest one,
                    // so its ip and other fields stay current.
                    if (WorkApp.deviceSearchSets.contains(dsb)) {
                        WorkApp.deviceSearchSets.remove(dsb);
                    }
                    WorkApp.deviceSearchSets.add(dsb);

                    LogUtils.i(TAG, "deviceIp = " + deviceHostAddress + "- response = " + response + " - deviceSearchSets size = " + WorkApp.deviceSearchSets.size());

                    checkResponseIsCmpDevice(response, deviceHostAddress);
                }

            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        } finally {
            // Whatever ends the loop, the flag is cleared and the socket is closed, so a later
            // receive can start again.
            isRunning = false;
            close();
        }
    }

    /**
     * Closing while receive is blocked makes the pending receive throw, which ends the loop
     * through its catch and finally blocks.
     */
    public void close() {
        if (hostSocket != null) {
            hostSocket.close();
            hostSocket = null;
            LogUtils.i(TAG," hostSocket close()");
        }
    }


    /**
     * Parses replies that carry a protocol field, which defaults to 2 when read. A missing name
     * falls back to a model-specific string chosen from the serial, or else to the generic one. An
     * existing model in WorkApp.deviceLists with the same id and serial is updated in place, with
     * the last match winning. Otherwise a new model takes its port from portInfo.hport, defaulting
     * to 8080. A reply without portInfo throws here, and the caller's catch absorbs it.
     */
    private void checkResponseIsCmpDeviceNew(JSONObject jsonObject, String udpDeviceIp) {

        int protocol = jsonObject.optInt("protocol", 2);
        JSONObject portInfo = jsonObject.optJSONObject("portInfo");
        JSONObject upnpPortinfo = jsonObject.optJSONObject("upnpPortinfo");
        String cmpDeviceId = jsonObject.optString("deviceId");
        String deviceSN = jsonObject.optString("deviceSn");

        String uipPeerId = jsonObject.optString("deviceName");
        String LocalAT = jsonObject.optString("localAT");

        if (StringUtils.isEmptyOrNull(uipPeerId)) {
            uipPeerId = MethodUtils.getString(R.string._scan_bind_cm3);

            if (CMDeviceUtils.isCMM(deviceSN)) {
                uipPeerId = MethodUtils.getString(R.string._scan_bind_cmm);
            } else if (CMDeviceUtils.isCM1(deviceSN)) {
                uipPeerId = MethodUtils.getString(R.string._scan_bind_cm1);
            } else if (CMDeviceUtils.isCM2(deviceSN)) {
                uipPeerId = MethodUtils.getString(R.string._scan_bind_cm2);
            } else if (CMDeviceUtils.isCMP(deviceSN)) {
                uipPeerId = MethodUtils.getString(R.string._scan_bind_cme);

            }
        }

        // isOwner maps to permission 1, otherwise 0; a missing isOwner gives per 0.
        boolean isOwner = jsonObject.optBoolean("isOwner", false);
        int per = isOwner ? 1 : 0;

        if (cmpDeviceId != null && deviceSN != null) {

            DeviceModel device = null;
            for (DeviceModel model : WorkApp.deviceLists) {
                if (model.getDeviceId().equals(cmpDeviceId) && model.deviceSN.equals(deviceSN)) {
                    device = model;
                }
            }


            if (device == null) {
                device = new DeviceModel();
                device.setPort("" + portInfo.optInt("hport", 8080));
                device.p2p = 1;
                device.setDeviceOwnerName(uipPeerId);
            }

            device.setLocalAT(LocalAT);
            device.setDevicePermission(per);


            // upnpPortinfo is stored as its JSON text, or as an empty string when absent.
            if (upnpPortinfo == null) {
                device.upnpPortinfo = "";
            } else {
                device.udpStatus = 1;
                device.upnpPortinfo = upnpPortinfo.toString();
            }
            device.portInfo = portInfo.toString();
            device.protocol = protocol;

            device.udpStatus = Constants.DeviceNetWorkStatus.ONLINE;
            device.setDeviceId(cmpDeviceId);
            device.setLocationIp(udpDeviceIp);
            device.deviceSN = deviceSN;
            device.udpIp = udpDeviceIp;

            if (callBack != null) {
                // The model is delivered when the callback reports no access ID, or when the
                // device grants permission 1.
                if (!callBack.hasAccessId() || per != 0) {
                    callBack.onResult(device);
                }
            }
        }
    }


    /**
     * Routes a reply by its keys: protocol goes to checkResponseIsCmpDeviceNew, deviceSn goes to
     * the legacy parse below, and anything else is treated as an owner status notice. Any
     * exception or error is printed and dropped, so one bad reply does not stop the receive loop.
     */
    private void checkResponseIsCmpDevice(String response, String deviceIp) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            // 带protocol字段的设备走新协议解析
            if (jsonObject.has("protocol")) {
                checkResponseIsCmpDeviceNew(jsonObject, deviceIp);
            } else if (jsonObject.has("deviceSn")) {

                int cmdPort = jsonObject.optInt("cmdPort", 8080);
                int smallPicPort = jsonObject.optInt("smallPicPort", 8081);
                int downloadPort = jsonObject.optInt("downloadPort", 8083);
                int wsPort = jsonObject.optInt("wsPort", 9999);
                // getString throws when ip is missing, so a legacy reply without ip is dropped
                // entirely; the value itself is not used.
                jsonObject.getString("ip");
                String cmpDeviceId = jsonObject.optString("deviceId", null);
                String deviceSN = jsonObject.optString("deviceSn", null);
                String uipPeerId = jsonObject.optString("deviceName", MethodUtils.getString(R.string._scan_bind_cme));
                boolean isOwner = jsonObject.optBoolean("isOwner", false);

                if (cmpDeviceId != null && deviceSN != null) {

                    DeviceModel device = null;
                    for (DeviceModel model : WorkApp.deviceLists) {
                        if (model.getDeviceId().equals(cmpDeviceId) && model.deviceSN.equals(deviceSN)) {
                            device = model;
                        }
                    }

                    // Only a newly created model takes cmdPort, permission 0 and the reply's name;
                    // an existing model keeps its own values.
                    if (device == null) {
                        device = new DeviceModel();
                        device.setPort("" + cmdPort);
                        device.p2p = 1;
                        device.setDevicePermission(0);
                        device.setDeviceOwnerName(uipPeerId);
                    }

                    // Legacy replies list ports as separate keys, and these are repacked into one
                    // portInfo object with udpPort fixed at 12888. A reply with none of the keys
                    // gives cmdPort 8080, smallPicPort 8081, downloadPort 8083 and wsPort 9999.
                    JSONObject portInfo = new JSONObject();
                    portInfo.put("downloadPort", downloadPort);
                    portInfo.put("smallPicPort", smallPicPort);
                    portInfo.put("cmdPort", cmdPort);
                    portInfo.put("wsPort", wsPort);
                    portInfo.put("udpPort", 12888);

                    device.portInfo = portInfo.toString();

                    device.setDeviceId(cmpDeviceId);
                    device.setLocationIp(deviceIp);
                    device.deviceSN = deviceSN;
                    device.udpIp = deviceIp;
                    device.udpStatus = Constants.DeviceNetWorkStatus.ONLINE;
                    device.setAccessId(WorkApp.accessId);

                    if (callBack != null) {
                        // Delivered when the callback has no access ID or when the reply says
                        // isOwner.
                        if (!callBack.hasAccessId() || isOwner) {
                            callBack.onResult(device);
                        }
                    }
                }
            } else if (callBack != null) {
                JSONObject jsonOwner = new JSONObject(response);
                String deviceId = jsonOwner.optString("deviceId", null);
                boolean owner = jsonOwner.optBoolean("isOwner", false);
                // Status notices only touch models already in WorkApp.deviceLists whose id
                // matches, and only when isOwner is true. Each match is marked online at the
                // sender's address and delivered without the access ID check.
                if (owner) {
                    for (DeviceModel model : WorkApp.deviceLists) {
                        if (model.getDeviceId().equals(deviceId)) {
                            model.udpIp = deviceIp;
                            model.udpStatus = Constants.DeviceNetWorkStatus.ONLINE;
                            callBack.onResult(model);
                        }
                    }
                }
            }


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public void setCallBack(UDPSearchCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Receives found or updated devices. hasAccessId decides whether replies from devices that do
     * not name the user as owner are filtered out.
     */
    public interface UDPSearchCallBack {
        void onResult(DeviceModel deviceModel);

        boolean hasAccessId();
    }
}
