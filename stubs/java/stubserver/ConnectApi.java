// Stands in for the venue backend's community paths (ConnectAPI): member directory, chat messages and the Community tab.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;

/** A message record: message_id, from_user_id, to_user_id, message, created, read. */
final class ConnectApi {
    private ConnectApi() {
    }

    static void register(StubApiServer server) {
        Store store = server.store;

        // Members listed on the directory, narrowed by where they are and by skills.
        server.on("members/directory", r -> {
            JsonObject user = r.user();
            List<String> locations = r.list("location_id");
            List<String> skills = r.list("skills");
            JsonArray members = new JsonArray();
            for (JsonObject u : store.table("users")) {
                if (i(u, "member_id") <= 0 || i(u, "member_status", 1) != 1) continue;
                if (i(u, "list_on_directory", 0) != 1 && i(u, "user_id") != i(user, "user_id")) continue;
                JsonObject presence = PresenceApi.presenceOf(store, u);
                if (!locations.isEmpty()) {
                    JsonObject at = presence.get("location").isJsonObject() ? presence.getAsJsonObject("location") : null;
                    if (at == null || !locations.contains(s(at, "id"))) continue;
                }
                boolean hasSkills = true;
                for (String skill : skills) hasSkills &= ("," + s(u, "skills").toLowerCase() + ",").contains("," + skill.toLowerCase() + ",");
                if (hasSkills) members.add(Views.directoryMember(store, u));
            }
            return obj("members", members);
        });

        // One conversation per other person, keyed by that person's user id.
        server.on("messages/conversations", r -> {
            JsonObject user = r.user();
            int me = i(user, "user_id");
            JsonObject conversations = new JsonObject();
            for (JsonObject m : store.table("messages")) {
                int other = i(m, "from_user_id") == me ? i(m, "to_user_id") : i(m, "to_user_id") == me ? i(m, "from_user_id") : -1;
                if (other < 0) continue;
                JsonObject person = store.find("users", "user_id", other);
                JsonObject c = conversations.has(String.valueOf(other)) ? conversations.getAsJsonObject(String.valueOf(other))
                        : obj("name", (s(person, "name") + " " + s(person, "surname")).trim(), "unread_messages_count", 0,
                        "image", s(person, "image"), "created", 0);
                if (i(m, "created") >= i(c, "created")) {
                    c.addProperty("last_message", s(m, "message"));
                    c.addProperty("created", i(m, "created"));
                    c.addProperty("from_user_id", i(m, "from_user_id"));
                }
                if (i(m, "to_user_id") == me && !Store.b(m, "read")) c.addProperty("unread_messages_count", i(c, "unread_messages_count") + 1);
                conversations.add(String.valueOf(other), c);
            }
            return conversations;
        });

        // The conversation with one person, oldest first; reading it marks it read.
        server.on("messages", r -> {
            JsonObject user = r.user();
            int me = i(user, "user_id");
            int other = r.integer("user_id");
            JsonArray out = new JsonArray();
            for (JsonObject m : store.table("messages")) {
                boolean mine = i(m, "from_user_id") == me && i(m, "to_user_id") == other;
                boolean theirs = i(m, "from_user_id") == other && i(m, "to_user_id") == me;
                if (!mine && !theirs) continue;
                if (theirs) m.addProperty("read", true);
                out.add(message(store, m));
            }
            return out;
        });

        // From ConnectAPI (form) and from APIMessagingService.contactHost (JSON).
        server.on("messages/create", r -> {
            JsonObject user = r.user();
            JsonObject to = store.user(r.integer("user_id"));
            String text = r.str("message").trim();
            if (text.isEmpty()) throw new ApiException(422, "Empty message", "A message needs some text.");
            JsonObject m = obj("message_id", store.nextId(), "from_user_id", i(user, "user_id"), "to_user_id", i(to, "user_id"),
                    "message", text, "status", 1, "created", Store.now(), "read", false);
            store.table("messages").add(m);
            return obj("message", message(store, m));
        });

        server.on("messages/unreadCount", r -> {
            int count = 0;
            for (JsonObject m : store.where("messages", "to_user_id", r.userId())) if (!Store.b(m, "read")) count++;
            return Store.json(count);
        });

        // The Community tab: who is at the location now, then the venue's teams.
        server.on("members/mobile/community", r -> {
            r.user();
            JsonObject location = store.get("locations", "location_id", r.integer("location_id"));
            JsonArray here = new JsonArray();
            for (JsonObject u : store.table("users")) {
                if (i(u, "list_on_directory", 0) != 1) continue;
                JsonObject presence = PresenceApi.presenceOf(store, u);
                boolean atLocation = presence.get("location").isJsonObject()
                        && i(presence.getAsJsonObject("location"), "id") == i(location, "location_id");
                boolean checkedIn = MemberApi.openCheckin(store, u) != null
                        && i(MemberApi.openCheckin(store, u), "location_id") == i(location, "location_id");
                if (atLocation || checkedIn) {
                    here.add(obj("type", "member", "member", Views.directoryMember(store, u), "organization", null, "label_text", s(u, "title")));
                }
            }
            JsonArray teams = new JsonArray();
            for (JsonObject team : store.table("teams")) {
                teams.add(obj("type", "organization", "member", null, "organization", Views.team(store, team, null),
                        "label_text", s(team, "industry")));
            }
            JsonArray groups = new JsonArray();
            groups.add(obj("type", "profile-card", "title", "Here at " + s(location, "name"), "description", "",
                    "link_target", "community/directory", "link_text", "Directory", "pinned", false, "items", here));
            groups.add(obj("type", "profile-list", "title", "Teams", "description", "",
                    "link_target", "community/directory/teams", "link_text", "All teams", "pinned", false, "items", teams));
            return obj("groups", groups);
        });
    }

    private static JsonObject message(Store store, JsonObject m) {
        JsonObject from = store.find("users", "user_id", i(m, "from_user_id"));
        JsonObject to = store.find("users", "user_id", i(m, "to_user_id"));
        return obj("message_id", i(m, "message_id"), "from_user_id", i(m, "from_user_id"), "to_user_id", i(m, "to_user_id"),
                "message", s(m, "message"), "status", i(m, "status", 1), "created", i(m, "created"),
                "sender_name", (s(from, "name") + " " + s(from, "surname")).trim(),
                "receiver_name", (s(to, "name") + " " + s(to, "surname")).trim(), "sender_title", s(from, "title"),
                "local_timestamp", i(m, "created"));
    }
}
