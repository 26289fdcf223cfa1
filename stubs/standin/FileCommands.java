/*
 * Stand-in (not the vendor's code) of part of the storage device, which is not rebuilt: the
 * device's file commands over its disk (a real folder, --files DIR): listings, categories, search,
 * favourites, recent files, create, rename, move, copy, delete, the recycle bin (a hidden folder
 * inside DIR), labels, file types, duplicates, and the file reads (downloads, previews,
 * thumbnails). Favourites, labels, types and recent files are kept in memory for one run, keyed by
 * path. The peripherals, copy tasks and uploads are in Transfers, the safety box in SafetyBox.
 * JDK only.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

final class FileCommands {

    /** Folders inside the disk that listings hide: the recycle bin, the safety box, unfinished uploads. */
    static final String BIN = ".recycle", BOX = ".safetybox", PARTS = ".uploads";

    /** One label of a device. */
    static class Label {
        long id;
        String name;
        final Set<Path> files = ConcurrentHashMap.newKeySet();
        /** When it was made or last changed (renamed, files added or removed). */
        long time = System.currentTimeMillis();
    }

    /** One entry of the recycle bin: where the file was, and when it was deleted. */
    static class Binned {
        Path from;
        long time = System.currentTimeMillis();
    }

    /** What a device keeps beside its disk, for one run. */
    static class State {
        final Set<Path> favourites = ConcurrentHashMap.newKeySet();
        /** Categories that the user set (changeFileType), else the extension's. */
        final Map<Path, Integer> types = new ConcurrentHashMap<>();
        final Map<Long, Label> labels = Collections.synchronizedMap(new LinkedHashMap<>());
        /** Files the app opened or changed, with the time. */
        final Map<Path, Long> recent = new ConcurrentHashMap<>();
        /** The recycle bin: its entries (paths inside BIN) with where they came from. */
        final Map<Path, Binned> bin = new ConcurrentHashMap<>();
        /** The duplicate groups found by the last duplicate task: each a list of same-content files. */
        final List<List<Path>> repeats = Collections.synchronizedList(new ArrayList<>());
        /** The duplicate task: -1 none, 1 complete (the search runs at once); its type and what it deleted. */
        volatile int repeatState = -1;
        volatile int repeatType;
        volatile int deletedCount;
        volatile long deletedSpace;
    }

    static final Map<String, State> states = new ConcurrentHashMap<>();
    static final AtomicLong ids = new AtomicLong(0);

    private FileCommands() {
    }

    static State state(Device d) {
        return states.computeIfAbsent(d.deviceId, k -> new State());
    }

    static void register(Cloud cloud, DeviceServer devices) {
        devices.command("getDirPath", FileCommands::getDirPath);
        devices.command("getFileDirPath", FileCommands::getDirPath);
        devices.command("getDirPathForIds", FileCommands::getDirPathForIds);
        devices.command("getFileInfoForId", FileCommands::getFileInfoForId);
        devices.command("getDocForType", FileCommands::getDocForType);
        devices.command("findDocFile", FileCommands::findIn);
        devices.command("getFileFromClassForDate3", FileCommands::byClass);
        devices.command("getFileFromClassForDate2", FileCommands::byClass);
        devices.command("findFile2", FileCommands::findFile);
        devices.command("findCollectFile", FileCommands::findIn);
        devices.command("MyLove2", FileCommands::myLove);
        devices.command("checkRecent", FileCommands::checkRecent);
        devices.command("createDir", FileCommands::createDir);
        devices.command("createDirs", FileCommands::createDirs);
        devices.command("modifyFile2", FileCommands::rename);
        devices.command("modifyDir", FileCommands::rename);
        devices.command("deleteDirOrFile", FileCommands::delete);
        devices.command("deleteFile", FileCommands::delete);
        devices.command("movieFiles", FileCommands::move);
        devices.command("getRecycleList", FileCommands::recycleList);
        devices.command("getRecycleTotal", FileCommands::recycleTotal);
        devices.command("recoveryFiles", FileCommands::recover);
        devices.command("deleteRecycleFile", FileCommands::deleteRecycled);
        devices.command("oneKeyDelete", FileCommands::emptyBin);
        devices.command("changeFileType", FileCommands::changeFileType);
        devices.command("getLabelList2", FileCommands::labelList);
        devices.command("findLabel", FileCommands::labelList);
        devices.command("createLabel", FileCommands::createLabel);
        devices.command("updateLabel", FileCommands::updateLabel);
        devices.command("deleteLabel", FileCommands::deleteLabel);
        devices.command("relateLabel2", FileCommands::relate);
        devices.command("relateLabel3", FileCommands::relate);
        devices.command("delRelateLabel2", FileCommands::unrelate);
        devices.command("delRelateLabel3", FileCommands::unrelate);
        devices.command("getLabelListForFileId", FileCommands::labelsOfFile);
        devices.command("getFilePathForLabel2", FileCommands::labelFiles);
        devices.command("findLabelFile", FileCommands::findIn);
        devices.command("startRepeatTaskRM", FileCommands::startRepeat);
        devices.command("getRepeatTaskState", c -> {
            State s = state(c.device);
            int count = 0;
            synchronized (s.repeats) {
                for (List<Path> g : s.repeats) count += g.size() - 1;
            }
            return Call.ok(Json.map("state", s.repeatState, "repeatType", s.repeatType, "totalRepeatCount", count));
        });
        devices.command("stopRepeatTaskRM", c -> {
            state(c.device).repeatState = -1;
            state(c.device).repeats.clear();
            return Call.ok(Json.map());
        });
        devices.command("repeatTaskRMComplete", c -> {
            State s = state(c.device);
            Object answer = Call.ok(Json.map("success", true, "deleteRepeatCount", s.deletedCount, "deleteRepeatSpace", s.deletedSpace));
            s.repeatState = -1;
            s.repeats.clear();
            return answer;
        });
        devices.command("getRepeatFile", FileCommands::repeatFiles);
        devices.command("deleteRepeatFile", FileCommands::deleteRepeat);
        devices.path("/getFile", FileCommands::read);
        devices.path("/getImages", FileCommands::read);
        devices.path(".jpg", FileCommands::thumbnail);
        Transfers.register(cloud, devices);
        SafetyBox.register(cloud, devices);
    }

    // ------------------------------------------------------------------ paths and entries

    /** The path of a file id that a listing handed out (0 = the disk root), or null. */
    static Path under(Device d, long id) {
        Path p = d.path(id);
        return p != null && Files.exists(p) ? p : null;
    }

    /** The paths of the ids of the request's "fileIds" (and "fileId"), those that exist. */
    static List<Path> paths(Call c) {
        List<Path> out = new ArrayList<>();
        for (Object o : c.list("fileIds")) {
            Path p = under(c.device, (long) Double.parseDouble(String.valueOf(o)));
            if (p != null && !p.equals(c.device.root)) out.add(p);
        }
        return out;
    }

    /** True for the names that a listing hides (the bin, the safety box, unfinished uploads, dot files). */
    static boolean hidden(Path p) {
        Path name = p.getFileName();
        return name != null && name.toString().startsWith(".");
    }

    static String ext(Path p) {
        String n = p.getFileName().toString();
        int dot = n.lastIndexOf('.');
        return dot < 0 ? "" : n.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** The category the app reads (fileCatetory): 1 document, 2 image, 3 audio, 4 video, 5 archive, 0 other. */
    static int kind(Path p) {
        switch (ext(p)) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp": case "heic": case "tif": case "tiff":
                return 2;
            case "mp3": case "wav": case "flac": case "aac": case "m4a": case "ogg": case "ape": case "wma":
                return 3;
            case "mp4": case "mkv": case "avi": case "mov": case "3gp": case "wmv": case "flv": case "rmvb": case "ts": case "m4v":
                return 4;
            case "zip": case "rar": case "7z": case "tar": case "gz":
                return 5;
            case "doc": case "docx": case "xls": case "xlsx": case "ppt": case "pptx": case "pdf": case "txt": case "epub":
            case "mobi": case "umd": case "fb2": case "rtf": case "wps": case "csv":
                return 1;
            default:
                return 0;
        }
    }

    static int category(Device d, Path p) {
        Integer set = state(d).types.get(p);
        return set != null ? set : kind(p);
    }

    static String mime(Path p) {
        String e = ext(p);
        switch (e) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": case "gif": case "bmp": case "webp": case "heic": case "tiff": return "image/" + e;
            case "tif": return "image/tiff";
            case "mp3": return "audio/mpeg";
            case "m4a": case "aac": return "audio/aac";
            case "wav": case "flac": case "ogg": case "ape": case "wma": return "audio/" + e;
            case "mp4": case "m4v": return "video/mp4";
            case "mkv": return "video/x-matroska";
            case "avi": case "mov": case "3gp": case "wmv": case "flv": case "rmvb": case "ts": return "video/" + e;
            case "txt": case "csv": return "text/plain";
            case "pdf": return "application/pdf";
            case "epub": return "application/epub+zip";
            case "doc": return "application/msword";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xls": return "application/vnd.ms-excel";
            case "xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "ppt": return "application/vnd.ms-powerpoint";
            case "pptx": return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            case "zip": return "application/zip";
            case "rar": return "application/x-rar-compressed";
            default: return "application/octet-stream";
        }
    }

    /** The mime type the app reads for a category that the user set (changeFileType). */
    static String mime(Device d, Path p) {
        Integer set = state(d).types.get(p);
        if (set == null || set == kind(p)) return mime(p);
        return set == 2 ? "image/" + ext(p) : set == 4 ? "video/" + ext(p) : set == 3 ? "audio/" + ext(p) : mime(p);
    }

    static String size(long bytes) {
        if (bytes < 1024) return bytes + "B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double v = bytes;
        int u = -1;
        while (v >= 1024 && u < units.length - 1) {
            v /= 1024;
            u++;
        }
        return String.format(Locale.ROOT, "%.1f%s", v, units[u]);
    }

    /** A file or folder as the app reads it (protocol CMFile). */
    static Map<String, Object> entry(Device d, Path p) {
        BasicFileAttributes a;
        try {
            a = Files.readAttributes(p, BasicFileAttributes.class);
        } catch (IOException e) {
            return null;
        }
        boolean file = !a.isDirectory();
        State s = state(d);
        Map<String, Object> m = Json.map(
                "id", d.id(p),
                "name", p.equals(d.root) ? d.diskName : p.getFileName().toString(),
                "isFile", file,
                "fileLen", file ? a.size() : 0L,
                "size", file ? size(a.size()) : "",
                "lastModified", a.lastModifiedTime().toMillis(),
                "createTime", Math.min(a.creationTime().toMillis(), a.lastModifiedTime().toMillis()),
                "filePath", d.name(p),
                "parent", p.equals(d.root) ? "" : d.name(p.getParent()),
                "fileCatetory", file ? category(d, p) : 0,
                "mime_type", file ? mime(d, p) : "",
                "isCollect", s.favourites.contains(p),
                "fileMd5", file ? fileMd5(p) : "",
                "publicType", Sharing.publicType(d, d.id(p)),
                "isSamba", false,
                "isHidden", false);
        Label first = null;
        synchronized (s.labels) {
            for (Label l : s.labels.values()) {
                if (l.files.contains(p)) {
                    first = l;
                    break;
                }
            }
        }
        m.put("labelId", first == null ? 0 : first.id);
        m.put("labelName", first == null ? "" : first.name);
        m.put("isOwnLabel", first != null);
        return m;
    }

    static long modified(Path p) {
        try {
            return Files.getLastModifiedTime(p).toMillis();
        } catch (IOException e) {
            return 0;
        }
    }

    static long created(Path p) {
        try {
            BasicFileAttributes a = Files.readAttributes(p, BasicFileAttributes.class);
            return Math.min(a.creationTime().toMillis(), a.lastModifiedTime().toMillis());
        } catch (IOException e) {
            return 0;
        }
    }

    static long length(Path p) {
        try {
            return Files.isDirectory(p) ? 0 : Files.size(p);
        } catch (IOException e) {
            return 0;
        }
    }

    /** The visible children of a folder. */
    static List<Path> children(Path dir) {
        List<Path> out = new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            s.filter(p -> !hidden(p)).forEach(out::add);
        } catch (IOException e) {
            // an unreadable folder lists nothing
        }
        return out;
    }

    /** Every visible file under a folder (not the hidden folders), matching the test. */
    static List<Path> files(Device d, Path dir, java.util.function.Predicate<Path> test) {
        List<Path> out = new ArrayList<>();
        if (dir == null) return out;
        try (Stream<Path> s = Files.walk(dir)) {
            s.filter(p -> !p.equals(dir) && Files.isRegularFile(p))
                    .filter(p -> !hiddenUnder(dir, p))
                    .filter(test).forEach(out::add);
        } catch (IOException e) {
            // unreadable parts are left out
        }
        return out;
    }

    static boolean hiddenUnder(Path dir, Path p) {
        for (Path part : dir.relativize(p)) {
            if (part.toString().startsWith(".")) return true;
        }
        return false;
    }

    /**
     * Sorts as the app asks: condition 1 name, 2 created, 3 modified, 4 size (folders first);
     * isSort true is name A to Z, or the others newest / largest first. Condition 0 is folders
     * first by name.
     */
    static void sort(List<Path> list, int condition, boolean isSort) {
        Comparator<Path> byName = Comparator.comparing(p -> p.getFileName().toString().toLowerCase(Locale.ROOT));
        Comparator<Path> order;
        switch (condition) {
            case 1: order = isSort ? byName : byName.reversed(); break;
            case 2: order = Comparator.comparingLong(FileCommands::created); if (isSort) order = order.reversed(); break;
            case 3: order = Comparator.comparingLong(FileCommands::modified); if (isSort) order = order.reversed(); break;
            case 4: order = Comparator.comparingLong(FileCommands::length); if (isSort) order = order.reversed(); break;
            default: order = byName;
        }
        Comparator<Path> foldersFirst = Comparator.comparing(p -> !Files.isDirectory(p));
        list.sort(foldersFirst.thenComparing(order).thenComparing(byName));
    }

    /** Newest first by modified time. */
    static void newestFirst(List<Path> list) {
        list.sort(Comparator.comparingLong(FileCommands::modified).reversed());
    }

    /** One page of entries: offset (if sent) or pageNo × pageSize; fileNum and totalNum are the whole count. */
    static String page(Call c, List<Path> all, int defaultSize) {
        return Call.ok(pageMap(c, all, defaultSize, p -> entry(c.device, (Path) p)));
    }

    static Map<String, Object> pageMap(Call c, List<?> all, int defaultSize, java.util.function.Function<Object, Object> toEntry) {
        int size = (int) c.number("pageSize", 0);
        if (size <= 0) size = defaultSize;
        int pageNo = (int) Math.max(1, c.number("pageNo", 1));
        int from = (int) c.number("offset", 0);
        if (from <= 0) from = (pageNo - 1) * size;
        List<Object> rows = new ArrayList<>();
        for (int i = Math.max(0, from); i < all.size() && rows.size() < size; i++) {
            Object e = toEntry.apply(all.get(i));
            if (e != null) rows.add(e);
        }
        int pages = (all.size() + size - 1) / size;
        return Json.map("fileNum", all.size(), "totalNum", all.size(), "pageNo", pageNo,
                "totalPages", Math.max(pages, 1), "listPath", rows);
    }

    /** Keeps what the device knows of a path (id, favourite, type, labels, recent) with it after a move. */
    static void moved(Device d, Path from, Path to) {
        d.moved(from, to);
        State s = state(d);
        rekey(s.favourites, from, to);
        rekey(s.types, from, to);
        rekey(s.recent, from, to);
        rekey(Transfers.uploadedBy, from, to);
        synchronized (s.labels) {
            for (Label l : s.labels.values()) rekey(l.files, from, to);
        }
        SafetyBox.moved(d, from, to);
    }

    static void rekey(Set<Path> set, Path from, Path to) {
        for (Path p : new ArrayList<>(set)) {
            if (p.startsWith(from)) {
                set.remove(p);
                set.add(to.resolve(from.relativize(p)));
            }
        }
    }

    static <V> void rekey(Map<Path, V> map, Path from, Path to) {
        for (Path p : new ArrayList<>(map.keySet())) {
            if (p.startsWith(from)) {
                V v = map.remove(p);
                if (v != null) map.put(to.resolve(from.relativize(p)), v);
            }
        }
    }

    /** Forgets what the device knew of a path that is gone. */
    static void forget(Device d, Path gone) {
        State s = state(d);
        s.favourites.removeIf(p -> p.startsWith(gone));
        s.types.keySet().removeIf(p -> p.startsWith(gone));
        s.recent.keySet().removeIf(p -> p.startsWith(gone));
        synchronized (s.labels) {
            for (Label l : s.labels.values()) l.files.removeIf(p -> p.startsWith(gone));
        }
    }

    static void touched(Device d, Path p) {
        if (Files.isRegularFile(p)) state(d).recent.put(p, System.currentTimeMillis());
    }

    /** A name not yet used in the folder: "a.txt", then "a(1).txt", "a(2).txt", ... */
    static Path free(Path dir, String name) {
        Path p = dir.resolve(name);
        if (!Files.exists(p)) return p;
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            p = dir.resolve(base + "(" + i + ")" + ext);
            if (!Files.exists(p)) return p;
        }
    }

    /** A plain file name: no folders, no "..". */
    static boolean badName(String name) {
        return name == null || name.trim().isEmpty() || name.contains("/") || name.contains("\\") || name.equals(".") || name.equals("..");
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p, java.nio.file.LinkOption.NOFOLLOW_LINKS)) return;
        if (Files.isDirectory(p, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
            try (Stream<Path> s = Files.list(p)) {
                for (Path q : (Iterable<Path>) s::iterator) deleteTree(q);
            }
        }
        Files.delete(p);
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (Files.isDirectory(from)) {
            Files.createDirectories(to);
            try (Stream<Path> s = Files.list(from)) {
                for (Path q : (Iterable<Path>) s::iterator) copyTree(q, to.resolve(q.getFileName().toString()));
            }
        } else {
            Files.copy(from, to, StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    /** Moves a file or folder, across disks too. */
    static void moveTree(Path from, Path to) throws IOException {
        try {
            Files.move(from, to);
        } catch (IOException e) {
            copyTree(from, to);
            deleteTree(from);
        }
    }

    /** The MD5 of each file read so far, by path: {size, modified time, md5}; read again only once the file changed. */
    static final Map<Path, Object[]> md5s = new ConcurrentHashMap<>();
    /** Listings give no MD5 for files larger than this (fileMd5 empty): reading them would hold the listing up. */
    static final long MD5_MOST = 1L << 30;

    static String md5(Path p) throws Exception {
        Path key = p.toAbsolutePath().normalize();
        BasicFileAttributes a = Files.readAttributes(key, BasicFileAttributes.class);
        Object[] kept = md5s.get(key);
        if (kept != null && kept[0].equals(a.size()) && kept[1].equals(a.lastModifiedTime().toMillis())) return (String) kept[2];
        MessageDigest md = MessageDigest.getInstance("MD5");
        try (InputStream in = Files.newInputStream(key)) {
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md.digest()) hex.append(String.format("%02x", b));
        md5s.put(key, new Object[]{a.size(), a.lastModifiedTime().toMillis(), hex.toString()});
        return hex.toString();
    }

    /** The fileMd5 a listing gives: the content's MD5 of a file (kept, see md5), "" for a folder, an unreadable or a very large file. */
    static String fileMd5(Path p) {
        try {
            return Files.isRegularFile(p) && Files.size(p) <= MD5_MOST ? md5(p) : "";
        } catch (Exception e) {
            return "";
        }
    }

    // ------------------------------------------------------------------ listings

    /** getDirPath / getFileDirPath: a folder's children, folders first, sorted and paged as asked. */
    static Object getDirPath(Call c) {
        Device d = c.device;
        long id = c.number("fileId", 0);
        Path dir = id == 0 && "true".equals(c.param("isSafeBox")) ? SafetyBox.root(d) : under(d, id);
        if (dir == null || !Files.isDirectory(dir)) return Call.fail(2012, "The target folder is not available");
        boolean withSamba = dir.equals(d.root) && !"true".equals(c.param("isSafeBox")) && !"false".equals(c.param("samba")) && !"getFileDirPath".equals(c.cmdName());
        List<Path> list = children(dir);
        // the folder pickers' tree: folders only
        if ("getFileDirPath".equals(c.cmdName())) list.removeIf(p -> !Files.isDirectory(p));
        sort(list, (int) c.number("condition", 0), "true".equals(c.param("isSort")));
        List<Object> rows = new ArrayList<>(list);
        if (withSamba) rows.addAll(0, Transfers.sambaShares(d));
        return Call.ok(pageMap(c, rows, 28, o -> o instanceof Path ? entry(d, (Path) o) : o));
    }

    static Object getDirPathForIds(Call c) {
        List<Object> rows = new ArrayList<>();
        for (Path p : paths(c)) rows.add(entry(c.device, p));
        return Call.ok(Json.map("fileNum", rows.size(), "totalPages", 1, "listPath", rows));
    }

    static Object getFileInfoForId(Call c) {
        Path p = under(c.device, c.number("fileId", -1));
        if (p == null) return Call.fail(2201, "The file no longer exists");
        return Call.ok(entry(c.device, p));
    }

    static final Map<String, List<String>> DOC_TYPES = Map.of(
            "DOC", List.of("doc", "docx", "wps", "rtf", "txt", "csv"),
            "XLS", List.of("xls", "xlsx", "csv"),
            "PPT", List.of("ppt", "pptx"),
            "PDF", List.of("pdf"),
            "\u538b\u7f29\u5305", List.of("zip", "rar", "7z", "tar", "gz"),
            "\u7535\u5b50\u4e66", List.of("epub", "mobi", "txt", "umd", "fb2"));

    /** getDocForType: the documents of a kind ("全部" = every document), newest first. */
    static Object getDocForType(Call c) {
        Device d = c.device;
        List<String> exts = DOC_TYPES.get(c.param("docType", ""));
        List<Path> list = files(d, d.root, p -> exts == null ? category(d, p) == 1 || category(d, p) == 5 : exts.contains(ext(p)));
        newestFirst(list);
        return page(c, list, 28);
    }

    /** The files of a category the app names by className. */
    static java.util.function.Predicate<Path> ofClass(Device d, String className) {
        State s = state(d);
        switch (className == null ? "" : className) {
            case "\u56fe\u7247": return p -> category(d, p) == 2;
            case "\u89c6\u9891": return p -> category(d, p) == 4;
            case "\u97f3\u4e50": return p -> category(d, p) == 3;
            case "\u6587\u6863": return p -> category(d, p) == 1;
            case "\u538b\u7f29\u5305": return p -> category(d, p) == 5;
            case "\u6700\u7231": case "\u6536\u85cf": return s.favourites::contains;
            case "\u6700\u8fd1": return s.recent::containsKey;
            case "\u5176\u4ed6": return p -> category(d, p) == 0;
            default: return p -> true;
        }
    }

    /** getFileFromClassForDate3: the files of a category (photos, videos, music, documents, favourites, recent), newest first. */
    static Object byClass(Call c) {
        Device d = c.device;
        String className = c.param("className", "");
        List<Path> list = files(d, d.root, ofClass(d, className));
        if ("\u6700\u8fd1".equals(className)) {
            Map<Path, Long> recent = state(d).recent;
            list.sort(Comparator.comparingLong((Path p) -> recent.getOrDefault(p, 0L)).reversed());
        } else {
            newestFirst(list);
            if ("false".equals(c.param("isSort"))) Collections.reverse(list);
        }
        Map<String, Object> page = pageMap(c, list, 16, p -> entry(d, (Path) p));
        return Call.ok(page);
    }

    /** The words a search sends. */
    static String words(Call c) {
        return c.param("keyValue", c.param("fileName", c.param("keyword", ""))).toLowerCase(Locale.ROOT).trim();
    }

    static boolean named(Path p, String words) {
        return !words.isEmpty() && p.getFileName().toString().toLowerCase(Locale.ROOT).contains(words);
    }

    /** findFile2: files and folders whose name holds the words, under the folder asked (else the disk, or the safety box). */
    static Object findFile(Call c) throws IOException {
        Device d = c.device;
        String words = words(c);
        Path dir = c.number("dirId", 0) > 0 ? under(d, c.number("dirId", 0)) : null;
        if (dir == null) dir = "true".equals(c.param("isSafetyBox")) ? SafetyBox.root(d) : d.root;
        List<Path> list = new ArrayList<>();
        Path from = dir;
        try (Stream<Path> s = Files.walk(from)) {
            s.filter(p -> !p.equals(from) && !hiddenUnder(from, p) && named(p, words)).forEach(list::add);
        }
        sort(list, (int) c.number("condition", 0), "true".equals(c.param("isSort")));
        return page(c, list, 28);
    }

    /** findDocFile / findCollectFile / findLabelFile: the documents, favourites or a label's files whose name holds the words. */
    static Object findIn(Call c) {
        Device d = c.device;
        String words = words(c);
        State s = state(d);
        List<Path> list;
        switch (c.cmdName()) {
            case "findCollectFile":
                list = files(d, d.root, p -> s.favourites.contains(p) && named(p, words));
                break;
            case "findLabelFile":
                Label l = s.labels.get(c.number("labelId", -1));
                list = files(d, d.root, p -> l != null && l.files.contains(p) && named(p, words));
                break;
            default:
                list = files(d, d.root, p -> (category(d, p) == 1 || category(d, p) == 5) && named(p, words));
        }
        newestFirst(list);
        return page(c, list, 28);
    }

    // ------------------------------------------------------------------ favourites, recent

    static Object myLove(Call c) {
        State s = state(c.device);
        boolean on = "true".equals(c.param("isCollect"));
        for (Path p : paths(c)) {
            if (!Files.isRegularFile(p)) continue;
            if (on) s.favourites.add(p);
            else s.favourites.remove(p);
        }
        return Call.ok(Json.map());
    }

    /** checkRecent: which of the ids still name a file (the app prunes its history with it). */
    static Object checkRecent(Call c) {
        List<Object> alive = new ArrayList<>();
        for (Object o : c.list("fileIds")) {
            Path p = under(c.device, (long) Double.parseDouble(String.valueOf(o)));
            if (p != null) alive.add(c.device.id(p));
        }
        return Call.ok(Json.map("fileIds", alive));
    }

    // ------------------------------------------------------------------ create, rename, move, delete

    /** The folder a create or move goes into: parentId (0 = root), or the safety box's own root. */
    static Path folder(Call c, String key) {
        Device d = c.device;
        long id = c.number(key, 0);
        if (id == 0 && "true".equals(c.param("isSafeBox"))) return SafetyBox.root(d);
        return under(d, id);
    }

    static Object createDir(Call c) throws IOException {
        Device d = c.device;
        Path parent = folder(c, "parentId");
        String name = c.param("dirName");
        if (parent == null || !Files.isDirectory(parent)) return Call.fail(2012, "The target folder is not available");
        if (badName(name)) return Call.fail(2107, "The folder name is not valid");
        Path dir = parent.resolve(name.trim());
        if (Files.exists(dir)) {
            // 2021: the name is taken; the answer names the folder there and a free name (the upload's folder helper reads both)
            return Json.write(Json.map("code", 2021, "info", "A folder of that name already exists",
                    "data", Json.map("dirId", Files.isDirectory(dir) ? d.id(dir) : 0, "backNewName", free(parent, name.trim()).getFileName().toString())));
        }
        Files.createDirectories(dir);
        return Call.ok(Json.map("dirId", d.id(dir), "dirName", dir.getFileName().toString(), "id", d.id(dir)));
    }

    /** createDirs: a chain of folders for a folder upload ("a", "b" makes a/b), made as needed; answers the last one's dirId. */
    static Object createDirs(Call c) throws IOException {
        Device d = c.device;
        Path parent = folder(c, "parentId");
        if (c.param("externalPath") != null && !c.param("externalPath").isEmpty()) parent = Transfers.external(d, c.param("externalPath"));
        if (parent == null || !Files.isDirectory(parent)) return Call.fail(2012, "The target folder is not available");
        Path dir = parent;
        for (Object o : c.list("folderNames")) {
            String name = String.valueOf(o).trim();
            if (badName(name)) return Call.fail(2107, "The folder name is not valid");
            dir = dir.resolve(name);
        }
        Files.createDirectories(dir);
        return Call.ok(Json.map("dirId", d.id(dir)));
    }

    static Object rename(Call c) throws IOException {
        Device d = c.device;
        Path p = under(d, c.number("fileId", -1));
        String name = c.param("newName", c.param("newFileName"));
        if (p == null || p.equals(d.root)) return Call.fail(2201, "The file no longer exists");
        if (badName(name)) return Call.fail(2107, "The file name is not valid");
        Path to = p.resolveSibling(name.trim());
        if (to.equals(p)) return Call.ok(Json.map());
        if (Files.exists(to)) return Call.fail(2005, "Name already used");
        Files.move(p, to);
        moved(d, p, to);
        touched(d, to);
        return Call.ok(Json.map("fileId", d.id(to), "newName", to.getFileName().toString()));
    }

    /** deleteDirOrFile: to the recycle bin, or gone for good with isForce. */
    static Object delete(Call c) throws IOException {
        Device d = c.device;
        boolean force = "true".equals(c.param("isForce"));
        List<Path> list = paths(c);
        if (list.isEmpty() && !c.list("fileIds").isEmpty()) return Call.fail(2201, "The file no longer exists");
        for (Path p : list) {
            if (force) {
                deleteTree(p);
                forget(d, p);
            } else {
                toBin(d, p);
            }
        }
        return Call.ok(Json.map("fileNum", list.size()));
    }

    static void toBin(Device d, Path p) throws IOException {
        Path bin = d.root.resolve(BIN);
        Files.createDirectories(bin);
        Path to = free(bin, p.getFileName().toString());
        moveTree(p, to);
        Binned b = new Binned();
        b.from = p;
        state(d).bin.put(to, b);
        // favourites and labels go with it (the lists leave the bin out) and come back on restore
        moved(d, p, to);
    }

    /** movieFiles: moves the files into the target folder (targetId; 0 = root); a same name gets "(1)", which each file's entry tells. */
    static Object move(Call c) throws IOException {
        Device d = c.device;
        Path target = folder(c, "targetId");
        if (target == null || !Files.isDirectory(target)) return Call.fail(2012, "The target folder is not available");
        List<Path> list = new ArrayList<>();
        for (Object o : c.list("movieFileIds")) {
            Path p = under(d, (long) Double.parseDouble(String.valueOf(o)));
            if (p != null && !p.equals(d.root)) list.add(p);
        }
        if (list.isEmpty()) {
            Path one = under(d, c.number("movieFileId", -1));
            if (one != null && !one.equals(d.root)) list.add(one);
        }
        if (list.isEmpty()) return Call.fail(2201, "The file no longer exists");
        for (Path p : list) {
            if (target.startsWith(p)) return Call.fail(2006, "A folder can't be moved into itself");
        }
        boolean copy = c.number("actionType", 0) == 2;
        List<Object> success = new ArrayList<>();
        for (Path p : list) {
            long id = d.id(p);
            if (p.getParent().equals(target) && !copy) {
                success.add(SafetyBox.result(id, p, p));
                continue;
            }
            Path to = free(target, p.getFileName().toString());
            success.add(SafetyBox.result(id, p, to));
            if (copy) {
                copyTree(p, to);
            } else {
                moveTree(p, to);
                moved(d, p, to);
                // a label's files moved into the safety box come back out where they were
                if (SafetyBox.inBox(d, to) && !SafetyBox.inBox(d, p)) SafetyBox.origins.put(to, p);
            }
        }
        return Call.ok(Json.map("fileNum", list.size(), "error", new ArrayList<>(), "success", success));
    }

    // ------------------------------------------------------------------ recycle bin

    static List<Path> binned(Device d) {
        List<Path> list = new ArrayList<>();
        for (Path p : state(d).bin.keySet()) {
            if (Files.exists(p)) list.add(p);
            else state(d).bin.remove(p);
        }
        list.sort(Comparator.comparingLong((Path p) -> state(d).bin.get(p).time).reversed());
        return list;
    }

    static Object recycleList(Call c) {
        Device d = c.device;
        return Call.ok(pageMap(c, binned(d), 28, o -> {
            Path p = (Path) o;
            Map<String, Object> e = entry(d, p);
            Binned b = state(d).bin.get(p);
            if (e != null && b != null) {
                e.put("deleteTime", b.time);
                e.put("name", p.getFileName().toString());
                e.put("filePath", d.name(b.from));
                e.put("parent", d.name(b.from.getParent()));
            }
            return e;
        }));
    }

    static Object recycleTotal(Call c) throws IOException {
        long total = 0;
        List<Path> list = binned(c.device);
        for (Path p : list) {
            try (Stream<Path> s = Files.walk(p)) {
                total += s.filter(Files::isRegularFile).mapToLong(FileCommands::length).sum();
            }
        }
        return Call.ok(Json.map("fileNum", list.size(), "totalNum", list.size(), "size", total, "fileLen", total));
    }

    /** recoveryFiles: back where they were (the folder is made again if gone; a taken name gets "(1)"). */
    static Object recover(Call c) throws IOException {
        Device d = c.device;
        int n = 0;
        for (Path p : paths(c)) {
            Binned b = state(d).bin.remove(p);
            if (b == null) continue;
            Files.createDirectories(b.from.getParent());
            Path to = free(b.from.getParent(), b.from.getFileName().toString());
            moveTree(p, to);
            moved(d, p, to);
            n++;
        }
        return Call.ok(Json.map("fileNum", n));
    }

    static Object deleteRecycled(Call c) throws IOException {
        Device d = c.device;
        int n = 0;
        for (Path p : paths(c)) {
            if (state(d).bin.remove(p) == null) continue;
            deleteTree(p);
            forget(d, p);
            n++;
        }
        return Call.ok(Json.map("fileNum", n));
    }

    static Object emptyBin(Call c) throws IOException {
        Device d = c.device;
        for (Path p : binned(d)) {
            state(d).bin.remove(p);
            deleteTree(p);
            forget(d, p);
        }
        return Call.ok(Json.map());
    }

    // ------------------------------------------------------------------ file types, labels

    /** changeFileType: the category the lists read (fileType 1 photo, 2 music, 3 video, 4 document, 5 other). */
    static Object changeFileType(Call c) {
        Device d = c.device;
        State s = state(d);
        int type = (int) c.number("fileType", 0);
        int to = type == 1 ? 2 : type == 2 ? 3 : type == 3 ? 4 : type == 4 ? 1 : type == 5 ? 0 : -1;
        if (to < 0) return Call.fail(2003, "unknown file type");
        for (Path p : paths(c)) {
            if (!Files.isRegularFile(p)) continue;
            if (to == kind(p)) s.types.remove(p);
            else s.types.put(p, to);
        }
        return Call.ok(Json.map());
    }

    static Map<String, Object> labelEntry(Device d, Label l) {
        int n = 0;
        for (Path p : l.files) {
            if (Files.exists(p) && !hiddenUnder(d.root, p)) n++;
        }
        return Json.map("id", l.id, "labelId", l.id, "name", l.name, "labelName", l.name, "fileNum", n, "updateTime", l.time);
    }

    static Object labelList(Call c) {
        Device d = c.device;
        List<Label> list;
        synchronized (state(d).labels) {
            list = new ArrayList<>(state(d).labels.values());
        }
        String key = c.param("keyValue"); // findLabel: the labels whose name holds the keyword
        if (key != null) list.removeIf(l -> !l.name.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT)));
        Map<String, Object> page = pageMap(c, list, 100, o -> labelEntry(d, (Label) o));
        page.put("Labels", page.remove("listPath"));
        page.put("labelNum", list.size());
        return Call.ok(page);
    }

    static Object createLabel(Call c) {
        State s = state(c.device);
        String name = c.param("labelName", c.param("name"));
        if (name == null || name.trim().isEmpty()) return Call.fail(2003, "Enter a label name");
        synchronized (s.labels) {
            for (Label l : s.labels.values()) {
                if (l.name.equals(name.trim())) return Call.fail(2005, "Label already exists");
            }
            Label l = new Label();
            l.id = ids.incrementAndGet();
            l.name = name.trim();
            s.labels.put(l.id, l);
            for (Path p : paths(c)) l.files.add(p);
            return Call.ok(Json.map("labelId", l.id, "id", l.id));
        }
    }

    static Object updateLabel(Call c) {
        Label l = state(c.device).labels.get(c.number("labelId", c.number("id", -1)));
        String name = c.param("newName", c.param("labelName"));
        if (l == null) return Call.fail(2201, "The label no longer exists");
        if (name == null || name.trim().isEmpty()) return Call.fail(2003, "Enter a label name");
        l.name = name.trim();
        l.time = System.currentTimeMillis();
        return Call.ok(Json.map("labelId", l.id));
    }

    static Object deleteLabel(Call c) {
        State s = state(c.device);
        List<Object> ids = c.list("labelIds");
        if (ids.isEmpty()) ids = List.of(c.number("labelId", c.number("id", -1)));
        for (Object o : ids) s.labels.remove((long) Double.parseDouble(String.valueOf(o)));
        return Call.ok(Json.map());
    }

    static List<Label> labelsAsked(Call c) {
        State s = state(c.device);
        List<Label> out = new ArrayList<>();
        List<Object> ids = c.list("labelIds");
        if (ids.isEmpty() && c.param("labelId") != null) ids = List.of(c.param("labelId"));
        for (Object o : ids) {
            Label l = s.labels.get((long) Double.parseDouble(String.valueOf(o)));
            if (l != null) out.add(l);
        }
        return out;
    }

    /** relateLabel2 (one label) / relateLabel3 (the labels asked, and no others) for the files. */
    static Object relate(Call c) {
        List<Label> labels = labelsAsked(c);
        List<Path> files = paths(c);
        if (files.isEmpty()) return Call.fail(2201, "The file no longer exists");
        if ("relateLabel3".equals(c.cmdName())) {
            synchronized (state(c.device).labels) {
                for (Label l : state(c.device).labels.values()) {
                    if (!labels.contains(l) && l.files.removeAll(files)) l.time = System.currentTimeMillis();
                }
            }
        } else if (labels.isEmpty()) {
            return Call.fail(2201, "The label no longer exists");
        }
        for (Label l : labels) {
            if (l.files.addAll(files)) l.time = System.currentTimeMillis();
        }
        return Call.ok(Json.map());
    }

    static Object unrelate(Call c) {
        List<Label> labels = labelsAsked(c);
        List<Path> files = paths(c);
        if (labels.isEmpty()) {
            synchronized (state(c.device).labels) {
                labels = new ArrayList<>(state(c.device).labels.values());
            }
        }
        for (Label l : labels) {
            if (l.files.removeAll(files)) l.time = System.currentTimeMillis();
        }
        return Call.ok(Json.map());
    }

    static Object labelsOfFile(Call c) {
        Path p = under(c.device, c.number("fileId", -1));
        List<Object> out = new ArrayList<>();
        synchronized (state(c.device).labels) {
            for (Label l : state(c.device).labels.values()) {
                if (p != null && l.files.contains(p)) out.add(labelEntry(c.device, l));
            }
        }
        return Call.ok(Json.map("Labels", out, "listPath", out, "labelNum", out.size()));
    }

    /** getFilePathForLabel2: the files of a label, newest first. */
    static Object labelFiles(Call c) {
        Device d = c.device;
        Label l = state(d).labels.get(c.number("labelId", -1));
        List<Path> list = new ArrayList<>();
        if (l != null) {
            for (Path p : l.files) {
                if (Files.exists(p) && !hiddenUnder(d.root, p)) list.add(p);
            }
        }
        newestFirst(list);
        return page(c, list, 28);
    }

    // ------------------------------------------------------------------ duplicates

    /** startRepeatTaskRM: finds the files of the same content (under the folders asked, else the disk). */
    static Object startRepeat(Call c) throws Exception {
        Device d = c.device;
        State s = state(d);
        List<Path> roots = new ArrayList<>();
        for (Object o : c.list("dirs")) {
            Object id = o instanceof Map ? ((Map<?, ?>) o).get("id") : o;
            if (id == null && o instanceof Map) id = ((Map<?, ?>) o).get("fileId");
            Path p = id == null ? null : under(d, (long) Double.parseDouble(String.valueOf(id)));
            if (p != null) roots.add(p);
        }
        if (roots.isEmpty()) roots.add(d.root);
        int type = (int) c.number("repeatType", 0);
        Map<String, List<Path>> byContent = new LinkedHashMap<>();
        Set<Path> seen = ConcurrentHashMap.newKeySet();
        for (Path r : roots) {
            for (Path p : files(d, r, p -> type <= 0 || category(d, p) == repeatCategory(type))) {
                if (!seen.add(p)) continue;
                byContent.computeIfAbsent(length(p) + ":" + md5(p), k -> new ArrayList<>()).add(p);
            }
        }
        s.repeats.clear();
        for (List<Path> group : byContent.values()) {
            if (group.size() > 1) s.repeats.add(group);
        }
        s.repeatState = 1;
        s.repeatType = (int) c.number("repeatType", 0);
        s.deletedCount = 0;
        s.deletedSpace = 0;
        return Call.ok(Json.map("state", s.repeatState, "repeatType", s.repeatType, "totalRepeatCount", s.repeats.size()));
    }

    /** The app's repeat types: 1 photos, 2 videos, 3 music, 4 documents, else every file. */
    static int repeatCategory(int type) {
        switch (type) {
            case 1: return 2;
            case 2: return 4;
            case 3: return 3;
            case 4: return 1;
            default: return -1;
        }
    }

    /**
     * getRepeatFile: the files of the groups of same content found by the task, one row each with
     * its group (recordId), a page of groups at a time: the copies still there first, the one to
     * keep at the top (selectRule 0 the newest, 1 the oldest) and the others "selected" (the copies
     * that rule deletes), then the copies deleted since ("isDelete").
     */
    static Object repeatFiles(Call c) {
        Device d = c.device;
        State s = state(d);
        boolean keepOld = c.number("selectRule", 0) == 1;
        List<List<Path>> groups = new ArrayList<>();
        List<Integer> alives = new ArrayList<>();
        List<Integer> recordIds = new ArrayList<>();
        int count = 0;
        long space = 0;
        synchronized (s.repeats) {
            for (int i = 0; i < s.repeats.size(); i++) {
                List<Path> alive = new ArrayList<>(), gone = new ArrayList<>();
                for (Path p : s.repeats.get(i)) {
                    if (Files.exists(p) && !hiddenUnder(d.root, p)) alive.add(p);
                    else gone.add(p);
                }
                if (alive.isEmpty()) continue;
                alive.sort(Comparator.comparingLong(FileCommands::modified));
                if (!keepOld) Collections.reverse(alive);
                alives.add(alive.size());
                alive.addAll(gone);
                groups.add(alive);
                recordIds.add(i + 1);
                count += alives.get(alives.size() - 1) - 1;
                space += (alives.get(alives.size() - 1) - 1) * length(alive.get(0));
            }
        }
        int size = (int) c.number("pageSize", 0);
        if (size <= 0) size = 20;
        int pageNo = (int) Math.max(1, c.number("pageNo", 1));
        List<Object> rows = new ArrayList<>();
        for (int g = (pageNo - 1) * size; g < groups.size() && g < pageNo * size; g++) {
            List<Path> group = groups.get(g);
            for (int i = 0; i < group.size(); i++) {
                boolean gone = i >= alives.get(g);
                Map<String, Object> e = gone ? goneEntry(d, group.get(i), group.get(0)) : entry(d, group.get(i));
                if (e == null) continue;
                e.put("recordId", recordIds.get(g));
                e.put("index", i);
                e.put("groupEnd", i == group.size() - 1);
                e.put("isDelete", gone);
                e.put("selected", !gone && i > 0);
                rows.add(e);
            }
        }
        return Call.ok(Json.map("fileNum", groups.size(), "pageNo", pageNo, "totalPages", Math.max(1, (groups.size() + size - 1) / size),
                "listPath", rows, "totalRepeatCount", count, "totalRepeatSpace", space, "repeatType", s.repeatType));
    }

    /** The row of a copy that is gone: its name and path as they were, its own times and content from the recycle bin (else the copy kept's). */
    static Map<String, Object> goneEntry(Device d, Path gone, Path kept) {
        Path own = kept;
        for (Map.Entry<Path, Binned> b : state(d).bin.entrySet()) {
            if (b.getValue().from.equals(gone) && Files.exists(b.getKey())) own = b.getKey();
        }
        Map<String, Object> e = entry(d, own);
        if (e == null) return null;
        e.put("id", d.id(gone));
        e.put("name", gone.getFileName().toString());
        e.put("filePath", d.name(gone));
        e.put("parent", d.name(gone.getParent()));
        return e;
    }

    /** deleteRepeatFile: deletes the chosen files of each group (to the recycle bin). */
    static Object deleteRepeat(Call c) throws IOException {
        Device d = c.device;
        int n = 0;
        for (Object o : c.list("deleteFiles")) {
            if (!(o instanceof Map)) continue;
            Object ids = ((Map<?, ?>) o).get("fileIds");
            if (!(ids instanceof List)) continue;
            for (Object id : (List<?>) ids) {
                Path p = under(d, (long) Double.parseDouble(String.valueOf(id)));
                if (p == null || p.equals(d.root)) continue;
                state(d).deletedSpace += length(p);
                toBin(d, p);
                n++;
            }
        }
        state(d).deletedCount += n;
        return Call.ok(Json.map("fileNum", n));
    }

    // ------------------------------------------------------------------ file reads

    /**
     * getFile / getImages (LAN: fileId; the cloud's relay: _fileId or _filePath, storageType 1 for
     * a peripheral): the file's own bytes (a thumbnail is the image itself).
     */
    static Object read(Call c) throws IOException {
        Device d = c.device;
        String id = c.form.getOrDefault("fileId", c.form.get("_fileId"));
        String path = c.form.getOrDefault("filePath", c.form.get("_filePath"));
        Path p = null;
        if (id != null && !id.isEmpty() && !"null".equals(id)) {
            try {
                p = under(d, Long.parseLong(id));
            } catch (NumberFormatException e) {
                p = null;
            }
        }
        if (p == null && path != null && !path.isEmpty() && !"null".equals(path)) {
            p = "1".equals(c.form.get("storageType")) || Transfers.isExternal(path) ? Transfers.external(d, path) : d.resolve(path);
        }
        if (p == null || !Files.isRegularFile(p)) return null;
        if (!"3".equals(c.form.get("_isSmall")) && !"1".equals(c.form.get("_isSmall"))) touched(d, p);
        return served(c, p);
    }

    /** Longest side of a small thumbnail (_isSmall=1, /public/) and of a big one (_isSmall=3). */
    static final int SMALL = 360, BIG = 1280;

    /** A file read as asked: _isSmall 1 its small thumbnail, 3 its big one, else (2 or none) the file itself. */
    static Object served(Call c, Path p) throws IOException {
        String small = c.form.get("_isSmall");
        return "1".equals(small) ? thumb(p, SMALL) : "3".equals(small) ? thumb(p, BIG) : p;
    }

    /**
     * The thumbnail of an image: scaled down to the longest side as a JPEG (the image itself when
     * smaller, or when it can't be decoded here, e.g. HEIC); none (not found) for other types, for
     * which the app shows the type's icon.
     */
    static Object thumb(Path p, int longest) throws IOException {
        if (kind(p) != 2) return null;
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(p.toFile());
        if (image == null || Math.max(image.getWidth(), image.getHeight()) <= longest) return p;
        double k = (double) longest / Math.max(image.getWidth(), image.getHeight());
        int w = Math.max(1, (int) Math.round(image.getWidth() * k)), h = Math.max(1, (int) Math.round(image.getHeight() * k));
        java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = out.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, java.awt.Color.WHITE, null);
        g.dispose();
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(out, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    /** /public/NAME.jpg: a small thumbnail, named by the file's md5 (or, without one, by its id: "public" + id for documents). */
    static Object thumbnail(Call c) throws Exception {
        Device d = c.device;
        String name = c.path.substring(c.path.lastIndexOf('/') + 1).replaceFirst("\\.jpg$", "").replaceFirst("^public", "");
        try {
            Path p = under(d, Long.parseLong(name));
            return p != null && Files.isRegularFile(p) ? thumb(p, SMALL) : null;
        } catch (NumberFormatException e) {
            for (Map.Entry<Path, Object[]> kept : md5s.entrySet()) {
                Path p = kept.getKey();
                if (name.equalsIgnoreCase((String) kept.getValue()[2]) && p.startsWith(d.root) && Files.isRegularFile(p) && fileMd5(p).equalsIgnoreCase(name)) {
                    return thumb(p, SMALL);
                }
            }
            for (Path p : files(d, d.root, q -> kind(q) == 2)) {
                if (fileMd5(p).equalsIgnoreCase(name)) return thumb(p, SMALL);
            }
            return null;
        }
    }
}
