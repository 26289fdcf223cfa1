/*
 * Stand-in (not the vendor's code) of part of the cloud server and the storage device, which are not rebuilt: the message centre, push history, start-up notices, module switches, log upload, feedback, forum. JDK only.
 *
 * Messages are the cloud's (Cloud.messages), posted by the areas from what happened. Types as the
 * app reads them: 2 a bind application (extra "code" 1, "deviceId"), 3 a user left or was removed,
 * 5 the user now owns a device (start-up notice), 7/9 messages with a page (extra "url").
 * The log upload keeps each log's bytes under target/standin/logs; the help, feedback and forum
 * pages are made from what the users sent.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Messages {

    /** Feedback sent through the feedback page: {userCode, text, contact, time}. */
    static final List<Map<String, Object>> FEEDBACK = Collections.synchronizedList(new ArrayList<>());
    /** Topics posted on the forum page: {title, text, time}. */
    static final List<Map<String, Object>> FORUM = Collections.synchronizedList(new ArrayList<>());
    /** Where uploaded logs are kept. */
    static final Path LOGS = Paths.get("target/standin/logs");

    private Messages() {
    }

    /** The user's messages, newest first. */
    static List<Cloud.Message> of(Cloud cloud, String userId) {
        List<Cloud.Message> list = new ArrayList<>();
        synchronized (cloud.messages) {
            for (Cloud.Message m : cloud.messages) {
                if (m.userId.equals(userId)) list.add(m);
            }
        }
        list.sort((a, b) -> Long.compare(b.id, a.id));
        return list;
    }

    static Map<String, Object> entry(Cloud.Message m) {
        return Json.map("id", m.id, "userId", m.userId, "createDate", m.time, "msgType", m.type, "isRead", m.read ? 1 : 0,
                "msg", Json.map("title", m.title, "text", m.content), "data", new java.util.LinkedHashMap<>(m.extra));
    }

    static long unread(Cloud cloud, String userId) {
        return of(cloud, userId).stream().filter(m -> !m.read).count();
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The account of the page's userCode (the app puts it in the page's address). */
    private static Cloud.Account byCode(Cloud cloud, String code) {
        if (code == null) return null;
        synchronized (cloud.accounts) {
            for (Cloud.Account a : cloud.accounts) {
                if (code.equals(a.userCode)) return a;
            }
        }
        return null;
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + html(title) + "</title></head><body><h2>" + html(title) + "</h2>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    static void register(Cloud cloud, DeviceServer devices) {
        // The message centre
        cloud.on("message/getMessageList", call -> {
            long isRead = call.number("isRead", -1);
            List<Object> all = new ArrayList<>();
            for (Cloud.Message m : of(cloud, call.account.userId)) {
                if (isRead < 0 || (m.read ? 1 : 0) == isRead) all.add(entry(m));
            }
            long limit = Math.max(1, call.number("limit", 20));
            long from = (Math.max(1, call.number("page", 1)) - 1) * limit;
            List<Object> list = from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + limit)));
            return Call.ok(Json.map("list", list, "count", all.size()));
        });
        cloud.on("message/msgRead", call -> {
            long id = call.number("id", -1);
            for (Cloud.Message m : of(cloud, call.account.userId)) {
                if (m.id == id) {
                    m.read = true;
                    return Call.ok(Json.map());
                }
            }
            return Call.fail(-1, "no such message");
        });
        cloud.on("message/msgDelete", call -> {
            List<Long> ids = new ArrayList<>();
            for (Object o : call.list("ids")) ids.add(o instanceof Number ? ((Number) o).longValue() : Long.parseLong(o.toString()));
            if (ids.isEmpty()) return Call.fail(-1, "no message named");
            String user = call.account.userId;
            cloud.messages.removeIf(m -> m.userId.equals(user) && ids.contains(m.id));
            return Call.ok(Json.map());
        });
        cloud.on("message/msgMarkedRead", call -> {
            for (Cloud.Message m : of(cloud, call.account.userId)) m.read = true;
            return Call.ok(Json.map());
        });
        cloud.on("message/msgUnReadCount", call -> Call.ok(Json.map("count", unread(cloud, call.account.userId))));
        cloud.on("message/hasNew.json", call -> Call.ok(Json.map("hasNew", unread(cloud, call.account.userId) > 0)));
        // the push history: what was pushed to the user (every message the cloud made for the user)
        cloud.on("message/getPushList", call -> {
            List<Cloud.Message> mine = of(cloud, call.account.userId);
            long size = Math.max(1, call.number("pageSize", 20));
            long from = (Math.max(1, call.number("pageNo", 1)) - 1) * size;
            List<Object> rows = new ArrayList<>();
            for (int i = (int) from; i < mine.size() && i < from + size; i++) {
                Cloud.Message m = mine.get(i);
                Object url = m.extra.get("url");
                rows.add(Json.map("title", m.title, "url", url == null ? "" : url, "img_url", "", "created_at", m.time));
            }
            return Call.ok(Json.map("count", mine.size(), "rows", rows));
        });
        // Start-up notices of the device switched to: unread "you own it" notices, waiting bind applications
        cloud.on("message/msgShowMsgList", call -> {
            String deviceId = call.param("deviceId", "");
            Device device = devices.device(deviceId);
            boolean owner = device != null && call.account.userId.equals(device.ownerId);
            // applications wait in Binding until the owner answers them
            boolean hasApply = owner && !Binding.applications.getOrDefault(deviceId, Map.of()).isEmpty();
            Cloud.Message notice = null;
            for (Cloud.Message m : of(cloud, call.account.userId)) {
                if (m.read || !deviceId.equals(String.valueOf(m.extra.get("deviceId")))) continue;
                if (m.type == 5 && notice == null) notice = m;
            }
            List<Object> list = new ArrayList<>();
            if (notice != null) list.add(Json.map("msgType", 5, "msg", notice.content, "msgIdList", List.of(notice.id)));
            return Call.ok(Json.map("hasApply", hasApply, "list", list));
        });

        // The "PC to box" download: none unless the start names one (--pc-download URL)
        cloud.open("cmpDownLoadConfig", call -> {
            String url = Main.option("pc-download");
            if (url == null || url.isEmpty()) return Call.fail(-1, "no download offered");
            return Call.ok(Json.map("name", "将电脑变为云盘", "url", url));
        });

        // The app's logs
        cloud.open("system/error-log-out", call -> {
            String content = call.param("content");
            if (content == null) return Call.fail(-1, "no log");
            String tag = call.param("tag", "log").replaceAll("[^A-Za-z0-9._-]", "_");
            Files.createDirectories(LOGS);
            Path file = LOGS.resolve(System.currentTimeMillis() + "-" + tag + (tag.endsWith(".txt") ? "" : ".txt"));
            String head = "# " + call.param("className", "") + " level " + call.param("level", "") + " from " + call.param("accessId", "")
                    + " device " + call.param("deviceId", "") + " app " + call.param("appVersion", "") + " " + call.param("phoneModel", "") + "\n";
            Files.write(file, (head + content).getBytes(StandardCharsets.UTF_8));
            System.out.println("standin: log kept in " + file.toAbsolutePath());
            return Call.ok(Json.map());
        });

        // The forum (a web page the app opens; the module switch isEnableModule shows it): topics users posted, and a form to post one
        cloud.open("/bbs", call -> {
            if ("POST".equals(call.method) && !call.param("title", "").trim().isEmpty()) {
                FORUM.add(Json.map("title", call.param("title").trim(), "text", call.param("text", "").trim(), "time", System.currentTimeMillis()));
            }
            StringBuilder body = new StringBuilder("<ul>");
            synchronized (FORUM) {
                for (Map<String, Object> t : FORUM) {
                    body.append("<li><b>").append(html(String.valueOf(t.get("title")))).append("</b><br>").append(html(String.valueOf(t.get("text")))).append("</li>");
                }
            }
            if (FORUM.isEmpty()) body.append("<li>No topics yet.</li>");
            body.append("</ul><form method=\"post\" action=\"bbs\"><input name=\"title\" placeholder=\"Title\"><br>")
                    .append("<textarea name=\"text\" rows=\"4\" cols=\"30\"></textarea><br><button type=\"submit\">Post</button></form>");
            call.answerHeaders.put("Content-Type", "text/html;charset=utf-8");
            return page("Forum", body.toString());
        });

        // The help page and the feedback page (web pages the app opens), made from the feedback sent
        cloud.open("/commonProblem", call -> {
            Cloud.Account a = byCode(cloud, call.form.get("userCode"));
            StringBuilder body = new StringBuilder("<p>Questions and answers of this box.</p><ul>");
            synchronized (FEEDBACK) {
                for (Map<String, Object> f : FEEDBACK) {
                    body.append("<li>").append(html(String.valueOf(f.get("text")))).append(" — <i>")
                            .append(f.get("answer") == null ? "not answered yet" : html(String.valueOf(f.get("answer")))).append("</i></li>");
                }
            }
            if (FEEDBACK.isEmpty()) body.append("<li>No questions asked yet.</li>");
            body.append("</ul>");
            if (a != null) body.append("<p>Signed in as ").append(html(Management.name(a))).append(".</p>");
            return page("Help", body.toString());
        });
        cloud.open("/feedback", call -> {
            String code = call.form.getOrDefault("userCode", "");
            String sent = "";
            if ("POST".equals(call.method)) {
                String text = call.param("text", "").trim();
                if (text.isEmpty()) {
                    sent = "<p><b>Please write what happened.</b></p>";
                } else {
                    FEEDBACK.add(Json.map("userCode", code, "text", text, "contact", call.param("contact", ""), "time", System.currentTimeMillis()));
                    System.out.println("standin: feedback from " + code + ": " + text);
                    sent = "<p><b>Thank you, your feedback is kept.</b></p>";
                }
            }
            StringBuilder body = new StringBuilder(sent);
            body.append("<form method=\"post\" action=\"feedback?userCode=").append(html(java.net.URLEncoder.encode(code, StandardCharsets.UTF_8)))
                    .append("\"><textarea name=\"text\" rows=\"6\" cols=\"30\"></textarea><br><input name=\"contact\" placeholder=\"Phone or e-mail\"><br>")
                    .append("<button type=\"submit\">Send</button></form><h3>Sent before</h3><ul>");
            int mine = 0;
            synchronized (FEEDBACK) {
                for (Map<String, Object> f : FEEDBACK) {
                    if (code.equals(f.get("userCode"))) {
                        body.append("<li>").append(html(String.valueOf(f.get("text")))).append("</li>");
                        mine++;
                    }
                }
            }
            if (mine == 0) body.append("<li>Nothing yet.</li>");
            body.append("</ul>");
            call.answerHeaders.put("Content-Type", "text/html;charset=utf-8");
            return page("Feedback", body.toString());
        });
    }
}
