/*
 * Stand-in (not the vendor's code) of part of the storage device, which is not rebuilt: its
 * peripherals (a USB disk and an SD card only when the start names their folders, --usb DIR and
 * --sd DIR; the temporary folder and the Samba shares are real folders beside the disk,
 * "<DIR>-temp", "<DIR>-samba", made empty at first use), the copies between them and the disk with
 * their task lists, the imports and exports that the device's WebSocket takes, and the uploads
 * (tasks, then the bytes of each chunk written into the disk, resumed from what it holds). JDK only.
 */
package standin;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

final class Transfers {

    /** The device path names of the peripherals, and their types as getOutsideDir gives them (1 USB, 2 SD, 4 temporary folder). */
    static final String USB = "/mnt/usb", SD = "/mnt/sd", TEMP = "/mnt/temp", SAMBA = "/mnt/samba";

    /** One copy between the disk and a peripheral. */
    static class Task {
        long id;
        Path from;
        Path toDir;
        Device device;
        /** 1 running, 2 failed. */
        volatile int status = 1;
        /** Why it failed, as a transfer error code: 2201 the file is gone, 2014 no room there, 2099 else. */
        int failcode;
    }

    /** One upload: its target folder and the file the bytes go into until all have come. */
    static class Upload {
        String taskId;
        Device device;
        Path dir;
        String fileName;
        long fileSize;
        long dateTaken;
        Path part;
        boolean collect;
        /** coverFile: a file of the same name in the folder is replaced. */
        boolean cover;
        /** The user who uploads it. */
        String user;
    }

