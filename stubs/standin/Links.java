/*
 * Stand-in (not the vendor's code) of part of the cloud server and the storage device, which are
 * not rebuilt: external share links. The device keeps each link (title, extraction code, the files
 * and folders it gives, its visits) and the device's visitor limit (who may make links is the
 * user's right, kept by Users); the
 * cloud answers a link's visitor (share/getDeviceShareInfo, share/getDeviceShareToken: the code is
 * checked and a visitor token handed out), the link lists' state (share/getDeviceShareInfos) and
 * abuse reports (share/deviceShareReport). With a token the visitor lists the link's files and
 * reads their real bytes from the disk. In the app a visitor reaches the sharer's device over
 * P2P (ExLinkInfoTransLogic), which is native and stops there. JDK only.
 */
package standin;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Links {

    /** One external link of a device. */
    static final class Link {
        int id;
        String shareId;
        String title;
        /** The extraction code, empty for none. */
        String code = "";
        String owner;
        Device device;
        /** The resources as given: {resType, resId} (1 file, 2 folder, 3 album, 4 a group's file). */
        final List<long[]> resources = new ArrayList<>();
        long createTime = System.currentTimeMillis();
        /** Visitors let in (their accounts), times visited, files read. */
        final Set<String> visitors = new LinkedHashSet<>();
        int userVisitTime;
        int resVisitTime;
        /** Reports of abuse: who reported; three reporters get the link banned. */
        final Set<String> reporters = new LinkedHashSet<>();
        boolean banned;
    }

    /** A visitor's pass: the token handed out for a link. */
    static final class Pass {
        Link link;
        String visitor;
        String token;
    }

    static final Map<String, Link> links = new ConcurrentHashMap<>();
    /** Visitor passes by the user id that the token gives them ("SHARE_..."). */
    static final Map<String, Pass> passes = new ConcurrentHashMap<>();
    /** Visitors a link of the device lets in (setExtLinkUserLimit), by device id. */
    static final Map<String, Integer> userLimits = new ConcurrentHashMap<>();

    private static final SecureRandom random = new SecureRandom();
    private static Cloud cloud;

    private Links() {
    }

    static void register(Cloud cloud, DeviceServer devices) {
        Links.cloud = cloud;
        devices.command("createExternalLink", Links::create);
        devices.command("getExternalLinkList", Links::list);
        devices.command("getExterLinkResList", Links::resources);
        devices.command("getLinkDirPath", Links::folder);
        devices.command("delExternalLink", Links::delete);
        devices.command("modifyExternalLink", Links::modify);
        devices.command("setExtLinkUserLimit", Links::setLimit);
        devices.command("authExtLink", Links::authorise);
        devices.command("createExternalDirs", c -> Call.fail(-1, "a link takes no uploads"));
        // a visitor's reads of a link's files (the cloud's file address, with the link's id and code)
        for (String read : new String[]{"getFile", "getImages"}) {
            String end = "/node/weixin/hardware/" + read;
            Service.Handler files = devices.byPath(end);
            devices.path(end, c -> c.form.containsKey("_exLinkShareId") ? visitorRead(c, read.equals("getFile")) : files == null ? null : files.handle(c));
        }
        cloud.on("share/getDeviceShareInfos", Links::states);
        cloud.on("share/getDeviceShareInfo", Links::info);
        cloud.on("share/getDeviceShareToken", Links::token);
        cloud.on("share/deviceShareReport", Links::report);
    }

    /** The visitors a link of the device lets in (6 to 60, 20 until set). */
    static int userLimit(Device d) {
        return userLimits.getOrDefault(d.deviceId, 20);
    }

    /** Whether the user may make links on the device: 1 may, 2 may not (the user's rights, kept by Users). */
    static int right(Device d, String userId) {
        return Users.rightsOf(d, userId).authExtLink;
    }

    static String newShareId() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 16; i++) s.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
        return s.toString();
    }

    /** The link's address: the cloud's host, https as the app expects of a link it reads. */
    static String url(Link l) {
        URI cloudUri = URI.create(Main.option("cloud") == null ? "http://127.0.0.1" : Main.option("cloud"));
        return "https://" + cloudUri.getAuthority() + "/s?shareId=" + l.shareId;
    }

    static Map<String, Object> model(Link l) {
        return Json.map("id", l.id, "name", l.title, "extracode", l.code, "exterurl", url(l), "owner", l.owner,
                "createTime", l.createTime, "userVisitTime", l.userVisitTime, "resVisitTime", l.resVisitTime,
                "shareId", l.shareId, "exLink_access", !l.banned);
    }

    /** The link of the request: a visitor's (by the envelope's "SHARE_" user) or the device's own (by shareId). */
    static Link linkOf(Call c) {
        Pass pass = passes.get(String.valueOf(c.json.get("userId")));
        if (pass != null) {
            String asked = c.param("shareId");
            return asked == null || asked.equals(pass.link.shareId) ? pass.link : null;
        }
        Link l = links.get(c.param("shareId", ""));
        String me = Sharing.me(c);
        return l != null && l.device == c.device && (me.equals(l.owner) || me.equals(c.device.ownerId)) ? l : null;
    }

    /** The link's files and folders: those given, and the photos of an album given (resType 3). */
    static List<Path> paths(Link l) {
        List<Path> out = new ArrayList<>();
        for (long[] r : l.resources) {
            Albums.Album album = r[0] == 3 ? Albums.albums(l.device).get((int) r[1]) : null;
            List<Long> ids = album != null ? new ArrayList<>(album.files.keySet()) : r[0] == 3 ? List.of() : List.of(r[1]);
            for (long id : ids) {
                Path p = l.device.path(id);
                if (p != null && Files.exists(p) && !out.contains(p)) out.add(p);
            }
        }
        return out;
    }

    /** Whether the path is one of the link's files or inside one of its folders. */
    static boolean gives(Link l, Path p) {
        for (Path r : paths(l)) {
            if (p.startsWith(r)) return true;
        }
        return false;
    }

    private static Object create(Call c) {
        Device d = c.device;
        String me = Sharing.me(c);
        if (d.member(me) == null) return Call.fail(-1, "not a user of this device");
        if (right(d, me) == 2) return Call.fail(-1, "the owner has not let you make links");
        String title = c.param("title", "").trim();
        String code = c.param("extractedCode", "").trim();
        if (title.isEmpty()) return Call.fail(-1, "no title");
        if (!code.isEmpty() && code.length() != 4) return Call.fail(-1, "the code has four characters");
        Link l = new Link();
        for (Object o : c.list("resouces")) {
            if (!(o instanceof Map)) continue;
            Map<?, ?> r = (Map<?, ?>) o;
            long type = r.get("resType") instanceof Number ? ((Number) r.get("resType")).longValue() : 1;
            long id = r.get("resId") instanceof Number ? ((Number) r.get("resId")).longValue() : -1;
            Path p = d.path(id);
            if (type == 3 ? Albums.albums(d).get((int) id) == null : p == null || p.equals(d.root) || !Files.exists(p)) return Call.fail(-1, "no such file " + id);
            l.resources.add(new long[]{type, id});
        }
        if (l.resources.isEmpty()) return Call.fail(-1, "no files");
        l.id = Integer.parseInt(cloud.newId());
        l.shareId = newShareId();
        l.title = title;
        l.code = code;
        l.owner = me;
        l.device = d;
        links.put(l.shareId, l);
        return Call.ok(Json.map("extLinkInfo", model(l)));
    }

    /** The device's links: all of them for its owner, one's own for the others. */
    private static Object list(Call c) {
        Device d = c.device;
        String me = Sharing.me(c);
        List<Link> mine = new ArrayList<>();
        for (Link l : links.values()) {
            if (l.device == d && (me.equals(l.owner) || me.equals(d.ownerId))) mine.add(l);
        }
        mine.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        List<Object> rows = new ArrayList<>();
        for (Link l : mine) rows.add(model(l));
        return Call.ok(Sharing.page(c, rows, "linkList"));
    }

    private static Object resources(Call c) throws Exception {
        Link l = linkOf(c);
        if (l == null) return Call.fail(-1, "no such link");
        List<Object> rows = new ArrayList<>();
        for (Path p : paths(l)) rows.add(Sharing.entry(l.device, p, l.owner));
        return Call.ok(Sharing.page(c, rows, "listPath"));
    }

    /** A folder inside a link: the visitor's link, or one of the device's links that the user manages. */
    private static Object folder(Call c) throws Exception {
        Device d = c.device;
        Path dir = d.path(c.number("fileId", -1));
        if (dir == null || !Files.isDirectory(dir)) return Call.fail(-1, "no such folder");
        Link found = null;
        Pass pass = passes.get(String.valueOf(c.json.get("userId")));
        if (pass != null) {
            if (gives(pass.link, dir)) found = pass.link;
        } else {
            String me = Sharing.me(c);
            for (Link l : links.values()) {
                if (l.device == d && (me.equals(l.owner) || me.equals(d.ownerId)) && gives(l, dir)) found = l;
            }
        }
        if (found == null) return Call.fail(-1, "not in the link");
        List<Object> rows = new ArrayList<>();
        for (Path p : Sharing.children(dir)) rows.add(Sharing.entry(d, p, found.owner));
        return Call.ok(Sharing.page(c, rows, "listPath"));
    }

    static Link byId(Device d, long id) {
        for (Link l : links.values()) {
            if (l.device == d && l.id == id) return l;
        }
        return null;
    }

    private static Object delete(Call c) {
        String me = Sharing.me(c);
        for (long id : Sharing.ids(c, "exterLinkIds")) {
            Link l = byId(c.device, id);
            if (l == null) continue;
            if (!me.equals(l.owner) && !me.equals(c.device.ownerId)) return Call.fail(-1, "not your link");
            links.remove(l.shareId);
            passes.values().removeIf(p -> p.link == l);
        }
        return Call.ok(Json.map());
    }

    /** Makes the link again: a new address (the old one stops), with a new title or code if given. */
    private static Object modify(Call c) {
        List<Long> ids = Sharing.ids(c, "exterLinkIds");
        long id = ids.isEmpty() ? c.number("exterLinkId", c.number("id", -1)) : ids.get(0);
        Link l = byId(c.device, id);
        String me = Sharing.me(c);
        if (l == null || !me.equals(l.owner) && !me.equals(c.device.ownerId)) return Call.fail(-1, "no such link");
        String code = c.param("extractedCode");
        if (code != null && !code.isEmpty() && code.length() != 4) return Call.fail(-1, "the code has four characters");
        links.remove(l.shareId);
        passes.values().removeIf(p -> p.link == l);
        l.shareId = newShareId();
        if (code != null) l.code = code;
        l.title = c.param("title", l.title);
        l.visitors.clear();
        links.put(l.shareId, l);
        return Call.ok(Json.map("extLinkInfo", model(l)));
    }

    private static Object setLimit(Call c) {
        if (!Sharing.me(c).equals(c.device.ownerId)) return Call.fail(-1, "only the owner sets the limit");
        long n = c.number("extLinkUserNum", -1);
        if (n < 6 || n > 60) return Call.fail(-1, "six to sixty visitors");
        userLimits.put(c.device.deviceId, (int) n);
        return Call.ok(Json.map("extLinkUserNum", n));
    }

    private static Object authorise(Call c) {
        Device d = c.device;
        if (!Sharing.me(c).equals(d.ownerId)) return Call.fail(-1, "only the owner lets users make links");
        String user = c.param("userId", "");
        long type = c.number("type", 1);
        if (d.member(user) == null || type != 1 && type != 2) return Call.fail(-1, "no such user");
        Users.rightsOf(d, user).authExtLink = (int) type;
        return Call.ok(Json.map());
    }

    // ---------------------------------------------------------------- the cloud: a link's visitors

    private static Object states(Call c) {
        List<Object> list = new ArrayList<>();
        for (Object id : c.list("shareIds")) {
            Link l = links.get(String.valueOf(id));
            if (l != null) list.add(Json.map("shareId", l.shareId, "isBaned", l.banned));
        }
        return Call.ok(Json.map("list", list));
    }

    static Object unusable(Link l) {
        if (l == null) return Call.fail(40050, "The link is gone");
        if (l.banned) return Call.fail(40054, "The link was reported and is closed");
        if (!l.device.online) return Call.fail(-1, "The device is offline");
        return null;
    }

    private static Object info(Call c) {
        Link l = links.get(c.param("shareId", ""));
        Object no = unusable(l);
        if (no != null) return no;
        return Call.ok(Json.map("shareId", l.shareId, "title", l.title, "extractedCode", !l.code.isEmpty(),
                "userNickname", Sharing.nameOf(l.device, l.owner), "createdDate", l.createTime, "reportCount", l.reporters.size(),
                "deviceId", l.device.deviceId));
    }

    private static Object token(Call c) {
        Link l = links.get(c.param("shareId", ""));
        Object no = unusable(l);
        if (no != null) return no;
        if (!l.code.isEmpty() && !l.code.equalsIgnoreCase(c.param("extractedCode", ""))) return Call.fail(40051, "Wrong extraction code");
        String visitor = c.account.userId;
        if (!l.visitors.contains(visitor) && !visitor.equals(l.owner) && l.visitors.size() >= userLimit(l.device)) {
            return Call.fail(40052, "The link has as many visitors as it lets in");
        }
        l.visitors.add(visitor);
        l.userVisitTime++;
        Pass pass = new Pass();
        pass.link = l;
        pass.visitor = visitor;
        pass.token = newShareId() + newShareId();
        String userId = "SHARE_" + l.shareId + "_" + visitor;
        passes.put(userId, pass);
        return Call.ok(Json.map("deviceToken", pass.token, "deviceId", l.device.deviceId, "userId", userId,
                "dcsCookie", "dcs=" + pass.token));
    }

    private static Object report(Call c) {
        Link l = links.get(c.param("shareId", ""));
        if (l == null) return Call.fail(40050, "The link is gone");
        String reason = c.param("reason", "");
        if (c.param("type", "").isEmpty()) return Call.fail(-1, "no reason");
        l.reporters.add(c.account.userId);
        if (l.reporters.size() >= 3) l.banned = true;
        System.out.println("standin: link " + l.shareId + " reported (" + c.param("type") + ") " + reason);
        return Call.ok(Json.map("reportCount", l.reporters.size()));
    }

    /** A visitor's read of a file of a link: the code checked, the file in the link, its bytes. */
    private static Object visitorRead(Call c, boolean count) {
        Link l = links.get(c.form.get("_exLinkShareId"));
        if (unusable(l) != null) return null;
        if (!l.code.isEmpty() && !l.code.equalsIgnoreCase(c.form.getOrDefault("_exLinkShareCode", ""))) return null;
        Path p = null;
        try {
            p = l.device.path(Long.parseLong(c.form.getOrDefault("_fileId", "-1")));
        } catch (NumberFormatException e) {
            // no id
        }
        if (p == null || !Files.isRegularFile(p) || !gives(l, p)) return null;
        if (count) l.resVisitTime++;
        return p;
    }
}
