/*
 * Stand-in (not the vendor's code) of part of the cloud server and the storage device, which are not rebuilt: albums, photo backup, contacts backup, the activity feed, music playlists, offline downloads, web pages to PDF, migration. JDK only.
 *
 * This file keeps the device's photo albums (personal and family, their members and files) and the
 * family activity feed made from what happened on the device (uploads, album additions, shares,
 * pages saved as PDF); Backup (contacts backup, migration) and Media (playlists, offline
 * downloads, web pages to PDF) are registered from here. File ids are the device's (Device.id).
 */
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

/**
 * Answers the device's album and feed commands from static maps keyed by device id, so register
 * must run first: it sets the server that userInfo reads and marks every file already on each disk
 * as known. action puts each new entry at the front of the device's list, so the feed is newest
 * first, and marks its files as known; scan, run on each getActionList, turns the files not yet
 * known into one upload entry per parent folder. visible lets an album's owner see it, and others
 * only a family album they have not left that is open to all or names them in accessIds. Answers
 * are cut into pages by page, and files drops ids whose file is gone.
 */
final class Albums {

    /** One album of a device. */
    static final class Album {
        int id;
        String name = "";
        /** 1 family, 2 personal. */
        int type = 2;
        int subject;
        int gender;
        long albumtime;
        long createTime = System.currentTimeMillis();
        String owner;
        /** 1 every member may see it, 2 only accessIds. */
        int opentype = 1;
        boolean isforbid;
        final List<String> accessIds = new ArrayList<>();
        /** Members who left the family album. */
        final Set<String> left = new LinkedHashSet<>();
        /** File id → the user who added it, in the order added. */
        final Map<Long, String> files = Collections.synchronizedMap(new LinkedHashMap<>());
        /** Users who follow the album. */
        final Set<String> followers = ConcurrentHashMap.newKeySet();
        long cover = -1;
    }

    /** One entry of the activity feed. */
    static final class Action {
        int id;
        int refId;
        String name = "";
        String owner;
        /** 1 upload, 2 album, 3 backup, 6 offline download, 8/9 share, 10 group files, 12 web page to PDF, ... */
        int actionType;
        long createTime = System.currentTimeMillis();
        /** 1 android. */
        int dtype = 1;
        final List<Long> files = Collections.synchronizedList(new ArrayList<>());
    }

    static final Map<String, Map<Integer, Album>> albums = new ConcurrentHashMap<>();
    static final Map<String, List<Action>> actions = new ConcurrentHashMap<>();
    /** Per device: the files that are already part of the feed or were there at the start. */
    static final Map<String, Set<Path>> known = new ConcurrentHashMap<>();
    /** Per device and user: whether the user's own activity is shown (setShowSelfAction). */
    static final Map<String, Boolean> showSelf = new ConcurrentHashMap<>();
    static final AtomicInteger ids = new AtomicInteger();
    static DeviceServer server;

    private Albums() {
    }

