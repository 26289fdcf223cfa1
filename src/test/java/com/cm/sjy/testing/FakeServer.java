package com.cm.sjy.testing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * A cloud server or a device on 127.0.0.1 for the tests: answers each request whose path ends with
 * a registered name with the registered JSON (or the function's answer to the request), 404 else,
 * and keeps every request it got. {@link #cloud()} and {@link #device()} listen where the build
 * points the app (sjy.server.url, sjy.device.url in pom.xml); each call starts them afresh.
 */
public class FakeServer {

    public static FakeServer cloud() throws IOException {
        return new FakeServer(System.getProperty("sjy.server.url"));
    }

    public static FakeServer device() throws IOException {
        return new FakeServer(System.getProperty("sjy.device.url"));
    }

    /** One request as the server got it. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final Map<String, List<String>> headers;

        Request(HttpExchange exchange, String body) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            headers = exchange.getRequestHeaders();
            this.body = body;
        }

        /** The "cmdName" of the JSON body, or null. */
        public String cmdName() {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"cmdName\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
            return m.find() ? m.group(1) : null;
        }
    }

    private final HttpServer server;
    private final Map<String, Function<Request, String>> answers = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    /** Listens at the url's port; one server a port for the whole run, answering for the newest FakeServer. */
    private FakeServer(String url) throws IOException {
        String key = "sjy.test.server." + url;
        HttpServer running = (HttpServer) System.getProperties().get(key);
        if (running == null) {
            running = HttpServer.create(new InetSocketAddress("127.0.0.1", java.net.URI.create(url).getPort()), 0);
            running.start();
            System.getProperties().put(key, running);
        } else {
            running.removeContext("/");
        }
        server = running;
        server.createContext("/", this::handle);
    }

    /** "http://127.0.0.1:port" */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public FakeServer answer(String pathEnd, String json) {
        answers.put(pathEnd, request -> json);
        return this;
    }

    public FakeServer answer(String pathEnd, Function<Request, String> answer) {
        answers.put(pathEnd, answer);
        return this;
    }

    /**
     * Answers the device command of that name (the "cmdName" of a request's JSON body), on any
     * path: the device's own address or the cloud's relay.
     */
    public FakeServer command(String cmdName, String json) {
        answers.put("cmd:" + cmdName, request -> json);
        return this;
    }

    /** Answers the device command of that name with the function's answer to the request. */
    public FakeServer command(String cmdName, Function<Request, String> answer) {
        answers.put("cmd:" + cmdName, answer);
        return this;
    }

    /** The requests that carry the device command of that name. */
    public List<Request> commands(String cmdName) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests()) {
            if (cmdName.equals(r.cmdName())) list.add(r);
        }
        return list;
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests whose path ends with the name. */
    public List<Request> requests(String pathEnd) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests()) {
            if (r.path.endsWith(pathEnd)) list.add(r);
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(bytes);
        }
        Request request = new Request(exchange, bytes.toString(StandardCharsets.UTF_8));
        requests.add(request);
        Function<Request, String> answer = null;
        synchronized (answers) {
            for (Map.Entry<String, Function<Request, String>> e : answers.entrySet()) {
                if (request.path.endsWith(e.getKey())) answer = e.getValue();
            }
            Function<Request, String> command = answers.get("cmd:" + request.cmdName());
            if (command != null) answer = command;
        }
        String body = answer == null ? null : answer.apply(request);
        byte[] out = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
