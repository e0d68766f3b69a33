// Stands in for the venue backend's people paths: profiles, member records, searches, favourites, notifications and custom properties.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;

final class ProfileApi {
    private ProfileApi() {
    }

    /** Profile fields a user may change through users/update. */
    private static final String[] EDITABLE = {"name", "surname", "city", "country", "phone", "company", "title", "bio",
            "profession", "education", "dob", "newsletter", "timezone", "skype", "facebook", "linkedin", "google",
            "twitter", "website"};

    static void register(StubApiServer server) {
        Store store = server.store;

        server.on("users/get/*", r -> {
            r.user();
            return Views.userDetail(store, store.user(r.segInt(2)));
        });

        // Both the short form (name..title) and the full profile form; skills come as a list.
        server.on("users/update", r -> {
            JsonObject user = r.user();
            for (String f : EDITABLE) if (r.params.containsKey(f)) user.addProperty(f, r.str(f, ""));
            List<String> skills = r.list("skills");
            if (!skills.isEmpty() || r.params.containsKey("skills")) {
                user.addProperty("skills", skills.isEmpty() ? r.str("skills", "") : String.join(",", skills));
            }
            return Views.userDetail(store, user);
        });

        // The photo arrives as Base64 text; it is kept, and this server serves it at pictures/{id} (StubApiServer.picture).
        server.on("users/picture/mobile", r -> {
            JsonObject user = r.user();
            JsonObject picture = obj("picture_id", store.nextId(), "user_id", i(user, "user_id"), "file", r.str("file"));
            store.table("pictures").add(picture);
            String url = r.base + "pictures/" + i(picture, "picture_id");
            for (String f : new String[]{"image", "round_image", "large_image", "xlarge_image"}) user.addProperty(f, url);
            return obj("picture_url", url, "images", obj("xlarge", url));
        });

        // Looked up by exact email, also before login (LoginFlowUtil's create-account page).
        server.on("users", r -> {
            JsonArray out = new JsonArray();
            JsonObject u = store.userByEmail(r.str("email"));
            if (u != null) out.add(summary(u));
            return out;
        });

        server.on("members", r -> {
            r.user();
            String search = r.str("search", "").toLowerCase();
            JsonArray out = new JsonArray();
            for (JsonObject u : store.table("users")) {
                if (i(u, "member_id") <= 0 || r.has("status") && i(u, "member_status", 1) != r.integer("status")) continue;
                String name = (s(u, "name") + " " + s(u, "surname") + " " + s(u, "email")).toLowerCase();
                if (name.contains(search)) out.add(summary(u));
            }
            return out;
        });

        server.on("members/get/*", r -> {
            JsonObject user = r.user();
            JsonObject member = store.userByMember(r.segInt(2));
            if (i(member, "member_id") != i(user, "member_id")) {
                JsonObject pub = Views.member(store, member);
                pub.remove("plans");
                pub.remove("membership_status");
                return pub;
            }
            return Views.member(store, member);
        });

        server.on("members/update", r -> {
            JsonObject user = MoneyApi.own(store, r.user(), r.integer("member_id"));
            if (r.has("status")) user.addProperty("member_status", r.integer("status"));
            if (r.has("anonymous")) user.addProperty("anonymous", r.integer("anonymous"));
            if (r.has("list_on_directory")) user.addProperty("list_on_directory", r.integer("list_on_directory"));
            return Views.member(store, user);
        });

        // users/me/?scope=favourites or ?scope=verification.
        server.on("users/me", r -> {
            JsonObject user = r.user();
            if ("verification".equals(r.str("scope", ""))) {
                return obj("message", Store.b(user, "mobile_verified") ? "Verified" : "Unauthorized");
            }
            JsonObject o = Views.userDetail(store, user);
            o.add("favourites", favourites(store, user));
            return o;
        });

        server.on("users/favourites/get", r -> obj("favourites", favourites(store, r.user())));

        server.on("users/favourites/add", r -> {
            JsonObject user = r.user();
            int wsId = i(store.get("workspaces", "ws_id", r.integer("ws_id")), "ws_id");
            if (!Store.contains(Store.arr(user, "favourites"), wsId)) Store.arr(user, "favourites").add(wsId);
            return obj("favourites", favourites(store, user));
        });

        server.on("users/favourites/delete", r -> {
            JsonObject user = r.user();
            Store.remove(Store.arr(user, "favourites"), r.integer("ws_id"));
            return obj("favourites", favourites(store, user));
        });

        server.on("users/notifications/getSettings", r -> {
            JsonObject user = r.user();
            JsonObject member = new JsonObject();
            for (JsonObject type : store.table("notification_types")) {
                JsonObject item = Store.copy(type);
                item.addProperty("status", i(settings(user), s(type, "type_id"), 1));
                item.addProperty("hidden", i(type, "hidden", 0));
                member.add(s(type, "type_id"), item);
            }
            return obj("notifications", obj("member", member));
        });

        server.on("users/notifications/set", r -> {
            JsonObject user = r.user();
            JsonObject type = store.get("notification_types", "type_id", r.integer("type_id"));
            settings(user).addProperty(s(type, "type_id"), r.integer("status"));
            return obj("type_id", i(type, "type_id"), "status", r.integer("status"));
        });

        server.on("users/availableSkills", r -> {
            r.user();
            String search = r.str("search", "").toLowerCase();
            Map<String, Integer> counts = new TreeMap<>();
            for (JsonObject u : store.table("users")) {
                for (String skill : s(u, "skills").split(",")) {
                    if (!skill.trim().isEmpty()) counts.merge(skill.trim(), 1, Integer::sum);
                }
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                if (out.size() < r.integer("limit", 20) && e.getKey().toLowerCase().contains(search)) {
                    out.add(obj("skill", e.getKey(), "count", e.getValue()));
                }
            }
            return out;
        });

        // Custom properties of a member, grouped; only public ones when is_public=1.
        server.on("properties/values", r -> properties(store, r, false));
        server.on("properties/display", r -> properties(store, r, true));

        server.on("properties/saveValue", r -> {
            JsonObject user = r.user();
            JsonObject property = store.get("properties", "property_id", r.integer("property_id"));
            int referenceId = -1;
            JsonArray values = new JsonArray();
            for (int k = 0; r.params.containsKey("values[" + k + "][property_id]"); k++) {
                String at = "values[" + k + "]";
                referenceId = r.integer(at + "[reference_id]");
                int optionId = r.integer(at + "[property_option_id]", -1);
                String value = r.str(at + "[value]", "");
                if (optionId > 0) {
                    for (JsonElement o : Store.arr(property, "options")) {
                        if (i(o.getAsJsonObject(), "property_option_id") == optionId) value = s(o.getAsJsonObject(), "value");
                    }
                }
                values.add(obj("property_value_id", store.nextId(), "property_id", i(property, "property_id"),
                        "reference_id", referenceId, "property_option_id", optionId, "value", value));
            }
            if (referenceId != i(user, "member_id") && referenceId != i(user, "user_id")) {
                throw new ApiException(403, "Forbidden", "You can only change your own details.");
            }
            int ref = referenceId;
            store.table("property_values").removeIf(v -> i(v, "property_id") == i(property, "property_id") && i(v, "reference_id") == ref);
            for (JsonElement v : values) store.table("property_values").add(v.getAsJsonObject());
            return obj("saved", values.size());
        });
    }