    static void register(Cloud cloud, DeviceServer devices) {
        server = devices;
        synchronized (devices.devices) {
            for (Device d : devices.devices) known.put(d.deviceId, ConcurrentHashMap.newKeySet());
            for (Device d : devices.devices) known.get(d.deviceId).addAll(walk(d.root, 50_000));
        }
        devices.command("getPhotoAlbumList", call -> Call.ok(albumList(call, false)));
        devices.command("getSelectPhotoAlbumList", call -> Call.ok(albumList(call, true)));
        devices.command("createPhotoAlbum", Albums::create);
        devices.command("getAlbunInfo", call -> {
            Album a = album(call);
            return a == null ? Call.fail(-1, "no such album") : Call.ok(bean(call.device, a, user(call)));
        });
        devices.command("getAlbumFileList", call -> {
            Album a = album(call);
            if (a == null) return Call.fail(-1, "no such album");
            return Call.ok(page(call, files(call.device, new ArrayList<>(a.files.keySet()), true), "listPath"));
        });
        devices.command("getPhotoFileList", Albums::photos);
        devices.command("getDateOfPhotoFileList", Albums::photos);
        devices.command("addImgToAlbum", Albums::addFiles);
        devices.command("delRelateAlbum", call -> {
            Album a = album(call);
            if (a == null) return Call.fail(-1, "no such album");
            for (Object id : call.list("fileIds")) a.files.remove(Long.parseLong(String.valueOf(id).replaceAll("\\.0$", "")));
            return Call.ok(Json.map());
        });
        devices.command("deleteAlbum", call -> {
            Map<Integer, Album> all = albums(call.device);
            String user = user(call);
            for (Object id : call.list("albumIds")) {
                Album a = all.get(number(id));
                if (a == null) continue;
                if (!user.equals(a.owner) && !user.equals(call.device.ownerId)) return Call.fail(-1, "only the album's owner may delete it");
                all.remove(a.id);
                actions(call.device).removeIf(x -> x.actionType == 2 && x.refId == a.id);
            }
            return Call.ok(Json.map());
        });
        devices.command("ExitFamilyAlbum", call -> {
            Album a = album(call);
            if (a == null) return Call.fail(-1, "no such album");
            String who = call.param("delAccessId", user(call));
            if (who.equals(a.owner)) return Call.fail(-1, "the owner can't leave the album");
            a.left.add(who);
            a.accessIds.remove(who);
            a.files.values().removeIf(who::equals);
            return Call.ok(Json.map());
        });
        devices.command("modifyAlbum", call -> {
            Album a = album(call);
            if (a == null) return Call.fail(-1, "no such album");
            String name = call.param("newName", call.param("name"));
            if (name != null && !name.trim().isEmpty()) a.name = name;
            if (call.param("albumtime") != null && call.number("albumtime", 0) > 0) a.albumtime = call.number("albumtime", 0);
            if (call.param("gender") != null) a.gender = (int) call.number("gender", a.gender);
            if (call.param("subject") != null && call.number("subject", 0) > 0) a.subject = (int) call.number("subject", a.subject);
            if (call.param("photoId") != null && call.number("photoId", -1) >= 0) a.cover = call.number("photoId", -1);
            return Call.ok(Json.map());
        });
        devices.command("modifyAlbumSetting", call -> setting(call, false));
        devices.command("changePerToHome", call -> setting(call, true));
        devices.command("opeAlbumAttention", call -> {
            Album a = album(call);
            if (a == null) return Call.fail(-1, "no such album");
            if (Boolean.parseBoolean(call.param("isCancel", "false"))) a.followers.remove(user(call));
            else a.followers.add(user(call));
            return Call.ok(Json.map());
        });
        devices.command("opeActionAttention", call -> {
            Action x = action(call.device, (int) call.number("addDataId", -1));
            return x == null ? Call.fail(-1, "no such activity") : Call.ok(Json.map());
        });
        devices.command("getHomeActionList", Albums::homeActions);
        devices.command("getHomeActionPhotoList", call -> {
            Action x = action(call.device, (int) call.number("addDataId", -1));
            if (x == null) return Call.fail(-1, "no such activity");
            return Call.ok(page(call, files(call.device, new ArrayList<>(x.files), false), "listPath"));
        });

        devices.command("getActionList", Albums::actionList);
        devices.command("getActionDetail", call -> {
            Action x = action(call.device, (int) call.number("id", -1));
            if (x == null) return Call.fail(-1, "no such activity");
            List<Object> all = files(call.device, new ArrayList<>(x.files), false);
            int offset = (int) Math.min(all.size(), Math.max(0, call.number("offset", 0)));
            int size = (int) Math.max(1, call.number("pageSize", 60));
            return Call.ok(Json.map("list", new ArrayList<>(all.subList(offset, Math.min(all.size(), offset + size))), "fileNum", all.size()));
        });
        devices.command("setShowSelfAction", call -> {
            showSelf.put(call.device.deviceId + "/" + user(call), Boolean.parseBoolean(call.param("isShow", "true")));
            return Call.ok(Json.map());
        });
        devices.command("delAction", call -> {
            Action x = action(call.device, (int) call.number("id", -1));
            if (x == null) return Call.fail(-1, "no such activity");
            String user = user(call);
            if (!user.equals(x.owner) && !user.equals(call.device.ownerId)) return Call.fail(-1, "only its author may delete it");
            actions(call.device).remove(x);
            return Call.ok(Json.map());
        });

        Backup.register(cloud, devices);
        Media.register(cloud, devices);
    }

