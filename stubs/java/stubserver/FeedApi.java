// Stands in for the venue backend's feed paths: posts per location, likes and comments.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;

/**
 * A post record: post_id, user_id, message, created, location_ids (empty for every location),
 * liked_by (user ids), pinned and image_size. A comment: comment_id, post_id, user_id, message,
 * created.
 */
final class FeedApi {
    private FeedApi() {
    }

    static void register(StubApiServer server) {
        Store store = server.store;

        // Newest first, pinned posts on top of the first page; created_lt pages back.
        server.on("feed/me", r -> {
            JsonObject user = r.user();
            int locationId = r.integer("location_id", -1);
            long before = r.has("created_lt") ? Long.parseLong(r.str("created_lt")) : Long.MAX_VALUE;
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject p : store.table("posts")) {
                JsonArray at = Store.arr(p, "location_ids");
                if (locationId > 0 && at.size() > 0 && !Store.contains(at, locationId)) continue;
                if (i(p, "created") < before) posts.add(p);
            }
            boolean firstPage = !r.has("created_lt");
            posts.sort((a, b) -> {
                int pin = firstPage ? Integer.compare(i(b, "pinned", 0), i(a, "pinned", 0)) : 0;
                return pin != 0 ? pin : Integer.compare(i(b, "created"), i(a, "created"));
            });
            JsonArray out = new JsonArray();
            for (JsonObject p : posts.subList(0, Math.min(posts.size(), r.integer("limit", 20)))) out.add(view(store, p, user));
            return out;
        });

        server.on("feed/post/*", r -> view(store, post(store, r.segInt(2)), r.user()));

        server.on("feed/likes", r -> {
            r.user();
            JsonArray users = new JsonArray();
            for (JsonElement id : Store.arr(post(store, r.integer("post_id")), "liked_by")) {
                JsonObject u = store.find("users", "user_id", id.getAsInt());
                if (u == null) continue;
                users.add(obj("user_id", i(u, "user_id"), "member_id", i(u, "member_id"), "name", s(u, "name"),
                        "surname", s(u, "surname"), "company", s(u, "company"), "title", s(u, "title"),
                        "large_image", s(u, "large_image")));
            }
            return obj("liked_users", users);
        });

        server.on("feed/like", r -> like(store, r, true));
        server.on("feed/unlike", r -> like(store, r, false));

        server.on("feed/create", r -> {
            JsonObject user = r.user();
            if (i(store.venue.getAsJsonObject("membership"), "enable_user_posts", 0) != 1) {
                throw new ApiException(403, "Posts disabled", "Members cannot post at this venue.");
            }
            String message = r.str("message", "").trim();
            String image = r.str("images[0][data]", "");
            if (message.isEmpty() && image.isEmpty()) throw new ApiException(422, "Empty post", "A post needs a message or a photo.");
            JsonArray locations = new JsonArray();
            for (String id : r.list("location_id")) locations.add(store.get("locations", "location_id", Integer.parseInt(id)).get("location_id"));
            JsonObject post = obj("post_id", store.nextId(), "user_id", i(user, "user_id"), "message", message,
                    "created", Store.now(), "location_ids", locations, "liked_by", new JsonArray(), "pinned", 0,
                    "image_size", image.length());
            store.table("posts").add(post);
            return view(store, post, user);
        });

        server.on("feed/delete", r -> {
            JsonObject user = r.user();
            JsonObject post = post(store, r.integer("post_id"));
            if (i(post, "user_id") != i(user, "user_id")) throw new ApiException(403, "Forbidden", "Only the author can delete this post.");
            store.table("posts").remove(post);
            store.table("comments").removeIf(c -> i(c, "post_id") == i(post, "post_id"));
            return obj("deleted", true);
        });

        // Comments in time order; created_gt gives the newer ones, created_lt the older page.
        server.on("feed/comments", r -> {
            r.user();
            int postId = i(post(store, r.integer("post_id")), "post_id");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : store.where("comments", "post_id", postId)) {
                if (r.has("created_gt") && i(c, "created") <= r.integer("created_gt")) continue;
                if (r.has("created_lt") && i(c, "created") >= r.integer("created_lt")) continue;
                found.add(c);
            }
            found.sort((a, b) -> Integer.compare(i(a, "created"), i(b, "created")));
            int limit = r.integer("limit", 20);
            if (found.size() > limit) {
                found = r.has("created_gt") ? found.subList(0, limit) : found.subList(found.size() - limit, found.size());
            }
            JsonArray out = new JsonArray();
            for (JsonObject c : found) out.add(comment(store, c));
            return obj("comments", out);
        });

        server.on("feed/commentCreate", r -> {
            JsonObject user = r.user();
            if (i(store.venue.getAsJsonObject("membership"), "enable_post_comments", 0) != 1) {
                throw new ApiException(403, "Comments disabled", "Comments are turned off at this venue.");
            }
            JsonObject post = post(store, r.integer("post_id"));
            String message = r.str("message").trim();
            JsonObject c = obj("comment_id", store.nextId(), "post_id", i(post, "post_id"), "user_id", i(user, "user_id"),
                    "message", message, "created", Store.now());
            store.table("comments").add(c);
            return obj("comment", comment(store, c));
        });

        server.on("feed/commentDelete", r -> {
            JsonObject user = r.user();
            JsonObject c = store.get("comments", "comment_id", r.integer("comment_id"));
            if (i(c, "user_id") != i(user, "user_id")) throw new ApiException(403, "Forbidden", "Only the author can delete this comment.");
            store.table("comments").remove(c);
            return obj("deleted", true);
        });
    }

    private static JsonObject post(Store store, int postId) {
        return store.get("posts", "post_id", postId);
    }

    private static JsonObject like(Store store, Req r, boolean like) {
        JsonObject user = r.user();
        JsonObject post = post(store, r.integer("post_id"));
        JsonArray likes = Store.arr(post, "liked_by");
        if (like && !Store.contains(likes, i(user, "user_id"))) likes.add(i(user, "user_id"));
        if (!like) Store.remove(likes, i(user, "user_id"));
        return obj("post_id", i(post, "post_id"), "liked", like ? 1 : 0, "like_count", likes.size());
    }

    /** A post as MessageFeedItem reads it ("post" items; an image post carries an image attachment). */
    static JsonObject view(Store store, JsonObject post, JsonObject viewer) {
        JsonObject author = store.find("users", "user_id", i(post, "user_id"));
        JsonArray attachments = post.has("attachments") ? post.getAsJsonArray("attachments") : new JsonArray();
        if (i(post, "image_size", 0) > 0 && attachments.size() == 0) {
            attachments = new JsonArray();
            attachments.add(obj("type", "image", "title", "", "description", "", "url", ""));
        }
        return obj("type", "post", "post_id", i(post, "post_id"), "message", s(post, "message"), "created", i(post, "created"),
                "attachments", attachments, "author", author == null ? null : Views.person(author),
                "liked", Store.contains(Store.arr(post, "liked_by"), i(viewer, "user_id")) ? 1 : 0,
                "like_count", Store.arr(post, "liked_by").size(),
                "comment_count", store.where("comments", "post_id", i(post, "post_id")).size(),
                "pinned", i(post, "pinned", 0), "locations", post.get("location_ids"));
    }

    private static JsonObject comment(Store store, JsonObject c) {
        JsonObject u = store.find("users", "user_id", i(c, "user_id"));
        return obj("comment_id", i(c, "comment_id"), "post_id", i(c, "post_id"), "user_id", i(c, "user_id"),
                "message", s(c, "message"), "created", i(c, "created"), "user", u == null ? null : Views.person(u));
    }
}
