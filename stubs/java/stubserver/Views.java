// Stands in for the venue backend's serializers: the JSON shapes of users, members, teams and plans that the app's parsers read.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;

final class Views {
    private Views() {
    }

    /** String fields of a user's profile; UserDetail and the login parser read them with getString. */
    static final String[] PROFILE_FIELDS = {"type_id", "name", "surname", "title", "profession", "bio", "skills",
            "company", "dob", "email", "email_verified", "phone", "mobile_verified", "city", "country", "timezone",
            "timezone_offset", "skype", "twitter", "linkedin", "facebook", "google", "website", "status",
            "completeness", "newsletter", "promos", "created", "terms_version", "image", "round_image",
            "large_image", "large_image_2x", "xlarge_image", "xlarge_image_2x", "education"};

    /** users/get/{id}: the profile, the user's teams and the venues the user manages. */
    static JsonObject userDetail(Store store, JsonObject user) {
        JsonObject o = obj("user_id", i(user, "user_id"), "member_id", i(user, "member_id"));
        for (String f : PROFILE_FIELDS) o.addProperty(f, s(user, f));
        JsonArray teams = new JsonArray();
        for (JsonObject team : teamsOf(store, user)) teams.add(team(store, team, user));
        o.add("organizations", teams);
        JsonArray managed = new JsonArray();
        for (JsonElement v : Store.arr(user, "managed_venues")) managed.add(obj("venue_id", v.getAsInt()));
        o.add("managed_venues", managed);
        return o;
    }

    /** The author / user object of feed posts, comments and likes (feed.model.Person). */
    static JsonObject person(JsonObject user) {
        return obj("user_id", i(user, "user_id"), "member_id", i(user, "member_id"),
                "name", s(user, "name"), "surname", s(user, "surname"), "title", s(user, "title"),
                "company", s(user, "company"),
                "images", obj("has_image", s(user, "image").isEmpty() ? 0 : 1, "thumb", s(user, "image"),
                        "circle", s(user, "round_image"), "large", s(user, "large_image")));
    }

    /** A directory entry (connect.directory.Member), with where the member was last seen. */
    static JsonObject directoryMember(Store store, JsonObject user) {
        JsonObject o = obj("member_id", i(user, "member_id"), "user_id", i(user, "user_id"),
                "name", s(user, "name"), "surname", s(user, "surname"), "email", s(user, "email"),
                "image", s(user, "image"), "status", s(user, "member_status"), "type", "member",
                "profession", s(user, "profession"), "company", s(user, "company"), "title", s(user, "title"));
        o.add("presence", PresenceApi.presenceOf(store, user));
        return o;
    }

    static java.util.List<JsonObject> teamsOf(Store store, JsonObject user) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject team : store.table("teams")) {
            if (Store.contains(Store.arr(team, "people"), i(user, "user_id"))) out.add(team);
        }
        return out;
    }

    static boolean isAdmin(JsonObject team, JsonObject user) {
        return Store.contains(Store.arr(team, "admins"), i(user, "user_id"));
    }

    /** Whether a person's team membership shows on the team directory (the team's "unlisted" holds those that don't). */
    static boolean listed(JsonObject team, JsonObject user) {
        return !Store.contains(Store.arr(team, "unlisted"), i(user, "user_id"));
    }

    /** A team as Organization reads it; "admin" and "memberships" are the given user's. */
    static JsonObject team(Store store, JsonObject team, JsonObject viewer) {
        JsonObject o = Store.copy(team);
        o.remove("people");
        o.remove("admins");
        o.remove("unlisted");
        o.addProperty("admin", viewer != null && isAdmin(team, viewer) ? "1" : "0");
        JsonArray people = new JsonArray();
        JsonArray memberships = new JsonArray();
        for (JsonElement id : Store.arr(team, "people")) {
            JsonObject member = store.find("users", "user_id", id.getAsInt());
            if (member == null) continue;
            JsonObject p = directoryMember(store, member);
            p.addProperty("admin", isAdmin(team, member) ? "1" : "0");
            people.add(p);
            if (viewer != null && i(member, "user_id") == i(viewer, "user_id")) {
                memberships.add(obj("list_on_directory", listed(team, member) ? "1" : "0",
                        "user_id", i(member, "user_id"), "admin", isAdmin(team, member) ? "1" : "0"));
            }
        }
        o.add("people", people);
        o.add("memberships", memberships);
        o.addProperty("member_count", people.size());
        return o;
    }

    /** members/get/{id}: the member with plans, teams and what onboarding still misses. */
    static JsonObject member(Store store, JsonObject user) {
        JsonObject o = obj("member_id", i(user, "member_id"), "user_id", i(user, "user_id"),
                "venue_id", store.venueId(), "status", i(user, "member_status", 1),
                "payment_method_exempt", i(user, "payment_method_exempt", 0),
                "anonymous", i(user, "anonymous", 0), "list_on_directory", i(user, "list_on_directory", 0),
                "name", s(user, "name"), "surname", s(user, "surname"), "email", s(user, "email"));
        JsonArray plans = new JsonArray();
        boolean hasPlan = false;
        for (JsonObject sub : store.where("member_plans", "member_id", i(user, "member_id"))) {
            plans.add(memberPlan(store, sub));
            hasPlan |= i(sub, "status") == 1;
        }
        o.add("plans", plans);
        JsonArray teams = new JsonArray();
        for (JsonObject team : teamsOf(store, user)) teams.add(team(store, team, user));
        o.add("organizations", teams);
        JsonObject membership = store.venue.getAsJsonObject("membership");
        boolean hasCard = !store.where("payment_methods", "member_id", i(user, "member_id")).isEmpty();
        o.add("membership_status", obj(
                "missing_payment", i(membership, "require_payment_method", 0) == 1 && !hasCard
                        && i(user, "payment_method_exempt", 0) == 0,
                "missing_team_payment", false,
                "missing_plan", i(membership, "require_member_plan", 0) == 1 && !hasPlan,
                "missing_required_property", false));
        return o;
    }

    /** A member's plan subscription joined with the venue plan it subscribes to. */
    static JsonObject memberPlan(Store store, JsonObject sub) {
        JsonObject plan = store.find("plans", "plan_id", i(sub, "plan_id"));
        JsonObject o = plan == null ? new JsonObject() : Store.copy(plan);
        for (java.util.Map.Entry<String, JsonElement> e : sub.entrySet()) o.add(e.getKey(), e.getValue());
        o.addProperty("venue_id", store.venueId());
        if (plan != null && !"unlimited".equalsIgnoreCase(s(plan, "credit"))) {
            double credit = Store.d(plan, "credit");
            double used = Store.d(sub, "credit_used");
            o.add("usage", obj("used", used, "remaining", Math.max(0, credit - used),
                    "percentage_used", credit > 0 ? Math.round(used * 100 / credit) : 0));
        }
        return o;
    }
}
