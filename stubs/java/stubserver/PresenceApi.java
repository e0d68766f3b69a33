// Stands in for the venue backend's presence paths: presence reports, where-am-I, and the admins' beacon and floor plan set-up.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static stubserver.Store.d;
import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;

/**
 * A report places the member at a location by a ranged beacon of one of its workspaces, else by
 * GPS within the location's radius, else by its Wi-Fi name; the last report decides presence.
 */
final class PresenceApi {
    private PresenceApi() {
    }

    static void register(StubApiServer server) {
        Store store = server.store;

        server.on("presence/store", r -> {
            JsonObject user = r.user();
            int locationId = locate(store, r);
            JsonObject report = obj("user_id", i(user, "user_id"), "device_id", r.str("device_id", ""),
                    "timestamp", r.integer("timestamp", Store.now()), "received", Store.now(), "location_id", locationId,
                    "battery_level", r.str("battery_level", ""), "bluetooth", r.integer("bluetooth", 0),
                    "wifi_name", r.str("wifi_name", ""), "beacons", r.list("beacons").size());
            store.table("presence").add(report);
            return obj("in_venue", locationId > 0, "location_id", locationId);
        });

        server.on("presence/whereami", r -> {
            JsonObject last = last(store, r.user());
            int locationId = last == null ? -1 : i(last, "location_id");
            return obj("in_venue", locationId > 0, "location_id", locationId);
        });

        // The next free beacon identity for a new workspace beacon of the venue.
        server.on("workspaces/beacons/next", r -> {
            venueAdmin(store, r.user());
            int minor = 1;
            for (JsonObject b : beacons(store)) minor = Math.max(minor, i(b, "minor") + 1);
            return obj("uuid", s(store.venue, "beacon_uuid"), "major", i(store.venue, "venue_id") % 65536, "minor", minor,
                    "name", "Beacon " + minor);
        });

        server.on("workspaces/beacons/add", r -> {
            venueAdmin(store, r.user());
            JsonObject ws = store.get("workspaces", "ws_id", r.integer("ws_id"));
            JsonObject beacon = obj("beacon_id", store.nextId(), "ws_id", i(ws, "ws_id"));
            fill(beacon, r);
            Store.arr(ws, "beacons").add(beacon);
            return beacon;
        });

        server.on("workspaces/beacons/update", r -> {
            venueAdmin(store, r.user());
            JsonObject beacon = beacon(store, r.integer("beacon_id"));
            if (r.has("ws_id") && r.integer("ws_id") != i(beacon, "ws_id")) {
                JsonObject to = store.get("workspaces", "ws_id", r.integer("ws_id"));
                removeBeacon(store, i(beacon, "beacon_id"));
                beacon.addProperty("ws_id", i(to, "ws_id"));
                Store.arr(to, "beacons").add(beacon);
            }
            fill(beacon, r);
            return beacon;
        });

        server.on("workspaces/beacons/delete", r -> {
            venueAdmin(store, r.user());
            beacon(store, r.integer("beacon_id"));
            removeBeacon(store, r.integer("beacon_id"));
            return obj("deleted", true);
        });

        server.on("venues/floorplans/get", r -> {
            r.user();
            JsonArray plans = new JsonArray();
            for (JsonObject f : store.where("floorplans", "location_id", r.integer("location_id"))) {
                JsonObject o = Store.copy(f);
                JsonArray placed = new JsonArray();
                for (JsonElement p : Store.arr(f, "beacons")) {
                    JsonObject spot = p.getAsJsonObject();
                    JsonObject b = findBeacon(store, i(spot, "beacon_id"));
                    if (b == null) continue;
                    JsonObject placedBeacon = Store.copy(b);
                    placedBeacon.addProperty("location_x", d(spot, "location_x"));
                    placedBeacon.addProperty("location_y", d(spot, "location_y"));
                    placed.add(placedBeacon);
                }
                o.add("beacons", placed);
                plans.add(o);
            }
            return obj("floorplans", plans);
        });

        server.on("venues/floorplans/addBeacon", r -> {
            venueAdmin(store, r.user());
            JsonObject plan = store.get("floorplans", "floorplan_id", r.integer("floorplan_id"));
            beacon(store, r.integer("beacon_id"));
            JsonArray spots = Store.arr(plan, "beacons");
            for (int k = spots.size() - 1; k >= 0; k--) {
                if (i(spots.get(k).getAsJsonObject(), "beacon_id") == r.integer("beacon_id")) spots.remove(k);
            }
            spots.add(obj("beacon_id", r.integer("beacon_id"), "location_x", Double.parseDouble(r.str("location_x", "0")),
                    "location_y", Double.parseDouble(r.str("location_y", "0"))));
            return obj("added", true);
        });

        server.on("venues/floorplans/deleteBeacon", r -> {
            venueAdmin(store, r.user());
            JsonArray spots = Store.arr(store.get("floorplans", "floorplan_id", r.integer("floorplan_id")), "beacons");
            for (int k = spots.size() - 1; k >= 0; k--) {
                if (i(spots.get(k).getAsJsonObject(), "beacon_id") == r.integer("beacon_id")) spots.remove(k);
            }
            return obj("deleted", true);
        });
    }