    static final List<Task> tasks = Collections.synchronizedList(new ArrayList<>());
    static final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    /** Who uploaded each file of the disks (kept with it through moves; their data that a user's leave deletes). */
    static final Map<Path, String> uploadedBy = new ConcurrentHashMap<>();
    static final AtomicLong ids = new AtomicLong(70);
    static final ExecutorService copier = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "standin-copy");
        t.setDaemon(true);
        return t;
    });

    private Transfers() {
    }

    static void register(Cloud cloud, DeviceServer devices) {
        devices.command("getOutsideDir", Transfers::outsideDirs);
        devices.command("getUDiskPath", Transfers::listExternal);
        devices.command("getExternalDevice2", Transfers::externalDevice);
        devices.command("getSDPath", Transfers::listExternal);
        devices.command("getSambPath", Transfers::listExternal);
        devices.command("getSambDisks", c -> Call.ok(Json.map("listPath", sambaShares(c.device))));
        devices.command("copyDeviceToPeripheral", Transfers::toPeripheral);
        devices.command("copyToSamb", Transfers::toPeripheral);
        devices.command("copyFilesUserToUser", Transfers::toPeripheral);
        devices.command("copyPeripheralToDevice", Transfers::toDevice);
        devices.command("copyFromSamb", Transfers::toDevice);
        devices.command("copyFileLists", Transfers::copyLists);
        devices.command("copyFileFailLists", Transfers::failLists);
        devices.command("retryCopyTask", Transfers::retry);
        devices.command("deleteCopyFailLists", Transfers::dropFailed);
        devices.command("cleanCopyFileLists", Transfers::dropFailed);
        devices.command("createUploadTaskV2", Transfers::createUpload);
        devices.command("createUploadTask", Transfers::createUpload);
        devices.command("finishUploadTaskV2", Transfers::finishUpload);
        devices.command("cancelUploadTaskV2", Transfers::cancelUpload);
        devices.path("/uploadFileV2", Transfers::uploadChunk);
    }

    // ------------------------------------------------------------------ peripherals

    /** The folder of a peripheral of the (first) device: the USB disk --usb, the SD card --sd (null if not given), else beside the disk. */
    static Path peripheral(Device d, String which) {
        String given = which.equals(USB) ? Main.option("usb") : which.equals(SD) ? Main.option("sd") : null;
        if (which.equals(USB) || which.equals(SD)) return given == null || given.isEmpty() ? null : Paths.get(given).toAbsolutePath().normalize();
        return d.root.resolveSibling(d.root.getFileName() + "-" + which.substring(which.lastIndexOf('/') + 1));
    }

    /** Whether a peripheral is in: the USB disk and SD card when given, the others always. */
    static boolean present(Device d, String which) {
        Path p = peripheral(d, which);
        return p != null && Files.isDirectory(p);
    }

    static boolean isExternal(String name) {
        return name != null && (name.equals("/mnt") || name.startsWith("/mnt/"));
    }

    /** The real path of a peripheral path name ("/mnt/usb/a/b"), kept inside that peripheral; null if none. */
    static Path external(Device d, String name) {
        if (!isExternal(name)) return null;
        for (String root : new String[]{USB, SD, TEMP, SAMBA}) {
            if (name.equals(root) || name.startsWith(root + "/")) {
                Path base = peripheral(d, root);
                if (base == null) return null;
                Path p = base.resolve(name.substring(root.length()).replaceFirst("^/+", "")).normalize();
                return p.startsWith(base) ? p : base;
            }
        }
        return null;
    }

    /** The path name of a real path inside a peripheral, or null. */
    static String externalName(Device d, Path p) {
        for (String root : new String[]{USB, SD, TEMP, SAMBA}) {
            Path base = peripheral(d, root);
            if (base != null && p.startsWith(base)) {
                String rest = base.relativize(p).toString().replace('\\', '/');
                return rest.isEmpty() ? root : root + "/" + rest;
            }
        }
        return null;
    }

    static void make(Device d) {
        for (String root : new String[]{TEMP, SAMBA}) {
            try {
                Files.createDirectories(peripheral(d, root));
            } catch (IOException e) {
                System.out.println("standin: can't make " + peripheral(d, root) + ": " + e);
            }
        }
    }

    static Object outsideDirs(Call c) throws IOException {
        Device d = c.device;
        make(d);
        List<Object> list = new ArrayList<>();
        Object[][] roots = {{USB, 1, "USB disk"}, {SD, 2, "SD card"}, {TEMP, 4, "Temporary folder"}};
        for (Object[] r : roots) {
            if (!present(d, (String) r[0])) continue;
            Path p = peripheral(d, (String) r[0]);
            java.nio.file.FileStore store = Files.getFileStore(p);
            list.add(Json.map("name", r[2], "type", r[1], "filePath", r[0], "isDevice", true,
                    "totalCapacity", store.getTotalSpace(), "freeCapacity", store.getUsableSpace()));
        }
        return Call.ok(Json.map("listPath", list, "totalPages", 1, "pageNo", 1));
    }

    /** getExternalDevice2: which peripherals are in (as getOutsideDir lists them) and their space. */
    static Object externalDevice(Call c) throws IOException {
        Device d = c.device;
        make(d);
        boolean u = present(d, USB);
        boolean sd = present(d, SD);
        Map<String, Object> answer = Json.map("exteralDevice", u || sd, "UStatus", u, "SDStatus", sd,
                "TMStatus", present(d, TEMP), "HDMI", Main.option("hdmi") != null ? 1 : 0);
        if (u) answer.put("UInfo", space(peripheral(d, USB)));
        if (sd) answer.put("SDInfo", space(peripheral(d, SD)));
        return Call.ok(answer);
    }

    static Map<String, Object> space(Path p) throws IOException {
        java.nio.file.FileStore store = Files.getFileStore(p);
        return Json.map("FreeSpace", store.getUsableSpace(), "TotalSpace", store.getTotalSpace());
    }

    /** A file URL of the device's own address for a peripheral file (the app swaps in the device's host). */
    static String url(String name) {
        String base = Main.option("device");
        return (base == null ? "http://127.0.0.1" : base) + "/getFile?storageType=1&filePath="
                + java.net.URLEncoder.encode(name, StandardCharsets.UTF_8);
    }

    static Map<String, Object> externalEntry(Device d, Path p) {
        String name = externalName(d, p);
        boolean file = Files.isRegularFile(p);
        return Json.map("name", p.getFileName().toString(), "filePath", name,
                "parent", name.substring(0, Math.max(0, name.lastIndexOf('/'))), "isFile", file, "isDevice", false,
                "fileLen", FileCommands.length(p), "lastModified", FileCommands.modified(p), "isImport", imported.contains(p) ? 3 : 0,
                "url", file ? url(name) : "");
    }

    /** getUDiskPath / getSDPath / getSambPath: a peripheral folder's children (no path: the peripherals). */
    static Object listExternal(Call c) {
        Device d = c.device;
        make(d);
        String name = c.param("pathName", "");
        List<Object> rows = new ArrayList<>();
        if (name.isEmpty()) {
            String only = "getSambPath".equals(c.cmdName()) ? SAMBA : "getSDPath".equals(c.cmdName()) ? SD : USB;
            name = only;
        }
        Path dir = external(d, name);
        if (dir == null || !Files.isDirectory(dir)) return Call.fail(2012, "The target folder is not available");
        List<Path> list = FileCommands.children(dir);
        FileCommands.sort(list, 0, true);
        Map<String, Object> page = FileCommands.pageMap(c, list, 100, o -> externalEntry(d, (Path) o));
        page.put("isDirectory", true);
        rows.addAll((List<?>) page.get("listPath"));
        return Call.ok(page);
    }

    /** The Samba shares (folders of "<DIR>-samba") as the disk root lists them (isSamba). */
    static List<Object> sambaShares(Device d) {
        make(d);
        List<Object> out = new ArrayList<>();
        for (Path p : FileCommands.children(peripheral(d, SAMBA))) {
            if (!Files.isDirectory(p)) continue;
            out.add(Json.map("id", d.id(p), "name", p.getFileName().toString(), "isFile", false, "isSamba", true,
                    "filePath", externalName(d, p), "fileLen", 0, "lastModified", FileCommands.modified(p),
                    "createTime", FileCommands.modified(p), "mime_type", "", "publicType", 1));
        }
        return out;
    }

    // ------------------------------------------------------------------ copies

    /** copyDeviceToPeripheral: the files (movieFileIds) copied into the peripheral folder (path); copyFilesUserToUser: into the disk folder (saveDirId). */
    static Object toPeripheral(Call c) {
        Device d = c.device;
        Path dir = "copyFilesUserToUser".equals(c.cmdName()) ? FileCommands.under(d, c.number("saveDirId", -1)) : external(d, c.param("path", ""));
        if (dir == null || !Files.isDirectory(dir)) return Call.fail(2012, "The target folder is not available");
        List<Path> from = new ArrayList<>();
        for (Object o : c.list("movieFileIds")) {
            Path p = FileCommands.under(d, (long) Double.parseDouble(String.valueOf(o)));
            if (p != null && !p.equals(d.root)) from.add(p);
        }
        if (from.isEmpty()) return Call.fail(2201, "The file no longer exists");
        for (Path p : from) start(d, p, dir);
        return Call.ok(Json.map("fileNum", from.size()));
    }

    /** copyPeripheralToDevice / copyFromSamb: the peripheral files (fileNames) copied into the disk folder (saveDirId). */
    static Object toDevice(Call c) {
        Device d = c.device;
        Path dir = FileCommands.under(d, c.number("saveDirId", 0));
        if (dir == null || !Files.isDirectory(dir)) return Call.fail(2012, "The target folder is not available");
        List<Path> from = new ArrayList<>();
        for (Object o : c.list("fileNames")) {
            Path p = external(d, String.valueOf(o));
            if (p != null && Files.exists(p)) from.add(p);
        }
        if (from.isEmpty()) return Call.fail(2201, "The file no longer exists");
        for (Path p : from) start(d, p, dir);
        return Call.ok(Json.map("fileNum", from.size()));
    }

    static void start(Device d, Path from, Path toDir) {
        Task t = new Task();
        t.id = ids.incrementAndGet();
        t.device = d;
        t.from = from;
        t.toDir = toDir;
        tasks.add(t);
        run(t);
    }

    static void run(Task t) {
        t.status = 1;
        copier.execute(() -> {
            try {
                if (!Files.exists(t.from)) {
                    t.failcode = 2201;
                    t.status = 2;
                    return;
                }
                if (treeSize(t.from) > Files.getFileStore(t.toDir).getUsableSpace()) {
                    t.failcode = 2014;
                    t.status = 2;
                    return;
                }
                FileCommands.copyTree(t.from, FileCommands.free(t.toDir, t.from.getFileName().toString()));
                tasks.remove(t);
            } catch (IOException e) {
                t.failcode = String.valueOf(e.getMessage()).contains("space") ? 2014 : 2099;
                t.status = 2;
            }
        });
    }

    /** The bytes of a file, or of all the files under a folder. */
    static long treeSize(Path p) throws IOException {
        try (java.util.stream.Stream<Path> s = Files.walk(p)) {
            return s.filter(Files::isRegularFile).mapToLong(FileCommands::length).sum();
        }
    }

    static List<Task> tasksOf(Device d, int status) {
        List<Task> out = new ArrayList<>();
        synchronized (tasks) {
            for (Task t : tasks) {
                if (t.device == d && (status == 0 || t.status == status)) out.add(t);
            }
        }
        return out;
    }

    /** A path's name as the device gives it: "/mnt/usb/..." on a peripheral, else "/a/b" on the disk. */
    static String deviceName(Device d, Path p) {
        String name = externalName(d, p);
        return name != null ? name : d.name(p);
    }

    /** type: where the copy comes from (1 the user's files, 2 a USB disk or SD card, 5 a Samba share). */
    static Map<String, Object> taskEntry(Task t) {
        String from = deviceName(t.device, t.from);
        int type = from.startsWith(SAMBA) ? 5 : isExternal(from) ? 2 : 1;
        return Json.map("name", t.from.getFileName().toString(), "isFile", Files.isRegularFile(t.from), "type", type,
                "operationType", 0, "isSameDisk", false, "fileLen", FileCommands.length(t.from),
                "size", FileCommands.size(FileCommands.length(t.from)), "lastModified", FileCommands.modified(t.from),
                "isCopy", 1, "status", t.status, "curOperId", t.id, "num", 1, "failcode", t.failcode,
                "sourceFile", from, "tagFile", deviceName(t.device, t.toDir.resolve(t.from.getFileName().toString())));
    }

    /** copyFileLists: the copies running or failed (fileNum), none moving (mvfileNum). */
    static Object copyLists(Call c) {
        List<Task> list = tasksOf(c.device, 0);
        Map<String, Object> page = FileCommands.pageMap(c, list, 20, o -> taskEntry((Task) o));
        page.put("mvfileNum", 0);
        // a copy failed for want of room there
        page.put("noStorage", list.stream().anyMatch(t -> t.status == 2 && t.failcode == 2014));
        return Call.ok(page);
    }

    static Object failLists(Call c) {
        return Call.ok(FileCommands.pageMap(c, tasksOf(c.device, 2), 20, o -> taskEntry((Task) o)));
    }

    static List<Task> asked(Call c) {
        List<Task> failed = tasksOf(c.device, 2);
        if ("true".equals(c.param("isAll")) || "cleanCopyFileLists".equals(c.cmdName())) return failed;
        List<Task> out = new ArrayList<>();
        for (Object o : c.list("curOperIds")) {
            long id = (long) Double.parseDouble(String.valueOf(o));
            for (Task t : failed) {
                if (t.id == id) out.add(t);
            }
        }
        return out;
    }

    static Object retry(Call c) {
        List<Task> list = asked(c);
        for (Task t : list) run(t);
        return Call.ok(Json.map("fileNum", list.size()));
    }

    static Object dropFailed(Call c) {
        List<Task> list = asked(c);
        tasks.removeAll(list);
        return Call.ok(Json.map("fileNum", list.size()));
    }

    // ------------------------------------------------------------------ the WebSocket's imports and exports

    /** An answer on the device's WebSocket: {cmdName, code, info, data}. */
    interface Answer {
        void send(int code, String info, Object data) throws IOException;
    }

    /** Peripheral files imported into the disk (the listings' isImport 3). */
    static final java.util.Set<Path> imported = ConcurrentHashMap.newKeySet();

    /**
     * The WebSocket's copies, made at once as the HTTP copies make them: importMoreFile (fileNames
     * [{filePath}] of the USB disk or SD card into the disk folder named after it, answering each
     * file's pathName when it is in), selectExportFile (fileIds into extrelDevicePath) and
     * autoExportFile (the disk's top folders and files not yet there into the USB disk's, else the
     * SD card's, folder named after the device), answering {current, total} after each file.
     */
    static void overWebSocket(Device d, String cmd, Map<?, ?> data, Answer answer) throws IOException {
        if (cmd.equals("importMoreFile")) {
            for (Object o : data.get("fileNames") instanceof List ? (List<?>) data.get("fileNames") : List.of()) {
                String name = o instanceof Map ? String.valueOf(((Map<?, ?>) o).get("filePath")) : String.valueOf(o);
                Path from = external(d, name);
                if (from == null || !Files.exists(from)) {
                    answer.send(2201, "The file no longer exists", Json.map("pathName", name));
                    continue;
                }
                Path dir = d.root.resolve(name.startsWith(SD) ? "SD card" : name.startsWith(SAMBA) ? "Samba" : "USB disk");
                Files.createDirectories(dir);
                if (treeSize(from) > d.freeSpace()) {
                    answer.send(2014, "The device disk is full", Json.map("pathName", name));
                    continue;
                }
                Path to = FileCommands.free(dir, from.getFileName().toString());
                FileCommands.copyTree(from, to);
                imported.add(from);
                System.out.println("standin: imported " + name + " into " + to);
                answer.send(1, "", Json.map("pathName", name));
            }
            return;
        }
        List<Path> from = new ArrayList<>();
        Path dir;
        if (cmd.equals("selectExportFile")) {
            for (Object id : data.get("fileIds") instanceof List ? (List<?>) data.get("fileIds") : List.of()) {
                Path p = FileCommands.under(d, (long) Double.parseDouble(String.valueOf(id)));
                if (p != null && !p.equals(d.root)) from.add(p);
            }
            dir = external(d, String.valueOf(data.get("extrelDevicePath")));
        } else {
            from.addAll(FileCommands.children(d.root));
            Path base = present(d, USB) ? peripheral(d, USB) : present(d, SD) ? peripheral(d, SD) : null;
            dir = base == null ? null : base.resolve(d.name);
            if (dir != null) {
                Files.createDirectories(dir);
                Path into = dir;
                from.removeIf(p -> Files.exists(into.resolve(p.getFileName().toString())));
            }
        }
        if (dir == null || !Files.isDirectory(dir)) {
            answer.send(2012, "The target folder is not available", null);
            return;
        }
        for (int i = 0; i < from.size(); i++) {
            if (treeSize(from.get(i)) > Files.getFileStore(dir).getUsableSpace()) {
                answer.send(2014, "The disk is full", null);
                return;
            }
            Path to = FileCommands.free(dir, from.get(i).getFileName().toString());
            FileCommands.copyTree(from.get(i), to);
            System.out.println("standin: exported " + from.get(i) + " into " + to);
            answer.send(1, "", Json.map("current", i + 1, "total", from.size()));
        }
        if (from.isEmpty()) answer.send(1, "", Json.map("current", 0, "total", 0));
    }

    // ------------------------------------------------------------------ uploads

    /**
     * createUploadTaskV2: the task of one file into its folder (dirId, the safety box, a group's
     * space (groupId), or a peripheral's externalPath); answers the byte it resumes from (file_start) and the end
     * (fileSize). Code 2011 if the folder holds that very file already. A new upload (no taskId)
     * gets its task id here.
     */
    static Object createUpload(Call c) throws Exception {
        Device d = c.device;
        String taskId = c.param("taskId", "");
        if (taskId.isEmpty()) taskId = "U" + ids.incrementAndGet();
        String name = c.param("fileName", "");
        if (FileCommands.badName(name)) return Call.fail(2107, "The file name is not valid");
        Path dir;
        if ("true".equals(c.param("isExternal"))) {
            dir = external(d, c.param("externalPath", ""));
        } else if ("true".equals(c.param("isSafeBox"))) {
            long id = c.number("dirId", 0);
            dir = id == 0 ? SafetyBox.root(d) : FileCommands.under(d, id);
        } else if (c.number("groupId", 0) > 0) {
            Sharing.Group g = Sharing.group(c, "groupId");
            dir = g == null ? null : Sharing.groupFolder(d, g, c.number("dirId", 0));
        } else {
            dir = FileCommands.under(d, c.number("dirId", 0));
        }
        if (dir == null || !Files.isDirectory(dir)) return Call.fail(2012, "The target folder is not available");
        long size = c.number("fileSize", 0);
        Path same = dir.resolve(name);
        String md5 = c.param("fileMd5", "");
        if (Files.isRegularFile(same) && Files.size(same) == size && !md5.isEmpty() && md5.equalsIgnoreCase(FileCommands.md5(same))) {
            return Call.fail(2011, "the file is on the device already");
        }
        if (size > d.freeSpace()) return Call.fail(2014, "The device disk is full");
        Upload u = uploads.get(taskId);
        if (u == null) {
            u = new Upload();
            u.taskId = taskId;
            u.part = d.root.resolve(FileCommands.PARTS).resolve(taskId.replaceAll("[^A-Za-z0-9_-]", "_"));
            Files.createDirectories(u.part.getParent());
            uploads.put(taskId, u);
        }
        u.device = d;
        u.dir = dir;
        u.fileName = name;
        u.fileSize = size;
        u.dateTaken = c.number("dateTaken", 0);
        u.collect = "true".equals(c.param("isCollect"));
        u.user = Management.user(c);
        u.cover = c.number("coverFile", 0) == 1;
        if (!Files.exists(u.part)) Files.createFile(u.part);
        long have = Math.min(Files.size(u.part), size);
        if (size == 0) finish(u);
        return Call.ok(Json.map("taskId", taskId, "file_start", have, "fileSize", size));
    }

    /** Moves a complete upload to its name in its folder (a taken name gets "(1)", or its file is replaced with coverFile). */
    static Path finish(Upload u) throws IOException {
        if (!Files.exists(u.part) || Files.size(u.part) < u.fileSize) return null;
        Path to = u.cover && !Files.isDirectory(u.dir.resolve(u.fileName)) ? u.dir.resolve(u.fileName) : FileCommands.free(u.dir, u.fileName);
        Files.move(u.part, to, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        if (u.dateTaken > 0) Files.setLastModifiedTime(to, FileTime.fromMillis(u.dateTaken));
        uploads.remove(u.taskId);
        if (u.user != null && !u.user.isEmpty()) uploadedBy.put(to, u.user);
        FileCommands.touched(u.device, to);
        if (u.collect) FileCommands.state(u.device).favourites.add(to);
        System.out.println("standin: uploaded " + to);
        return to;
    }

    static Object finishUpload(Call c) throws IOException {
        Upload u = uploads.get(c.param("taskId", ""));
        if (u == null) return Call.ok(Json.map());
        Path done = finish(u);
        return done == null ? Call.fail(2012, "the upload is not complete") : Call.ok(Json.map("fileId", u.device.id(done)));
    }

    static Object cancelUpload(Call c) throws IOException {
        Upload u = uploads.remove(c.param("taskId", ""));
        if (u != null) Files.deleteIfExists(u.part);
        return Call.ok(Json.map());
    }

    /**
     * uploadFileV2: one chunk (multipart fields taskId, start, end, file; or the fields in the
     * query and the bytes as the body), written at its start into the task's file; the last one
     * completes the file.
     */
    static Object uploadChunk(Call c) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>(c.form);
        byte[] bytes = c.bytes;
        String type = String.valueOf(c.exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("multipart")) {
            bytes = null;
            for (Map.Entry<String, byte[]> part : multipart(type, c.bytes).entrySet()) {
                if (part.getKey().equals("file")) bytes = part.getValue();
                else fields.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
            }
        }
        Upload u = uploads.get(fields.getOrDefault("taskId", ""));
        if (u == null) return Call.fail(2010, "The device could not take the file. Try again");
        if (bytes == null) return Call.fail(2003, "no file bytes");
        long start = Long.parseLong(fields.getOrDefault("start", "0").trim());
        try (RandomAccessFile f = new RandomAccessFile(u.part.toFile(), "rw")) {
            f.seek(start);
            f.write(bytes);
        }
        Path done = finish(u);
        return Call.ok(Json.map("taskId", u.taskId, "file_start", start + bytes.length, "fileSize", u.fileSize,
                "fileId", done == null ? 0 : u.device.id(done)));
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = contentType.substring(b + 9).replaceAll("[\";].*$", "").replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int headStart = at + delim.length;
            if (headStart + 2 > body.length || (body[headStart] == '-' && body[headStart + 1] == '-')) break;
            headStart += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            int end = next - 2;
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (m.find()) {
                byte[] value = new byte[Math.max(0, end - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, value, 0, value.length);
                parts.put(m.group(1), value);
            }
            at = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
