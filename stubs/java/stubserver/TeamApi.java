// Stands in for the venue backend's team paths: creating, editing and deleting teams, their people, admins and logo.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;

/**
 * A team record holds the Organization fields plus "people" and "admins" (user ids). A person's
 * people_id is org_id * 100000 + user_id.
 */
final class TeamApi {
    private TeamApi() {
    }

    private static final String[] FIELDS = {"name", "profile", "address", "address2", "city", "postcode", "country",
            "tax_number", "website", "twitter", "facebook", "industry", "hq_city"};

    static void register(StubApiServer server) {
        Store store = server.store;

        // The creator becomes the team's first member and admin.
        server.on("venues/organizations/create", r -> {
            JsonObject user = r.user();
            String name = r.str("name").trim();
            for (JsonObject t : store.table("teams")) {
                if (s(t, "name").equalsIgnoreCase(name)) throw new ApiException(409, "Name taken", "A team with this name already exists.");
            }
            JsonObject team = obj("org_id", store.nextId(), "name", name, "status", "1", "created", String.valueOf(Store.now()),
                    "membership_status", "1", "has_logo", "0", "logo", "", "people", new JsonArray(), "admins", new JsonArray());
            Store.arr(team, "people").add(i(user, "user_id"));
            Store.arr(team, "admins").add(i(user, "user_id"));
            store.table("teams").add(team);
            return obj("organization", Views.team(store, team, user));
        });

        server.on("organizations/update", r -> {
            JsonObject user = r.user();
            JsonObject team = admin(store, user, r.integer("org_id"));
            for (String f : FIELDS) if (r.params.containsKey(f)) team.addProperty(f, r.str(f, ""));
            if (r.params.containsKey("specialties")) {
                JsonArray specialties = new JsonArray();
                for (String sp : r.str("specialties", "").split(",")) if (!sp.trim().isEmpty()) specialties.add(sp.trim());
                team.add("specialties", specialties);
            }
            return obj("organization", Views.team(store, team, user));
        });

        server.on("organizations/delete", r -> {
            JsonObject team = admin(store, r.user(), r.integer("org_id"));
            store.table("teams").remove(team);
            return obj("deleted", true);
        });

        // Multipart from APIService: org_id and the image part "file".
        server.on("organizations/upload/logo", r -> {
            JsonObject team = admin(store, r.user(), r.integer("org_id"));
            byte[] logo = r.files.get("file");
            if (logo == null || logo.length == 0) throw new ApiException(422, "Missing image", "No logo image was sent.");
            team.addProperty("has_logo", "1");
            team.addProperty("logo_bytes", logo.length);
            return obj("logo_url", s(team, "logo"), "size", logo.length);
        });

        server.on("organizations/people/organization", r -> {
            JsonObject user = r.user();
            JsonObject team = store.get("teams", "org_id", r.integer("org_id"));
            member(team, user);
            JsonArray people = new JsonArray();
            for (JsonElement id : Store.arr(team, "people")) {
                JsonObject u = store.find("users", "user_id", id.getAsInt());
                if (u == null) continue;
                people.add(obj("user_id", i(u, "user_id"), "org_id", i(team, "org_id"), "people_id", peopleId(team, u),
                        "name", s(u, "name"), "surname", s(u, "surname"), "email", s(u, "email"),
                        "status", i(u, "member_status", 1), "image", s(u, "image"), "large_image", s(u, "large_image"),
                        "admin", Views.isAdmin(team, u) ? 1 : 0));
            }
            return obj("people", people);
        });

        // "users": [{user_id, registered} or {email, name, surname}]; unknown emails get an invited account.
        server.on("organizations/people/invite", r -> {
            JsonObject team = admin(store, r.user(), r.integer("org_id"));
            JsonArray users = r.array("users");
            JsonArray added = new JsonArray();
            for (JsonElement e : users) {
                JsonObject invitee = e.getAsJsonObject();
                JsonObject u = i(invitee, "user_id") > 0 ? store.user(i(invitee, "user_id")) : store.userByEmail(s(invitee, "email"));
                if (u == null) {
                    if (s(invitee, "email").isEmpty()) throw new ApiException(422, "Missing email", "An invitee needs an email address.");
                    u = obj("user_id", store.nextId(), "member_id", store.nextId(), "email", s(invitee, "email"),
                            "name", s(invitee, "name"), "surname", s(invitee, "surname"), "password", "",
                            "status", "2", "member_status", 2, "created", String.valueOf(Store.now()));
                    store.table("users").add(u);
                }
                if (!Store.contains(Store.arr(team, "people"), i(u, "user_id"))) {
                    Store.arr(team, "people").add(i(u, "user_id"));
                    added.add(i(u, "user_id"));
                }
            }
            return obj("org_id", i(team, "org_id"), "added", added);
        });

        server.on("organizations/people/delete", r -> {
            JsonObject user = r.user();
            int peopleId = r.integer("people_id");
            JsonObject team = store.get("teams", "org_id", peopleId / 100000);
            int userId = peopleId % 100000;
            if (userId != i(user, "user_id")) admin(store, user, i(team, "org_id"));
            if (!Store.contains(Store.arr(team, "people"), userId)) throw new ApiException(404, "Not Found", "No such team member.");
            Store.remove(Store.arr(team, "people"), userId);
            Store.remove(Store.arr(team, "admins"), userId);
            return obj("deleted", true);
        });

        server.on("organizations/admins/add", r -> {
            JsonObject team = admin(store, r.user(), r.integer("org_id"));
            int userId = r.integer("user_id");
            if (!Store.contains(Store.arr(team, "people"), userId)) throw new ApiException(404, "Not Found", "No such team member.");
            if (!Store.contains(Store.arr(team, "admins"), userId)) Store.arr(team, "admins").add(userId);
            return obj("admin", true);
        });

        server.on("organizations/admins/revoke", r -> {
            JsonObject team = admin(store, r.user(), r.integer("org_id"));
            if (Store.arr(team, "admins").size() <= 1) throw new ApiException(409, "Last admin", "A team keeps at least one admin.");
            Store.remove(Store.arr(team, "admins"), r.integer("user_id"));
            return obj("admin", false);
        });

        // The signed-in member shows or hides their own membership on the team directory.
        server.on("organizations/memberships/update", r -> {
            JsonObject user = r.user();
            JsonObject team = store.get("teams", "org_id", r.integer("org_id"));
            member(team, user);
            Store.remove(Store.arr(team, "unlisted"), i(user, "user_id"));
            if (r.integer("list_on_directory") == 0) Store.arr(team, "unlisted").add(i(user, "user_id"));
            return obj("org_id", i(team, "org_id"), "list_on_directory", r.integer("list_on_directory"));
        });

        // Every team of the venue with the members listed on the directory.
        server.on("organizations/directory", r -> {
            JsonObject user = r.user();
            JsonArray out = new JsonArray();
            for (JsonObject team : store.table("teams")) {
                JsonArray members = new JsonArray();
                for (JsonElement id : Store.arr(team, "people")) {
                    JsonObject u = store.find("users", "user_id", id.getAsInt());
                    if (u != null && Views.listed(team, u)) members.add(Views.directoryMember(store, u));
                }
                out.add(obj("organization", Views.team(store, team, user), "members", members));
            }
            return obj("organizations", out);
        });

        server.on("organizations/availableSpecialties", r -> {
            r.user();
            String search = r.str("search", "").toLowerCase();
            java.util.Map<String, Integer> counts = new java.util.TreeMap<>();
            for (JsonObject team : store.table("teams")) {
                for (JsonElement sp : Store.arr(team, "specialties")) counts.merge(sp.getAsString(), 1, Integer::sum);
            }
            JsonArray out = new JsonArray();
            for (java.util.Map.Entry<String, Integer> e : counts.entrySet()) {
                if (out.size() < r.integer("limit", 20) && e.getKey().toLowerCase().contains(search)) {
                    out.add(obj("specialty", e.getKey(), "count", e.getValue()));
                }
            }
            return out;
        });

        // The team with its people and memberships; "plans" lists its plans.
        server.on("organizations/get/*", r -> {
            JsonObject user = r.user();
            JsonObject team = store.get("teams", "org_id", r.segInt(2));
            JsonObject o = Views.team(store, team, user);
            JsonArray plans = new JsonArray();
            for (JsonObject sub : store.where("team_plans", "org_id", i(team, "org_id"))) plans.add(Views.memberPlan(store, sub));
            o.add("plans", plans);
            return o;
        });
    }

    static int peopleId(JsonObject team, JsonObject user) {
        return i(team, "org_id") * 100000 + i(user, "user_id");
    }

    private static void member(JsonObject team, JsonObject user) {
        if (!Store.contains(Store.arr(team, "people"), i(user, "user_id"))) {
            throw new ApiException(403, "Forbidden", "You are not a member of this team.");
        }
    }

    private static JsonObject admin(Store store, JsonObject user, int orgId) {
        JsonObject team = store.get("teams", "org_id", orgId);
        if (!Views.isAdmin(team, user)) throw new ApiException(403, "Forbidden", "Only a team admin can do this.");
        return team;
    }
}
