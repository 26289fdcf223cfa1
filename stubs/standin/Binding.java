/*
 * Stand-in (not the vendor's code) of part of the cloud server and the storage device, which are not rebuilt: the account's devices: list, bind, unbind, naming, invitations, bind applications, online checks, and the LAN search's answer. JDK only.
 */
package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Binding {

    /** The port the app's LAN search sends to (utils/UDPHelper). */
    static final int SEARCH_PORT = 12888;
    /** The firmware version the device reports (the app gates device features on it): --firmware, else 5047. */
    static final int APP_CODE = Main.option("firmware") == null || Main.option("firmware").isEmpty() ? 5047 : Integer.parseInt(Main.option("firmware"));

    /** Applications to bind a device: device id -> (applicant's user id -> time of the application). */
    static final Map<String, Map<String, Long>> applications = new ConcurrentHashMap<>();
    /** Face-to-face codes the devices handed out: code -> device id and end of validity. */
    static final Map<String, Object[]> faceToFace = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private Binding() {
    }

    static void register(Cloud cloud, DeviceServer devices) {
        cloud.on("device/getDeviceList", call -> {
            List<Object> list = new ArrayList<>();
            synchronized (devices.devices) {
                for (Device d : devices.devices) {
                    if (d.member(call.account.userId) != null) list.add(model(cloud, d, call.account.userId));
                }
            }
            return Call.ok(Json.map("deviceList", list));
        });
        // the request's accessId names the device checked (DeviceManager.isOnline)
        cloud.on("device/isOnline", call -> {
            Device d = named(call, devices, "accessId");
            if (d == null || !d.online || d.member(call.account.userId) == null) return Call.fail(2, "the device is offline");
            return Call.ok(Json.map("disExtranetAccess", Management.of(d).blockExtranet ? 1 : 0));
        });
        cloud.on("device/bindDeviceV2", call -> bind(cloud, devices, call));
        cloud.on("device/clearDeviceBind", call -> {
            Device d = named(call, devices, "accessId");
            if (d == null || d.member(call.account.userId) == null) return Call.fail(3, "this device is not in your list");
            d.unbind(call.account.userId);
            return Call.ok(Json.map());
        });
        cloud.on("device/setDeviceName", call -> {
            Device d = named(call, devices, "deviceId");
            if (d == null) return Call.fail(-1, "no such device");
            if (!call.account.userId.equals(d.ownerId)) return Call.fail(-1, "only the owner names the device");
            String name = call.param("deviceName", "").trim();
            if (name.isEmpty()) return Call.fail(-1, "no name");
            d.name = name;
            return Call.ok(Json.map());
        });
        Service.Handler invitation = call -> {
            Device d = named(call, devices, "deviceId");
            if (d == null || d.member(call.account.userId) == null) return Call.fail(-1, "this device is not in your list");
            return Call.ok(Json.map("qrcodeUrl", Main.option("cloud") + "/app/invite?shareDevice=" + d.sn,
                    "userName", call.account.nickName, "deviceSN", d.sn, "deviceOwnerName", d.name));
        };
        cloud.on("device/getInviteQrcode", invitation);
        cloud.on("device/getDeviceQrcode", invitation);
        cloud.on("device/getApplyBindList", call -> {
            List<Object> list = new ArrayList<>();
            synchronized (devices.devices) {
                for (Device d : devices.devices) {
                    if (!call.account.userId.equals(d.ownerId)) continue;
                    for (Map.Entry<String, Long> e : applications.getOrDefault(d.deviceId, Map.of()).entrySet()) {
                        Cloud.Account applicant = cloud.account(e.getKey());
                        if (applicant == null) continue;
                        list.add(Json.map("accessId", applicant.userId, "applyUserName", applicant.nickName, "applyHeadImg", applicant.avatar,
                                "deviceId", d.deviceId, "deviceSN", d.sn, "deviceOwnerName", d.name, "reqDate", e.getValue(),
                                "appCode", String.valueOf(APP_CODE)));
                    }
                }
            }
            return Call.ok(Json.map("list", list));
        });
        cloud.on("device/hasNewApply", call -> {
            Device d = named(call, devices, "deviceId");
            boolean has = d != null && call.account.userId.equals(d.ownerId) && !applications.getOrDefault(d.deviceId, Map.of()).isEmpty();
            return Call.ok(Json.map("hasApply", has));
        });
        cloud.on("device/confirmBind", call -> {
            Device d = devices.device(call.param("deviceId", ""));
            if (d == null || !call.account.userId.equals(d.ownerId)) return Call.fail(-1, "only the owner answers applications");
            String other = call.param("otherAccessId", "");
            Map<String, Long> waiting = applications.getOrDefault(d.deviceId, new ConcurrentHashMap<>());
            if (waiting.remove(other) == null) return Call.fail(-1, "no such application");
            if (Boolean.parseBoolean(call.param("isAllow", "false"))) {
                Device.Member m = d.bind(other);
                m.quota = call.number("limitCapacity", 0) * 1024L * 1024 * 1024;
            }
            return Call.ok(Json.map());
        });
        // no signalling server here (asked before any login too): the app keeps its own address and P2P stops at the native library
        cloud.open("getDcsInfo", call -> Call.ok(Json.map()));

        // face-to-face binding: the owner's phone asks the device for a code, the joiner's phone binds with it
        devices.command("faceToFaceAuth", call -> {
            String user = user(call);
            if (user == null || !user.equals(call.device.ownerId)) return Call.fail(-1, "only the owner invites face to face");
            String code = Long.toHexString(random.nextLong());
            faceToFace.put(code, new Object[] {call.device.deviceId, System.currentTimeMillis() + call.number("effectTime", 60) * 1000});
            return Call.ok(Json.map("uuid", code));
        });
        devices.command("bindUserDeviceInFF", call -> {
            Object[] code = faceToFace.remove(call.param("uuid", ""));
            if (code == null || !call.device.deviceId.equals(code[0]) || (Long) code[1] < System.currentTimeMillis()) {
                return Call.fail(20200, "this face-to-face code is no longer valid");
            }
            String user = call.param("addUser", user(call));
            if (user == null || cloud.account(user) == null) return Call.fail(-1, "no such user");
            call.device.bind(user);
            Map<String, Long> waiting = applications.get(call.device.deviceId);
            if (waiting != null) waiting.remove(user);
            return Call.ok(model(cloud, call.device, user));
        });

        search(devices);
    }

    /** The account applies to bind the device (a second --account of the start). */
    static void apply(Cloud cloud, Device device, Cloud.Account account) {
        applications.computeIfAbsent(device.deviceId, k -> new ConcurrentHashMap<>()).put(account.userId, System.currentTimeMillis());
        if (device.ownerId != null) {
            Cloud.Message m = cloud.post(device.ownerId, 2, "Application to use " + device.name,
                    account.nickName + " asks to use " + device.name);
            m.extra.put("code", 1);
            m.extra.put("deviceId", device.deviceId);
            m.extra.put("deviceSN", device.sn);
            m.extra.put("accessId", account.userId);
        }
    }

    private static String bind(Cloud cloud, DeviceServer devices, Call call) {
        String sn = call.param("deviceSn", "").trim();
        Device d = devices.device(sn);
        if (d == null) return Call.fail(4001, "no device has this serial");
        String me = call.account.userId;
        if (me.equals(d.ownerId)) return Call.fail(4003, "you own this device");
        if (d.member(me) != null) return Call.fail(4008, "you already use this device");
        if (d.ownerId == null) {
            d.bind(me);
            applications.remove(d.deviceId);
            return Call.ok(Json.map("type", "BIND_OWNER_SUCCESS", "deviceId", d.deviceId));
        }
        if (applications.getOrDefault(d.deviceId, Map.of()).containsKey(me)) return Call.fail(4008, "you have applied already");
        apply(cloud, d, call.account);
        return Call.ok(Json.map("type", "BIND_APPLY_SUCCESS", "deviceId", d.deviceId));
    }

    /** The user of a device command: the cloud session's account (relay), else the envelope's accessId. */
    static String user(Call call) {
        if (call.account != null) return call.account.userId;
        Object id = call.json.get("accessId");
        if (id == null || id.toString().isEmpty()) id = call.json.get("userId");
        return id == null ? null : id.toString();
    }

    /** The device that the envelope's field names (accessId for isOnline and clearDeviceBind, as the app sends them). */
    private static Device named(Call call, DeviceServer devices, String field) {
        Object id = call.json.get(field);
        if (id == null) id = call.form.get(field);
        return id == null ? null : devices.device(id.toString());
    }

    /** The port info of the device stand-in: every port is the DeviceServer's; the new form (it has "hport") names the WebSocket's "wsport". */
    static Map<String, Object> ports(DeviceServer devices) {
        int port = devices.port();
        return Json.map("hport", port, "hsport", port, "cmdPort", port, "smallPicPort", port, "downloadPort", port,
                "wsPort", Management.wsPort(), "wsport", Management.wsPort());
    }

    /** The device as the app's DeviceModel reads it, for the user. */
    static Map<String, Object> model(Cloud cloud, Device d, String userId) {
        Cloud.Account owner = d.ownerId == null ? null : cloud.account(d.ownerId);
        Device.Member m = d.member(userId);
        return Json.map("accessId", userId, "deviceId", d.deviceId, "deviceSN", d.sn, "deviceOwnerName", d.name,
                "devicePermission", userId != null && userId.equals(d.ownerId) ? 1 : 0, "type", 2,
                "locationIp", "127.0.0.1", "port", String.valueOf(cloud.devices.port()), "portInfo", Json.write(ports(cloud.devices)),
                "protocol", 0, "appCode", String.valueOf(APP_CODE), "ownerName", owner == null ? "" : owner.nickName,
                "ownerImg", owner == null ? "" : owner.avatar, "reqDate", m == null ? 0 : m.since,
                "localAT", DeviceBasics.localUser(d));
    }

    /** Answers the app's LAN search (a UDP datagram to port 12888) for each device, from 127.0.0.1. */
    private static void search(DeviceServer devices) {
        Thread thread = new Thread(() -> {
            DatagramSocket socket = null;
            // another run may hold the port for a while: wait until it is free
            for (boolean told = false; socket == null; ) {
                try {
                    socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), SEARCH_PORT));
                } catch (Exception e) {
                    if (!told) System.out.println("standin: the LAN search waits for port " + SEARCH_PORT + ": " + e);
                    told = true;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException stop) {
                        return;
                    }
                }
            }
            byte[] buffer = new byte[2048];
            while (true) {
                try {
                    DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                    socket.receive(in);
                    Map<String, Object> asked = Json.object(new String(in.getData(), in.getOffset(), in.getLength(), StandardCharsets.UTF_8));
                    Object accessId = asked.get("accessId");
                    List<Device> all;
                    synchronized (devices.devices) {
                        all = new ArrayList<>(devices.devices);
                    }
                    for (Device d : all) {
                        if (!d.online) continue;
                        boolean owner = accessId != null && accessId.toString().equals(d.ownerId);
                        byte[] out = Json.write(Json.map("protocol", 0, "deviceId", d.deviceId, "deviceSn", d.sn, "deviceName", d.name,
                                "localAT", DeviceBasics.localUser(d), "isOwner", owner, "portInfo", ports(devices)))
                                .getBytes(StandardCharsets.UTF_8);
                        socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                    }
                } catch (Exception e) {
                    System.out.println("standin: LAN search: " + e);
                }
            }
        }, "lan-search");
        thread.setDaemon(true);
        thread.start();
    }
}
