/*
 * Stand-in (not the vendor's code) of part of the storage device, which is not rebuilt: its users
 * (the bound members with their remark names, upload quotas and rights, removal and the ownership
 * transfer) and the user groups for sharing, kept in memory for one run. JDK only.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class Users {

    /** What a user may do on a device, besides Device.Member's alias and quota. */
    static final class Rights {
        /** 2 no uploads; otherwise the member's quota decides (0 none: no limit, else 1: up to quota). */
        int uploadPermission;
        /** 1 may make external links, 2 may not. */
        int authExtLink = 1;
        /** 0 family album, 1 none, 3 preview only. */
        int familyPhoto;
    }

    /** A sharing group of a device. */
    static final class Group {
        int gId;
        String gName;
        final List<String> members = new ArrayList<>();
    }

    private static final Map<String, Rights> RIGHTS = new ConcurrentHashMap<>();
    private static final Map<String, List<Group>> GROUPS = new ConcurrentHashMap<>();
    private static final AtomicInteger GROUP_IDS = new AtomicInteger();
    private static final int PAGE = 20;
    private static final long GB = 1L << 30;

    private Users() {
    }

    static Rights rightsOf(Device device, String userId) {
        return RIGHTS.computeIfAbsent(device.deviceId + "/" + userId, k -> new Rights());
    }

    static List<Group> groups(Device device) {
        return GROUPS.computeIfAbsent(device.deviceId, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    /** The user's rights as the device's information answers carry them (getDeviceInfo2). */
    static Map<String, Object> rights(Device device, String userId) {
        Rights r = rightsOf(device, userId == null ? "" : userId);
        Device.Member m = userId == null ? null : device.member(userId);
        long quota = m == null ? 0 : m.quota;
        return Json.map("uploadPermission", r.uploadPermission == 2 ? 2 : quota > 0 ? 1 : 0, "limitCapacity", (int) (quota / GB), "authExtLink", r.authExtLink);
    }

    /** The user's rights and place in groups go with the user (leave, removal). */
    static void forget(Device device, String userId) {
        RIGHTS.remove(device.deviceId + "/" + userId);
        synchronized (groups(device)) {
            for (Group g : groups(device)) g.members.remove(userId);
        }
    }

    /**
     * A user's data on the device, deleted when the user leaves with "delete my data": the files
     * they uploaded (photo backups too), their contacts backups, their albums and the photos they
     * put into others', their shares and their external links.
     */
    static void deleteData(Device device, String userId) throws java.io.IOException {
        for (Map.Entry<java.nio.file.Path, String> e : new ArrayList<>(Transfers.uploadedBy.entrySet())) {
            if (!userId.equals(e.getValue()) || !e.getKey().startsWith(device.root)) continue;
            FileCommands.deleteTree(e.getKey());
            FileCommands.forget(device, e.getKey());
            Transfers.uploadedBy.remove(e.getKey());
            System.out.println("standin: deleted " + e.getKey() + " (uploaded by " + userId + ", who left with their data)");
        }
        List<Backup.Bak> baks = Backup.list(device);
        synchronized (baks) {
            for (Backup.Bak b : baks) {
                if (userId.equals(b.userId)) java.nio.file.Files.deleteIfExists(b.path);
            }
            baks.removeIf(b -> userId.equals(b.userId));
        }
        Albums.albums(device).values().removeIf(a -> userId.equals(a.owner));
        for (Albums.Album a : Albums.albums(device).values()) a.files.values().removeIf(userId::equals);
        Sharing.shares(device).values().removeIf(s -> userId.equals(s.owner));
        Links.links.values().removeIf(l -> l.device == device && userId.equals(l.owner));
        Links.passes.values().removeIf(p -> !Links.links.containsValue(p.link));
    }

    static void forgetAll(Device device) {
        RIGHTS.keySet().removeIf(k -> k.startsWith(device.deviceId + "/"));
        GROUPS.remove(device.deviceId);
    }

    /** One member as the app's Member reads it. */
    static Map<String, Object> member(Cloud cloud, Device device, Device.Member m) {
        Cloud.Account a = cloud.account(m.userId);
        Rights r = rightsOf(device, m.userId);
        String name = !m.alias.isEmpty() ? m.alias : a == null ? m.userId : Management.name(a);
        // the quota is the member's (set here or when the application was approved)
        int permission = r.uploadPermission == 2 ? 2 : m.quota > 0 ? 1 : 0;
        int limit = (int) (m.quota / GB);
        return Json.map("accessId", m.userId, "markName", name, "headImg", a == null ? "" : a.avatar, "createTime", m.since,
                "permission", m.userId.equals(device.ownerId), "isAuth", true, "authExtLink", r.authExtLink,
                "uploadPermission", permission, "limitCapacity", limit, "familyPhoto", r.familyPhoto,
                "exteralDevice", 0, "userStore", size(stored(device, m.userId)));
    }

    /** The space the user's files take on the device: the files they uploaded. */
    static long stored(Device device, String userId) {
        long sum = 0;
        for (Map.Entry<java.nio.file.Path, String> e : new ArrayList<>(Transfers.uploadedBy.entrySet())) {
            if (userId.equals(e.getValue()) && e.getKey().startsWith(device.root)) sum += e.getKey().toFile().length();
        }
        return sum;
    }

    /** A size as the app writes its others (CMConvertUtils.byte2FitMemorySize: "0B", "1.50K", "2.00G"). */
    static String size(long bytes) {
        return bytes <= 0 ? "0B" : DeviceBasics.size(bytes, 2);
    }

    static List<Object> members(Cloud cloud, Device device) {
        List<Object> list = new ArrayList<>();
        synchronized (device.members) {
            for (Device.Member m : device.members) list.add(member(cloud, device, m));
        }
        return list;
    }

    private static Map<String, Object> group(Cloud cloud, Device device, Group g) {
        List<Object> ms = new ArrayList<>();
        for (String u : g.members) {
            Device.Member m = device.member(u);
            if (m != null) ms.add(member(cloud, device, m));
        }
        return Json.map("gId", g.gId, "gName", g.gName, "gmNum", ms.size(), "members", ms);
    }

    private static Group group(Device device, long gId) {
        synchronized (groups(device)) {
            for (Group g : groups(device)) {
                if (g.gId == gId) return g;
            }
        }
        return null;
    }

    private static Group named(Device device, String name) {
        synchronized (groups(device)) {
            for (Group g : groups(device)) {
                if (g.gName.equals(name)) return g;
            }
        }
        return null;
    }

    /** The ids of the list parameter that are users of the device. */
    private static List<String> users(Call call, String name) {
        List<String> ids = new ArrayList<>();
        for (Object o : call.list(name)) {
            if (o != null && call.device.member(o.toString()) != null && !ids.contains(o.toString())) ids.add(o.toString());
        }
        return ids;
    }

    private static Map<String, Object> page(List<Object> all, long pageNo) {
        int from = (int) Math.max(0, (Math.max(1, pageNo) - 1) * PAGE);
        List<Object> list = from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
        return Json.map("list", list, "totalNum", all.size(), "pageNo", Math.max(1, pageNo), "totalPages", (all.size() + PAGE - 1) / PAGE);
    }

    private static String notOwner() {
        return Call.fail(Management.NO_PERMISSION, "only the owner manages users");
    }

    static void register(Cloud cloud, DeviceServer devices) {
        // The users
        devices.command("getV2UserList", call -> Call.ok(Json.map("list", members(cloud, call.device))));
        devices.command("getChooseUserList", call -> Call.ok(page(members(cloud, call.device), call.number("pageNo", 1))));
        devices.command("setUserAlias", call -> {
            Device.Member m = call.device.member(call.param("accessId", ""));
            String alias = call.param("alias", "").trim();
            if (m == null) return Call.fail(-1, "no such user");
            if (alias.isEmpty()) return Call.fail(-1, "empty name");
            m.alias = alias;
            return Call.ok(Json.map());
        });
        devices.command("userSetUploadPermission", call -> {
            if (!Management.owner(call)) return notOwner();
            Device.Member m = call.device.member(call.param("accessId", ""));
            if (m == null) return Call.fail(-1, "no such user");
            int permission = (int) call.number("uploadPermission", 0);
            int limit = (int) call.number("limitCapacity", 0);
            if (permission == 1 && limit < 1) return Call.fail(-1, "the quota must be 1 GB or more");
            Rights r = rightsOf(call.device, m.userId);
            r.uploadPermission = permission;
            m.quota = permission == 1 ? limit * GB : 0;
            return Call.ok(Json.map());
        });
        devices.command("authorExteral", call -> {
            if (!Management.owner(call)) return notOwner();
            if (call.device.member(call.param("userId", "")) == null) return Call.fail(-1, "no such user");
            rightsOf(call.device, call.param("userId")).authExtLink = (int) call.number("type", 1);
            return Call.ok(Json.map());
        });
        devices.command("authorFamilyPhoto", call -> {
            if (!Management.owner(call)) return notOwner();
            if (call.device.member(call.param("userId", "")) == null) return Call.fail(-1, "no such user");
            rightsOf(call.device, call.param("userId")).familyPhoto = (int) call.number("type", 0);
            return Call.ok(Json.map());
        });
        devices.command("unBind", call -> {
            if (!Management.owner(call)) return notOwner();
            String refused = Management.checkCode(call, "operateCode");
            if (refused != null) return refused;
            String gone = call.param("delAccessId", "");
            if (call.device.member(gone) == null) return Call.fail(-1, "no such user");
            if (gone.equals(call.device.ownerId)) return Call.fail(-1, "the owner cannot be removed");
            forget(call.device, gone);
            call.device.unbind(gone);
            cloud.post(gone, 3, "Removed from " + call.device.name, "The owner removed you from the device " + call.device.name)
                    .extra.put("deviceId", call.device.deviceId);
            return Call.ok(Json.map());
        });
        devices.command("changeDeviceOwner", call -> {
            if (!Management.owner(call)) return notOwner();
            String refused = Management.checkCode(call, "operateCode");
            if (refused != null) return refused;
            Device device = call.device;
            Device.Member next = device.member(call.param("changer", ""));
            if (next == null) return Call.fail(-1, "no such user");
            String before = device.ownerId;
            device.ownerId = next.userId;
            synchronized (device.members) {
                device.members.remove(next);
                device.members.add(0, next);
            }
            // the code was the old owner's
            Management.operateCode(device, null);
            Cloud.Message m = cloud.post(next.userId, 5, "You own " + device.name, "You now own the device " + device.name);
            m.extra.put("deviceId", device.deviceId);
            Cloud.Account old = cloud.account(before);
            m.extra.put("from", old == null ? before : Management.name(old));
            return Call.ok(Json.map());
        });

        // The groups
        devices.command("getGroupList", call -> {
            List<Object> all = new ArrayList<>();
            synchronized (groups(call.device)) {
                for (Group g : groups(call.device)) all.add(group(cloud, call.device, g));
            }
            return Call.ok(page(all, call.number("pageNo", 1)));
        });
        devices.command("getAllGroupList", call -> {
            List<Object> all = new ArrayList<>();
            synchronized (groups(call.device)) {
                for (Group g : groups(call.device)) all.add(Json.map("gId", g.gId, "gName", g.gName));
            }
            return Call.ok(Json.map("list", all));
        });
        devices.command("getGroupListByUser", call -> {
            String user = call.param("userId", "");
            List<Object> all = new ArrayList<>();
            synchronized (groups(call.device)) {
                for (Group g : groups(call.device)) {
                    if (g.members.contains(user)) all.add(Json.map("gId", g.gId, "gName", g.gName));
                }
            }
            return Call.ok(Json.map("list", all));
        });
        devices.command("getGroupMembers", call -> {
            Group g = group(call.device, call.number("gId", -1));
            if (g == null) return Call.fail(-1, "no such group");
            return Call.ok(Json.map("list", group(cloud, call.device, g).get("members")));
        });
        devices.command("createGroup", call -> {
            if (!Management.owner(call)) return notOwner();
            String name = call.param("name", "").trim();
            if (name.isEmpty()) return Call.fail(-1, "empty name");
            if (named(call.device, name) != null) return Call.fail(-1, "a group of that name exists");
            Group g = new Group();
            g.gId = GROUP_IDS.incrementAndGet();
            g.gName = name;
            g.members.addAll(users(call, "members"));
            groups(call.device).add(g);
            return Call.ok(Json.map("gId", g.gId));
        });
        devices.command("updateGroupName", call -> {
            if (!Management.owner(call)) return notOwner();
            Group g = group(call.device, call.number("gId", -1));
            String name = call.param("gName", "").trim();
            if (g == null) return Call.fail(-1, "no such group");
            if (name.isEmpty()) return Call.fail(-1, "empty name");
            Group other = named(call.device, name);
            if (other != null && other != g) return Call.fail(-1, "a group of that name exists");
            g.gName = name;
            return Call.ok(Json.map());
        });
        devices.command("addGroupMember", call -> {
            if (!Management.owner(call)) return notOwner();
            Group g = group(call.device, call.number("gId", -1));
            if (g == null) return Call.fail(-1, "no such group");
            for (String u : users(call, "accessIds")) {
                if (!g.members.contains(u)) g.members.add(u);
            }
            return Call.ok(Json.map());
        });
        devices.command("delGroupMember", call -> {
            if (!Management.owner(call)) return notOwner();
            Group g = group(call.device, call.number("gId", -1));
            if (g == null) return Call.fail(-1, "no such group");
            for (Object u : call.list("accessIds")) g.members.remove(String.valueOf(u));
            return Call.ok(Json.map());
        });
        devices.command("delGroup", call -> {
            if (!Management.owner(call)) return notOwner();
            Group g = group(call.device, call.number("gId", -1));
            if (g == null) return Call.fail(-1, "no such group");
            groups(call.device).remove(g);
            return Call.ok(Json.map());
        });
        devices.command("editOrAddGroups", call -> {
            if (!Management.owner(call)) return notOwner();
            String user = call.param("userId", "");
            if (call.device.member(user) == null) return Call.fail(-1, "no such user");
            List<String> names = new ArrayList<>();
            for (Object o : call.list("gName")) {
                if (o != null && !o.toString().trim().isEmpty()) names.add(o.toString().trim());
            }
            synchronized (groups(call.device)) {
                for (Group g : groups(call.device)) {
                    if (!names.contains(g.gName)) g.members.remove(user);
                }
            }
            for (String name : names) {
                Group g = named(call.device, name);
                if (g == null) {
                    g = new Group();
                    g.gId = GROUP_IDS.incrementAndGet();
                    g.gName = name;
                    groups(call.device).add(g);
                }
                if (!g.members.contains(user)) g.members.add(user);
            }
            return Call.ok(Json.map());
        });
    }
}
