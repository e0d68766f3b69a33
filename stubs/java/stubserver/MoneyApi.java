// Stands in for the venue backend's money paths: invoices, stored payment methods, autopay and membership plans.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static stubserver.Store.d;
import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;

/**
 * An invoice record: invoice_id, member_id or org_id, number, item_description, items, subtotal,
 * tax, total, created_timestamp, due_timestamp, paid_timestamp and status (1 pending, 2 paid,
 * 3 void). Paying takes one of the payer's stored payment methods and only marks the invoice paid;
 * no card is charged here.
 */
final class MoneyApi {
    private MoneyApi() {
    }

    static void register(StubApiServer server) {
        Store store = server.store;

        server.on("members/invoices/get", r -> invoices(store, r, payer(store, r.user(), r.integer("member_id"), -1)));
        server.on("organizations/invoices/get", r -> invoices(store, r, payer(store, r.user(), -1, r.integer("org_id"))));

        server.on("members/invoices/details/*", r -> detail(store, r.user(), r.segInt(3)));
        server.on("organizations/invoices/details/*", r -> detail(store, r.user(), r.segInt(3)));

        StubApiServer.Handler send = r -> {
            JsonObject user = r.user();
            JsonObject inv = invoiceFor(store, user, r.integer("invoice_id"));
            String email = r.str("email", s(user, "email"));
            Store.arr(inv, "sent_to").add(email);
            return obj("invoice_id", i(inv, "invoice_id"), "sent", true, "email", email);
        };
        server.on("members/invoices/send", send);
        server.on("organizations/invoices/send", send);

        server.on("invoices/pay", r -> {
            JsonObject user = r.user();
            JsonObject inv = invoiceFor(store, user, r.integer("invoice_id"));
            if (i(inv, "status") != 1) throw new ApiException(409, "Not payable", "This invoice is not awaiting payment.");
            JsonObject pm = store.get("payment_methods", "pm_id", r.integer("pm_id"));
            boolean team = "organization".equals(r.str("type", "member"));
            boolean owns = team ? i(pm, "org_id") == i(inv, "org_id") && i(inv, "org_id") > 0
                    : i(pm, "member_id") == i(inv, "member_id") && i(inv, "member_id") > 0;
            if (!owns) throw new ApiException(403, "Payment method not allowed", "This payment method does not belong to the payer.");
            inv.addProperty("status", 2);
            inv.addProperty("paid_timestamp", Store.now());
            inv.addProperty("pm_id", i(pm, "pm_id"));
            return obj("invoice", invoice(store, inv));
        });

        server.on("payments/getPaymentMethods", r -> {
            JsonObject owner = payer(store, r.user(), r.integer("member_id", -1), r.integer("org_id", -1));
            String key = owner.has("org_id") ? "org_id" : "member_id";
            return obj("payment_methods", Store.array(store.where("payment_methods", key, i(owner, key))),
                    "autopayments", i(owner, "autopayments", 0));
        });

        // A card saved from the card form's token; the first one becomes the default. The card
        // stand-in's token ids carry the card's last four digits and brand (tok_4242_Visa), which
        // the backend would ask Stripe for.
        server.on("payments/add", r -> {
            JsonObject owner = payer(store, r.user(), r.integer("member_id", -1), r.integer("org_id", -1));
            String key = owner.has("org_id") ? "org_id" : "member_id";
            String token = r.str("token_id");
            String[] card = token.split("_", 3);
            if (card.length < 3) throw new ApiException(400, "Invalid token", "The card token is not valid.");
            JsonObject pm = obj("pm_id", store.nextId(), key, i(owner, key), "processor_id", r.integer("processor_id", 1),
                    "type_id", r.integer("type_id", 1), "card_type", card[2].replace('_', ' '), "token_id", token, "last_four_digits", card[1],
                    "main", store.where("payment_methods", key, i(owner, key)).isEmpty() ? 1 : 0, "is_verified", 1);
            store.table("payment_methods").add(pm);
            return pm;
        });

        server.on("payments/update", r -> {
            JsonObject pm = ownMethod(store, r.user(), r.integer("pm_id"));
            if (r.integer("is_default", 0) == 1) {
                String key = pm.has("org_id") ? "org_id" : "member_id";
                for (JsonObject other : store.where("payment_methods", key, i(pm, key))) other.addProperty("main", 0);
                pm.addProperty("main", 1);
            }
            return pm;
        });

        server.on("payments/delete", r -> {
            JsonObject pm = ownMethod(store, r.user(), r.integer("pm_id"));
            store.table("payment_methods").remove(pm);
            String key = pm.has("org_id") ? "org_id" : "member_id";
            List<JsonObject> rest = store.where("payment_methods", key, i(pm, key));
            if (i(pm, "main") == 1 && !rest.isEmpty()) rest.get(0).addProperty("main", 1);
            return obj("deleted", true);
        });

        StubApiServer.Handler autopay = r -> {
            JsonObject owner = payer(store, r.user(), r.integer("member_id", -1), r.integer("org_id", -1));
            owner.addProperty("autopayments", r.integer("autopayments"));
            return obj("autopayments", r.integer("autopayments"));
        };
        server.on("members/setAutoPayment", autopay);
        server.on("organizations/setAutoPayment", autopay);

        // The venue's public plans.
        server.on("plans", r -> {
            VenueApi.checkVenue(store, r);
            JsonArray out = new JsonArray();
            for (JsonObject plan : store.table("plans")) {
                if (i(plan, "private", 0) != 0) continue;
                JsonObject p = Store.copy(plan);
                p.addProperty("venue_id", store.venueId());
                out.add(p);
            }
            return out;
        });

        server.on("plans/members/get", r -> {
            JsonObject user = own(store, r.user(), r.integer("member_id"));
            return obj("plans", Views.member(store, user).getAsJsonArray("plans"));
        });

        server.on("plans/members/getPrice", r -> {
            own(store, r.user(), r.integer("member_id"));
            JsonObject plan = store.get("plans", "plan_id", r.integer("plan_id"));
            return obj("invoice", invoice(store, draft(store, plan, r)));
        });

        server.on("plans/members/accept", r -> answerPlan(store, r, 1));
        server.on("plans/members/decline", r -> answerPlan(store, r, 3));
        server.on("plans/members/activate", r -> answerPlan(store, r, 1));

        // A member takes a public plan: the plan starts and its first price is invoiced.
        server.on("plans/members/selfSubscribe", r -> {
            JsonObject user = own(store, r.user(), r.integer("member_id"));
            // Without a plan the member subscribes to the venue alone: the membership becomes active.
            if (!r.has("plan_id")) {
                user.addProperty("member_status", 1);
                return obj("invoice", null, "plan", null);
            }
            if (i(store.venue.getAsJsonObject("membership"), "enable_member_subscribe", 0) != 1) {
                throw new ApiException(403, "Not allowed", "Members cannot subscribe to plans at this venue.");
            }
            JsonObject plan = store.get("plans", "plan_id", r.integer("plan_id"));
            if (i(plan, "private", 0) != 0) throw new ApiException(403, "Not allowed", "This plan is not open to members.");
            int start = r.has("start_date") ? Store.parseServerDate(r.str("start_date")) : Store.now();
            JsonObject sub = obj("mp_id", store.nextId(), "member_id", i(user, "member_id"), "plan_id", i(plan, "plan_id"),
                    "status", 1, "start_timestamp", start,
                    "end_timestamp", r.has("end_date") && !r.flag("no_end") ? Store.parseServerDate(r.str("end_date")) : -1,
                    "credit_used", 0);
            store.table("member_plans").add(sub);
            JsonObject inv = null;
            if (d(plan, "price") > 0) {
                inv = newInvoice(store, user, s(plan, "name"), d(plan, "price"), round(d(plan, "price") * d(store.venue, "tax_rate") / 100), -1);
            }
            return obj("invoice", inv == null ? null : invoice(store, inv), "plan", Views.memberPlan(store, sub));
        });

        // A team's plan offered by the venue, answered by a team admin.
        server.on("plans/organizations/accept", r -> answerTeamPlan(store, r, 1));
        server.on("plans/organizations/decline", r -> answerTeamPlan(store, r, 3));
    }

