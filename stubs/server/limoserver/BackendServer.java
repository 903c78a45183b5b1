// Stands in for the app's passenger back end, its directions service and the dispatcher's driver
// side: a small HTTP server on 127.0.0.1 that answers the app's requests from in-memory state.
package limoserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

/** /api/{action}, /maps/api/directions/json and /dispatch/{BookingId}/{state} answer 200 with JSON; /images/{name}.png. */
public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Backend backend;
    private final Path images;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer server;

    private BackendServer(int port) throws IOException {
        Path data = Path.of(System.getProperty("limoserver.data", "stubs/server/backend-data.json")).toAbsolutePath();
        backend = new Backend(JsonParser.parseString(Files.readString(data)).getAsJsonObject());
        images = data.resolveSibling("images");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8084);
        System.out.println("Back end at http://127.0.0.1:" + s.getPort() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String[] parts = path.split("/");
            if (path.startsWith("/images/")) {
                Path file = images.resolve(parts[parts.length - 1]);
                boolean found = parts.length == 3 && parts[2].matches("[\\w-]+\\.png") && Files.isRegularFile(file);
                send(ex, found ? 200 : 404, "image/png", found ? Files.readAllBytes(file) : new byte[0]);
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            JsonElement answer;
            try {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                if (parts.length == 3 && parts[1].equals("api")) answer = backend.handle(parts[2], q, base);
                else if (path.equals("/maps/api/directions/json"))
                    answer = Directions.route(backend.data.getAsJsonArray("Places"), Backend.s(q, "origin"), Backend.s(q, "destination"));
                else if (parts.length == 4 && parts[1].equals("dispatch")) answer = backend.dispatch(parts[2], parts[3], base);
                else answer = Backend.error("Unknown action");
            } catch (RuntimeException e) {
                answer = Backend.error(e instanceof IllegalArgumentException ? e.getMessage() : "Server error: " + e);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return q;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
