/*
 * Stand-in (not the vendor's code) of part of the storage device, which is not rebuilt: music
 * playlists (of the disk's songs), offline downloads (BitTorrent, magnet, ed2k, ftp, http tasks kept
 * and paused, resumed or deleted as asked; an http link is fetched only from 127.0.0.1, into its
 * save folder, any other ends failed; the networks the others would fetch from are outside, so
 * nothing arrives and such a task stays at 0 bytes) and web pages saved as PDF (a page is fetched
 * only from 127.0.0.1; any other page can't be fetched here and its task ends failed). Registered
 * from Albums. JDK only.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps playlists, offline-download tasks and page-to-PDF tasks per device, in static concurrent
 * maps keyed by device id, and registers device commands that read and change them. The commands
 * reach each device's collection through playlists, btTasks and pdfTasks, which create it on first
 * use. Download and PDF work runs on daemon threads that set volatile status fields, and the list
 * commands read those fields back. Scans and duplicate checks lock the synchronized task list. A
 * running download polls that list to stay paused or to drop itself once its task is removed.
 */
final class Media {

    /** One playlist. */
    static final class Playlist {
        int id;
        String title = "";
        String des = "";
        String label = "";
        String pageImg;
        String owner;
        long createTime = System.currentTimeMillis();
        final List<Long> files = Collections.synchronizedList(new ArrayList<>());
    }

    /** One offline download. */
    static final class BtTask {
        String downId;
        String resource;
        String fileName;
        String accessId;
        String saveDir;
        int dirId;
        /** 0 queued, 1 fetching the torrent, 2 downloading, 3 paused, 5 failed, 6 finished. */
        volatile int status;
        /** The status a resumed task goes back to. */
        int running;
        /** 0 ed2k, 1 http/ftp, 2 BitTorrent. */
        int fileType;
        long addTime = System.currentTimeMillis();
        /** The files a torrent names (name, length), empty until its metadata is known. */
        final List<Object[]> children = new ArrayList<>();
        /** An http download: its bytes (0 until known), those received, bytes a second, why it failed (1 network, 8 no such file). */
        volatile long size, recvSize, speed;
        volatile int exception;
        /** The file it made, once done. */
        volatile int fileId;
        volatile long finishedTime;
        volatile String fileMd5 = "";
    }

    /** One web page → PDF task. */
    static final class PdfTask {
        int id;
        String title;
        String url;
        String owner;
        boolean supportJs;
        /** 0 converting, 1 done, 3 failed. */
        volatile int status;
        volatile int fileId;
    }

    static final Map<String, Map<Integer, Playlist>> playlists = new ConcurrentHashMap<>();
    static final Map<String, List<BtTask>> bt = new ConcurrentHashMap<>();
    static final Map<String, List<PdfTask>> pdf = new ConcurrentHashMap<>();

    private Media() {
    }