    // ---- payers

    /** The member (own member id) or team (one the user belongs to) that pays. */
    static JsonObject payer(Store store, JsonObject user, int memberId, int orgId) {
        if (orgId > -1) {
            JsonObject team = store.get("teams", "org_id", orgId);
            if (!Store.contains(Store.arr(team, "people"), i(user, "user_id"))) {
                throw new ApiException(403, "Forbidden", "You are not a member of this team.");
            }
            return team;
        }
        return own(store, user, memberId);
    }

    static JsonObject own(Store store, JsonObject user, int memberId) {
        if (memberId != -1 && memberId != i(user, "member_id")) {
            throw new ApiException(403, "Forbidden", "You can only see your own account.");
        }
        return user;
    }

    private static JsonObject ownMethod(Store store, JsonObject user, int pmId) {
        JsonObject pm = store.get("payment_methods", "pm_id", pmId);
        payer(store, user, pm.has("org_id") ? i(pm, "org_id") : i(pm, "member_id"), pm.has("org_id") ? i(pm, "org_id") : -1);
        return pm;
    }

    private static JsonObject invoiceFor(Store store, JsonObject user, int invoiceId) {
        JsonObject inv = store.get("invoices", "invoice_id", invoiceId);
        payer(store, user, inv.has("org_id") ? -1 : i(inv, "member_id"), inv.has("org_id") ? i(inv, "org_id") : -1);
        return inv;
    }

    // ---- invoices

    private static JsonObject invoices(Store store, Req r, JsonObject owner) {
        String key = owner.has("org_id") ? "org_id" : "member_id";
        JsonArray out = new JsonArray();
        for (JsonObject inv : store.where("invoices", key, i(owner, key))) {
            if (r.has("status") && i(inv, "status") != r.integer("status")) continue;
            out.add(invoice(store, inv));
        }
        return obj("invoices", out);
    }

