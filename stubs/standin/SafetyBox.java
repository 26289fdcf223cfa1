/*
 * Stand-in (not the vendor's code) of part of the storage device, which is not rebuilt: its safety
 * box (private space): a password (the SHA-1 the app sends) kept in memory for one run, and a
 * hidden folder inside the disk (DIR/.safetybox) that files are moved into, out of the normal
 * listings, and back out of to where they were. A forgotten password is set again once the cloud
 * has checked the code it "sent" (checkCommonVerifyCode), or by the device's own reset that the
 * owner confirms on the device (restSafetyBoxCode, on the device's WebSocket: Management). JDK only.
 */
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class SafetyBox {

    /** The password of each device's box (by device id); none until set. */
    static final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** Where each file in a box came from (by its path in the box). */
    static final Map<Path, Path> origins = new ConcurrentHashMap<>();
    /** Users whose code the cloud has just checked: each may set a new box password once. */
    static final Set<String> mayReset = ConcurrentHashMap.newKeySet();

    private SafetyBox() {
    }

    static void register(Cloud cloud, DeviceServer devices) {
        devices.command("checkSafetyBox", c -> Call.ok(Json.map("hasSafetyBoxCode", passwords.containsKey(c.device.deviceId))));
        devices.command("setSafetyBoxPwd", SafetyBox::setPassword);
        devices.command("checkSafetyBoxPwd", SafetyBox::checkPassword);
        devices.command("getSafetyBoxList", SafetyBox::list);
        devices.command("getSafetyBoxFileDirPath", SafetyBox::list);
        devices.command("addToSafetyBox", SafetyBox::add);
        devices.command("removeFromSafetyBox", SafetyBox::remove);
        devices.command("moveInSafetyBox", SafetyBox::moveIn);
        watchCodeChecks(cloud);
    }

    /** Wraps the cloud's check of a sent code: a passed check lets its user set a new box password. */
    static void watchCodeChecks(Cloud cloud) {
        String end = "checkCommonVerifyCode";
        for (String key : cloud.paths.keySet()) {
            if (key.endsWith("checkCommonVerifyCode")) end = key;
        }
        Service.Handler checked = cloud.paths.get(end);
        cloud.path(end, call -> {
            Object answer;
            if (checked != null) {
                answer = checked.handle(call);
            } else {
                String to = call.param("phone", call.param("email", call.account == null ? null : call.account.phone));
                answer = cloud.checkCode(to, call.param("code", call.param("checkCode")))
                        ? Call.ok(Json.map()) : Call.fail(1007, "Wrong code");
            }
            if (answer instanceof String && ((String) answer).replace(" ", "").contains("\"code\":1,") && call.account != null) {
                mayReset.add(call.account.userId);
            }
            return answer;
        });
    }

    static Path root(Device d) {
        Path box = d.root.resolve(FileCommands.BOX);
        try {
            Files.createDirectories(box);
        } catch (IOException e) {
            System.out.println("standin: can't make " + box + ": " + e);
        }
        return box;
    }

    static boolean inBox(Device d, Path p) {
        return p != null && p.startsWith(d.root.resolve(FileCommands.BOX));
    }

    /** The user of a command: the cloud session's, else the envelope's. */
    static String user(Call c) {
        if (c.account != null) return c.account.userId;
        Object u = c.json.get("userId");
        return u == null ? "" : u.toString();
    }

    /** setSafetyBoxPwd: type 0 the first password (or a new one after a checked code), type 1 a change (old must match). */
    static Object setPassword(Call c) {
        Device d = c.device;
        String pwd = c.param("pwd", "");
        if (pwd.isEmpty()) return Call.fail(2003, "no password");
        String now = passwords.get(d.deviceId);
        if (c.number("type", 0) == 1) {
            if (now == null || !now.equalsIgnoreCase(c.param("old", ""))) return Call.fail(20901, "Wrong password");
        } else if (now != null && !mayReset.remove(user(c))) {
            return Call.fail(20902, "The safety box has a password");
        }
        passwords.put(d.deviceId, pwd);
        return Call.ok(Json.map());
    }

    static Object checkPassword(Call c) {
        String now = passwords.get(c.device.deviceId);
        if (now == null) return Call.fail(20900, "No safety box password");
        return now.equalsIgnoreCase(c.param("pwd", "")) ? Call.ok(Json.map()) : Call.fail(20901, "Wrong password");
    }

    /** The box folder of an id (0 = the box's root), or null if not in the box. */
    static Path folder(Device d, long id) {
        Path p = id == 0 ? root(d) : FileCommands.under(d, id);
        return p != null && inBox(d, p) && Files.isDirectory(p) ? p : null;
    }

    /** getSafetyBoxList / getSafetyBoxFileDirPath (folders only): a box folder's children. */
    static Object list(Call c) {
        Device d = c.device;
        Path dir = folder(d, c.number("fileId", c.number("dirId", 0)));
        if (dir == null) return Call.fail(2012, "The target folder is not available");
        List<Path> list = FileCommands.children(dir);
        if ("getSafetyBoxFileDirPath".equals(c.cmdName())) list.removeIf(p -> !Files.isDirectory(p));
        FileCommands.sort(list, (int) c.number("condition", 0), "true".equals(c.param("isSort")));
        return FileCommands.page(c, list, 28);
    }

    static List<Path> asked(Call c) {
        List<Path> out = new ArrayList<>();
        for (Path p : FileCommands.paths(c)) {
            if (!p.equals(c.device.root)) out.add(p);
        }
        return out;
    }

    /** addToSafetyBox: the files leave the disk's listings for the box folder (dirId, 0 = its root). */
    static Object add(Call c) throws IOException {
        Device d = c.device;
        Path dir = folder(d, c.number("dirId", 0));
        if (dir == null) return Call.fail(2012, "The target folder is not available");
        List<Path> list = asked(c);
        if (list.isEmpty()) return Call.fail(2201, "The file no longer exists");
        List<Object> success = new ArrayList<>();
        for (Path p : list) {
            if (inBox(d, p)) continue;
            long id = d.id(p);
            Path to = FileCommands.free(dir, p.getFileName().toString());
            FileCommands.moveTree(p, to);
            FileCommands.moved(d, p, to);
            origins.put(to, p);
            success.add(result(id, p, to));
        }
        return Call.ok(Json.map("fileNum", list.size(), "error", new ArrayList<>(), "success", success));
    }

    /** One moved file as the app reads it: type 1 when it took another name there (msg), else 2. */
    static Map<String, Object> result(long id, Path from, Path to) {
        String old = from.getFileName().toString(), now = to.getFileName().toString();
        return Json.map("fileId", id, "oldName", old, "type", old.equals(now) ? 2 : 1, "msg", old.equals(now) ? "" : now);
    }

    /** removeFromSafetyBox: the files go to the disk folder asked (dirId, 0 the disk's root), else back where they came from. */
    static Object remove(Call c) throws IOException {
        Device d = c.device;
        long dirId = c.number("dirId", 0);
        Path target = dirId == 0 ? d.root : FileCommands.under(d, dirId);
        if (target != null && (inBox(d, target) || !Files.isDirectory(target))) return Call.fail(2012, "The target folder is not available");
        List<Path> list = asked(c);
        if (list.isEmpty()) return Call.fail(2201, "The file no longer exists");
        List<Object> success = new ArrayList<>();
        for (Path p : list) {
            if (!inBox(d, p)) continue;
            Path from = origins.remove(p);
            Path dir = target != null ? target : from != null ? from.getParent() : d.root;
            Files.createDirectories(dir);
            long id = d.id(p);
            Path to = FileCommands.free(dir, from != null && target == null ? from.getFileName().toString() : p.getFileName().toString());
            FileCommands.moveTree(p, to);
            FileCommands.moved(d, p, to);
            success.add(result(id, p, to));
        }
        return Call.ok(Json.map("fileNum", list.size(), "error", new ArrayList<>(), "success", success));
    }

    /** moveInSafetyBox: files moved from one box folder to another (dirId / targetId, 0 = the box's root). */
    static Object moveIn(Call c) throws IOException {
        Device d = c.device;
        Path dir = folder(d, c.number("dirId", c.number("targetId", 0)));
        if (dir == null) return Call.fail(2012, "The target folder is not available");
        List<Path> list = asked(c);
        for (Path p : list) {
            if (!inBox(d, p) || dir.startsWith(p) || p.getParent().equals(dir)) continue;
            Path to = FileCommands.free(dir, p.getFileName().toString());
            FileCommands.moveTree(p, to);
            FileCommands.moved(d, p, to);
        }
        return Call.ok(Json.map("fileNum", list.size()));
    }

    /** Keeps a box file's origin with it when it moves (rename, move inside the box). */
    static void moved(Device d, Path from, Path to) {
        for (Path p : new ArrayList<>(origins.keySet())) {
            if (p.startsWith(from)) {
                Path origin = origins.remove(p);
                if (origin != null && inBox(d, to)) origins.put(to.resolve(from.relativize(p)), origin);
            }
        }
    }
}
