/*
 * Stand-in (not the vendor's code) of part of the cloud server and the storage device, which are not rebuilt: the device's connection probe, its local account and login, its information and disks. JDK only.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

final class DeviceBasics {

    /** The local (LAN-only) account of each device: device id -> {name, SHA-1 of the password}. */
    static final Map<String, String[]> localAccounts = new ConcurrentHashMap<>();
    /** The operate code of each device that has one (device id -> code); the device management keeps it. */
    static final Map<String, String> operateCodes = new ConcurrentHashMap<>();
    /** Device sessions handed out by userLoginDev: devCookie -> {device id, user id}. */
    static final Map<String, String[]> devCookies = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static DeviceServer server;

    private DeviceBasics() {
    }

    static void register(Cloud cloud, DeviceServer devices) {
        server = devices;
        // the app's reachability probe of the device, by path and by command
        devices.path("device/connect", call -> Call.ok(Json.map()));
        devices.command("connection", call -> Call.ok(Json.map()));
        devices.command("connectionUpnp", call -> Call.fail(-1, "UPnP is off on this device"));

        devices.command("userLoginDev", call -> loginDev(cloud, call));
        devices.command("userSetLocalAt", call -> {
            if (!owner(call)) return Call.fail(-1, "only the owner sets the local account");
            String pswd = call.param("localPswd", "");
            String[] old = localAccounts.get(call.device.deviceId);
            String name = call.number("type", 0) == 1 && old != null ? old[0] : call.param("localUser", "").trim();
            if (name.isEmpty() || pswd.isEmpty()) return Call.fail(-1, "no account or password");
            localAccounts.put(call.device.deviceId, new String[] {name, pswd.toUpperCase()});
            return Json.write(Json.map("code", 1, "info", "Saved", "data", ""));
        });
        devices.command("localPwdModify", call -> {
            String[] old = localAccounts.get(call.device.deviceId);
            if (old == null) return Call.fail(-1, "the device has no local account");
            if (!owner(call)) return Call.fail(-1, "only the owner changes the local account");
            String plain = new String(Base64.getDecoder().decode(call.param("password", "")), StandardCharsets.UTF_8);
            if (plain.isEmpty()) return Call.fail(-1, "no password");
            localAccounts.put(call.device.deviceId, new String[] {old[0], Main.sha1(plain)});
            return Json.write(Json.map("code", 1, "info", "Saved", "data", ""));
        });

        devices.command("getDeviceInfo", call -> deviceInfo(cloud, call));
        devices.command("getDeviceInfo2", call -> deviceInfo2(call));
        devices.command("getDiskListInfo", call -> Call.ok(Json.map("diskModel", 1, "list", List.of(disk(call.device)))));
        devices.command("getDiskList", call -> Call.ok(Json.map("diskModel", 1, "list", List.of(disk(call.device)))));
    }

    /** The name of the device's local account, or "" if none is set. */
    static String localUser(Device d) {
        String[] local = localAccounts.get(d.deviceId);
        return local == null ? "" : local[0];
    }

    private static boolean owner(Call call) {
        String user = Binding.user(call);
        return user != null && user.equals(call.device.ownerId);
    }

    private static String newCookie(Device d, String userId) {
        String cookie = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        devCookies.put(cookie, new String[] {d.deviceId, userId});
        return cookie;
    }

    /** Logs in to the device: with the cloud session (loginType 1) or the device's local account (2). */
    private static String loginDev(Cloud cloud, Call call) {
        Device d = call.device;
        if (call.number("loginType", 1) == 2) {
            String[] local = localAccounts.get(d.deviceId);
            if (local == null || !local[0].equals(call.param("localUser")) || !local[1].equalsIgnoreCase(call.param("localPswd", ""))) {
                return Call.fail(-2, "wrong local account or password");
            }
            String userId = d.ownerId == null ? "" : d.ownerId;
            return Call.ok(Json.map("devCookie", newCookie(d, userId), "appKey", Long.toHexString(random.nextLong()),
                    "userModel", Json.map("accessId", userId, "userName", local[0], "avatar", ""),
                    "deviceModel", Binding.model(cloud, d, userId)));
        }
        Cloud.Account account = call.account;
        if (account == null) account = session(cloud, call.param("cookie"));
        if (account == null) account = session(cloud, "wxj.sid=" + call.cookie("wxj.sid"));
        if (account == null) return Call.fail(2601, "the login has expired: log in again");
        if (d.member(account.userId) == null) return Call.fail(-1, "this device is not bound to your account");
        return Call.ok(Json.map("devCookie", newCookie(d, account.userId), "appKey", Long.toHexString(random.nextLong())));
    }

    /** The cloud account of the wxj.sid cookie in a cookie text, or null. */
    private static Cloud.Account session(Cloud cloud, String cookies) {
        if (cookies == null) return null;
        for (String part : cookies.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("wxj.sid")) {
                Cloud.Account a = cloud.sessions.get(kv[1]);
                if (a != null) return a;
            }
        }
        return null;
    }

    private static long used(Device d) throws IOException {
        return Math.max(0, d.totalSpace() - d.freeSpace());
    }

    /** A size as the device writes it for people (e.g. "1.5G"). */
    private static String size(long bytes) {
        return size(bytes, 1);
    }

    /** A size with that many decimals (e.g. 2: "1.50K"). */
    static String size(long bytes, int decimals) {
        String[] units = {"B", "K", "M", "G", "T"};
        double v = bytes;
        int u = 0;
        while (v >= 1024 && u < units.length - 1) {
            v /= 1024;
            u++;
        }
        return String.format(java.util.Locale.ROOT, "%." + decimals + "f%s", v, units[u]);
    }

    private static String deviceInfo(Cloud cloud, Call call) throws IOException {
        Device d = call.device;
        Cloud.Account owner = d.ownerId == null ? null : cloud.account(d.ownerId);
        long total = d.totalSpace();
        long used = used(d);
        long files;
        try (Stream<Path> walk = Files.walk(d.root)) {
            files = walk.filter(Files::isRegularFile).count();
        } catch (IOException | RuntimeException e) {
            files = 0;
        }
        return Call.ok(Json.map("appCode", Binding.APP_CODE, "appVersion", version(), "deviceSn", d.sn,
                "ownerName", owner == null ? "" : owner.nickName, "ownerImg", owner == null ? "" : owner.avatar,
                "hasOperateCode", operateCodes.containsKey(d.deviceId), "fileNum", files,
                "capacity", size(total), "userdCapacity", size(used), "freeCapacity", size(d.freeSpace()),
                "percent", (total == 0 ? 0 : used * 100 / total) + "%"));
    }

    /** The firmware version named by its code (5047 -> "5.0.47"). */
    private static String version() {
        int c = Binding.APP_CODE;
        return c / 1000 + "." + (c / 100) % 10 + "." + c % 100;
    }

    private static String deviceInfo2(Call call) throws IOException {
        Device d = call.device;
        String user = Binding.user(call);
        long total = d.totalSpace();
        long used = used(d);
        Device.Member me = user == null ? null : d.member(user);
        // port information of the new form (it has "hport") names the WebSocket's port "wsport"
        Map<String, Object> ports = Binding.ports(server);
        ports.put("wsport", Management.wsPort());
        Map<String, Object> info = Json.map("capacity", total, "userdCapacity", used, "residualCapacity", d.freeSpace(),
                "userSize", me != null && me.quota > 0 ? me.quota : total,
                "mountStatus", 2, "diskNum", 1, "ssid", "", "mac", mac(d), "locationIp", "127.0.0.1", "appName", version(),
                "hasOperateCode", operateCodes.containsKey(d.deviceId), "disExtranetAccess", 0,
                "devicePermission", user != null && user.equals(d.ownerId) ? 1 : 0, "userNum", d.members.size(),
                "localAT", localUser(d), "protocol", 0, "upnpState", -1, "portInfo", ports,
                "showSelfAction", Albums.showSelfAction(d, user) ? 1 : 0, "hasSafetyBoxCode", SafetyBox.passwords.containsKey(d.deviceId), "extLinkUserLimit", Links.userLimit(d));
        info.put("diskInfo", List.of(disk(d)));
        info.putAll(Management.info(d, user));
        return Call.ok(info);
    }

    /** A locally administered MAC address made from the serial. */
    private static String mac(Device d) {
        int h = d.sn.hashCode();
        return String.format("02:%02X:%02X:%02X:%02X:%02X", (h >> 24) & 0xff, (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff,
                d.sn.charAt(d.sn.length() - 1) & 0xff);
    }

    /** The device's one disk, as getDiskListInfo lists it. */
    static Map<String, Object> disk(Device d) throws IOException {
        long total = d.totalSpace();
        return Json.map("name", d.diskName, "serialNo", d.diskSerial, "diskSn", d.diskSerial, "path", "/", "internalPath", "/",
                "partitionNum", 1, "status", 1, "diskMountStatus", "2", "isDiskInit", false, "capacity", total,
                "userdCapacity", used(d));
    }
}
