/*
 * Holds one venue's membership settings, read once from a JSON object into final fields, with most
 * feature switches stored as 0 or 1 ints. The constructor reads snake_case keys and falls back to
 * per-key defaults. Some features default to on and others to off, so an empty object still gives
 * a complete configuration. The Gson annotations mark every field for Gson, with subdomainUrl tied
 * to the subdomain_fqdn key.
 */
package prilatia.net.optixapp.venue;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public final class Membership {
    /**
     * These are the allowed values of memberTracking; 1, 2 and 3 are the levels named by the
     * constants.
     */
    public static final int MEMBER_TRACKING_LEVEL_ALWAYS = 1;
    public static final int MEMBER_TRACKING_LEVEL_NEVER = 2;
    public static final int MEMBER_TRACKING_LEVEL_OPTIONAL = 3;

    @Expose public final int membershipId;
    @Expose public final int venueId;
    @Expose public final int socialLogin;
    @Expose public final int locationServices;
    @Expose public final int enableBeacons;
    @Expose public final int deskReservations;
    @Expose public final int requestMembership;
    @Expose public final int enableOrganizations;
    @Expose public final int enablePlans;
    @Expose public final int enableIssues;
    @Expose public final int enableScheduler;
    @Expose public final int enableBookingNames;
    @Expose public final int memberTracking; //1=always,2=never,3=optional
    @Expose public final int disablePayments;
    @Expose public final int requirePaymentMethod;
    @Expose public final int requireMemberPlan;
    @Expose public final int enableMemberSubscribe;
    @Expose public final int requireAutopayments;
    @Expose public final int enableCheckins;
    @Expose public final int enableCheckinsCancel;
    @Expose public final int enableUserPosts;
    @Expose public final int enablePostComments;
    @Expose public final int enableSkipRequired;

    @Expose public final String subdomain;
    @Expose @SerializedName("subdomain_fqdn") public final String subdomainUrl;

    /**
     * optInt never throws. It returns the given default when a key is absent or cannot be read as
     * a number, so malformed values fall back silently. membership_id and venue_id have no
     * explicit default and become 0. A null jObj throws NullPointerException at the first read.
     */
    public Membership(JSONObject jObj) {
        this.membershipId = jObj.optInt("membership_id");
        this.venueId = jObj.optInt("venue_id");
        this.socialLogin = jObj.optInt("social_login", 0);
        // location_services, enable_beacons, desk_reservations, request_membership,
        // enable_organizations, enable_plans and enable_scheduler default to 1. The remaining
        // switches default to 0.
        this.locationServices = jObj.optInt("location_services", 1);
        this.enableBeacons = jObj.optInt("enable_beacons", 1);
        this.deskReservations = jObj.optInt("desk_reservations", 1);
        this.requestMembership = jObj.optInt("request_membership", 1);
        this.enableOrganizations = jObj.optInt("enable_organizations", 1);
        this.enablePlans = jObj.optInt("enable_plans", 1);
        this.enableIssues = jObj.optInt("enable_issues", 0);
        this.enableScheduler = jObj.optInt("enable_scheduler", 1);
        this.enableBookingNames = jObj.optInt("enable_booking_names", 0);
        // A missing member_tracking means tracking level ALWAYS, which is 1.
        this.memberTracking = jObj.optInt("member_tracking", MEMBER_TRACKING_LEVEL_ALWAYS);
        this.disablePayments = jObj.optInt("disable_payments", 0);
        this.requirePaymentMethod = jObj.optInt("require_payment_method", 0);
        this.requireMemberPlan = jObj.optInt("require_member_plan", 0);
        this.enableMemberSubscribe = jObj.optInt("enable_member_subscribe", 0);
        this.requireAutopayments = jObj.optInt("require_autopayments", 0);
        this.enableCheckins = jObj.optInt("enable_checkins", 0);
        this.enableCheckinsCancel = jObj.optInt("enable_checkins_cancel", 0);
        this.enableUserPosts = jObj.optInt("enable_user_posts", 0);
        this.enablePostComments = jObj.optInt("enable_post_comments", 0);
        this.enableSkipRequired = jObj.optInt("enable_skip_required", 0);

        // optString returns an empty string rather than null when the key is absent, so these two
        // fields are not null after a missing key.
        this.subdomain = jObj.optString("subdomain");
        this.subdomainUrl = jObj.optString("subdomain_fqdn");
    }
}
