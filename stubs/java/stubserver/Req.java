// Stands in for the venue backend's request handling: one parsed request of the app (path, parameters, access token).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app sends parameters as a query string (GET), a form body (Retrofit @FieldMap), a JSON body
 * (Volley's requestJson) or multipart parts; all of them land in one map. List parameters come as
 * "key[0]", "key[1]" (Retrofit) or "key[1]" (Volley GET) or a JSON array.
 */
final class Req {
    final String method;
    final String path;
    final String[] segs;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final String token;
    /** This server's API address as the app called it, e.g. http://127.0.0.1:8089/api/. */
    final String base;
    private JsonObject json;
    private final Store store;

    Req(HttpExchange exchange, Store store) throws IOException {
        this.store = store;
        method = exchange.getRequestMethod();
        String raw = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
        if (raw.startsWith("/")) raw = raw.substring(1);
        if (raw.startsWith("api/")) raw = raw.substring(4);
        if (raw.endsWith("/")) raw = raw.substring(0, raw.length() - 1);
        path = decode(raw);
        segs = path.split("/");
        parseForm(exchange.getRequestURI().getRawQuery());
        String header = exchange.getRequestHeaders().getFirst("access_token");
        token = header == null || header.isEmpty() ? null : header;
        base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/";

        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0) return;
        String text = new String(body, StandardCharsets.UTF_8);
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type != null && type.contains("json") || text.trim().startsWith("{")) {
            json = new JsonParser().parse(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonArray()) {
                    JsonArray a = v.getAsJsonArray();
                    for (int i = 0; i < a.size(); i++) params.put(e.getKey() + "[" + i + "]", Store.text(a.get(i)));
                } else {
                    params.put(e.getKey(), Store.text(v));
                }
            }
        } else {
            parseForm(text);
        }
    }

    // ---- parameters

    boolean has(String key) {
        String v = params.get(key);
        return v != null && !v.isEmpty() && !v.equals("null");
    }

    String str(String key) {
        if (!has(key)) throw new ApiException(422, "Missing parameter", "The parameter " + key + " is required.");
        return params.get(key);
    }

    String str(String key, String fallback) {
        return has(key) ? params.get(key) : fallback;
    }

    int integer(String key) {
        try {
            return (int) Double.parseDouble(str(key));
        } catch (NumberFormatException e) {
            throw new ApiException(422, "Invalid parameter", "The parameter " + key + " must be a number.");
        }
    }

    int integer(String key, int fallback) {
        return has(key) ? integer(key) : fallback;
    }

    boolean flag(String key) {
        String v = str(key, "0");
        return v.equals("1") || v.equalsIgnoreCase("true");
    }

    /** Values of key[0], key[1]... or key[1], key[2]... in index order. */
    List<String> list(String key) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i <= 50; i++) {
            String v = params.get(key + "[" + i + "]");
            if (v != null) out.add(v);
        }
        return out;
    }

    /** A JSON array of the body (Volley sends lists of maps this way). */
    JsonArray array(String key) {
        if (json != null && json.has(key) && json.get(key).isJsonArray()) return json.getAsJsonArray(key);
        throw new ApiException(422, "Missing parameter", "The parameter " + key + " is required.");
    }

    /** Path segment i, e.g. the id in bookings/get/{id}. */
    int segInt(int i) {
        try {
            return Integer.parseInt(segs[i]);
        } catch (RuntimeException e) {
            throw new ApiException(404, "Not Found", "No such resource " + path);
        }
    }

    // ---- auth

    /** The signed-in user that the access_token header names; refused with 401 otherwise. */
    JsonObject user() {
        JsonObject user = token == null ? null : store.userForToken(token);
        if (user == null) throw new ApiException(401, "Unauthorized", "A valid access token is required.");
        return user;
    }

    int userId() {
        return Store.i(user(), "user_id");
    }

    // ---- parsing

    private void parseForm(String query) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) params.put(decode(pair), "");
            else params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(head, "name");
            if (name == null) continue;
            if (attr(head, "filename") != null) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        if (at < 0) at = head.indexOf(";" + name + "=\"");
        if (at < 0) return null;
        int start = at + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
