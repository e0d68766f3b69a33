// Stands in for the venue backend's member paths: home screen, check-in/out, timeline, app status, devices and surveys.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;

final class MemberApi {
    private MemberApi() {
    }

    static void register(StubApiServer server) {
        Store store = server.store;

        // The Home tab: quick actions, then the member's coming bookings at the location.
        server.on("members/mobile/home", r -> {
            JsonObject user = r.user();
            JsonObject location = store.get("locations", "location_id", r.integer("location_id"));
            JsonArray groups = new JsonArray();
            JsonArray actions = new JsonArray();
            if (i(store.venue.getAsJsonObject("membership"), "enable_checkins", 0) == 1) {
                actions.add(action("check-in", openCheckin(store, user) != null ? "Check out" : "Check in",
                        s(location, "name"), "check-ins/create"));
            }
            actions.add(action("book-room", "Book a room", "Meeting rooms at " + s(location, "name"), "bookings/create/room"));
            actions.add(action("book-desk", "Book a desk", "Desks at " + s(location, "name"), "bookings/create/desk"));
            actions.add(action("book-meeting", "Schedule a meeting", "Find a time that suits everyone", "bookings/create/meeting"));
            groups.add(obj("type", "actions", "title", "Welcome, " + s(user, "name"), "description", s(store.venue, "name"),
                    "link_target", null, "link_text", null, "pinned", true, "items", actions));
            JsonArray bookings = new JsonArray();
            for (JsonObject b : BookingApi.bookingsOf(store, user, "active", null)) {
                JsonObject ws = store.find("workspaces", "ws_id", i(b, "ws_id"));
                if (i(ws, "location_id") == i(location, "location_id")) {
                    bookings.add(obj("type", "booking", "booking", BookingApi.view(store, b, user)));
                }
            }
            groups.add(obj("type", "bookings", "title", "Your bookings", "description", "",
                    "link_target", "bookings/room/future", "link_text", "See all", "pinned", false, "items", bookings));
            return obj("groups", groups);
        });

        server.on("members/checkin/status", r -> checkIn(store, r.user(), r.integer("location_id")));

        server.on("members/checkin/create", r -> {
            JsonObject user = r.user();
            int locationId = r.integer("location_id");
            store.get("locations", "location_id", locationId);
            if (i(store.venue.getAsJsonObject("membership"), "enable_checkins", 0) != 1) {
                throw new ApiException(403, "Check-ins disabled", "This venue does not take check-ins.");
            }
            JsonObject open = openCheckin(store, user);
            if (open != null && i(open, "location_id") != locationId) open.addProperty("check_out_timestamp", Store.now());
            if (open == null || i(open, "location_id") != locationId) {
                store.table("checkins").add(obj("checkin_id", store.nextId(), "user_id", i(user, "user_id"),
                        "location_id", locationId, "check_in_timestamp", Store.now(), "check_out_timestamp", 0));
            }
            return checkIn(store, user, locationId);
        });

        server.on("members/checkin/cancel", r -> {
            JsonObject user = r.user();
            int locationId = r.integer("location_id");
            JsonObject open = openCheckin(store, user);
            if (open == null || i(open, "location_id") != locationId) {
                throw new ApiException(409, "Not checked in", "You are not checked in at this location.");
            }
            open.addProperty("check_out_timestamp", Store.now());
            return checkIn(store, user, locationId);
        });

        // What a visit costs the member: plan usage when a day plan covers it, else the day price.
        server.on("members/checkin/validate", r -> {
            JsonObject user = r.user();
            JsonObject location = store.get("locations", "location_id", r.integer("location_id"));
            for (JsonObject sub : store.where("member_plans", "member_id", i(user, "member_id"))) {
                JsonObject plan = store.find("plans", "plan_id", i(sub, "plan_id"));
                if (i(sub, "status") == 1 && plan != null && s(plan, "unit").equals("days")) {
                    return obj("invoice", null, "plan", obj("credit", s(plan, "credit"),
                            "usage", obj("used", store.where("checkins", "user_id", i(user, "user_id")).size())));
                }
            }
            return obj("invoice", obj("total", Store.d(location, "day_price")), "plan", null);
        });

        // The older check-in paths of APIRoutes.Venue, on the same records.
        server.on("members/venueCheckins/get", r -> {
            r.user();
            JsonArray out = new JsonArray();
            for (JsonObject c : store.table("checkins")) {
                if (r.has("user_id") && i(c, "user_id") != r.integer("user_id")) continue;
                if (r.flag("open") && i(c, "check_out_timestamp") > 0) continue;
                out.add(c);
            }
            return obj("checkins", out);
        });

        server.on("members/mobile/timeline", r -> timeline(store, r.user()));

        // The launch health check: app status and unread chat messages.
        server.on("other/getNotifications", r -> {
            JsonObject user = r.user();
            int unread = 0;
            for (JsonObject m : store.where("messages", "to_user_id", i(user, "user_id"))) if (!Store.b(m, "read")) unread++;
            return obj("system_status", s(store.venue, "system_status").isEmpty() ? "available" : s(store.venue, "system_status"),
                    "unread_messages", unread, "show_webview", user.get("show_webview"));
        });

        server.on("users/devices/store", r -> {
            storeDevice(store, r.user(), r);
            return Store.json(true);
        });

        server.on("surveys/getQuestion", r -> {
            JsonObject user = r.user();
            for (JsonObject q : store.table("survey_questions")) {
                boolean answered = false;
                for (JsonObject a : store.where("survey_answers", "question_id", i(q, "question_id"))) {
                    answered |= i(a, "user_id") == i(user, "user_id");
                }
                if (!answered) return obj("question", q);
            }
            return obj("question", null);
        });

        server.on("surveys/addAnswer", r -> {
            JsonObject user = r.user();
            store.get("survey_questions", "question_id", r.integer("question_id"));
            store.table("survey_answers").add(obj("question_id", r.integer("question_id"), "user_id", i(user, "user_id"),
                    "answer1", r.str("answer1", ""), "answer2", r.str("answer2", ""), "declined", r.integer("declined", 0),
                    "created", Store.now()));
            return Store.json(true);
        });
    }