    static void register(Cloud cloud, DeviceServer devices) {
        // ---- playlists (MPLManager)
        devices.command("getPlaylistList", call -> {
            List<Playlist> all = new ArrayList<>(playlists(call.device).values());
            all.sort((x, y) -> y.id - x.id);
            List<Object> rows = new ArrayList<>();
            for (Playlist p : all) rows.add(model(call.device, p));
            return Call.ok(Albums.page(call, rows, "playlists"));
        });
        devices.command("createPlaylist", call -> {
            String title = call.param("title", "").trim();
            if (title.isEmpty()) return Call.fail(-1, "the playlist needs a name");
            Playlist p = new Playlist();
            p.id = Albums.ids.incrementAndGet();
            p.owner = Albums.user(call);
            edit(call, p);
            playlists(call.device).put(p.id, p);
            return Call.ok(Json.map("playlistId", p.id));
        });
        devices.command("modifyPlaylist", call -> {
            Playlist p = playlists(call.device).get((int) call.number("id", call.number("playlistId", -1)));
            if (p == null) return Call.fail(-1, "no such playlist");
            if (!Albums.user(call).equals(p.owner)) return Call.fail(-1, "only its creator may change the playlist");
            edit(call, p);
            return Call.ok(Json.map());
        });
        devices.command("deletePlaylist", call -> {
            Playlist p = playlists(call.device).get((int) call.number("playlistId", -1));
            if (p == null) return Call.fail(-1, "no such playlist");
            if (!Albums.user(call).equals(p.owner)) return Call.fail(-1, "only its creator may delete the playlist");
            playlists(call.device).remove(p.id);
            return Call.ok(Json.map());
        });
        devices.command("getPlaylistInfo", call -> {
            Playlist p = playlists(call.device).get((int) call.number("playlistId", -1));
            return p == null ? Call.fail(-1, "no such playlist") : Call.ok(model(call.device, p));
        });
        devices.command("getPlaylistFileList", call -> {
            Playlist p = playlists(call.device).get((int) call.number("playlistId", -1));
            if (p == null) return Call.fail(-1, "no such playlist");
            List<Object> all = Albums.files(call.device, new ArrayList<>(p.files), false);
            int offset = (int) Math.min(all.size(), Math.max(0, call.number("offset", 0)));
            int size = (int) Math.max(1, call.number("pageSize", 60));
            return Call.ok(Json.map("listPath", new ArrayList<>(all.subList(offset, Math.min(all.size(), offset + size))), "fileNum", all.size(),
                    "totalPages", (all.size() + size - 1) / size));
        });
        devices.command("addMusicToPlaylist", call -> {
            for (Object pid : call.list("playlistIds")) {
                Playlist p = playlists(call.device).get(Albums.number(pid));
                if (p == null) return Call.fail(-1, "no such playlist");
                for (Object fid : call.list("fileIds")) {
                    long id = Albums.number(fid);
                    Path path = call.device.path(id);
                    if (path != null && Files.isRegularFile(path) && !p.files.contains(id)) p.files.add(id);
                }
            }
            return Call.ok(Json.map());
        });
        devices.command("delRelatePlaylist", call -> {
            Playlist p = playlists(call.device).get((int) call.number("playlistId", -1));
            if (p == null) return Call.fail(-1, "no such playlist");
            p.files.remove(Long.valueOf(call.number("fileId", -1)));
            for (Object fid : call.list("fileIds")) p.files.remove(Long.valueOf(Albums.number(fid)));
            return Call.ok(Json.map());
        });

        // ---- offline downloads (BtService)
        devices.command("bt_AddTask", Media::addBt);
        devices.command("bt_GetTaskList", call -> {
            boolean finished = call.number("vType", 1) == 2;
            List<Object> rows = new ArrayList<>();
            for (BtTask t : btTasks(call.device)) {
                if ((t.status == 6) == finished) rows.add(bean(t));
            }
            return Call.ok(Albums.page(call, rows, "list"));
        });
        devices.command("bt_OperateTask", call -> {
            int operate = (int) call.number("operate", 0);
            int vType = (int) call.number("vType", 1);
            String downId = call.param("downId", "");
            List<BtTask> tasks = btTasks(call.device);
            synchronized (tasks) {
                if (vType == 1 && task(call.device, downId) == null) return Call.fail(-1, "no such task");
                for (BtTask t : new ArrayList<>(tasks)) {
                    boolean chosen = vType == 1 ? t.downId.equals(downId) : vType == 3 ? t.status != 6 : true;
                    if (!chosen) continue;
                    if (operate == 1 && t.status != 6 && t.status != 5) t.status = 3;
                    else if (operate == 2 && t.status == 3) t.status = t.running;
                    else if (operate == 3) tasks.remove(t);
                }
            }
            return Call.ok(Json.map());
        });
        devices.command("bt_DeleteTask", call -> {
            List<Object> ids = call.list("downId");
            if ("true".equals(call.param("isDeleteFile"))) { // each task's downloaded file goes too
                for (BtTask t : new ArrayList<>(btTasks(call.device))) {
                    if (ids.contains(t.downId) && t.fileId > 0) Files.deleteIfExists(call.device.path(t.fileId));
                }
            }
            btTasks(call.device).removeIf(t -> ids.contains(t.downId));
            return Call.ok(Json.map());
        });
        devices.command("bt_GetTaskOrderInfo", call -> {
            BtTask t = task(call.device, call.param("downId", ""));
            if (t == null) return Call.fail(-1, "no such task");
            List<Object> ahead = new ArrayList<>();
            for (BtTask x : btTasks(call.device)) {
                if (x == t) break;
                if (x.status == 0 || x.status == 1 || x.status == 2) ahead.add(Json.map("downId", x.downId, "accessId", x.accessId, "fileName", x.fileName));
            }
            return Call.ok(Json.map("list", ahead));
        });
        devices.command("bt_GetTorrentDetails", call -> {
            BtTask t = task(call.device, call.param("downId", ""));
            if (t == null) return Call.fail(-1, "no such task");
            List<Object> children = new ArrayList<>();
            for (Object[] c : t.children) {
                String mime = Albums.mime((String) c[0]);
                children.add(Json.map("fileName", c[0], "fileSize", c[1], "recvSize", 0, "progress", 0, "status", t.status,
                        "mime_type", mime == null ? "" : mime));
            }
            return Call.ok(Json.map("childCount", children.size(), "childList", children));
        });

        // ---- web pages to PDF
        devices.command("createUrlToPdfTask", call -> {
            String url = call.param("url", "").trim();
            if (url.isEmpty()) return Call.fail(-1, "no address");
            PdfTask t = new PdfTask();
            t.id = Albums.ids.incrementAndGet();
            t.title = call.param("title", url);
            t.url = url;
            t.owner = Albums.user(call);
            t.supportJs = Boolean.parseBoolean(call.param("isSupportJS", "true"));
            pdfTasks(call.device).add(0, t);
            convert(call.device, t);
            return Call.ok(Json.map("id", t.id));
        });
        devices.command("getUrlToPdfList", call -> {
            String user = Albums.user(call);
            List<Object> rows = new ArrayList<>();
            for (PdfTask t : new ArrayList<>(pdfTasks(call.device))) {
                if (!user.equals(t.owner)) continue;
                rows.add(Json.map("id", t.id, "title", t.title, "url", t.url, "status", t.status, "isSupportJS", t.supportJs, "fileId", t.fileId));
            }
            Map<String, Object> page = Albums.page(call, rows, "List");
            return Call.ok(page);
        });
        devices.command("retryUrlToPdfTask", call -> {
            PdfTask t = pdfTask(call.device, (int) call.number("id", -1));
            if (t == null) return Call.fail(-1, "no such task");
            if (t.status == 0) return Call.fail(-1, "the task is converting");
            t.supportJs = Boolean.parseBoolean(call.param("isSupportJS", String.valueOf(t.supportJs)));
            t.status = 0;
            convert(call.device, t);
            return Call.ok(Json.map());
        });
        devices.command("delUrlToPdfTask", call -> {
            List<Object> ids = call.list("urlToPdfIds");
            String user = Albums.user(call);
            pdfTasks(call.device).removeIf(t -> user.equals(t.owner) && (ids.contains((long) t.id) || ids.contains(String.valueOf(t.id))));
            return Call.ok(Json.map());
        });
    }

