// Stands in for the venue's backend API (which can't be had): an HTTP server on 127.0.0.1 serving the paths the app calls.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every answer is the envelope the app reads: {"status":{"code","message"},"response":...}. Errors
 * travel in that envelope with HTTP 200, as APIService and PlainJsonResponseConverter expect; an
 * unknown path is a plain HTTP 404.
 */
public class StubApiServer {

    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_DATA_FILE = "stubs/api-data.json";

    /** A handler returns the "response" part of the envelope or throws ApiException. */
    public interface Handler {
        JsonElement handle(Req req);
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor;
    final Store store;

    private StubApiServer(int port, String dataFile) throws IOException {
        store = Store.load(dataFile);
        AuthApi.register(this);
        VenueApi.register(this);
        MemberApi.register(this);
        ProfileApi.register(this);
        BookingApi.register(this);
        FeedApi.register(this);
        MoneyApi.register(this);
        TeamApi.register(this);
        PresenceApi.register(this);
        ConnectApi.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.createContext("/api/pictures/", this::picture);
        executor = Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "stub-api");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.start();
    }

    public static StubApiServer start(int port) throws IOException {
        return start(port, DEFAULT_DATA_FILE);
    }

    public static StubApiServer start(int port, String dataFile) throws IOException {
        return new StubApiServer(port, dataFile);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String dataFile = args.length > 1 ? args[1] : DEFAULT_DATA_FILE;
        start(port, dataFile);
        System.out.println("Stub API server on http://127.0.0.1:" + port + "/api/ (data " + dataFile + ")");
    }

    /** A pattern is a normalized path where "*" stands for one segment, e.g. "bookings/get/*". */
    void on(String pattern, Handler handler) {
        routes.put(pattern, handler);
    }

    private Handler find(String path) {
        Handler exact = routes.get(path);
        if (exact != null) return exact;
        String[] segs = path.split("/");
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            String[] pat = route.getKey().split("/");
            if (pat.length != segs.length) continue;
            boolean match = true;
            for (int i = 0; i < pat.length && match; i++) {
                match = pat[i].equals("*") || pat[i].equals(segs[i]);
            }
            if (match) return route.getValue();
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int httpCode = 200;
        JsonObject envelope;
        try {
            Req req = new Req(exchange, store);
            Handler handler = find(req.path);
            if (handler == null) {
                httpCode = 404;
                envelope = envelope(404, "Not Found", message("No endpoint " + req.path));
            } else {
                JsonElement response;
                synchronized (store) {
                    response = handler.handle(req);
                }
                envelope = envelope(200, "OK", response == null ? JsonNull.INSTANCE : response);
            }
        } catch (ApiException e) {
            envelope = envelope(e.code, e.getMessage(), message(e.detail));
        } catch (RuntimeException e) {
            e.printStackTrace();
            envelope = envelope(500, "Internal Server Error", message(String.valueOf(e)));
        }
        byte[] body = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpCode, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** An uploaded picture (users/picture/mobile) as its image file; an unknown one is a plain 404. */
    private void picture(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().replaceAll(".*/", "");
        JsonObject picture;
        synchronized (store) {
            picture = id.matches("\\d+") ? store.find("pictures", "picture_id", Integer.parseInt(id)) : null;
        }
        if (picture == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Base64.getMimeDecoder().decode(Store.s(picture, "file"));
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject envelope(int code, String message, JsonElement response) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        JsonObject envelope = new JsonObject();
        envelope.add("status", status);
        envelope.add("response", response);
        return envelope;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }
}
