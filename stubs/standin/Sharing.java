/*
 * Stand-in (not the vendor's code) of part of the cloud server and the storage device, which are not rebuilt: sharing with users, groups and everyone, group spaces, external links and their visitors. JDK only.
 *
 * Shares are kept per file (by the id that Device hands out for its path, so that a rename keeps
 * them): who shared it, with whom, or with everyone. A group space ("共享圈") is a real folder of the
 * disk, DIR/.groups/<id>, with its name, creator and members; its files are the folder's files.
 * External links and their visitors are in Links.
 */
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

final class Sharing {

    /** The app's message type of a share (Constants.PushMsgType.shareFile). */
    static final int MESSAGE_SHARE = 6;

    /** One shared file or folder. */
    static final class Share {
        String owner;
        boolean all;
        final Set<String> users = new LinkedHashSet<>();
        long time = System.currentTimeMillis();
    }

    /** One group space. */
    static final class Group {
        int id;
        String name;
        String owner;
        /** Members other than the creator, with their authority: 1 may change the files, 2 may not. */
        final Map<String, Integer> members = new LinkedHashMap<>();
        long createTime = System.currentTimeMillis();
        long lastModified = createTime;
        Path dir;
    }

    /** Shares by device id, then by file id. */
    static final Map<String, Map<Long, Share>> shares = new ConcurrentHashMap<>();
    /** Group spaces by device id, then by group id. */
    static final Map<String, Map<Integer, Group>> groups = new ConcurrentHashMap<>();
    /** Who put a file into a group space (the file's "ower" there). */
    static final Map<Path, String> addedBy = new ConcurrentHashMap<>();

    private static Cloud cloud;

    private Sharing() {
    }

    static void register(Cloud cloud, DeviceServer devices) {
        Sharing.cloud = cloud;
        // sharing with users and everyone
        devices.command("getShareUserList", Sharing::shareUserList);
        devices.command("getShareFile", Sharing::shareFile);
        devices.command("getUserShareFile", Sharing::userShareFile);
        devices.command("getUserShareFilesForDir", Sharing::userShareFilesForDir);
        devices.command("findShareFile", Sharing::findShareFile);
        devices.command("getFileShareUserList", Sharing::fileShareUserList);
        devices.command("getShareUserAndGroupList", Sharing::shareUserAndGroupList);
        devices.command("shareFileToUsers", c -> share(c, false));
        devices.command("shareFileToAll", c -> share(c, true));
        devices.command("shareFileToCancel", Sharing::cancel);
        // group spaces
        devices.command("getPubGroupList", Sharing::groupList);
        devices.command("createPubGroup", Sharing::createGroup);
        devices.command("getPubGroupDetail", Sharing::groupDetail);
        devices.command("modifyPubGroupName", Sharing::renameGroup);
        devices.command("delPubGroup", Sharing::deleteGroups);
        devices.command("exitPubGroup", Sharing::exitGroup);
        devices.command("getPubGroupMemList", Sharing::groupMembers);
        devices.command("editPubGroupMember", Sharing::editMembers);
        devices.command("delPubGroupMember", Sharing::removeMembers);
        devices.command("changePubGroupOwner", Sharing::changeOwner);
        // a group's files
        devices.command("getPubFileList", Sharing::groupFiles);
        devices.command("createPubDir", Sharing::createGroupDir);
        devices.command("createPubDirs", Sharing::createGroupDirs);
        devices.command("modifyPubDirOrFile", Sharing::renameInGroup);
        devices.command("deletePubDirOrFile", Sharing::deleteInGroup);
        devices.command("movieFileToPub", Sharing::toGroup);
        devices.command("pubCopyFileToPub", Sharing::groupToGroup);
        devices.command("moviePubDirOrFile", Sharing::moveInGroup);
        devices.command("movieFileToPerson", Sharing::groupToDevice);
        devices.command("copyPeripheralToPub", Sharing::peripheralToGroup);
        devices.command("copyPubToPeripheral", Sharing::groupToPeripheral);
        Links.register(cloud, devices);
    }

    // ---------------------------------------------------------------- common

    /** The user of a request: the envelope's accessId (userId), else the cloud session's account. */
    static String me(Call c) {
        Object id = c.json.get("accessId");
        if (id == null || id.toString().isEmpty()) id = c.json.get("userId");
        if ((id == null || id.toString().isEmpty()) && c.account != null) id = c.account.userId;
        return id == null ? "" : id.toString();
    }

