// Stands in for the venue backend's booking paths: availability, validation against hours and overlaps, and booking records.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static stubserver.Store.d;
import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;

/**
 * A booking record: booking_id, user_id, ws_id, start and end (epoch seconds), title, body,
 * status (1 booked, 4 cancelled), created, ended, participants [{user_id, email, status}],
 * plan_id, plan_credit (hours taken from the plan), total and invoice_id.
 */
final class BookingApi {
    private BookingApi() {
    }

    static final int BOOKED = 1;
    static final int CANCELLED = 4;

    static void register(StubApiServer server) {
        Store store = server.store;

        // The member's bookings (user_id, booked_as, time_filter) or one workspace's day (ws_id).
        server.on("bookings", r -> {
            JsonObject user = r.user();
            JsonArray out = new JsonArray();
            if (r.has("ws_id")) {
                int from = r.integer("utc_check_in_timestamp_from", 0);
                int to = r.integer("utc_check_in_timestamp_to", Integer.MAX_VALUE);
                for (JsonObject b : store.where("bookings", "ws_id", r.integer("ws_id"))) {
                    if (i(b, "status") != CANCELLED && i(b, "start") >= from && i(b, "start") <= to) out.add(view(store, b, user));
                }
            } else {
                for (JsonObject b : bookingsOf(store, user, r.str("time_filter", null), r.str("booked_as", null))) {
                    out.add(view(store, b, user));
                }
            }
            return obj("bookings", out);
        });

        server.on("bookings/get/*", r -> {
            JsonObject user = r.user();
            JsonObject b = store.get("bookings", "booking_id", r.segInt(2));
            if (!involves(b, user)) throw new ApiException(403, "Forbidden", "This booking is not yours.");
            return view(store, b, user);
        });

        server.on("bookings/validate", r -> {
            JsonObject user = r.user();
            JsonObject existing = r.has("booking_id") ? own(store, user, r.integer("booking_id")) : null;
            int start = r.has("start") ? Store.parseServerDate(r.str("start")) : i(existing, "start");
            int duration = r.integer("duration");
            List<Integer> wsIds = ids(r.list("ws_id"));
            if (wsIds.isEmpty() && existing != null) wsIds.add(i(existing, "ws_id"));
            JsonArray invoices = new JsonArray();
            JsonObject planUsage = null;
            JsonObject sub = plan(store, user, r, wsIds.isEmpty() ? null : store.find("workspaces", "ws_id", wsIds.get(0)));
            for (int wsId : wsIds) {
                JsonObject ws = check(store, user, wsId, start, start + duration, existing);
                JsonObject cost = cost(store, ws, duration, sub);
                invoices.add(cost.getAsJsonObject("invoice"));
                if (cost.has("plan")) planUsage = cost.getAsJsonObject("plan");
            }
            JsonObject out = obj("invoices", invoices, "available_plans", plansFor(store, user,
                    wsIds.isEmpty() ? null : store.find("workspaces", "ws_id", wsIds.get(0))));
            if (planUsage != null) out.add("plan", planUsage);
            return out;
        });

        server.on("bookings/create", r -> {
            JsonObject user = r.user();
            int start = Store.parseServerDate(r.str("start"));
            List<Integer> wsIds = ids(r.list("ws_id"));
            if (wsIds.isEmpty()) throw new ApiException(422, "Missing parameter", "The parameter ws_id is required.");
            JsonArray out = new JsonArray();
            // The desks of one request (a multi-desk booking) are checked against earlier bookings, not each other.
            List<JsonObject> made = new ArrayList<>();
            for (int wsId : wsIds) {
                JsonObject ws = store.get("workspaces", "ws_id", wsId);
                int duration = r.integer("duration", (int) Math.max(3600, d(ws, "minimum_booking") * 3600));
                check(store, user, wsId, start, start + duration, null);
                JsonObject sub = plan(store, user, r, ws);
                JsonObject b = obj("booking_id", store.nextId(), "user_id", i(user, "user_id"), "ws_id", wsId,
                        "start", start, "end", start + duration, "title", r.str("title", ""), "body", r.str("body", ""),
                        "status", BOOKED, "created", Store.now(), "participants", participants(store, r, user));
                charge(store, user, b, ws, sub);
                made.add(b);
                out.add(view(store, b, user));
            }
            store.table("bookings").addAll(made);
            return obj("bookings", out);
        });

        // New times are validated like a new booking; end_now ends a running booking at once.
        server.on("bookings/update", r -> {
            JsonObject user = r.user();
            JsonObject b = own(store, user, r.integer("booking_id"));
            JsonObject ws = store.get("workspaces", "ws_id", i(b, "ws_id"));
            int oldStart = i(b, "start");
            int oldEnd = i(b, "end");
            if (r.flag("end_now")) {
                int now = Store.now();
                if (i(b, "start") > now || i(b, "end") <= now) {
                    throw new ApiException(409, "Booking not running", "Only a booking in progress can be ended now.");
                }
                b.addProperty("end", now);
                b.addProperty("ended", now);
            } else if (r.has("start") || r.has("duration")) {
                int start = r.has("start") ? Store.parseServerDate(r.str("start")) : i(b, "start");
                int duration = r.integer("duration", i(b, "end") - i(b, "start"));
                check(store, user, i(b, "ws_id"), start, start + duration, b);
                b.addProperty("start", start);
                b.addProperty("end", start + duration);
            }
            if (r.has("title")) b.addProperty("title", r.str("title"));
            if (r.has("body")) b.addProperty("body", r.str("body"));
            if (!r.list("participants").isEmpty()) b.add("participants", participants(store, r, user));
            JsonObject sub = plan(store, user, r, ws);
            if (sub == null && b.has("mp_id")) sub = store.find("member_plans", "mp_id", i(b, "mp_id"));
            if (oldStart != i(b, "start") || oldEnd != i(b, "end") || r.has("plan_id")) charge(store, user, b, ws, sub);
            JsonArray out = new JsonArray();
            out.add(view(store, b, user));
            return obj("bookings", out);
        });

        server.on("bookings/cancel", r -> {
            JsonObject user = r.user();
            JsonObject b = own(store, user, r.integer("booking_id"));
            if (i(b, "status") == CANCELLED) throw new ApiException(409, "Already cancelled", "This booking is already cancelled.");
            b.addProperty("status", CANCELLED);
            refund(store, b);
            return obj("booking_id", i(b, "booking_id"), "cancelled", true);
        });

        server.on("bookings/participants/accept", r -> answer(store, r, 2));
        server.on("bookings/participants/decline", r -> answer(store, r, 3));
        server.on("bookings/participants/maybe", r -> answer(store, r, 4));

        // The member's plans that bookings can draw on.
        server.on("scheduler/getMemberPlans", r -> {
            JsonObject user = r.user();
            return obj("plans", plansFor(store, user, null));
        });

        server.on("members/bookings/bestPlan", r -> {
            JsonObject user = r.user();
            JsonArray plans = plansFor(store, user, store.get("workspaces", "ws_id", r.integer("ws_id")));
            return obj("plan", plans.size() > 0 ? plans.get(0) : null);
        });

        // 15-minute slots of one day: true where the room is booked or closed.
        server.on("workspaces/availability/meeting", r -> {
            r.user();
            JsonObject ws = store.get("workspaces", "ws_id", r.integer("ws_id"));
            TimeZone zone = zone(store, ws);
            int dayStart = Store.parseServerDate(date(r.str("check_in_date"))) - zone.getOffset(Store.now() * 1000L) / 1000;
            JsonObject schedule = new JsonObject();
            String calendar = calendar(store, ws, dayStart);
            for (int slot = 0; slot < 96; slot++) {
                schedule.addProperty(String.format("%02d:%02d", slot / 4, slot % 4 * 15), calendar.charAt(slot) == '2');
            }
            return obj("schedule", schedule);
        });

        server.on("workspaces/availability/search", r -> {
            JsonObject user = r.user();
            return availability(store, user, r);
        });

        // Day calendars of rooms and invitees; '2' marks a busy 15-minute slot, '0' a free one.
        server.on("scheduler/bookings/freeBusy", r -> {
            r.user();
            List<JsonObject> rooms = new ArrayList<>();
            List<Integer> wanted = ids(r.list("workspace_ids"));
            for (JsonObject ws : store.table("workspaces")) {
                if (!"room".equals(s(ws, "booked_as"))) continue;
                if (r.has("location_id") && i(ws, "location_id") != r.integer("location_id")) continue;
                if (!wanted.isEmpty() && !wanted.contains(i(ws, "ws_id"))) continue;
                rooms.add(ws);
            }
            TimeZone zone = rooms.isEmpty() ? TimeZone.getTimeZone("UTC") : zone(store, rooms.get(0));
            int from = r.integer("date_from", Store.now());
            int to = r.integer("date_to", from + 6 * 86400);
            JsonArray dates = new JsonArray();
            for (int day = startOfDay(from, zone); day <= to; day += 86400) {
                JsonArray required = new JsonArray();
                char[] everyone = new char[96];
                java.util.Arrays.fill(everyone, '0');
                for (int userId : ids(r.list("required_ids"))) {
                    String cal = userCalendar(store, userId, day);
                    required.add(obj("user_id", userId, "calendar", cal));
                    for (int k = 0; k < 96; k++) if (cal.charAt(k) == '2') everyone[k] = '2';
                }
                JsonArray workspaces = new JsonArray();
                for (JsonObject ws : rooms) workspaces.add(obj("ws_id", i(ws, "ws_id"), "calendar", calendar(store, ws, day)));
                dates.add(obj("date", Store.serverDate(day, zone).substring(0, 10), "required", required,
                        "workspace", workspaces, "calendars", obj("availability", new String(everyone))));
            }
            return obj("dates", dates);
        });
    }

