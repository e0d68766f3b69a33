// Stands in for the venue backend's sign-in paths: login, logout, member lookup, access requests and passwords.
package stubserver;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;

final class AuthApi {
    private AuthApi() {
    }

    private static final Random RANDOM = new Random();

    static void register(StubApiServer server) {
        Store store = server.store;

        // Code 402 is what LoginPasswordActivity shows under the password field.
        server.on("auth/login", r -> {
            JsonObject user = store.userByEmail(r.str("email"));
            if (user == null || s(user, "password").isEmpty() || !s(user, "password").equals(r.str("password", ""))) {
                throw new ApiException(402, "Incorrect email or password", "The email or password you entered is incorrect.");
            }
            if (r.integer("venue_id", store.venueId()) != store.venueId() || i(user, "member_id") <= 0
                    || i(user, "member_status", 1) == 3) {
                throw new ApiException(403, "Not a member", "This account is not a member of this venue.");
            }
            if (r.has("device_id")) MemberApi.storeDevice(store, user, r);
            return loginResponse(store, user);
        });

        // The app clears its session before it calls logout, so a call without a valid token logs out too.
        server.on("auth/logout", r -> {
            store.dropToken(r.token);
            return obj("logout", true);
        });

        // Social sign-in: the member whose email the provider vouches for, linked to that account.
        server.on("auth/mobile/social", r -> {
            JsonObject user = store.userByEmail(r.str("email"));
            if (user == null || i(user, "member_id") <= 0) {
                throw new ApiException(404, "Not a member", "No member of this venue uses this email address.");
            }
            user.addProperty("social_" + r.str("provider_id"), r.str("social_id"));
            return loginResponse(store, user);
        });

        // Without a code it issues one for the email; with code and password it sets the password.
        // Code 602 (a wrong code) is what LoginResetPasswordActivity shows under the code field.
        server.on("users/resetPassword", r -> {
            JsonObject user = store.userByEmail(r.str("email"));
            if (user == null) throw new ApiException(404, "Unknown email", "No account uses this email address.");
            if (!r.has("code")) {
                user.addProperty("reset_code", String.valueOf(100000 + RANDOM.nextInt(900000)));
                // There is no mail service here: the code goes to the server's output instead.
                System.out.println("Password reset code for " + s(user, "email") + ": " + s(user, "reset_code"));
                return obj("sent", true);
            }
            if (!s(user, "reset_code").equals(r.str("code"))) {
                throw new ApiException(602, "Invalid code", "The verification code is not valid.");
            }
            user.addProperty("password", r.str("password"));
            user.remove("reset_code");
            return obj("reset", true);
        });

        server.on("users/password/change", r -> {
            JsonObject user = r.user();
            if (!s(user, "password").equals(r.str("password", ""))) {
                throw new ApiException(422, "Incorrect password", "The current password is not correct.");
            }
            user.addProperty("password", r.str("new_password"));
            return obj("changed", true);
        });

        // A new person asks to join: a pending account and membership; registration completes the account.
        server.on("members/mobile/requestAccess", r -> {
            String email = r.str("email");
            if (store.userByEmail(email) != null) {
                throw new ApiException(409, "Already registered", "An account already uses this email address.");
            }
            int userId = store.nextId();
            JsonObject user = obj("user_id", userId, "member_id", store.nextId(), "email", email,
                    "name", r.str("name", ""), "surname", r.str("surname", ""), "password", "",
                    "status", "2", "member_status", 2, "created", String.valueOf(Store.now()));
            store.table("users").add(user);
            return obj("user_id", userId, "requested", true);
        });

        server.on("users/registration/complete", r -> {
            JsonObject user = store.userByEmail(r.str("email"));
            if (user == null) throw new ApiException(404, "Unknown email", "No access request for this email address.");
            if (!"2".equals(s(user, "status"))) {
                throw new ApiException(409, "Already registered", "This account is already registered.");
            }
            user.addProperty("password", r.str("password"));
            user.addProperty("name", r.str("name", s(user, "name")));
            user.addProperty("surname", r.str("surname", s(user, "surname")));
            user.addProperty("status", "1");
            return obj("user_id", i(user, "user_id"));
        });

        // What LoginEmailActivity learns about an address before asking for the password.
        server.on("members/mobile/lookup", r -> {
            JsonObject user = store.userByEmail(r.str("email"));
            if (user == null) return obj("user_account", -1, "member_account", -1);
            return obj("user_account", i(user, "user_id"), "member_account", i(user, "member_id"),
                    "user_status", Integer.parseInt(s(user, "status").isEmpty() ? "1" : s(user, "status")),
                    "member_status", i(user, "member_status", 1),
                    "user_terms_ok", s(user, "terms_version").equals(s(store.venue, "terms_version")));
        });

        server.on("users/agreeTOS", r -> {
            JsonObject user = r.user();
            user.addProperty("terms_version", s(store.venue, "terms_version"));
            return obj("agreed", true);
        });

        // users/verify/email/{md5(email + user id)}/?email=...
        server.on("users/verify/email/*", r -> {
            JsonObject user = store.userByEmail(r.str("email"));
            if (user == null || !md5(s(user, "email") + i(user, "user_id")).equals(r.segs[3])) {
                throw new ApiException(422, "Invalid link", "The verification link is not valid.");
            }
            user.addProperty("email_verified", "1");
            return obj("user", Views.userDetail(store, user));
        });
    }

    static final String DEFAULT_AVATAR = "https://app.example/images/sd_avatar_blue.png";

    /** What APIAuthService.parseLoginResponse reads: the token and the user's data. */
    static JsonObject loginResponse(Store store, JsonObject user) {
        JsonObject data = obj("user_id", i(user, "user_id"), "member_id", i(user, "member_id"),
                "status", i(user, "member_status", 1));
        for (String f : new String[]{"name", "surname", "email", "type_id", "title", "city", "image",
                "large_image_2x", "xlarge_image", "phone", "company"}) {
            // A member without a picture has the default avatar, which the app tells by its name.
            data.addProperty(f, f.contains("image") && s(user, f).isEmpty() ? DEFAULT_AVATAR : s(user, f));
        }
        return obj("access_token", store.newToken(user), "user_data", data);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