    /** The name shown for a user of the device: the owner's remark, else the account's nickname or phone. */
    static String nameOf(Device d, String userId) {
        Device.Member m = d == null ? null : d.member(userId);
        if (m != null && m.alias != null && !m.alias.isEmpty()) return m.alias;
        Cloud.Account a = cloud == null ? null : cloud.account(userId);
        return a == null ? userId : Management.name(a);
    }

    /** A user as the app's Member (a member of the device as Users gives it). */
    static Map<String, Object> member(Device d, String userId) {
        Device.Member m = d.member(userId);
        if (m != null) return Users.member(cloud, d, m);
        Cloud.Account a = cloud == null ? null : cloud.account(userId);
        return Json.map("accessId", userId, "markName", nameOf(d, userId), "headImg", a == null ? "" : a.avatar, "permission", false);
    }

    static List<Long> ids(Call c, String name) {
        List<Long> ids = new ArrayList<>();
        for (Object o : c.list(name)) {
            try {
                ids.add((long) Double.parseDouble(String.valueOf(o)));
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return ids;
    }

    /** The category of a file by its name (1 document, 2 image, 3 audio, 4 video, 5 archive, 0 other). */
    static int category(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        String ext = n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1);
        if (List.of("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic").contains(ext)) return 2;
        if (List.of("mp3", "wav", "flac", "aac", "m4a", "ogg", "ape").contains(ext)) return 3;
        if (List.of("mp4", "mkv", "avi", "mov", "wmv", "flv", "3gp", "ts", "rmvb").contains(ext)) return 4;
        if (List.of("zip", "rar", "7z", "tar", "gz").contains(ext)) return 5;
        if (List.of("txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "epub", "md").contains(ext)) return 1;
        return 0;
    }

    static String mime(String name) {
        String type = null;
        try {
            type = Files.probeContentType(Paths.get(name));
        } catch (IOException e) {
            // none
        }
        return type == null ? "application/octet-stream" : type;
    }

    /** A file or folder as the app's CMFile, its id from the device. */
    static Map<String, Object> entry(Device d, Path p, String owner) throws IOException {
        boolean file = Files.isRegularFile(p);
        long size = file ? Files.size(p) : 0;
        long modified = Files.getLastModifiedTime(p).toMillis();
        String name = p.getFileName() == null ? d.diskName : p.getFileName().toString();
        Map<String, Object> e = Json.map("id", d.id(p), "name", name, "isFile", file, "fileLen", size, "size", String.valueOf(size),
                "lastModified", modified, "createTime", modified, "ower", owner == null ? "" : owner,
                "fileMd5", file ? FileCommands.fileMd5(p) : "", "fileCatetory", file ? category(name) : 0,
                "mime_type", file ? mime(name) : "", "filePath", d.name(p), "parent", d.name(p.getParent() == null ? p : p.getParent()),
                "publicType", publicType(d, d.id(p)));
        return e;
    }

    /** Children of a folder, folders first, then by name. */
    static List<Path> children(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> s = Files.list(dir)) {
            s.filter(p -> !p.getFileName().toString().startsWith(".")).forEach(out::add);
        }
        out.sort(Comparator.comparing((Path p) -> !Files.isDirectory(p)).thenComparing(p -> p.getFileName().toString().toLowerCase(Locale.ROOT)));
        return out;
    }

    /** One page of a list: {pageNo, totalPages, totalNum, fileNum} and the rows under listName. */
    static Map<String, Object> page(Call c, List<?> all, String listName) {
        long size = c.number("pageSize", 0);
        if (size <= 0) size = 60;
        long pageNo = Math.max(1, c.number("pageNo", 1));
        long offset = c.number("offset", 0);
        long from = offset > 0 ? offset : (pageNo - 1) * size;
        List<Object> rows = new ArrayList<>();
        for (long i = from; i < all.size() && i < from + size; i++) rows.add(all.get((int) i));
        long pages = Math.max(1, (all.size() + size - 1) / size);
        return Json.map("pageNo", pageNo, "totalPages", pages, "totalNum", all.size(), "fileNum", all.size(),
                "offset", from + rows.size(), listName, rows);
    }

    static void copy(Path from, Path to) throws IOException {
        if (Files.isDirectory(from)) {
            Files.createDirectories(to);
            for (Path child : children(from)) copy(child, to.resolve(child.getFileName().toString()));
        } else {
            Files.createDirectories(to.getParent());
            Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void delete(Path p) throws IOException {
        if (!Files.exists(p)) return;
        if (Files.isDirectory(p)) {
            try (Stream<Path> s = Files.list(p)) {
                for (Path child : (Iterable<Path>) s::iterator) delete(child);
            }
        }
        Files.delete(p);
    }

    /** A free name in the folder: "a.txt", else "a(1).txt", "a(2).txt"... */
    static Path free(Path dir, String name) {
        Path p = dir.resolve(name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; Files.exists(p); i++) p = dir.resolve(base + "(" + i + ")" + ext);
        return p;
    }

    // ---------------------------------------------------------------- sharing

    static Map<Long, Share> shares(Device d) {
        return shares.computeIfAbsent(d.deviceId, k -> new ConcurrentHashMap<>());
    }

    /** A file's share as the app reads it (ActionRemoteDS): 0 shared with everyone, 2 with chosen users, 1 not shared. */
    static int publicType(Device d, long id) {
        Share s = shares(d).get(id);
        return s == null ? 1 : s.all ? 0 : 2;
    }

    static boolean visible(Share s, String me) {
        return s.owner.equals(me) || s.all || s.users.contains(me);
    }

    /** The shares that the user sees (made by them or for them), newest first, their files still there. */
    static List<Map.Entry<Long, Share>> visibleShares(Device d, String me, String by) {
        List<Map.Entry<Long, Share>> out = new ArrayList<>();
        for (Map.Entry<Long, Share> e : shares(d).entrySet()) {
            Path p = d.path(e.getKey());
            if (p == null || !Files.exists(p)) continue;
            if (visible(e.getValue(), me) && (by == null || by.equals(e.getValue().owner))) out.add(e);
        }
        out.sort((a, b) -> Long.compare(b.getValue().time, a.getValue().time));
        return out;
    }

    static Map<String, Object> sharedEntry(Device d, Map.Entry<Long, Share> e) throws IOException {
        Map<String, Object> row = entry(d, d.path(e.getKey()), e.getValue().owner);
        row.put("shareTime", e.getValue().time);
        return row;
    }

    private static Object shareUserList(Call c) {
        Device d = c.device;
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Map.Entry<Long, Share> e : visibleShares(d, me(c), null)) counts.merge(e.getValue().owner, 1, Integer::sum);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            Map<String, Object> m = member(d, e.getKey());
            m.put("shareNum", e.getValue());
            list.add(m);
        }
        return Call.ok(page(c, list, "list"));
    }

    private static Object shareFile(Call c) throws IOException {
        Device d = c.device;
        List<Object> files = new ArrayList<>();
        Set<String> owners = new LinkedHashSet<>();
        for (Map.Entry<Long, Share> e : visibleShares(d, me(c), null)) {
            files.add(sharedEntry(d, e));
            owners.add(e.getValue().owner);
        }
        Map<String, Object> answer = page(c, files, "fileList");
        List<Object> users = new ArrayList<>();
        for (String o : owners) users.add(member(d, o));
        answer.put("userList", users);
        return Call.ok(answer);
    }

    private static Object userShareFile(Call c) throws IOException {
        Device d = c.device;
        String by = c.param("accessId", me(c));
        List<Object> files = new ArrayList<>();
        for (Map.Entry<Long, Share> e : visibleShares(d, me(c), by)) files.add(sharedEntry(d, e));
        return Call.ok(page(c, files, "list"));
    }

    /** The share that gives the user the path (the path or a folder above it), or null. */
    static Share shareOf(Device d, Path p, String me) {
        for (Map.Entry<Long, Share> e : shares(d).entrySet()) {
            Path shared = d.path(e.getKey());
            if (shared != null && p.startsWith(shared) && visible(e.getValue(), me)) return e.getValue();
        }
        return null;
    }

    private static Object userShareFilesForDir(Call c) throws IOException {
        Device d = c.device;
        Path dir = d.path(c.number("fileId", -1));
        Share s = dir == null || !Files.isDirectory(dir) ? null : shareOf(d, dir, me(c));
        if (s == null) return Call.fail(-1, "not shared with you");
        List<Object> rows = new ArrayList<>();
        for (Path p : children(dir)) rows.add(entry(d, p, s.owner));
        return Call.ok(page(c, rows, "listPath"));
    }

    private static Object findShareFile(Call c) throws IOException {
        Device d = c.device;
        String key = c.param("keyValue", "").toLowerCase(Locale.ROOT);
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<Long, Share> e : visibleShares(d, me(c), null)) {
            Path shared = d.path(e.getKey());
            try (Stream<Path> s = Files.walk(shared)) {
                for (Path p : (Iterable<Path>) s::iterator) {
                    if (p.getFileName().toString().toLowerCase(Locale.ROOT).contains(key)) rows.add(entry(d, p, e.getValue().owner));
                }
            }
        }
        Map<String, Object> answer = page(c, rows, "listPath");
        answer.put("fileList", answer.get("listPath"));
        return Call.ok(answer);
    }

    private static Object fileShareUserList(Call c) {
        Device d = c.device;
        Share s = shares(d).get(c.number("fileId", -1));
        List<Object> users = new ArrayList<>();
        if (s != null) {
            for (String u : s.all ? memberIds(d) : new ArrayList<>(s.users)) {
                if (!u.equals(s.owner)) users.add(member(d, u));
            }
        }
        return Call.ok(Json.map("userList", users, "isAll", s != null && s.all));
    }

    static List<String> memberIds(Device d) {
        List<String> ids = new ArrayList<>();
        synchronized (d.members) {
            for (Device.Member m : d.members) ids.add(m.userId);
        }
        return ids;
    }

    /** The users of the device and the user groups to share with. */
    private static Object shareUserAndGroupList(Call c) {
        Device d = c.device;
        List<Object> users = new ArrayList<>();
        for (String u : memberIds(d)) users.add(member(d, u));
        return Call.ok(Json.map("userList", users, "groupList", userGroups(d)));
    }

    /** The device's user groups for sharing (kept by Users) as {gId, gName, members:[accessId]}. */
    static List<Object> userGroups(Device d) {
        List<Object> out = new ArrayList<>();
        List<Users.Group> groups = Users.groups(d);
        synchronized (groups) {
            for (Users.Group g : groups) out.add(Json.map("gId", g.gId, "gName", g.gName, "members", new ArrayList<>(g.members)));
        }
        return out;
    }

    private static Object share(Call c, boolean all) {
        Device d = c.device;
        String me = me(c);
        List<String> to = new ArrayList<>();
        if (all) {
            to.addAll(memberIds(d));
        } else {
            for (Object o : c.list("accessIds")) to.add(String.valueOf(o));
        }
        to.remove(me);
        if (!all && to.isEmpty()) return Call.fail(-1, "no user chosen");
        List<Long> ids = ids(c, "fileIds");
        List<String> names = new ArrayList<>();
        for (long id : ids) {
            Path p = d.path(id);
            if (p == null || !Files.exists(p) || p.equals(d.root)) return Call.fail(-1, "no such file " + id);
            names.add(p.getFileName().toString());
        }
        Map<String, List<String>> told = new LinkedHashMap<>();
        for (int i = 0; i < ids.size(); i++) {
            Share s = shares(d).computeIfAbsent(ids.get(i), k -> new Share());
            if (s.owner == null) s.owner = me;
            s.time = System.currentTimeMillis();
            // the pop-up sends everyone who is to see the file: the users chosen, or everyone
            for (String u : to) {
                if (!s.all && !s.users.contains(u)) told.computeIfAbsent(u, k -> new ArrayList<>()).add(names.get(i));
            }
            s.all = all;
            s.users.clear();
            if (!all) s.users.addAll(to);
        }
        for (Map.Entry<String, List<String>> e : told.entrySet()) {
            String files = String.join(", ", e.getValue());
            Cloud.Message m = cloud.post(e.getKey(), MESSAGE_SHARE, "File shared",
                    nameOf(d, me) + " shared " + files + " with you on " + d.name);
            m.extra.put("deviceId", d.deviceId);
            m.extra.put("fileIds", ids);
            m.extra.put("accessId", me);
        }
        return Call.ok(Json.map("fileIds", ids));
    }

    private static Object cancel(Call c) {
        Device d = c.device;
        String me = me(c);
        for (long id : ids(c, "fileIds")) {
            Share s = shares(d).get(id);
            if (s == null) continue;
            if (s.owner.equals(me) || me.equals(d.ownerId)) {
                shares(d).remove(id);
            } else if (s.users.remove(me)) {
                if (s.users.isEmpty() && !s.all) shares(d).remove(id);
            } else {
                return Call.fail(-1, "shared by " + nameOf(d, s.owner));
            }
        }
        return Call.ok(Json.map());
    }

    // ---------------------------------------------------------------- group spaces

    static Map<Integer, Group> groups(Device d) {
        return groups.computeIfAbsent(d.deviceId, k -> new ConcurrentHashMap<>());
    }

    static boolean inGroup(Group g, String me) {
        return g.owner.equals(me) || g.members.containsKey(me);
    }

    static int authority(Group g, String me) {
        if (g.owner.equals(me)) return 1;
        Integer a = g.members.get(me);
        return a == null ? 0 : a;
    }

    static long size(Path p) {
        try (Stream<Path> s = Files.walk(p)) {
            return s.filter(Files::isRegularFile).mapToLong(f -> f.toFile().length()).sum();
        } catch (IOException e) {
            return 0;
        }
    }

    static Map<String, Object> groupModel(Device d, Group g, String me) {
        return Json.map("id", g.id, "name", g.name, "ower", g.owner, "diskSerial", d.diskSerial, "totalSize", size(g.dir),
                "status", g.lastModified == g.createTime ? 0 : 1, "createTime", g.createTime, "lastModified", g.lastModified,
                "memberAuthority", authority(g, me), "memberNum", g.members.size() + 1);
    }

    /** The group of the request's id parameter that the user is in, or null. */
    static Group group(Call c, String name) {
        Group g = groups(c.device).get((int) c.number(name, -1));
        return g != null && inGroup(g, me(c)) ? g : null;
    }

    private static Object groupList(Call c) {
        Device d = c.device;
        String me = me(c);
        long type = c.number("queryType", 0);
        long auth = c.number("filterAuth", 0);
        List<Group> list = new ArrayList<>();
        for (Group g : groups(d).values()) {
            if (!inGroup(g, me)) continue;
            if (type == 1 && !g.owner.equals(me) || type == 2 && g.owner.equals(me)) continue;
            if (auth == 4 && !g.owner.equals(me) || auth == 3 && authority(g, me) != 1 || auth == 2 && authority(g, me) != 2) continue;
            list.add(g);
        }
        list.sort((a, b) -> Long.compare(b.lastModified, a.lastModified));
        List<Object> rows = new ArrayList<>();
        for (Group g : list) rows.add(groupModel(d, g, me));
        return Call.ok(page(c, rows, "listPath"));
    }

    private static Object createGroup(Call c) throws IOException {
        Device d = c.device;
        String name = c.param("name", "").trim();
        if (name.isEmpty()) return Call.fail(-1, "no name");
        String me = me(c);
        if (d.member(me) == null) return Call.fail(-1, "not a user of this device");
        Group g = new Group();
        g.id = Integer.parseInt(cloud.newId());
        g.name = name;
        g.owner = me;
        g.dir = d.root.resolve(".groups").resolve(String.valueOf(g.id));
        Files.createDirectories(g.dir);
        groups(d).put(g.id, g);
        return Call.ok(Json.map("groupId", g.id));
    }

    private static Object groupDetail(Call c) {
        Group g = group(c, "groupId");
        return g == null ? Call.fail(-1, "no such group") : Call.ok(groupModel(c.device, g, me(c)));
    }

    private static Object renameGroup(Call c) {
        Group g = group(c, "gId");
        String name = c.param("gName", "").trim();
        if (g == null || !g.owner.equals(me(c))) return Call.fail(-1, "only the creator renames the group");
        if (name.isEmpty()) return Call.fail(-1, "no name");
        g.name = name;
        return Call.ok(Json.map());
    }

    private static Object deleteGroups(Call c) throws IOException {
        Device d = c.device;
        for (long id : ids(c, "gIds")) {
            Group g = groups(d).get((int) id);
            if (g == null) continue;
            if (!g.owner.equals(me(c))) return Call.fail(-1, "only the creator deletes the group");
            groups(d).remove(g.id);
            delete(g.dir);
        }
        return Call.ok(Json.map());
    }

    private static Object exitGroup(Call c) {
        Group g = group(c, "gId");
        String who = c.param("accessId", me(c));
        if (g == null) return Call.fail(-1, "no such group");
        if (!who.equals(me(c)) && authority(g, me(c)) != 1) return Call.fail(-1, "no right to change the members");
        if (g.owner.equals(who)) return Call.fail(-1, "the creator hands the group over before leaving");
        g.members.remove(who);
        return Call.ok(Json.map());
    }

    private static Map<String, Object> memberModel(Device d, Group g, String userId) {
        Map<String, Object> m = member(d, userId);
        return Json.map("accId", userId, "headImg", m.get("headImg"), "markName", m.get("markName"),
                "memberAuthority", authority(g, userId));
    }

    private static Object groupMembers(Call c) {
        Device d = c.device;
        Group g = group(c, "groupId");
        if (g == null) return Call.fail(-1, "no such group");
        List<Object> rows = new ArrayList<>();
        if (c.number("type", 1) == 2) {
            // the device's users not in the group, to add
            for (String u : memberIds(d)) {
                if (!inGroup(g, u)) rows.add(memberModel(d, g, u));
            }
        } else {
            rows.add(memberModel(d, g, g.owner));
            for (String u : g.members.keySet()) rows.add(memberModel(d, g, u));
        }
        return Call.ok(page(c, rows, "listPath"));
    }

    private static Object editMembers(Call c) {
        Device d = c.device;
        Group g = group(c, "gId");
        if (g == null || authority(g, me(c)) != 1) return Call.fail(-1, "no right to change the members");
        int auth = (int) c.number("memberAuth", 2);
        for (Object o : c.list("accessIds")) {
            String u = String.valueOf(o);
            if (d.member(u) == null || u.equals(g.owner)) continue;
            g.members.put(u, auth);
        }
        return Call.ok(Json.map());
    }

    private static Object removeMembers(Call c) {
        Group g = group(c, "gId");
        if (g == null || authority(g, me(c)) != 1) return Call.fail(-1, "no right to change the members");
        for (Object o : c.list("accessIds")) g.members.remove(String.valueOf(o));
        return Call.ok(Json.map());
    }

    private static Object changeOwner(Call c) {
        Group g = group(c, "gId");
        String from = c.param("fromUser", me(c));
        String to = c.param("toUser", "");
        if (g == null || !g.owner.equals(from) || !from.equals(me(c))) return Call.fail(-1, "only the creator hands the group over");
        if (!g.members.containsKey(to)) return Call.fail(-1, "not a member of the group");
        g.members.remove(to);
        g.owner = to;
        g.members.put(from, 1);
        return Call.ok(Json.map());
    }

    // ---------------------------------------------------------------- a group's files

    /** The folder of a group by the id the app sends (0 or the group's own folder id = the group's root). */
    static Path groupFolder(Device d, Group g, long id) {
        if (id <= 0) return g.dir;
        Path p = d.path(id);
        return p != null && p.startsWith(g.dir) && Files.isDirectory(p) ? p : null;
    }

    static String ownerIn(Group g, Path p) {
        for (Path q = p; q != null && q.startsWith(g.dir); q = q.getParent()) {
            String by = addedBy.get(q);
            if (by != null) return by;
        }
        return g.owner;
    }

    /** The group that holds the file, or null. */
    static Group groupOf(Device d, Path p) {
        for (Group g : groups(d).values()) {
            if (p.startsWith(g.dir) && !p.equals(g.dir)) return g;
        }
        return null;
    }

    private static Object groupFiles(Call c) throws IOException {
        Device d = c.device;
        Group g = group(c, "groupId");
        if (g == null) return Call.fail(-1, "no such group");
        Path dir = groupFolder(d, g, c.number("fileId", 0));
        if (dir == null) return Call.fail(-1, "no such folder");
        String key = c.param("keyValue", "").toLowerCase(Locale.ROOT);
        List<Path> found = new ArrayList<>();
        if (key.isEmpty()) {
            found = children(dir);
        } else {
            try (Stream<Path> s = Files.walk(dir)) {
                for (Path p : (Iterable<Path>) s::iterator) {
                    if (!p.equals(dir) && p.getFileName().toString().toLowerCase(Locale.ROOT).contains(key)) found.add(p);
                }
            }
        }
        // the move and copy pickers ask for folders only
        if ("true".equals(c.param("isDir"))) found.removeIf(p -> !Files.isDirectory(p));
        long condition = c.number("condition", 0);
        if (condition == 2) found.sort(Comparator.comparing((Path p) -> p.toFile().lastModified()).reversed());
        List<Object> rows = new ArrayList<>();
        for (Path p : found) {
            Map<String, Object> row = entry(d, p, ownerIn(g, p));
            row.put("groupId", g.id);
            rows.add(row);
        }
        return Call.ok(page(c, rows, "listPath"));
    }

    static void touched(Group g, String me, Path... made) {
        g.lastModified = System.currentTimeMillis();
        for (Path p : made) addedBy.put(p, me);
    }

    private static Object createGroupDir(Call c) throws IOException {
        Device d = c.device;
        Group g = group(c, "groupId");
        if (g == null) return Call.fail(-1, "no such group");
        Path parent = groupFolder(d, g, c.number("parentId", 0));
        String name = c.param("dirName", "").trim();
        if (parent == null || name.isEmpty() || name.contains("/") || name.startsWith(".")) return Call.fail(-1, "no such folder");
        Path dir = parent.resolve(name);
        if (Files.exists(dir)) {
            if (!"true".equals(c.param("backNewName"))) return Call.fail(-1, "a file of that name is there");
            dir = free(parent, name);
        }
        Files.createDirectories(dir);
        touched(g, me(c), dir);
        return Call.ok(Json.map("id", d.id(dir), "dirId", d.id(dir), "name", dir.getFileName().toString()));
    }

    /** Folders of an upload into a group: {groupId, parentId, dirs/paths: ["a/b", ...]}. */
    private static Object createGroupDirs(Call c) throws IOException {
        Device d = c.device;
        Group g = group(c, "groupId");
        if (g == null) return Call.fail(-1, "no such group");
        Path parent = groupFolder(d, g, c.number("parentId", c.number("fileId", 0)));
        if (parent == null) return Call.fail(-1, "no such folder");
        List<Object> made = new ArrayList<>();
        List<Object> names = c.list("dirs");
        if (names.isEmpty()) names = c.list("paths");
        if (names.isEmpty() && c.param("dirName") != null) names = List.of(c.param("dirName"));
        for (Object o : names) {
            Path dir = parent.resolve(String.valueOf(o).replaceFirst("^/+", "")).normalize();
            if (!dir.startsWith(g.dir)) continue;
            Files.createDirectories(dir);
            touched(g, me(c), dir);
            made.add(Json.map("path", String.valueOf(o), "id", d.id(dir)));
        }
        return Call.ok(Json.map("list", made));
    }

    /** Files of the request's ids inside the group, or null if one is not. */
    static List<Path> groupPaths(Device d, Group g, List<Long> ids) {
        List<Path> out = new ArrayList<>();
        for (long id : ids) {
            Path p = d.path(id);
            if (p == null || !p.startsWith(g.dir) || p.equals(g.dir) || !Files.exists(p)) return null;
            out.add(p);
        }
        return out;
    }

    private static Object renameInGroup(Call c) throws IOException {
        Device d = c.device;
        Group g = group(c, "groupId");
        if (g == null || authority(g, me(c)) == 0) return Call.fail(-1, "no such group");
        List<Path> ps = groupPaths(d, g, List.of(c.number("fileId", -1)));
        String name = c.param("newName", c.param("newFileName", "")).trim();
        if (ps == null || name.isEmpty() || name.contains("/")) return Call.fail(-1, "no such file");
        Path from = ps.get(0);
        if (authority(g, me(c)) != 1 && !me(c).equals(ownerIn(g, from))) return Call.fail(-1, "no right to rename it");
        Path to = from.resolveSibling(name);
        if (Files.exists(to)) return Call.fail(-1, "a file of that name is there");
        Files.move(from, to);
        d.moved(from, to);
        String by = addedBy.remove(from);
        if (by != null) addedBy.put(to, by);
        touched(g, me(c));
        return Call.ok(Json.map());
    }

    private static Object deleteInGroup(Call c) throws IOException {
        Device d = c.device;
        Group g = group(c, "groupId");
        List<Long> ids = ids(c, "fileIds");
        if (g == null && !ids.isEmpty() && d.path(ids.get(0)) != null) {
            g = groupOf(d, d.path(ids.get(0)));
            if (g != null && !inGroup(g, me(c))) g = null;
        }
        if (g == null) return Call.fail(-1, "no such group");
        List<Path> ps = groupPaths(d, g, ids);
        if (ps == null) return Call.fail(-1, "no such file");
        for (Path p : ps) {
            if (authority(g, me(c)) != 1 && !me(c).equals(ownerIn(g, p))) return Call.fail(-1, "no right to delete " + p.getFileName());
        }
        for (Path p : ps) {
            delete(p);
            addedBy.remove(p);
        }
        touched(g, me(c));
        return Call.ok(Json.map());
    }

    /** Copies (actionType 0) or moves (1) device files into a group's folder. */
    private static Object toGroup(Call c) throws IOException {
        Device d = c.device;
        Group g = group(c, "groupId");
        if (g == null) return Call.fail(-1, "no such group");
        Path target = groupFolder(d, g, c.number("targetId", c.number("saveDirId", 0)));
        if (target == null) return Call.fail(-1, "no such folder");
        boolean move = c.number("actionType", 0) == 1;
        List<Long> ids = ids(c, "movieFileIds");
        if (ids.isEmpty()) ids = ids(c, "ids");
        for (long id : ids) {
            Path from = d.path(id);
            if (from == null || from.equals(d.root) || !Files.exists(from) || target.startsWith(from)) return Call.fail(-1, "no such file " + id);
        }
        for (long id : ids) {
            Path from = d.path(id);
            Path to = free(target, from.getFileName().toString());
            if (move) {
                Files.move(from, to);
                d.moved(from, to);
            } else {
                copy(from, to);
            }
            touched(g, me(c), to);
        }
        return Call.ok(Json.map());
    }

    private static Object groupToGroup(Call c) throws IOException {
        Device d = c.device;
        Group from = group(c, "groupId");
        Group into = groups(d).get((int) c.number("targetGroupId", -1));
        if (from == null || into == null || !inGroup(into, me(c))) return Call.fail(-1, "no such group");
        Path target = groupFolder(d, into, c.number("targetId", c.number("saveDirId", 0)));
        List<Path> ps = groupPaths(d, from, ids(c, "movieFileIds"));
        if (target == null || ps == null) return Call.fail(-1, "no such file");
        for (Path p : ps) {
            Path to = free(target, p.getFileName().toString());
            copy(p, to);
            touched(into, me(c), to);
        }
        return Call.ok(Json.map());
    }

    private static Object moveInGroup(Call c) throws IOException {
        Device d = c.device;
        Group g = group(c, "groupId");
        if (g == null) return Call.fail(-1, "no such group");
        Path target = groupFolder(d, g, c.number("targetId", 0));
        List<Path> ps = groupPaths(d, g, ids(c, "movieFileIds"));
        if (target == null || ps == null) return Call.fail(-1, "no such file");
        for (Path p : ps) {
            if (target.startsWith(p)) return Call.fail(-1, "a folder can not go into itself");
        }
        for (Path p : ps) {
            Path to = free(target, p.getFileName().toString());
            Files.move(p, to);
            d.moved(p, to);
            String by = addedBy.remove(p);
            if (by != null) addedBy.put(to, by);
        }
        touched(g, me(c));
        return Call.ok(Json.map());
    }

    /** Copies a group's files to a folder of the device. */
    private static Object groupToDevice(Call c) throws IOException {
        Device d = c.device;
        Group g = group(c, "groupId");
        if (g == null) return Call.fail(-1, "no such group");
        long targetId = c.number("targetId", c.number("saveDirId", 0));
        Path target = d.path(targetId);
        List<Path> ps = groupPaths(d, g, ids(c, "movieFileIds"));
        if (target == null || !Files.isDirectory(target) || ps == null) return Call.fail(-1, "no such file");
        for (Path p : ps) copy(p, free(target, p.getFileName().toString()));
        return Call.ok(Json.map());
    }

    /** The folder of a USB disk, SD card or Samba share (--usb DIR) that a path names, or null. */
    static Path peripheral(String path) {
        String usb = Main.option("usb");
        if (usb == null || usb.isEmpty()) return null;
        Path root = Paths.get(usb).toAbsolutePath().normalize();
        if (path == null || path.isEmpty()) return root;
        Path given = Paths.get(path).toAbsolutePath().normalize();
        if (given.startsWith(root)) return given;
        Path p = root.resolve(path.replaceFirst("^/+", "")).normalize();
        return p.startsWith(root) ? p : null;
    }

    private static Object peripheralToGroup(Call c) throws IOException {
        Device d = c.device;
        Group g = group(c, "groupId");
        if (g == null) return Call.fail(-1, "no such group");
        Path target = groupFolder(d, g, c.number("targetId", c.number("saveDirId", 0)));
        Path dir = peripheral(c.param("path"));
        if (target == null || dir == null) return Call.fail(-1, "no such folder");
        List<Object> names = c.list("fileNames");
        List<Path> from = new ArrayList<>();
        if (names.isEmpty()) {
            from.add(dir);
        } else {
            for (Object n : names) from.add(dir.resolve(String.valueOf(n)).normalize());
        }
        for (Path p : from) {
            if (!Files.exists(p) || peripheral(p.toString()) == null) return Call.fail(-1, "no such file " + p.getFileName());
        }
        for (Path p : from) {
            Path to = free(target, p.getFileName().toString());
            copy(p, to);
            touched(g, me(c), to);
        }
        return Call.ok(Json.map());
    }

    private static Object groupToPeripheral(Call c) throws IOException {
        Device d = c.device;
        Group g = group(c, "groupId");
        if (g == null) return Call.fail(-1, "no such group");
        Path target = peripheral(c.param("path"));
        List<Path> ps = groupPaths(d, g, ids(c, "movieFileIds"));
        if (target == null || !Files.isDirectory(target) || ps == null) return Call.fail(-1, "no such file");
        for (Path p : ps) copy(p, free(target, p.getFileName().toString()));
        return Call.ok(Json.map());
    }
}
