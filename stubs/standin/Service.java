/*
 * Stand-in (not the vendor's code): the HTTP side shared by the stand-ins of the cloud server and
 * the storage device: a server on 127.0.0.1 that hands each request to the handler registered for
 * it and sends the handler's answer. JDK only (com.sun.net.httpserver).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public abstract class Service {

    /** Answers one request: a JSON text, a byte[] or a Path (sent as the file's bytes, with Range), or null for 404. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    protected final HttpServer server;
    /** Handlers by the end of the request's path. */
    protected final Map<String, Handler> paths = new ConcurrentHashMap<>();

    protected Service(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                Call call = new Call(exchange);
                send(exchange, call, dispatch(call));
            } catch (Exception e) {
                e.printStackTrace();
                byte[] out = Call.fail(-1, String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, out.length);
                exchange.getResponseBody().write(out);
            } finally {
                exchange.close();
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Registers the handler of the requests whose path ends with pathEnd. */
    public void path(String pathEnd, Handler handler) {
        paths.put(pathEnd, handler);
    }

    /** The handler whose path end matches the request's path the longest, or null. */
    protected Handler byPath(String path) {
        Handler found = null;
        int length = -1;
        for (Map.Entry<String, Handler> e : paths.entrySet()) {
            if (path.endsWith(e.getKey()) && e.getKey().length() > length) {
                found = e.getValue();
                length = e.getKey().length();
            }
        }
        return found;
    }

    protected abstract Object dispatch(Call call) throws Exception;

    private static void send(HttpExchange exchange, Call call, Object answer) throws IOException {
        call.answerHeaders.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        if (answer instanceof Path) {
            Path file = (Path) answer;
            long size = Files.size(file);
            long from = 0;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                String start = range.substring(6, range.indexOf('-') < 0 ? range.length() : range.indexOf('-'));
                if (!start.isEmpty()) from = Math.min(size, Long.parseLong(start));
            }
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
            if (from > 0) exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, size - from == 0 ? -1 : size - from);
            try (InputStream in = Files.newInputStream(file); OutputStream out = exchange.getResponseBody()) {
                in.skip(from);
                in.transferTo(out);
            }
            return;
        }
        byte[] out;
        if (answer instanceof byte[]) {
            out = (byte[]) answer;
            if (!exchange.getResponseHeaders().containsKey("Content-Type")) exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        } else {
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        }
        exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