    /**
     * Adds an entry to the device's activity feed (for any area: uploads, shares, group files...):
     * the user, the kind (1 upload, 2 album, 3 backup, 6 offline download, 8 share, 9 shared file,
     * 10 group files, 12 web page to PDF), the album/share/group id it is about, a name and its files.
     */
    static int action(Device device, String userId, int actionType, int refId, String name, List<Path> files) {
        Action x = new Action();
        x.id = ids.incrementAndGet();
        x.owner = userId == null ? device.ownerId : userId;
        x.actionType = actionType;
        x.refId = refId;
        x.name = name == null ? "" : name;
        for (Path p : files) {
            x.files.add(device.id(p));
            known(device).add(p.toAbsolutePath().normalize());
        }
        actions(device).add(0, x);
        return x.id;
    }

    /** Whether the user shows their own activity on that device (setShowSelfAction; shown unless turned off). */
    static boolean showSelfAction(Device device, String userId) {
        return showSelf.getOrDefault(device.deviceId + "/" + userId, true);
    }

    /** Files the areas write themselves (backups, copies) that are no upload of the feed. */
    static void quiet(Device device, Path path) {
        known(device).add(path.toAbsolutePath().normalize());
    }

    // ---- albums

    static Map<Integer, Album> albums(Device d) {
        return albums.computeIfAbsent(d.deviceId, k -> new ConcurrentHashMap<>());
    }

    static Album album(Call call) {
        return albums(call.device).get((int) call.number("albumId", -1));
    }

    static boolean visible(Device d, Album a, String user) {
        if (user.equals(a.owner)) return true;
        if (a.type != 1 || a.left.contains(user)) return false;
        return a.opentype == 1 || a.accessIds.contains(user);
    }

    static String create(Call call) {
        String name = call.param("name", "").trim();
        if (name.isEmpty()) return Call.fail(-1, "the album needs a name");
        Album a = new Album();
        a.id = ids.incrementAndGet();
        a.name = call.param("name");
        a.owner = user(call);
        a.type = (int) call.number("type", 2);
        a.subject = (int) call.number("subject", 0);
        a.gender = (int) call.number("gender", 0);
        a.albumtime = call.number("albumtime", 0);
        a.opentype = (int) call.number("opentype", 1);
        a.isforbid = Boolean.parseBoolean(call.param("isforbid", "false"));
        for (Object id : call.list("accessIds")) a.accessIds.add(String.valueOf(id));
        albums(call.device).put(a.id, a);
        for (Object id : call.list("fileIds")) a.files.put(number(id) + 0L, a.owner);
        return Call.ok(Json.map("albumId", String.valueOf(a.id)));
    }

    static String setting(Call call, boolean toFamily) {
        Album a = album(call);
        if (a == null) return Call.fail(-1, "no such album");
        if (!user(call).equals(a.owner)) return Call.fail(-1, "only the album's owner may change it");
        if (toFamily) a.type = 1;
        a.opentype = (int) call.number("opentype", a.opentype);
        a.isforbid = Boolean.parseBoolean(call.param("isforbid", String.valueOf(a.isforbid)));
        a.accessIds.clear();
        for (Object id : call.list("accessIds")) a.accessIds.add(String.valueOf(id));
        return Call.ok(Json.map());
    }

    static String addFiles(Call call) {
        String user = user(call);
        List<Long> fileIds = new ArrayList<>();
        for (Object id : call.list("fileIds")) fileIds.add((long) number(id));
        for (Object albumId : call.list("albumIds")) {
            Album a = albums(call.device).get(number(albumId));
            if (a == null || !visible(call.device, a, user)) return Call.fail(-1, "no such album");
            if (a.isforbid && !user.equals(a.owner)) return Call.fail(-1, "the album's owner doesn't let others add photos");
            List<Path> added = new ArrayList<>();
            for (long id : fileIds) {
                Path p = call.device.path(id);
                if (p == null || !Files.isRegularFile(p) || a.files.containsKey(id)) continue;
                a.files.put(id, user);
                added.add(p);
            }
            if (!added.isEmpty() && a.type == 1) action(call.device, user, 2, a.id, a.name, added);
        }
        return Call.ok(Json.map());
    }

