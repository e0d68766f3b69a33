// Stands in for the venue backend's database: in-memory tables seeded from stubs/api-data.json, kept for the run only.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each top-level array of the data file becomes a table of JSON records that already use the
 * app's key names; "venue" and "profile_fields" are single values. Handlers read and change the
 * records in place, under the server's lock.
 */
final class Store {
    final JsonObject venue;
    final JsonArray profileFields;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private int nextId = 9000;

    private Store(JsonObject data) {
        resolveDates(data, today());
        venue = data.getAsJsonObject("venue");
        profileFields = data.has("profile_fields") ? data.getAsJsonArray("profile_fields") : new JsonArray();
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (!e.getValue().isJsonArray() || e.getKey().equals("profile_fields")) continue;
            List<JsonObject> rows = table(e.getKey());
            for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
        }
    }

    /** The file may start with "//" comment lines; Gson's lenient reader skips them. */
    static Store load(String file) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
            return new Store(new JsonParser().parse(reader).getAsJsonObject());
        }
    }

    // ---- tables

    List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    JsonObject find(String table, String key, int id) {
        for (JsonObject row : table(table)) if (i(row, key) == id) return row;
        return null;
    }

    JsonObject get(String table, String key, int id) {
        JsonObject row = find(table, key, id);
        if (row == null) throw new ApiException(404, "Not Found", "No " + table + " record with " + key + " " + id + ".");
        return row;
    }

    List<JsonObject> where(String table, String key, int id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) if (i(row, key) == id) out.add(row);
        return out;
    }

    int nextId() {
        return ++nextId;
    }

    int venueId() {
        return i(venue, "venue_id");
    }

    // ---- users and tokens

    JsonObject user(int userId) {
        return get("users", "user_id", userId);
    }

    JsonObject userByEmail(String email) {
        for (JsonObject u : table("users")) if (s(u, "email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    JsonObject userByMember(int memberId) {
        return get("users", "member_id", memberId);
    }

    String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, i(user, "user_id"));
        return token;
    }

    void dropToken(String token) {
        tokens.remove(token);
    }

    JsonObject userForToken(String token) {
        Integer id = tokens.get(token);
        return id == null ? null : find("users", "user_id", id);
    }

    // ---- JSON helpers

    static int i(JsonObject o, String key) {
        return i(o, key, -1);
    }

    static int i(JsonObject o, String key, int fallback) {
        JsonElement v = o == null ? null : o.get(key);
        if (v == null || v.isJsonNull()) return fallback;
        try {
            return (int) v.getAsDouble();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static double d(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v == null || !v.isJsonPrimitive() ? 0 : v.getAsDouble();
    }

    static String s(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v == null || v.isJsonNull() ? "" : text(v);
    }

    static boolean b(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        if (v == null || v.isJsonNull()) return false;
        String t = text(v);
        return t.equals("1") || t.equalsIgnoreCase("true");
    }

    static String text(JsonElement v) {
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    static boolean contains(JsonArray a, int value) {
        for (JsonElement e : a) if (e.getAsInt() == value) return true;
        return false;
    }

    static void remove(JsonArray a, int value) {
        for (int k = a.size() - 1; k >= 0; k--) if (a.get(k).getAsInt() == value) a.remove(k);
    }

    static JsonArray array(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    /** obj("a", 1, "b", "x") builds {"a":1,"b":"x"}; a null value becomes JSON null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], json(kv[k + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    // ---- time

    /**
     * A date of the data file: "today", "today-13 10:00", "today+28 thu 10:00" (days from the day
     * the server starts, then on to the weekday named, at that time in UTC).
     */
    private static final Pattern DAY = Pattern.compile("today([+-]\\d+)?(?: (sun|mon|tue|wed|thu|fri|sat))?(?: (\\d+):(\\d+))?");

    private static Calendar today() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        c.setTimeInMillis(System.currentTimeMillis() / 86400000L * 86400000L);
        return c;
    }

    /** Replaces each such date of the tree with its epoch seconds. */
    private static JsonElement resolveDates(JsonElement e, Calendar today) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) f.setValue(resolveDates(f.getValue(), today));
        } else if (e.isJsonArray()) {
            for (int k = 0; k < e.getAsJsonArray().size(); k++) e.getAsJsonArray().set(k, resolveDates(e.getAsJsonArray().get(k), today));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = DAY.matcher(e.getAsString());
            if (!m.matches()) return e;
            Calendar c = (Calendar) today.clone();
            c.add(Calendar.DATE, m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
            while (m.group(2) != null && !c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US).equalsIgnoreCase(m.group(2))) {
                c.add(Calendar.DATE, 1);
            }
            if (m.group(3) != null) c.add(Calendar.MINUTE, Integer.parseInt(m.group(3)) * 60 + Integer.parseInt(m.group(4)));
            return new JsonPrimitive(c.getTimeInMillis() / 1000L);
        }
        return e;
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /** The app's SERVER_DATE_FORMATTER pattern, e.g. 2026-12-15T09:30:00+0000. */
    static String serverDate(long seconds, TimeZone zone) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(zone);
        return f.format(new java.util.Date(seconds * 1000L));
    }

    static int parseServerDate(String text) {
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String p : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                if (!p.contains("Z") && !p.contains("X")) f.setTimeZone(TimeZone.getTimeZone("UTC"));
                return (int) (f.parse(text).getTime() / 1000L);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        throw new ApiException(422, "Invalid parameter", "Unreadable date " + text + ".");
    }
}