    /** Where the directory shows a member: at a location (from the last report within 2 hours) or away. */
    static JsonObject presenceOf(Store store, JsonObject user) {
        JsonObject last = last(store, user);
        if (last == null) return obj("status", "unknown", "location", null);
        JsonObject location = store.find("locations", "location_id", i(last, "location_id"));
        if (location == null || Store.now() - i(last, "received") > 7200) return obj("status", "away", "location", null);
        return obj("status", "in_location", "location", obj("id", i(location, "location_id"), "name", s(location, "name")));
    }

    private static JsonObject last(Store store, JsonObject user) {
        JsonObject last = null;
        for (JsonObject p : store.where("presence", "user_id", i(user, "user_id"))) last = p;
        return last;
    }

    private static int locate(Store store, Req r) {
        for (String raw : r.list("beacons")) {
            JsonObject seen = new JsonParser().parse(raw).getAsJsonObject();
            for (JsonObject b : beacons(store)) {
                if (s(b, "uuid").equalsIgnoreCase(s(seen, "uuid")) && i(b, "major") == i(seen, "major") && i(b, "minor") == i(seen, "minor")) {
                    return i(store.find("workspaces", "ws_id", i(b, "ws_id")), "location_id");
                }
            }
        }
        if (r.has("gps_latitude") && r.has("gps_longitude")) {
            double lat = Double.parseDouble(r.str("gps_latitude"));
            double lon = Double.parseDouble(r.str("gps_longitude"));
            for (JsonObject l : store.table("locations")) {
                if (metres(lat, lon, d(l, "latitude"), d(l, "longitude")) <= i(l, "geo_radius", 200)) return i(l, "location_id");
            }
        }
        if (r.has("wifi_name")) {
            for (JsonObject l : store.table("locations")) {
                JsonObject wifi = l.has("wifi_ip") && l.get("wifi_ip").isJsonObject() ? l.getAsJsonObject("wifi_ip") : new JsonObject();
                for (JsonElement name : Store.arr(wifi, "wifi_list")) {
                    if (name.getAsString().equals(r.str("wifi_name"))) return i(l, "location_id");
                }
            }
        }
        return -1;
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static java.util.List<JsonObject> beacons(Store store) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject ws : store.table("workspaces")) {
            for (JsonElement b : Store.arr(ws, "beacons")) out.add(b.getAsJsonObject());
        }
        return out;
    }

    private static JsonObject findBeacon(Store store, int beaconId) {
        for (JsonObject b : beacons(store)) if (i(b, "beacon_id") == beaconId) return b;
        return null;
    }

    private static JsonObject beacon(Store store, int beaconId) {
        JsonObject b = findBeacon(store, beaconId);
        if (b == null) throw new ApiException(404, "Not Found", "No beacon " + beaconId + ".");
        return b;
    }

    private static void removeBeacon(Store store, int beaconId) {
        for (JsonObject ws : store.table("workspaces")) {
            JsonArray list = Store.arr(ws, "beacons");
            for (int k = list.size() - 1; k >= 0; k--) {
                if (i(list.get(k).getAsJsonObject(), "beacon_id") == beaconId) list.remove(k);
            }
        }
    }

    private static void fill(JsonObject beacon, Req r) {
        for (String k : new String[]{"uuid", "description", "mac_address"}) if (r.has(k)) beacon.addProperty(k, r.str(k));
        for (String k : new String[]{"major", "minor"}) if (r.has(k)) beacon.addProperty(k, r.integer(k));
        if (r.has("beacon_range")) beacon.addProperty("beacon_range", Double.parseDouble(r.str("beacon_range")));
    }

    private static void venueAdmin(Store store, JsonObject user) {
        if (!Store.contains(Store.arr(user, "managed_venues"), store.venueId())) {
            throw new ApiException(403, "Forbidden", "Only a venue admin can set up beacons.");
        }
    }
}
