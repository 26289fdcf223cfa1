/*
 * Stand-in (not the vendor's code) of part of the storage device, which is not rebuilt: the
 * contacts backups (the vCard files the app uploads, kept in the disk's "Contacts backup" folder,
 * listed, checked, downloaded and deleted) and the migration of all data from one stand-in device
 * to another (the real files of the first's folder copied into the second's, with the progress the
 * app polls). Registered from Albums. JDK only.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Backup {

    /** The folder of the disk that holds the contacts backups. */
    static final String FOLDER = "Contacts backup";
    /** A user keeps at most this many backups (the app offers the record list at 30). */
    static final int MOST = 30;

    /** One contacts backup. */
    static final class Bak {
        int id;
        String userId;
        Path path;
        String md5 = "";
        long createTime = System.currentTimeMillis();
        int count;
    }

    /** One migration. */
    static final class Transfer {
        String taskId;
        Device from;
        Device to;
        volatile int taskStart;
        /** 1 running, 2 done, 3 failed. */
        volatile int status = 1;
        volatile long completeSize;
        volatile long allSize;
        volatile boolean cancelled;
    }

    static final Map<String, List<Bak>> baks = new ConcurrentHashMap<>();
    /** The user who last checked a backup's MD5 on a device (the upload itself carries no user). */
    static final Map<String, String> checking = new ConcurrentHashMap<>();
    static final Map<String, Transfer> transfers = new ConcurrentHashMap<>();
    static DeviceServer server;

    private Backup() {
    }

    static void register(Cloud cloud, DeviceServer devices) {
        server = devices;
        devices.command("getBakData", call -> {
            List<Bak> mine = mine(call.device, Albums.user(call));
            List<Object> rows = new ArrayList<>();
            for (Bak b : mine) {
                rows.add(Json.map("id", b.id, "fileName", b.path.getFileName().toString(), "filePath", call.device.name(b.path),
                        "url", "http://127.0.0.1:" + server.port() + "/device/bakFile?id=" + b.id + "&deviceId=" + call.device.deviceId,
                        "createTime", b.createTime, "bakdata_num", b.count, "fileLen", size(b.path)));
            }
            Map<String, Object> answer = Albums.page(call, rows, "bakList");
            answer.put("bakNum", mine.size());
            return Call.ok(answer);
        });
        devices.command("md5CheckBakData", call -> {
            String user = Albums.user(call);
            String md5 = call.param("fileMd5", "");
            checking.put(call.device.deviceId + "/" + md5.toUpperCase(), user);
            List<Bak> mine = mine(call.device, user);
            if (call.number("fileSize", 0) >= call.device.freeSpace()) return Json.write(Json.map("code", 10001, "info", "not enough space on the disk", "data", Json.map()));
            if (mine.size() >= MOST) return Json.write(Json.map("code", 10002, "info", "too many backups", "data", Json.map()));
            boolean have = false;
            for (Bak b : mine) have |= b.md5.equalsIgnoreCase(md5);
            return Call.ok(Json.map("isHave", have));
        });
        devices.path("/device/uploadFile", Backup::upload);
        devices.path("/device/bakFile", call -> {
            Device d = server.device(call.param("deviceId", ""));
            if (d == null) d = server.devices.get(0);
            long id = call.number("id", -1);
            for (Bak b : list(d)) {
                if (b.id == id && Files.isRegularFile(b.path)) return b.path;
            }
            return null;
        });
        devices.command("deleteBakData", call -> {
            String user = Albums.user(call);
            List<Object> ids = call.list("ids");
            List<Bak> all = list(call.device);
            synchronized (all) {
                for (Bak b : new ArrayList<>(all)) {
                    if (!ids.contains((long) b.id) && !ids.contains(String.valueOf(b.id))) continue;
                    if (!user.equals(b.userId)) continue;
                    Files.deleteIfExists(b.path);
                    all.remove(b);
                }
            }
            return Call.ok(Json.map());
        });

        devices.command("getTransferDiskInfo", Backup::diskInfo);
        devices.command("createTransferTask", Backup::createTransfer);
        devices.command("transferProgressInfo", call -> {
            Transfer t = transfers.get(call.param("taskId", ""));
            return t == null ? Call.fail(-1, "no such migration") : Call.ok(progress(t));
        });
        devices.command("cancleTransferTask", call -> {
            Transfer t = transfers.remove(call.param("taskId", ""));
            if (t == null) return Call.fail(-1, "no such migration");
            t.cancelled = true;
            return Call.ok(Json.map());
        });
        devices.command("completeTransferTask", call -> {
            Transfer t = transfers.get(call.param("taskId", ""));
            if (t == null) return Call.fail(-1, "no such migration");
            if (t.status != 2) return Call.fail(-1, "the migration has not finished");
            transfers.remove(t.taskId);
            return Call.ok(Json.map());
        });
    }

    // ---- contacts backups

    static List<Bak> list(Device d) {
        return baks.computeIfAbsent(d.deviceId, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** The user's backups still on the disk, newest first. */
    static List<Bak> mine(Device d, String user) {
        List<Bak> out = new ArrayList<>();
        List<Bak> all = list(d);
        synchronized (all) {
            all.removeIf(b -> !Files.isRegularFile(b.path));
            for (Bak b : all) {
                if (user.equals(b.userId)) out.add(b);
            }
        }
        out.sort((x, y) -> y.id - x.id);
        return out;
    }

    static long size(Path p) {
        try {
            return Files.size(p);
        } catch (IOException e) {
            return 0;
        }
    }

    /** The backup upload (multipart: the vCard as absolutePath, md5, isBakData, bakdata_num, diskSerial). */
    static Object upload(Call call) throws Exception {
        Map<String, Object> parts = multipart(call);
        Object file = parts.get("absolutePath");
        if (!(file instanceof Part)) return Call.fail(-1, "no file");
        Part part = (Part) file;
        Device d = call.device;
        String md5 = String.valueOf(parts.getOrDefault("md5", ""));
        String actual = md5(part.bytes);
        if (!md5.isEmpty() && !md5.equalsIgnoreCase(actual)) return Call.fail(-1, "the file's MD5 doesn't match");
        String user = checking.remove(d.deviceId + "/" + actual);
        if (user == null) user = d.ownerId;
        Path folder = d.root.resolve(FOLDER);
        Files.createDirectories(folder);
        String name = part.fileName == null || part.fileName.isEmpty() ? "contacts.vcf" : Path.of(part.fileName).getFileName().toString();
        Path target = folder.resolve(name);
        for (int i = 1; Files.exists(target); i++) {
            int dot = name.lastIndexOf('.');
            target = folder.resolve((dot < 0 ? name : name.substring(0, dot)) + "(" + i + ")" + (dot < 0 ? "" : name.substring(dot)));
        }
        Albums.quiet(d, target);
        Files.write(target, part.bytes);
        Bak b = new Bak();
        b.id = Albums.ids.incrementAndGet();
        b.userId = user;
        b.path = target;
        b.md5 = actual;
        String text = new String(part.bytes, StandardCharsets.UTF_8);
        int cards = text.split("BEGIN:VCARD", -1).length - 1;
        b.count = cards > 0 ? cards : Albums.number(parts.getOrDefault("bakdata_num", "0"));
        list(d).add(b);
        return Call.ok(Json.map("id", b.id, "filePath", d.name(target)));
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02X", x));
        return hex.toString();
    }

    /** A file part of a multipart body. */
    static final class Part {
        String fileName;
        byte[] bytes;
    }

    /** The fields (String) and files (Part) of a multipart/form-data body. */
    static Map<String, Object> multipart(Call call) {
        Map<String, Object> out = new LinkedHashMap<>();
        String type = String.valueOf(call.exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) return out;
        String boundary = type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        byte[] body = call.bytes;
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, marker, 0);
        while (pos >= 0) {
            int start = pos + marker.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, marker, headEnd + 4);
            if (next < 0) break;
            int end = next - 2; // the CRLF before the next boundary
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    Part p = new Part();
                    p.fileName = fileName;
                    p.bytes = value;
                    out.put(name, p);
                } else {
                    out.put(name, new String(value, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
        return out;
    }

    private static String attribute(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- migration

    /** The disk of the source (the device asked) or of the target (the device named as the envelope's accessId, else another one). */
    static String diskInfo(Call call) throws IOException {
        Device d = call.device;
        if (!Boolean.parseBoolean(call.param("isSourceDevice", "true"))) {
            Device named = server.device(String.valueOf(call.json.get("accessId")));
            d = named != null ? named : other(call.device);
            if (d == null) return Call.fail(-1, "no other device");
        }
        long used = 0;
        List<Path> files = Albums.walk(d.root, Integer.MAX_VALUE, true);
        for (Path p : files) used += size(p);
        long capacity = d.totalSpace();
        Map<String, Object> disk = Json.map("serialNo", d.diskSerial, "diskSn", d.diskSerial, "name", d.diskName, "path", d.name(d.root),
                "position", 1, "status", 1, "capacity", capacity, "userdCapacity", used, "diskMountStatus", "2");
        return Call.ok(Json.map("capacity", capacity, "userSize", used, "hasUseData", !files.isEmpty(), "diskInfo", List.of(disk)));
    }

    static Device other(Device d) {
        synchronized (server.devices) {
            for (Device x : server.devices) {
                if (x != d) return x;
            }
        }
        return null;
    }

    static String createTransfer(Call call) {
        String taskId = call.param("taskId", "");
        Transfer t = taskId.isEmpty() ? null : transfers.get(taskId);
        if (t != null) return Call.ok(progress(t));
        Device to = server.device(call.param("deviceId", ""));
        if (to == null) to = server.device(call.param("deviceSn", ""));
        if (to == null || to == call.device) return Call.fail(-1, "the target device doesn't answer");
        synchronized (transfers) {
            for (Transfer x : transfers.values()) {
                if (x.from == call.device && x.status == 1) return Call.fail(-1, "a migration is running");
            }
        }
        Transfer n = new Transfer();
        n.taskId = "T" + Albums.ids.incrementAndGet();
        n.from = call.device;
        n.to = to;
        transfers.put(n.taskId, n);
        Thread copy = new Thread(() -> copy(n), "migration " + n.taskId);
        copy.setDaemon(true);
        copy.start();
        return Call.ok(progress(n));
    }

    static Map<String, Object> progress(Transfer t) {
        return Json.map("taskId", t.taskId, "task_start", t.taskStart, "status", t.status, "completeSize", t.completeSize, "allSize", t.allSize);
    }

    /** Copies every file of the source's disk into the target's, keeping the folders; files already there with the same size stay. */
    static void copy(Transfer t) {
        try {
            t.taskStart = 2;
            List<Path> files = Albums.walk(t.from.root, Integer.MAX_VALUE, true);
            files.removeIf(p -> p.getFileName().toString().endsWith(".migrating"));
            long all = 0;
            for (Path p : files) all += size(p);
            t.allSize = all;
            t.taskStart = 3;
            byte[] buffer = new byte[1 << 16];
            for (Path p : files) {
                if (t.cancelled) return;
                Path target = t.to.root.resolve(t.from.root.relativize(p).toString());
                Albums.quiet(t.to, target);
                if (Files.isRegularFile(target) && Files.size(target) == Files.size(p)) {
                    t.completeSize += Files.size(p);
                    continue;
                }
                Files.createDirectories(target.getParent());
                Path part = target.resolveSibling(target.getFileName() + ".migrating");
                try (java.io.InputStream in = Files.newInputStream(p); java.io.OutputStream out = Files.newOutputStream(part)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        if (t.cancelled) break;
                        out.write(buffer, 0, n);
                        t.completeSize += n;
                    }
                }
                if (t.cancelled) {
                    Files.deleteIfExists(part);
                    return;
                }
                Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
                Files.setLastModifiedTime(target, Files.getLastModifiedTime(p));
            }
            t.taskStart = 4;
            t.taskStart = 6;
            t.status = 2;
        } catch (IOException e) {
            System.out.println("standin: migration " + t.taskId + " failed: " + e);
            t.status = 3;
        }
    }
}