    // ---- queries

    static boolean involves(JsonObject b, JsonObject user) {
        if (i(b, "user_id") == i(user, "user_id")) return true;
        for (JsonElement p : Store.arr(b, "participants")) {
            if (i(p.getAsJsonObject(), "user_id") == i(user, "user_id")) return true;
        }
        return false;
    }

    /** Bookings the user made or is invited to, not cancelled, by time filter and kind. */
    static List<JsonObject> bookingsOf(Store store, JsonObject user, String timeFilter, String bookedAs) {
        int now = Store.now();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : store.table("bookings")) {
            if (i(b, "status") == CANCELLED || !involves(b, user)) continue;
            JsonObject ws = store.find("workspaces", "ws_id", i(b, "ws_id"));
            if (bookedAs != null && !bookedAs.equals(s(ws, "booked_as"))) continue;
            if ("active".equals(timeFilter) && i(b, "end") <= now) continue;
            if ("past".equals(timeFilter) && i(b, "end") > now) continue;
            if ("now".equals(timeFilter) && (i(b, "start") > now || i(b, "end") <= now)) continue;
            out.add(b);
        }
        out.sort((a, c) -> "past".equals(timeFilter) ? Integer.compare(i(c, "start"), i(a, "start"))
                : Integer.compare(i(a, "start"), i(c, "start")));
        return out;
    }

    private static JsonObject own(Store store, JsonObject user, int bookingId) {
        JsonObject b = store.get("bookings", "booking_id", bookingId);
        if (i(b, "user_id") != i(user, "user_id")) throw new ApiException(403, "Forbidden", "Only the organiser can change this booking.");
        return b;
    }

    private static JsonObject answer(Store store, Req r, int status) {
        JsonObject user = r.user();
        JsonObject b = store.get("bookings", "booking_id", r.integer("booking_id"));
        for (JsonElement p : Store.arr(b, "participants")) {
            JsonObject part = p.getAsJsonObject();
            if (i(part, "user_id") == i(user, "user_id")) {
                part.addProperty("status", status);
                return obj("booking_id", i(b, "booking_id"), "status", status);
            }
        }
        throw new ApiException(403, "Not invited", "You are not invited to this booking.");
    }

    // ---- rules

    /** Refuses a booking outside the hours, too short or long, too far ahead, or overlapping. */
    static JsonObject check(Store store, JsonObject user, int wsId, int start, int end, JsonObject editing) {
        JsonObject ws = store.get("workspaces", "ws_id", wsId);
        if (!"1".equals(s(ws, "bookable").isEmpty() ? "1" : s(ws, "bookable"))) {
            throw new ApiException(600, "Not bookable", s(ws, "title") + " cannot be booked.");
        }
        int duration = end - start;
        if (duration <= 0) throw new ApiException(600, "Invalid duration", "The booking must last longer than zero minutes.");
        if (end <= Store.now()) throw new ApiException(600, "Booking in the past", "The booking time has already passed.");
        if (duration < Math.round(d(ws, "minimum_booking") * 3600)) {
            throw new ApiException(600, "Booking too short", s(ws, "title") + " needs at least " + s(ws, "minimum_booking") + " hours.");
        }
        if (d(ws, "maximum_booking") > 0 && duration > Math.round(d(ws, "maximum_booking") * 3600)) {
            throw new ApiException(600, "Booking too long", s(ws, "title") + " takes at most " + s(ws, "maximum_booking") + " hours.");
        }
        if (i(ws, "max_future_days", -1) > 0 && start > Store.now() + i(ws, "max_future_days") * 86400) {
            throw new ApiException(600, "Too far ahead", s(ws, "title") + " can be booked " + s(ws, "max_future_days") + " days ahead.");
        }
        if (!Store.b(ws, "24hour_booking") && !withinHours(store, ws, start, end)) {
            throw new ApiException(600, "Outside opening hours", "The location is closed at part of this time.");
        }
        if (full(store, ws, start, end, editing)) {
            throw new ApiException(600, "Not available", s(ws, "title") + " is already booked at this time.");
        }
        if ("desk".equals(s(ws, "booked_as"))) {
            for (JsonObject b : store.where("bookings", "user_id", i(user, "user_id"))) {
                JsonObject other = store.find("workspaces", "ws_id", i(b, "ws_id"));
                if (b != editing && i(b, "status") != CANCELLED && "desk".equals(s(other, "booked_as"))
                        && i(b, "start") < end && start < i(b, "end")) {
                    throw new ApiException(620, "One desk at a time", "You already have a desk at this time.");
                }
            }
        }
        return ws;
    }

    /** Whether every unit of the workspace (its quantity) is booked at some point of [start, end). */
    static boolean full(Store store, JsonObject ws, int start, int end, JsonObject editing) {
        int overlapping = 0;
        for (JsonObject b : store.where("bookings", "ws_id", i(ws, "ws_id"))) {
            if (b != editing && i(b, "status") != CANCELLED && i(b, "start") < end && start < i(b, "end")) overlapping++;
        }
        return overlapping >= Math.max(1, i(ws, "quantity", 1));
    }

    /** Opening hours of the workspace's location: [{weekday 0=Sunday, open, open_time "8:00 AM", close_time}]. */
    static boolean withinHours(Store store, JsonObject ws, int start, int end) {
        TimeZone zone = zone(store, ws);
        Calendar c = Calendar.getInstance(zone);
        c.setTimeInMillis(start * 1000L);
        int day = startOfDay(start, zone);
        if (end > day + 86400) return false;
        int[] hours = hours(store, ws, c.get(Calendar.DAY_OF_WEEK) - 1);
        return hours != null && start - day >= hours[0] * 60 && end - day <= hours[1] * 60;
    }

    /** Open and close minute of a weekday (0 = Sunday), or null when closed. */
    static int[] hours(Store store, JsonObject ws, int weekday) {
        JsonObject location = store.get("locations", "location_id", i(ws, "location_id"));
        for (JsonElement e : location.getAsJsonArray("hours")) {
            JsonObject h = e.getAsJsonObject();
            if (i(h, "weekday") % 7 != weekday) continue;
            if (i(h, "open") != 1) return null;
            return new int[]{minutes(s(h, "open_time"), false), minutes(s(h, "close_time"), true)};
        }
        return null;
    }

    /** "9:30 AM" becomes 570; a closing time of "12:00 AM" is the end of the day. */
    static int minutes(String time, boolean closing) {
        String[] parts = time.trim().split(" ");
        String[] hm = parts[0].split(":");
        int h = Integer.parseInt(hm[0]) % 12;
        int m = Integer.parseInt(hm[1]);
        if (parts.length > 1 && parts[1].equalsIgnoreCase("PM")) h += 12;
        int total = h * 60 + m;
        return closing && total == 0 ? 1440 : total;
    }

    static TimeZone zone(Store store, JsonObject ws) {
        JsonObject location = store.find("locations", "location_id", i(ws, "location_id"));
        String id = s(location, "timezone");
        return TimeZone.getTimeZone(id.isEmpty() ? "UTC" : id);
    }

    static int startOfDay(int seconds, TimeZone zone) {
        Calendar c = Calendar.getInstance(zone);
        c.setTimeInMillis(seconds * 1000L);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return (int) (c.getTimeInMillis() / 1000L);
    }

    /** 96 slots of a day from dayStart: '2' closed or fully booked, '0' free. */
    static String calendar(Store store, JsonObject ws, int dayStart) {
        StringBuilder out = new StringBuilder();
        for (int slot = 0; slot < 96; slot++) {
            int from = dayStart + slot * 900;
            boolean open = Store.b(ws, "24hour_booking") || withinHours(store, ws, from, from + 900);
            out.append(open && !full(store, ws, from, from + 900, null) ? '0' : '2');
        }
        return out.toString();
    }

    private static String userCalendar(Store store, int userId, int dayStart) {
        JsonObject u = store.find("users", "user_id", userId);
        StringBuilder out = new StringBuilder();
        for (int slot = 0; slot < 96; slot++) {
            int from = dayStart + slot * 900;
            boolean busy = false;
            for (JsonObject b : store.table("bookings")) {
                busy |= u != null && i(b, "status") != CANCELLED && involves(b, u) && i(b, "start") < from + 900 && from < i(b, "end");
            }
            out.append(busy ? '2' : '0');
        }
        return out.toString();
    }

    private static String date(String loose) {
        String[] p = loose.split("-");
        return String.format("%04d-%02d-%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    // ---- availability search

    private static JsonObject availability(Store store, JsonObject user, Req r) {
        int from = Store.parseServerDate(r.str("start"));
        int to = r.has("end") ? Store.parseServerDate(r.str("end")) : from + 86400;
        String bookedAs = r.str("booked_as", "room");
        int locationId = r.integer("location_id");
        int capacity = r.integer("capacity", 0);
        List<String> amenities = r.list("amenity_id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject ws : store.where("workspaces", "location_id", locationId)) {
            if (!bookedAs.equals(s(ws, "booked_as"))) continue;
            if (r.has("booking_group_id") && i(ws, "group_id", 0) != r.integer("booking_group_id")) continue;
            if (capacity > 0 && i(ws, "capacity", 1) < capacity) continue;
            if (r.has("price_hour_gte") && d(ws, "price_hour") < r.integer("price_hour_gte")) continue;
            if (r.has("price_hour_lte") && d(ws, "price_hour") > r.integer("price_hour_lte")) continue;
            if (r.has("title") && !s(ws, "title").toLowerCase().contains(r.str("title").toLowerCase())) continue;
            if (r.flag("favourite") && !Store.contains(Store.arr(user, "favourites"), i(ws, "ws_id"))) continue;
            if (!hasAmenities(ws, amenities)) continue;
            int duration = r.integer("duration", (int) Math.max(900, Math.round(d(ws, "minimum_booking") * 3600)));
            JsonObject times = firstFree(store, user, ws, from, to, duration);
            if (times == null) continue;
            JsonObject res = resource(store, ws);
            res.add("available", times);
            found.add(res);
        }
        JsonArray workspaces = new JsonArray();
        JsonArray groups = new JsonArray();
        if ("booking_group".equals(r.str("group_by", ""))) {
            List<JsonObject> grouped = new ArrayList<>();
            for (JsonObject res : found) {
                JsonObject ws = store.find("workspaces", "ws_id", i(res, "ws_id"));
                if (i(ws, "group_id", 0) > 0) grouped.add(ws);
                else workspaces.add(res);
            }
            for (JsonObject group : VenueApi.groups(store, grouped)) {
                JsonArray members = new JsonArray();
                for (JsonElement w : group.getAsJsonArray("workspaces")) {
                    for (JsonObject res : found) if (i(res, "ws_id") == i(w.getAsJsonObject(), "ws_id")) members.add(res);
                }
                if (r.has("available_workspaces") && members.size() < r.integer("available_workspaces")) continue;
                groups.add(obj("booking_group_id", i(group, "booking_group_id"), "name", s(group, "name"),
                        "venue_id", store.venueId(), "location_id", locationId, "available_workspaces", members.size(),
                        "workspaces", members));
            }
        } else {
            for (JsonObject res : found) workspaces.add(res);
        }
        return obj("booking_groups", groups, "workspaces", workspaces);
    }

    private static boolean hasAmenities(JsonObject ws, List<String> wanted) {
        for (String id : wanted) {
            boolean has = false;
            if (ws.has("amenities")) {
                for (JsonElement a : ws.getAsJsonArray("amenities")) has |= s(a.getAsJsonObject(), "amenity_id").equals(id);
            }
            if (!has) return false;
        }
        return true;
    }

    private static JsonObject resource(Store store, JsonObject ws) {
        return obj("venue_id", store.venueId(), "location_id", i(ws, "location_id"), "ws_id", i(ws, "ws_id"),
                "title", s(ws, "title"), "capacity", i(ws, "capacity", 1), "description", s(ws, "description"),
                "minimum_booking", d(ws, "minimum_booking"),
                // no maximum (0) goes as null: the app caps a desk's hours at any maximum it is given
                "maximum_booking", d(ws, "maximum_booking") > 0 ? d(ws, "maximum_booking") : null,
                "24hour_booking", Store.b(ws, "24hour_booking"), "max_future_days", i(ws, "max_future_days", -1));
    }

    /** The first free window of at least duration seconds in [from, to], on a 15-minute grid. */
    private static JsonObject firstFree(Store store, JsonObject user, JsonObject ws, int from, int to, int duration) {
        int step = 900;
        int t = Math.max(from, Store.now() / step * step);
        if (t % step != 0) t += step - t % step;
        for (; t + duration <= to + step && t < to; t += step) {
            try {
                check(store, user, i(ws, "ws_id"), t, t + duration, null);
            } catch (ApiException e) {
                continue;
            }
            int end = t + duration;
            while (end + step <= to) {
                try {
                    check(store, user, i(ws, "ws_id"), t, end + step, null);
                    end += step;
                } catch (ApiException e) {
                    break;
                }
            }
            TimeZone zone = zone(store, ws);
            return obj("start", Store.serverDate(t, zone), "end", Store.serverDate(end, zone));
        }
        return null;
    }

    // ---- prices and plans

    /** The member's accepted plans that cover the workspace's kind (all of them when ws is null). */
    static JsonArray plansFor(Store store, JsonObject user, JsonObject ws) {
        JsonArray out = new JsonArray();
        for (JsonObject sub : store.where("member_plans", "member_id", i(user, "member_id"))) {
            JsonObject plan = store.find("plans", "plan_id", i(sub, "plan_id"));
            if (i(sub, "status") != 1 || plan == null) continue;
            if (ws != null && (!s(plan, "unit").equals("hours")
                    || !s(plan, "workspace_type").isEmpty() && !s(plan, "workspace_type").equals(s(ws, "booked_as")))) continue;
            JsonObject p = Views.memberPlan(store, sub);
            p.addProperty("type", "member");
            out.add(p);
        }
        return out;
    }

    /** The plan subscription a booking draws on: the one named by plan_id, or the best one when asked. */
    private static JsonObject plan(Store store, JsonObject user, Req r, JsonObject ws) {
        if (!r.has("plan_id") && !r.flag("use_best_plan")) return null;
        for (JsonElement e : plansFor(store, user, ws)) {
            JsonObject p = e.getAsJsonObject();
            if (!r.has("plan_id") || i(p, "plan_id") == r.integer("plan_id")) {
                return store.find("member_plans", "mp_id", i(p, "mp_id"));
            }
        }
        if (r.has("plan_id")) throw new ApiException(600, "Plan not usable", "This plan does not cover this workspace.");
        return null;
    }

    /** Hourly price (or the day price when cheaper), hours taken from the plan, then tax. */
    static JsonObject cost(Store store, JsonObject ws, int duration, JsonObject sub) {
        double hours = duration / 3600.0;
        double covered = 0;
        JsonObject out = new JsonObject();
        if (sub != null) {
            JsonObject plan = store.get("plans", "plan_id", i(sub, "plan_id"));
            boolean unlimited = "unlimited".equalsIgnoreCase(s(plan, "credit"));
            double before = unlimited ? 0 : Math.max(0, d(plan, "credit") - d(sub, "credit_used"));
            covered = unlimited ? hours : Math.min(before, hours);
            out.add("plan", obj("name", s(plan, "name"), "credit", unlimited ? -1 : d(plan, "credit"),
                    "remaining_before", before, "remaining", Math.max(0, before - covered),
                    "used", covered, "overuse", hours - covered, "unit", "hour"));
        }
        double billable = hours - covered;
        double byHour = billable * d(ws, "price_hour");
        double days = Math.ceil(billable / 24.0);
        boolean dayRate = d(ws, "price_day") > 0 && billable > 0 && days * d(ws, "price_day") < byHour;
        double subtotal = round(dayRate ? days * d(ws, "price_day") : byHour);
        double taxRate = d(store.venue, "tax_rate");
        double tax = round(subtotal * taxRate / 100);
        out.add("invoice", obj("details", obj("count", dayRate ? days : billable, "unit", dayRate ? "day" : "hour",
                "unit_price", dayRate ? d(ws, "price_day") : d(ws, "price_hour")),
                "tax", obj("percentage", taxRate, "value", tax), "subtotal", subtotal, "total", round(subtotal + tax),
                "rate", dayRate ? "day" : "hour", "member_discount", 0, "member_invoice_id", -1));
        return out;
    }

    /** Takes plan hours and bills the rest on a pending invoice; a changed booking is billed anew. */
    private static void charge(Store store, JsonObject user, JsonObject b, JsonObject ws, JsonObject sub) {
        refund(store, b);
        JsonObject cost = cost(store, ws, i(b, "end") - i(b, "start"), sub);
        if (sub != null) {
            double used = d(cost.getAsJsonObject("plan"), "used");
            sub.addProperty("credit_used", d(sub, "credit_used") + used);
            b.addProperty("plan_id", i(sub, "plan_id"));
            b.addProperty("mp_id", i(sub, "mp_id"));
            b.addProperty("plan_credit", used);
        }
        JsonObject invoice = cost.getAsJsonObject("invoice");
        b.addProperty("total", d(invoice, "total"));
        if (d(invoice, "total") > 0) {
            JsonObject inv = MoneyApi.newInvoice(store, user, s(ws, "title") + " booking", d(invoice, "subtotal"),
                    d(invoice.getAsJsonObject("tax"), "value"), i(b, "booking_id"));
            b.addProperty("invoice_id", i(inv, "invoice_id"));
        }
    }

    /** Gives back plan hours and voids the booking's invoice while it is unpaid. */
    private static void refund(Store store, JsonObject b) {
        if (b.has("mp_id")) {
            JsonObject sub = store.find("member_plans", "mp_id", i(b, "mp_id"));
            if (sub != null) sub.addProperty("credit_used", Math.max(0, d(sub, "credit_used") - d(b, "plan_credit")));
            b.remove("mp_id");
            b.remove("plan_id");
            b.remove("plan_credit");
        }
        JsonObject inv = store.find("invoices", "invoice_id", i(b, "invoice_id"));
        if (inv != null && i(inv, "status") == 1) inv.addProperty("status", 3);
        b.remove("invoice_id");
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ---- shapes

    private static List<Integer> ids(List<String> values) {
        List<Integer> out = new ArrayList<>();
        for (String v : values) out.add((int) Double.parseDouble(v));
        return out;
    }

    /** participants[i] are email addresses; members of the venue are linked by user id. */
    private static JsonArray participants(Store store, Req r, JsonObject organiser) {
        JsonArray out = new JsonArray();
        for (String email : r.list("participants")) {
            JsonObject u = store.userByEmail(email);
            if (u != null && i(u, "user_id") == i(organiser, "user_id")) continue;
            out.add(obj("user_id", u == null ? -1 : i(u, "user_id"), "email", email, "status", 1));
        }
        return out;
    }

    /** A booking as BookingInfo and BookingInfoWithUserInfo read it. */
    static JsonObject view(Store store, JsonObject b, JsonObject viewer) {
        JsonObject ws = store.get("workspaces", "ws_id", i(b, "ws_id"));
        JsonObject location = store.find("locations", "location_id", i(ws, "location_id"));
        JsonObject owner = store.find("users", "user_id", i(b, "user_id"));
        TimeZone zone = zone(store, ws);
        double hours = (i(b, "end") - i(b, "start")) / 3600.0;
        JsonObject o = obj("booking_id", i(b, "booking_id"), "title", s(b, "title"), "body", s(b, "body"),
                "user_id", i(b, "user_id"), "member_id", i(owner, "member_id"), "user_name", s(owner, "name"),
                "user_surname", s(owner, "surname"), "user_image", s(owner, "image"),
                "venue_id", store.venueId(), "venue_name", s(location, "name"), "venue_address", s(location, "address"),
                "location_id", i(ws, "location_id"), "ws_id", i(ws, "ws_id"), "ws_name", s(ws, "title"),
                "ws_price", d(ws, "price_hour"), "workspace_type", s(ws, "booked_as"), "currency", s(store.venue, "currency"),
                "period", "hour", "duration", hours, "status", i(b, "status"),
                "favourite", Store.contains(Store.arr(viewer, "favourites"), i(ws, "ws_id")),
                "check_in_timestamp", i(b, "start"), "check_out_timestamp", i(b, "end"), "created", i(b, "created"),
                "booking_type_id", 1, "ended", i(b, "ended", -1), "locked", 0,
                "timezone_offset", zone.getOffset(i(b, "start") * 1000L) / 60000,
                "total", d(b, "total"), "total_local", d(b, "total"), "tax_rate", d(store.venue, "tax_rate"), "image_large", s(ws, "image_large"),
                "plan_id", i(b, "plan_id", -1),
                "workspace", obj("ws_id", i(ws, "ws_id"), "name", s(ws, "title"), "booked_as", s(ws, "booked_as"),
                        "maximum_booking", d(ws, "maximum_booking")));
        if (b.has("plan_id")) {
            JsonObject plan = store.find("plans", "plan_id", i(b, "plan_id"));
            o.add("plan", obj("plan_id", i(plan, "plan_id"), "name", s(plan, "name"), "type", "member",
                    "credit_used", d(b, "plan_credit"), "allowance", s(plan, "credit")));
        }
        JsonArray people = new JsonArray();
        JsonObject invitation = null;
        for (JsonElement e : Store.arr(b, "participants")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject u = store.find("users", "user_id", i(p, "user_id"));
            int status = i(p, "status");
            String text = status == 2 ? "Going" : status == 3 ? "Not going" : status == 4 ? "Maybe" : "Pending";
            people.add(obj("user_id", i(p, "user_id"), "name", s(u, "name"), "surname", s(u, "surname"),
                    "email", s(p, "email"), "status", status, "status_text", text,
                    "image", obj("thumb", s(u, "image"), "xlarge", s(u, "xlarge_image"))));
            if (viewer != null && i(p, "user_id") == i(viewer, "user_id")) {
                invitation = obj("invited", true, "status", status, "status_text", text);
            }
        }
        o.add("participants", people);
        if (invitation != null) o.add("invitation", invitation);
        return o;
    }
}
