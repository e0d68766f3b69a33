// Stands in for the venue backend's venue paths: the venue, its locations, workspaces, filters and issue reports.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static stubserver.Store.d;
import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;

final class VenueApi {
    private VenueApi() {
    }

    static void register(StubApiServer server) {
        Store store = server.store;

        // The venue is public; "scope" adds its teams and plans.
        server.on("venues/get/*", r -> {
            if (r.segInt(2) != store.venueId()) throw new ApiException(404, "Not Found", "No venue " + r.segs[2] + ".");
            return venue(store, r.str("scope", "full"));
        });

        server.on("venues/options/profileFields", r -> obj("fields", store.profileFields));

        server.on("venues/mobile/getSettings", r -> store.venue.has("mobile_settings")
                ? store.venue.get("mobile_settings") : new JsonObject());

        server.on("locations", r -> {
            checkVenue(store, r);
            return Store.array(store.table("locations"));
        });

        server.on("locations/get/*", r -> store.get("locations", "location_id", r.segInt(2)));

        server.on("workspaces", r -> {
            checkVenue(store, r);
            return Store.array(store.table("workspaces"));
        });

        // The values the filter sheets offer, gathered from the location's workspaces of that kind.
        server.on("workspaces/filters", r -> {
            r.user();
            int locationId = r.integer("location_id");
            String bookedAs = r.str("booked_as", "room");
            TreeSet<Integer> capacity = new TreeSet<>();
            TreeSet<Integer> groupCapacity = new TreeSet<>();
            TreeSet<Double> price = new TreeSet<>();
            List<JsonObject> ws = new ArrayList<>();
            for (JsonObject w : store.where("workspaces", "location_id", locationId)) {
                if (!bookedAs.equals(s(w, "booked_as"))) continue;
                ws.add(w);
                capacity.add(i(w, "capacity", 1));
                price.add(d(w, "price_hour"));
            }
            for (JsonObject group : groups(store, ws)) groupCapacity.add(group.getAsJsonArray("workspaces").size());
            JsonArray cap = new JsonArray();
            capacity.forEach(cap::add);
            JsonArray grp = new JsonArray();
            groupCapacity.forEach(grp::add);
            JsonArray prices = new JsonArray();
            price.forEach(prices::add);
            return obj("filters", obj("capacity", cap, "group_capacity", grp, "price_hour", prices,
                    "amenities", amenities(ws)));
        });

        server.on("amenities/workspace", r -> {
            r.user();
            return amenities(store.table("workspaces"));
        });

        // Venue search of the container app: venues whose name contains the text.
        server.on("venues", r -> {
            String name = r.str("search_strict", "").toLowerCase();
            JsonArray out = new JsonArray();
            if (!name.isEmpty() && s(store.venue, "name").toLowerCase().contains(name)) out.add(listItem(store));
            return out;
        });

        server.on("members/memberships", r -> {
            JsonArray out = new JsonArray();
            JsonObject user = store.userByEmail(r.str("email"));
            if (user != null && i(user, "member_id") > 0) out.add(listItem(store));
            return obj("venues", out);
        });

        server.on("networks/venue", r -> {
            JsonObject v = venue(store, "full");
            v.add("locations", Store.array(store.table("locations")));
            JsonArray venues = new JsonArray();
            venues.add(v);
            return obj("network", obj("network_id", i(store.venue, "network_id", 0), "name", s(store.venue, "name"),
                    "venues", venues));
        });

        // The venues the signed-in user administers.
        server.on("venues/me", r -> {
            JsonArray out = new JsonArray();
            if (Store.contains(Store.arr(r.user(), "managed_venues"), store.venueId())) out.add(venue(store, "full"));
            return out;
        });

        server.on("venues/issues/create", r -> {
            JsonObject user = r.user();
            store.get("locations", "location_id", r.integer("location_id"));
            JsonObject issue = obj("issue_id", store.nextId(), "user_id", i(user, "user_id"),
                    "venue_id", r.integer("venue_id", store.venueId()), "location_id", r.integer("location_id"),
                    "ws_id", r.integer("ws_id", -1), "category1", r.str("category1"), "category2", r.str("category2", ""),
                    "notes", r.str("notes", ""), "has_image", r.files.containsKey("image"), "created", Store.now());
            store.table("issues").add(issue);
            return issue;
        });
    }

    static void checkVenue(Store store, Req r) {
        if (r.integer("venue_id", store.venueId()) != store.venueId()) {
            throw new ApiException(404, "Not Found", "No venue " + r.str("venue_id") + ".");
        }
    }

    static JsonObject venue(Store store, String scope) {
        JsonObject v = Store.copy(store.venue);
        v.remove("mobile_settings");
        JsonArray orgs = new JsonArray();
        for (JsonObject team : store.table("teams")) orgs.add(obj("org_id", i(team, "org_id"), "name", s(team, "name")));
        v.add("organizations", orgs);
        if (scope.contains("plans")) {
            JsonArray plans = new JsonArray();
            for (JsonObject plan : store.table("plans")) {
                if (i(plan, "private", 0) == 0) {
                    JsonObject p = Store.copy(plan);
                    p.addProperty("venue_id", store.venueId());
                    plans.add(p);
                }
            }
            v.add("plans", plans);
        }
        return v;
    }

    static JsonObject listItem(Store store) {
        JsonArray locations = new JsonArray();
        for (JsonObject l : store.table("locations")) {
            locations.add(obj("location_id", i(l, "location_id"), "name", s(l, "name"), "city", s(l, "city"),
                    "country", s(l, "country")));
        }
        return obj("venue_id", store.venueId(), "name", s(store.venue, "name"), "logo", s(store.venue, "logo"),
                "locations", locations);
    }

    static JsonArray amenities(List<JsonObject> workspaces) {
        JsonArray out = new JsonArray();
        TreeSet<Integer> seen = new TreeSet<>();
        for (JsonObject w : workspaces) {
            if (!w.has("amenities")) continue;
            for (JsonElement a : w.getAsJsonArray("amenities")) {
                if (seen.add(i(a.getAsJsonObject(), "amenity_id"))) out.add(a);
            }
        }
        return out;
    }

    /** Desks that share a "group_id" form a booking group (an area). */
    static List<JsonObject> groups(Store store, List<JsonObject> workspaces) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : workspaces) {
            int groupId = i(w, "group_id", 0);
            if (groupId <= 0) continue;
            JsonObject group = null;
            for (JsonObject g : out) if (i(g, "booking_group_id") == groupId) group = g;
            if (group == null) {
                JsonObject def = store.find("booking_groups", "booking_group_id", groupId);
                group = obj("booking_group_id", groupId, "name", def == null ? "Area " + groupId : s(def, "name"),
                        "workspaces", new JsonArray());
                out.add(group);
            }
            group.getAsJsonArray("workspaces").add(w);
        }
        return out;
    }
}
