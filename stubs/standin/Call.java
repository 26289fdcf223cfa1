/*
 * Stand-in (not the vendor's code): one request to a stand-in of the cloud server or the storage
 * device, with its parameters read from the JSON body (and its "data"), a form body or the query,
 * and the {code, info, data} replies that the app reads. JDK only.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Call {

    public final HttpExchange exchange;
    public final String method;
    public final String path;
    /** The body as it came. */
    public final byte[] bytes;
    public final String body;
    /** The JSON body, or an empty map. */
    public final Map<String, Object> json;
    /** The envelope's "data" (a device command's parameters), or the JSON body itself. */
    public final Map<String, Object> data;
    /** Query and form parameters. */
    public final Map<String, String> form = new LinkedHashMap<>();
    /** The account of the session cookie (cloud), set by the cloud before a handler runs. */
    public Cloud.Account account;
    /** The device the request is for (the envelope's deviceId, else the first), set by the device server. */
    public Device device;
    /** Headers the handler wants on its answer, e.g. Set-Cookie. */
    public final Map<String, String> answerHeaders = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(out);
        }
        bytes = out.toByteArray();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        body = type.contains("multipart") ? "" : new String(bytes, StandardCharsets.UTF_8);
        json = Json.object(body);
        Object d = json.get("data");
        if (d instanceof String && ((String) d).trim().startsWith("{")) d = Json.parse((String) d);
        data = d instanceof Map ? (Map<String, Object>) d : json;
        readForm(exchange.getRequestURI().getRawQuery());
        if (json.isEmpty() && type.contains("x-www-form-urlencoded")) readForm(body);
    }

    private void readForm(String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The device command's name ("cmdName" of the envelope), or null. */
    public String cmdName() {
        Object name = json.get("cmdName");
        return name == null ? null : name.toString();
    }

    /** A parameter by name: the envelope's data, the JSON body, then the query or form; null if none. */
    public String param(String name) {
        Object value = data.containsKey(name) ? data.get(name) : json.get(name);
        if (value == null) value = form.get(name);
        if (value == null) return null;
        if (value instanceof Map || value instanceof List) return Json.write(value);
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) return String.valueOf(((Double) value).longValue());
        return value.toString();
    }

    public String param(String name, String otherwise) {
        String value = param(name);
        return value == null || value.isEmpty() ? otherwise : value;
    }

    public long number(String name, long otherwise) {
        String value = param(name);
        try {
            return value == null || value.isEmpty() ? otherwise : (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A parameter that is a JSON array (or a JSON text of one), as a list; empty if none. */
    @SuppressWarnings("unchecked")
    public List<Object> list(String name) {
        Object value = data.containsKey(name) ? data.get(name) : json.get(name);
        if (value == null && form.containsKey(name)) value = form.get(name);
        if (value instanceof String) value = Json.parse((String) value);
        return value instanceof List ? (List<Object>) value : new java.util.ArrayList<>();
    }

    /** The value of a cookie of the request, or null. */
    public String cookie(String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
        }
        return null;
    }

    /** {"code":1,"info":"","data":data} */
    public static String ok(Object data) {
        return Json.write(Json.map("code", 1, "info", "", "data", data == null ? "" : data));
    }

    /** {"code":code,"info":info,"data":""} */
    public static String fail(int code, String info) {
        return Json.write(Json.map("code", code, "info", info, "data", ""));
    }

    /** {"code":code,"info":info,"data":info}, for the pages that show a refusal's data */
    public static String refuse(int code, String info) {
        return Json.write(Json.map("code", code, "info", info, "data", info));
    }
}