    // ---- playlists

    static Map<Integer, Playlist> playlists(Device d) {
        return playlists.computeIfAbsent(d.deviceId, k -> new ConcurrentHashMap<>());
    }

    static void edit(Call call, Playlist p) {
        if (!call.param("title", "").trim().isEmpty()) p.title = call.param("title");
        if (call.param("des") != null) p.des = call.param("des");
        if (call.param("label") != null) p.label = call.param("label");
        if (call.param("pageImg") != null) p.pageImg = call.param("pageImg");
    }

    static Map<String, Object> model(Device d, Playlist p) {
        Map<String, Object> m = Json.map("id", p.id, "title", p.title, "des", p.des, "label", p.label, "owner", p.owner,
                "fileNum", Albums.files(d, new ArrayList<>(p.files), false).size(), "createTime", p.createTime);
        if (p.pageImg != null) m.put("pageImg", p.pageImg);
        return m;
    }

    // ---- offline downloads

    static List<BtTask> btTasks(Device d) {
        return bt.computeIfAbsent(d.deviceId, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    static BtTask task(Device d, String downId) {
        synchronized (btTasks(d)) {
            for (BtTask t : btTasks(d)) {
                if (t.downId.equals(downId)) return t;
            }
        }
        return null;
    }

    static String addBt(Call call) throws IOException {
        String resource = call.param("resource", "").trim();
        long fileId = call.number("fileId", 0);
        Path torrent = fileId > 0 ? call.device.path(fileId) : null;
        if (resource.isEmpty() && (torrent == null || !Files.isRegularFile(torrent))) return Call.fail(-1, "no link or torrent");
        BtTask t = new BtTask();
        t.downId = "B" + Albums.ids.incrementAndGet();
        t.accessId = Albums.user(call);
        Path dir = call.number("saveDirId", 0) > 0 ? call.device.path(call.number("saveDirId", 0)) : null;
        if (dir == null || !Files.isDirectory(dir)) dir = call.device.root;
        t.saveDir = call.device.name(dir);
        t.dirId = (int) call.device.id(dir);
        String lower = resource.toLowerCase();
        String fetchFrom = null;
        if (torrent != null && Files.isRegularFile(torrent)) {
            t.resource = call.device.name(torrent);
            t.fileType = 2;
            torrent(Files.readAllBytes(torrent), t);
            if (t.fileName == null) t.fileName = torrent.getFileName().toString().replaceFirst("(?i)\\.torrent$", "");
            t.running = 2;
        } else if (lower.startsWith("magnet:")) {
            t.resource = resource;
            t.fileType = 2;
            String hash = "";
            for (String pair : resource.substring(resource.indexOf('?') + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length < 2) continue;
                if (kv[0].equals("dn")) t.fileName = URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                if (kv[0].equals("xt")) hash = kv[1].replaceFirst("(?i)urn:btih:", "");
            }
            if (t.fileName == null) t.fileName = hash.isEmpty() ? resource : hash;
            t.running = 1;
        } else {
            t.resource = resource;
            String link = resource;
            if (lower.startsWith("thunder://")) {
                try {
                    link = new String(Base64.getDecoder().decode(resource.substring(10).trim()), StandardCharsets.UTF_8).replaceAll("^AA|ZZ$", "");
                } catch (IllegalArgumentException e) {
                    return Call.fail(-1, "the link can't be read");
                }
            }
            if (link.toLowerCase().startsWith("ed2k://")) {
                String[] parts = link.split("\\|");
                t.fileType = 0;
                t.fileName = parts.length > 2 ? parts[2] : link;
            } else {
                t.fileType = 1;
                if (link.toLowerCase().matches("https?://.*")) fetchFrom = link;
                String path = link.replaceFirst("[?#].*$", "");
                t.fileName = path.substring(path.lastIndexOf('/') + 1);
                if (t.fileName.isEmpty()) t.fileName = link;
            }
            t.running = 2;
        }
        synchronized (btTasks(call.device)) {
            for (BtTask x : btTasks(call.device)) {
                if (x.resource.equals(t.resource)) return Call.fail(-1, "the task is already there");
            }
            t.status = t.running;
            btTasks(call.device).add(t);
        }
        if (fetchFrom != null) fetch(call.device, t, dir, fetchFrom);
        return Call.ok(Json.map("downId", t.downId));
    }

    /**
     * Fetches an http download (only from 127.0.0.1: the web isn't reachable here, any other host
     * fails) into a hidden file of the disk, with its size, progress and speed as it comes, waiting
     * while paused, dropped when the task is deleted; then into the save folder (a taken name gets
     * "(1)"), done.
     */
    static void fetch(Device d, BtTask t, Path dir, String link) {
        Thread work = new Thread(() -> {
            Path part = d.root.resolve(FileCommands.PARTS).resolve(t.downId);
            try {
                URI uri = URI.create(link);
                if (!"127.0.0.1".equals(uri.getHost()) && !"localhost".equals(uri.getHost())) throw new IOException("not reachable: " + link);
                HttpURLConnection c = (HttpURLConnection) uri.toURL().openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(10000);
                if (c.getResponseCode() != 200) {
                    t.exception = 8;
                    t.status = 5;
                    return;
                }
                t.size = Math.max(0, c.getContentLengthLong());
                Files.createDirectories(part.getParent());
                long start = System.currentTimeMillis();
                try (InputStream in = c.getInputStream(); java.io.OutputStream out = Files.newOutputStream(part)) {
                    byte[] buffer = new byte[65536];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        t.recvSize += n;
                        t.speed = t.recvSize * 1000 / Math.max(1, System.currentTimeMillis() - start);
                        while (t.status == 3 && btTasks(d).contains(t)) Thread.sleep(200);
                        if (!btTasks(d).contains(t)) {
                            out.close();
                            Files.deleteIfExists(part);
                            return;
                        }
                    }
                }
                t.size = t.recvSize;
                Files.createDirectories(dir);
                Path target = FileCommands.free(dir, t.fileName);
                Albums.quiet(d, target);
                Files.move(part, target);
                t.fileId = (int) d.id(target);
                t.fileMd5 = FileCommands.fileMd5(target);
                t.finishedTime = System.currentTimeMillis();
                t.speed = 0;
                t.status = 6;
                System.out.println("standin: downloaded " + target);
                Albums.action(d, t.accessId, 6, 0, t.fileName, List.of(target));
            } catch (IOException | RuntimeException | InterruptedException e) {
                t.exception = 1;
                t.speed = 0;
                t.status = 5;
                try {
                    Files.deleteIfExists(part);
                } catch (IOException ignored) {
                    // nothing was written
                }
            }
        }, "download " + t.downId);
        work.setDaemon(true);
        work.start();
    }

    static Map<String, Object> bean(BtTask t) {
        long size = t.size;
        for (Object[] c : t.children) size += (Long) c[1];
        String mime = Albums.mime(t.fileName);
        return Json.map("downId", t.downId, "fileName", t.fileName, "url", t.resource, "status", t.status, "exception", t.exception,
                "size", size, "recvSize", t.recvSize, "progress", size > 0 ? t.recvSize * 100.0 / size : 0, "speed", t.speed,
                "saveDir", t.saveDir, "dirId", t.dirId, "addTime", t.addTime,
                "lastModified", t.finishedTime > 0 ? t.finishedTime : t.addTime, "accessId", t.accessId, "isFile", t.children.size() > 1 ? 0 : 1, "fileType", t.fileType,
                "mime_type", mime == null ? "" : mime, "totalTime", t.finishedTime > 0 ? (t.finishedTime - t.addTime) / 1000 : 0,
                "fileId", t.fileId, "fileMd5", t.fileMd5, "finishedTime", t.finishedTime);
    }

    /** The name and files of a torrent (its bencoded "info"). */
    static void torrent(byte[] data, BtTask t) {
        try {
            Object value = new Bencode(data).value();
            if (!(value instanceof Map)) return;
            Object info = ((Map<?, ?>) value).get("info");
            if (!(info instanceof Map)) return;
            Map<?, ?> i = (Map<?, ?>) info;
            if (i.get("name") instanceof byte[]) t.fileName = new String((byte[]) i.get("name"), StandardCharsets.UTF_8);
            if (i.get("files") instanceof List) {
                for (Object f : (List<?>) i.get("files")) {
                    Map<?, ?> file = (Map<?, ?>) f;
                    StringBuilder name = new StringBuilder();
                    for (Object part : (List<?>) file.get("path")) name.append(name.length() == 0 ? "" : "/").append(new String((byte[]) part, StandardCharsets.UTF_8));
                    t.children.add(new Object[]{name.toString(), file.get("length")});
                }
            } else if (i.get("length") instanceof Long && t.fileName != null) {
                t.children.add(new Object[]{t.fileName, i.get("length")});
            }
        } catch (RuntimeException e) {
            // not a torrent: the task keeps the file's name and no files
        }
    }

    /** A bencode reader: dictionaries as Map, lists as List, integers as Long, strings as byte[]. */
    static final class Bencode {
        final byte[] data;
        int at;

        Bencode(byte[] data) {
            this.data = data;
        }

        Object value() {
            byte b = data[at];
            if (b == 'i') {
                int end = indexOf('e');
                long n = Long.parseLong(new String(data, at + 1, end - at - 1, StandardCharsets.US_ASCII));
                at = end + 1;
                return n;
            }
            if (b == 'l' || b == 'd') {
                at++;
                List<Object> list = new ArrayList<>();
                Map<String, Object> map = new java.util.LinkedHashMap<>();
                while (data[at] != 'e') {
                    if (b == 'l') {
                        list.add(value());
                    } else {
                        String key = new String((byte[]) value(), StandardCharsets.UTF_8);
                        map.put(key, value());
                    }
                }
                at++;
                return b == 'l' ? list : map;
            }
            int colon = indexOf(':');
            int length = Integer.parseInt(new String(data, at, colon - at, StandardCharsets.US_ASCII));
            byte[] s = java.util.Arrays.copyOfRange(data, colon + 1, colon + 1 + length);
            at = colon + 1 + length;
            return s;
        }

        int indexOf(char c) {
            for (int i = at; i < data.length; i++) {
                if (data[i] == c) return i;
            }
            throw new IllegalArgumentException("no " + c);
        }
    }

    // ---- web pages to PDF

    static List<PdfTask> pdfTasks(Device d) {
        return pdf.computeIfAbsent(d.deviceId, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    static PdfTask pdfTask(Device d, int id) {
        synchronized (pdfTasks(d)) {
            for (PdfTask t : pdfTasks(d)) {
                if (t.id == id) return t;
            }
        }
        return null;
    }

    /** Fetches the page (only from 127.0.0.1: the web isn't reachable here) and writes its text as a PDF into the disk's "Web pages" folder. */
    static void convert(Device d, PdfTask t) {
        Thread work = new Thread(() -> {
            try {
                URI uri = URI.create(t.url.contains("://") ? t.url : "http://" + t.url);
                String host = String.valueOf(uri.getHost());
                if (!host.equals("127.0.0.1") || !String.valueOf(uri.getScheme()).startsWith("http")) {
                    t.status = 3;
                    return;
                }
                HttpURLConnection c = (HttpURLConnection) uri.toURL().openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(10000);
                if (c.getResponseCode() != 200) {
                    t.status = 3;
                    return;
                }
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    in.transferTo(page);
                }
                String text = page.toString(StandardCharsets.UTF_8)
                        .replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", " ")
                        .replaceAll("(?i)<br\\s*/?>|</p>|</div>|</h[1-6]>|</li>", "\n")
                        .replaceAll("<[^>]+>", " ").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
                Path folder = d.root.resolve("Web pages");
                Files.createDirectories(folder);
                String name = (t.title == null || t.title.isBlank() ? "page" : t.title).replaceAll("[\\\\/:*?\"<>|]", "_");
                Path target = folder.resolve(name + ".pdf");
                for (int i = 1; Files.exists(target); i++) target = folder.resolve(name + "(" + i + ").pdf");
                Albums.quiet(d, target);
                Files.write(target, pdf(t.title, text));
                t.fileId = (int) d.id(target);
                t.status = 1;
                Albums.action(d, t.owner, 12, t.id, t.title, List.of(target));
            } catch (IOException | RuntimeException e) {
                t.status = 3;
            }
        }, "pdf " + t.id);
        work.setDaemon(true);
        work.start();
    }

    /** A PDF of the title and the text's lines (Helvetica, A4 pages; characters outside Latin-1 are left out). */
    static byte[] pdf(String title, String text) {
        List<String> lines = new ArrayList<>();
        lines.add(title == null ? "" : title);
        lines.add("");
        for (String line : text.split("\n")) {
            line = line.replaceAll("\\s+", " ").trim();
            if (line.isEmpty()) continue;
            while (line.length() > 90) {
                lines.add(line.substring(0, 90));
                line = line.substring(90);
            }
            lines.add(line);
        }
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < lines.size(); i += 50) {
            StringBuilder s = new StringBuilder("BT /F1 11 Tf 50 800 Td 14 TL\n");
            for (String line : lines.subList(i, Math.min(lines.size(), i + 50))) {
                StringBuilder esc = new StringBuilder();
                for (char ch : line.toCharArray()) {
                    if (ch == '(' || ch == ')' || ch == '\\') esc.append('\\');
                    esc.append(ch < 256 ? ch : '?');
                }
                s.append('(').append(esc).append(") Tj T*\n");
            }
            pages.add(s.append("ET").toString());
        }
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) kids.append(4 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages.size(); i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            byte[] content = pages.get(i).getBytes(StandardCharsets.ISO_8859_1);
            objects.add("<< /Length " + content.length + " >>\nstream\n" + pages.get(i) + "\nendstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.toString().getBytes(StandardCharsets.ISO_8859_1).length);
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) out.append(String.format("%010d 00000 n \n", o));
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