    private static JsonObject action(String type, String title, String description, String link) {
        return obj("type", type, "title", title, "description", description, "image", null, "link_target", link);
    }

    static JsonObject openCheckin(Store store, JsonObject user) {
        for (JsonObject c : store.where("checkins", "user_id", i(user, "user_id"))) {
            if (i(c, "check_out_timestamp", 0) <= 0) return c;
        }
        return null;
    }

    private static JsonObject checkIn(Store store, JsonObject user, int locationId) {
        JsonObject open = openCheckin(store, user);
        return obj("location_id", locationId, "has_checkin", open != null && i(open, "location_id") == locationId);
    }

    /** Login and users/devices/store keep one record per device of the user. */
    static void storeDevice(Store store, JsonObject user, Req r) {
        String deviceId = r.str("device_id", "");
        List<JsonObject> devices = store.table("devices");
        devices.removeIf(d -> s(d, "device_id").equals(deviceId) && i(d, "user_id") == i(user, "user_id"));
        JsonObject device = obj("user_id", i(user, "user_id"), "updated", Store.now());
        for (String k : new String[]{"device_id", "device_type_id", "push_notification_token", "bluetooth", "location",
                "model", "os_version", "app_version", "build", "package_name"}) {
            if (r.has(k)) device.addProperty(k, r.str(k));
        }
        devices.add(device);
    }

    /** The member's history: check-ins, bookings and invoices, newest first. */
    private static JsonObject timeline(Store store, JsonObject user) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : store.where("checkins", "user_id", i(user, "user_id"))) {
            JsonObject l = store.find("locations", "location_id", i(c, "location_id"));
            items.add(obj("type", "checkin", "title", "Checked in", "timestamp", i(c, "check_in_timestamp"),
                    "location_name", s(l, "name")));
        }
        for (JsonObject b : BookingApi.bookingsOf(store, user, null, null)) {
            JsonObject ws = store.find("workspaces", "ws_id", i(b, "ws_id"));
            items.add(obj("type", "booking", "title", s(ws, "title"), "timestamp", i(b, "created"),
                    "booking_id", i(b, "booking_id"), "checkin", i(b, "start"), "checkout", i(b, "end"),
                    "invitees", new JsonArray()));
        }
        for (JsonObject inv : store.where("invoices", "member_id", i(user, "member_id"))) {
            items.add(obj("type", "invoice", "title", "Invoice " + s(inv, "number"), "timestamp", i(inv, "created_timestamp"),
                    "invoice_id", i(inv, "invoice_id"), "paid_timestamp", i(inv, "paid_timestamp", 0),
                    "total", Store.d(inv, "total"), "currency", s(store.venue, "currency"),
                    "currency_symbol", s(store.venue, "currency_symbol")));
        }
        items.sort((a, b) -> Integer.compare(i(b, "timestamp"), i(a, "timestamp")));
        return obj("timeline", Store.array(items));
    }
}