    static Map<String, Object> albumList(Call call, boolean toAdd) {
        String user = user(call);
        int type = (int) call.number("albumType", 0);
        int subject = (int) call.number("albumSubjectType", 0);
        List<Album> found = new ArrayList<>();
        for (Album a : albums(call.device).values()) {
            if (!visible(call.device, a, user)) continue;
            if (type != 0 && a.type != type) continue;
            if (subject != 0 && a.subject != subject) continue;
            if (toAdd && a.isforbid && !user.equals(a.owner)) continue;
            found.add(a);
        }
        found.sort((x, y) -> Long.compare(y.createTime, x.createTime) != 0 ? Long.compare(y.createTime, x.createTime) : y.id - x.id);
        List<Object> beans = new ArrayList<>();
        Set<String> owners = new LinkedHashSet<>();
        for (Album a : found) {
            beans.add(bean(call.device, a, user));
            owners.add(a.owner);
        }
        List<Object> users = new ArrayList<>();
        for (String o : owners) users.add(userInfo(o, user, false));
        Map<String, Object> answer = page(call, beans, "Albums");
        answer.put("AlbumNum", found.size());
        answer.put("UserInfos", users);
        return answer;
    }

    static Map<String, Object> bean(Device d, Album a, String user) {
        List<Object> files = files(d, new ArrayList<>(a.files.keySet()), true);
        Object cover = files.isEmpty() ? null : files.get(0);
        if (a.cover >= 0) {
            for (Object f : files) {
                if (((Map<?, ?>) f).get("id").equals((int) a.cover)) cover = f;
            }
        }
        Set<String> members = new LinkedHashSet<>();
        members.add(a.owner);
        Set<String> adders = new LinkedHashSet<>(a.files.values());
        members.addAll(adders);
        if (a.opentype == 2) members.addAll(a.accessIds);
        List<Object> infos = new ArrayList<>();
        for (String m : members) {
            Map<String, Object> info = userInfo(m, user, adders.contains(m));
            infos.add(info);
        }
        List<String> owners = new ArrayList<>(adders);
        Map<String, Object> bean = Json.map("id", a.id, "name", a.name, "createTime", a.createTime, "albumtime", a.albumtime,
                "subject", a.subject, "owner", a.owner, "fileNum", files.size(), "gender", a.gender,
                "isCollect", a.followers.contains(user), "isforbid", a.isforbid, "opentype", a.opentype,
                "accessId", new ArrayList<>(a.accessIds), "fileOwers", owners, "UserInfos", infos, "type", a.type);
        // every album has one (the app reads it for each); an album without photos has an empty one
        bean.put("fileModel", cover != null ? cover : Json.map());
        return bean;
    }

    static Map<String, Object> userInfo(String userId, String asking, boolean addedPhotos) {
        Cloud.Account account = server.cloud == null ? null : server.cloud.account(userId);
        return Json.map("accessId", userId, "headImg", account == null ? "" : account.avatar,
                "nickName", account == null ? userId : account.nickName, "isAddPhoto", addedPhotos, "isUser", userId.equals(asking));
    }

    /** The device's photos and videos, newest first, without those already in the album asked for. */
    static String photos(Call call) {
        Album a = albums(call.device).get((int) call.number("albumId", 0));
        List<Path> media = new ArrayList<>();
        for (Path p : walk(call.device.root, 50_000)) {
            int kind = category(p);
            if (kind == 2 || kind == 4) media.add(p);
        }
        media.sort((x, y) -> Long.compare(modified(y), modified(x)));
        List<Long> ids = new ArrayList<>();
        for (Path p : media) {
            long id = call.device.id(p);
            if (a == null || !a.files.containsKey(id)) ids.add(id);
        }
        return Call.ok(page(call, files(call.device, ids, false), "listPath"));
    }

    /** Family album additions (getHomeActionList): each with its first files. */
    static String homeActions(Call call) {
        String user = user(call);
        long since = System.currentTimeMillis() - call.number("recentDay", 366) * 86_400_000L;
        int fileSize = (int) call.number("fileSize", 6);
        List<Object> entries = new ArrayList<>();
        Set<String> people = new LinkedHashSet<>();
        for (Action x : new ArrayList<>(actions(call.device))) {
            if (x.actionType != 2 || x.createTime < since) continue;
            Album a = albums(call.device).get(x.refId);
            if (a == null || !visible(call.device, a, user)) continue;
            List<Object> files = files(call.device, new ArrayList<>(x.files), false);
            if (files.isEmpty()) continue;
            entries.add(Json.map("id", a.id, "name", a.name, "owner", x.owner, "createTime", x.createTime, "fileNum", files.size(),
                    "recentDay", (int) ((System.currentTimeMillis() - x.createTime) / 86_400_000L), "addDataId", x.id,
                    "list", new ArrayList<>(files.subList(0, Math.min(fileSize, files.size())))));
            people.add(x.owner);
        }
        Map<String, Object> answer = page(call, entries, "listPath");
        List<Object> users = new ArrayList<>();
        for (String p : people) users.add(userInfo(p, user, true));
        answer.put("UserInfos", users);
        return Call.ok(answer);
    }