    private static JsonObject detail(Store store, JsonObject user, int invoiceId) {
        JsonObject inv = invoiceFor(store, user, invoiceId);
        JsonObject o = invoice(store, inv);
        o.add("items", inv.has("items") ? inv.get("items") : new JsonArray());
        JsonObject team = store.find("teams", "org_id", i(inv, "org_id"));
        JsonObject member = inv.has("member_id") ? store.find("users", "member_id", i(inv, "member_id")) : null;
        o.addProperty("org_name", s(team, "name"));
        o.addProperty("member_name", (s(member, "name") + " " + s(member, "surname")).trim());
        o.addProperty("payment_instructions", s(store.venue, "payment_instructions"));
        o.addProperty("venue_tax_number", s(store.venue, "tax_number"));
        o.addProperty("notes", s(inv, "notes"));
        JsonObject taxGroups = new JsonObject();
        if (d(inv, "tax") > 0) taxGroups.addProperty("Tax " + s(store.venue, "tax_rate") + "%", d(inv, "tax"));
        o.add("tax_groups", taxGroups);
        return obj("invoice", o);
    }

    /** An invoice as Invoice reads it, with its dates and state worked out. */
    static JsonObject invoice(Store store, JsonObject inv) {
        JsonObject o = Store.copy(inv);
        o.remove("items");
        o.remove("sent_to");
        int now = Store.now();
        int status = i(inv, "status");
        o.addProperty("venue_id", String.valueOf(store.venueId()));
        o.addProperty("currency", s(store.venue, "currency"));
        o.addProperty("currency_symbol", s(store.venue, "currency_symbol"));
        o.addProperty("due_date", day(i(inv, "due_timestamp")));
        o.addProperty("created_date", day(i(inv, "created_timestamp")));
        o.addProperty("due", status == 1);
        o.addProperty("overdue", status == 1 && i(inv, "due_timestamp") < now);
        o.addProperty("status_string", status == 1 ? "Pending" : status == 2 ? "Paid" : "Void");
        return o;
    }

    /** A pending invoice for a member, due in a week. */
    static JsonObject newInvoice(Store store, JsonObject user, String description, double subtotal, double tax, int bookingId) {
        int id = store.nextId();
        JsonObject item = obj("item_id", store.nextId(), "invoice_id", id, "name", description, "description", description,
                "quantity", 1, "price", subtotal, "subtotal", subtotal, "booking_id", bookingId, "discount", 0);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject inv = obj("invoice_id", id, "member_id", i(user, "member_id"), "number", "INV-" + id,
                "item_description", description, "items", items, "subtotal", round(subtotal), "tax", round(tax),
                "total", round(subtotal + tax), "created_timestamp", Store.now(), "due_timestamp", Store.now() + 7 * 86400,
                "paid_timestamp", 0, "status", 1);
        store.table("invoices").add(inv);
        return inv;
    }

    /** The price a plan would be invoiced at, not stored. */
    private static JsonObject draft(Store store, JsonObject plan, Req r) {
        double tax = round(d(plan, "price") * d(store.venue, "tax_rate") / 100);
        int start = r.has("start_date") ? Store.parseServerDate(r.str("start_date")) : Store.now();
        return obj("invoice_id", "", "member_id", r.integer("member_id"), "item_description", s(plan, "name"),
                "subtotal", d(plan, "price"), "tax", tax, "total", round(d(plan, "price") + tax),
                "created_timestamp", Store.now(), "due_timestamp", start, "paid_timestamp", 0, "status", 1,
                "prorated", false);
    }

    private static JsonObject answerPlan(Store store, Req r, int status) {
        JsonObject user = own(store, r.user(), r.integer("member_id"));
        for (JsonObject sub : store.where("member_plans", "member_id", i(user, "member_id"))) {
            if (i(sub, "plan_id") == r.integer("plan_id") && i(sub, "status") == 2) {
                sub.addProperty("status", status);
                return Views.memberPlan(store, sub);
            }
        }
        throw new ApiException(404, "No pending plan", "There is no pending offer of this plan.");
    }

    private static JsonObject answerTeamPlan(Store store, Req r, int status) {
        JsonObject user = r.user();
        JsonObject team = store.get("teams", "org_id", r.integer("org_id"));
        if (!Views.isAdmin(team, user)) throw new ApiException(403, "Forbidden", "Only a team admin can answer plans.");
        for (JsonObject sub : store.where("team_plans", "org_id", i(team, "org_id"))) {
            if (i(sub, "plan_id") == r.integer("plan_id") && i(sub, "status") == 2) {
                sub.addProperty("status", status);
                return Views.memberPlan(store, sub);
            }
        }
        throw new ApiException(404, "No pending plan", "There is no pending offer of this plan.");
    }

    private static String day(int seconds) {
        return seconds <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(seconds * 1000L));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