    private static JsonObject summary(JsonObject u) {
        return obj("user_id", i(u, "user_id"), "member_id", i(u, "member_id"), "name", s(u, "name"),
                "surname", s(u, "surname"), "email", s(u, "email"), "title", s(u, "title"), "city", s(u, "city"),
                "country", s(u, "country"), "image", s(u, "image"), "large_image", s(u, "large_image"),
                "status", i(u, "member_status", 1));
    }

    private static JsonArray favourites(Store store, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement id : Store.arr(user, "favourites")) {
            JsonObject ws = store.find("workspaces", "ws_id", id.getAsInt());
            if (ws != null) out.add(ws);
        }
        return out;
    }

    private static JsonObject settings(JsonObject user) {
        if (!user.has("notification_settings")) user.add("notification_settings", new JsonObject());
        return user.getAsJsonObject("notification_settings");
    }

    /**
     * Groups of the reference type with the public (is_public=1) or private properties and the
     * values of the reference (a member id); private values only for the member's own id.
     */
    private static JsonArray properties(Store store, Req r, boolean simple) {
        JsonObject user = r.user();
        String type = r.str("reference_type", "venues_members");
        int referenceId = r.integer("reference_id");
        boolean onlyPublic = r.flag("is_public");
        if (!onlyPublic && referenceId != i(user, "member_id") && referenceId != i(user, "user_id")) {
            throw new ApiException(403, "Forbidden", "Private details belong to their member.");
        }
        JsonArray out = new JsonArray();
        for (JsonObject group : store.table("property_groups")) {
            if (!type.equals(s(group, "reference_type"))) continue;
            JsonArray props = new JsonArray();
            for (JsonObject p : store.where("properties", "property_group_id", i(group, "property_group_id"))) {
                if (onlyPublic != Store.b(p, "is_public")) continue;
                if ("true".equals(r.str("required", "")) && !Store.b(p, "required")) continue;
                JsonArray values = new JsonArray();
                StringBuilder text = new StringBuilder();
                for (JsonObject v : store.where("property_values", "property_id", i(p, "property_id"))) {
                    if (i(v, "reference_id") != referenceId) continue;
                    values.add(v);
                    text.append(text.length() > 0 ? ", " : "").append(s(v, "value"));
                }
                if (simple) {
                    if (text.length() > 0) props.add(obj("label", s(p, "label"), "description", s(p, "description"), "value", text.toString()));
                } else {
                    JsonObject o = Store.copy(p);
                    o.add("values", values);
                    o.addProperty("option_count", Store.arr(p, "options").size());
                    props.add(o);
                }
            }
            if (simple && props.size() == 0) continue;
            JsonObject g = simple ? obj("label", s(group, "label")) : Store.copy(group);
            g.add("properties", props);
            out.add(g);
        }
        return out;
    }
}