    // ---- the activity feed

    static List<Action> actions(Device d) {
        return actions.computeIfAbsent(d.deviceId, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    static Set<Path> known(Device d) {
        return known.computeIfAbsent(d.deviceId, k -> ConcurrentHashMap.newKeySet());
    }

    static Action action(Device d, int id) {
        synchronized (actions(d)) {
            for (Action x : actions(d)) {
                if (x.id == id) return x;
            }
        }
        return null;
    }

    /** Files that came onto the disk since the start and no area has put in the feed: an upload per folder. */
    static void scan(Device d) {
        Map<Path, List<Path>> byFolder = new LinkedHashMap<>();
        Set<Path> seen = known(d);
        for (Path p : walk(d.root, 50_000)) {
            if (seen.contains(p)) continue;
            byFolder.computeIfAbsent(p.getParent(), k -> new ArrayList<>()).add(p);
        }
        for (Map.Entry<Path, List<Path>> e : byFolder.entrySet()) {
            e.getValue().sort((x, y) -> Long.compare(modified(y), modified(x)));
            String name = e.getKey().equals(d.root) ? d.diskName : e.getKey().getFileName().toString();
            action(d, d.ownerId, 1, 0, name, e.getValue());
        }
    }

    static String actionList(Call call) {
        scan(call.device);
        String user = user(call);
        int type = (int) call.number("type", 1);
        int fileSize = (int) call.number("fileSize", 4);
        long since = System.currentTimeMillis() - call.number("recentDay", 366) * 86_400_000L;
        List<Object> entries = new ArrayList<>();
        for (Action x : new ArrayList<>(actions(call.device))) {
            if (x.createTime < since) continue;
            if (type == 2 && !(x.actionType == 1 || x.actionType == 3) ) continue;
            if (type == 3 && x.actionType != 2) continue;
            if (x.actionType == 2) {
                Album a = albums(call.device).get(x.refId);
                if (a == null || !visible(call.device, a, user)) continue;
            }
            if (user.equals(x.owner) && type != 2 && !showSelfAction(call.device, user)) continue;
            List<Object> files = files(call.device, new ArrayList<>(x.files), false);
            if (files.isEmpty()) continue;
            boolean allMedia = true;
            for (Object f : files) {
                Object c = ((Map<?, ?>) f).get("fileCatetory");
                allMedia &= c.equals(2) || c.equals(4);
            }
            entries.add(Json.map("id", x.id, "refId", x.refId, "name", x.name, "owner", x.owner, "actionType", x.actionType,
                    "mix", allMedia ? 1 : 2, "createTime", x.createTime, "num", files.size(), "dtype", x.dtype,
                    "list", new ArrayList<>(files.subList(0, Math.min(fileSize, files.size())))));
        }
        return Call.ok(page(call, entries, "listPath"));
    }

    // ---- shared helpers

    /** The user of a device command: the envelope's accessId (else the cloud session's account). */
    static String user(Call call) {
        Object id = call.json.get("accessId");
        if (id == null || id.toString().isEmpty()) id = call.json.get("userId");
        if ((id == null || id.toString().isEmpty()) && call.account != null) id = call.account.userId;
        return id == null || id.toString().isEmpty() ? String.valueOf(call.device.ownerId) : id.toString();
    }

    static int number(Object value) {
        try {
            return (int) Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** One page (pageNo from 1, pageSize) of the list under the key, with the page count and the total. */
    static Map<String, Object> page(Call call, List<Object> all, String key) {
        int size = (int) call.number("pageSize", 0);
        if (size <= 0) size = Math.max(1, all.size());
        int pageNo = (int) Math.max(1, call.number("pageNo", 1));
        int from = Math.min(all.size(), (pageNo - 1) * size);
        int pages = (all.size() + size - 1) / size;
        return Json.map(key, new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))), "totalPages", pages,
                "pageNo", pageNo, "fileNum", all.size(), "totalNum", all.size());
    }

    /** The CMFile of each id whose file is still on the disk. */
    static List<Object> files(Device d, List<Long> fileIds, boolean newestFirst) {
        List<Object> out = new ArrayList<>();
        List<Path> paths = new ArrayList<>();
        for (long id : fileIds) {
            Path p = d.path(id);
            if (p != null && Files.exists(p)) paths.add(p);
        }
        if (newestFirst) Collections.reverse(paths);
        for (Path p : paths) out.add(file(d, p));
        return out;
    }

    /** A file of the device as the app reads it (protocol CMFile). */
    static Map<String, Object> file(Device d, Path p) {
        boolean isFile = Files.isRegularFile(p);
        long length = 0;
        try {
            length = isFile ? Files.size(p) : 0;
        } catch (IOException ignored) {
            // a file removed meanwhile has no size
        }
        long modified = modified(p);
        String name = p.getFileName() == null ? "" : p.getFileName().toString();
        String mime = mime(name);
        Map<String, Object> f = Json.map("id", (int) d.id(p), "rid", (int) d.id(p), "name", name, "isFile", isFile, "fileLen", length,
                "size", FileCommands.size(length), "lastModified", modified, "createTime", modified, "ower", String.valueOf(d.ownerId),
                "parent", p.getParent() == null || p.equals(d.root) ? "/" : d.name(p.getParent()), "filePath", d.name(p),
                "fileCatetory", isFile ? category(p) : 0, "mime_type", mime == null ? "" : mime,
                "fileMd5", isFile ? FileCommands.fileMd5(p) : "", "publicType", Sharing.publicType(d, d.id(p)));
        return f;
    }

    static long modified(Path p) {
        try {
            return Files.getLastModifiedTime(p).toMillis();
        } catch (IOException e) {
            return 0;
        }
    }

    static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** 1 document, 2 picture, 3 audio, 4 video, 5 archive, 0 other. */
    static int category(Path p) {
        String ext = extension(p.getFileName().toString());
        if (List.of("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "tif", "tiff").contains(ext)) return 2;
        if (List.of("mp3", "flac", "wav", "aac", "m4a", "ogg", "ape", "wma").contains(ext)) return 3;
        if (List.of("mp4", "mov", "mkv", "avi", "3gp", "wmv", "flv", "rmvb", "m4v", "ts", "webm").contains(ext)) return 4;
        if (List.of("zip", "rar", "7z", "tar", "gz").contains(ext)) return 5;
        if (List.of("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "epub", "vcf").contains(ext)) return 1;
        return 0;
    }

    static String mime(String name) {
        String ext = extension(name);
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "mp4": case "m4v": return "video/mp4";
            case "mkv": return "video/x-matroska";
            case "mov": return "video/quicktime";
            case "mp3": return "audio/mpeg";
            case "flac": return "audio/flac";
            case "pdf": return "application/pdf";
            case "txt": return "text/plain";
            case "vcf": return "text/x-vcard";
            default: return java.net.URLConnection.guessContentTypeFromName(name);
        }
    }

    /** The regular files under the folder (not hidden ones), at most limit of them. */
    static List<Path> walk(Path root, int limit) {
        return walk(root, limit, false);
    }

    /** The regular files under the folder, with or without the hidden ones (names starting with a dot), at most limit of them. */
    static List<Path> walk(Path root, int limit, boolean hidden) {
        List<Path> out = new ArrayList<>();
        if (!Files.isDirectory(root)) return out;
        try (Stream<Path> all = Files.walk(root)) {
            all.filter(Files::isRegularFile)
                    .filter(p -> {
                        if (hidden) return true;
                        for (Path part : root.relativize(p)) {
                            if (part.toString().startsWith(".")) return false;
                        }
                        return true;
                    })
                    .limit(limit).forEach(p -> out.add(p.toAbsolutePath().normalize()));
        } catch (IOException | java.io.UncheckedIOException e) {
            // a folder that changes while it is read gives what was read
        }
        return out;
    }
}
