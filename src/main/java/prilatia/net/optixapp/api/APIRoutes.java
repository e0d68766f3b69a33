/*
 * Holds the relative REST endpoint paths, grouped by feature area, that APIService appends to
 * BuildConfig.API_URL to build request URLs. Every route is a plain string constant with no
 * behaviour. Venue's constants are public, while every other group's are package-private, so only
 * code in this package can reach those. Paths with a ":venueId" or ":id" segment hold a
 * placeholder, and requestJson appends the path as given with no substitution. Some strings appear
 * under more than one name or group, so editing one copy leaves the others unchanged.
 */
package prilatia.net.optixapp.api;

/**
 * Acts only as a namespace: every value is a static constant read as APIRoutes.Group.NAME, so
 * there is nothing to instantiate.
 */
public final class APIRoutes {
    /**
     * This is the only public group, so code outside the api package can read these paths
     * directly.
     */
    public final class Venue {
        public static final String GET_ME = "venues/me/";
        /**
         * The :venueId segment is a literal placeholder that the caller must replace before
         * passing the path in.
         */
        public static final String GET = "venues/get/:venueId/";
        public static final String CHECKIN = "members/venueCheckins/create/";
        public static final String CHECKOUT = "members/venueCheckins/checkout/";
        public static final String GET_CHECKIN_STATUS = "members/venueCheckins/get/";
        public static final String GET_PLANS_LIST = "plans/";
        public static final String PROFILE_OPTIONS = "venues/options/profileFields/";
        public static final String MOBILE_APP_INFO = "venues/mobile/getSettings/";
    }

    /**
     * Member-side plan actions; the organization-side accept, decline and get counterparts live in
     * Team.
     */
    public final class Plan {
        static final String MEMBER_PLAN = "plans/members/get/";
        static final String MEMBER_PLAN_PRICE = "plans/members/getPrice/";
        static final String ACCEPT_PLAN = "plans/members/accept/";
        static final String DECLINE_PLAN = "plans/members/decline/";
        static final String ACTIVATE_PLAN = "plans/members/activate/";
        static final String SUBSCRIBE_TO_PLAN = "plans/members/selfSubscribe/";
    }

    /**
     * Mixes auth, profile, invoice and notification routes. Some share a path with another
     * constant, such as GET_USER with USER_GET_PUBLIC_DETAILS and UPDATE_INFO with
     * USER_PROFILE_UPDATE, so each copy must be edited on its own.
     */
    public final class User {
        static final String ADD_FAVOURITE_WORKSPACE = "users/favourites/add/";
        static final String DELETE_FAVOURITE_WORKSPACE = "users/favourites/delete/";

        static final String LOGIN = "auth/login/";
        static final String LOGOUT = "auth/logout/";
        static final String GET_USER = "users/get/";
        static final String UPDATE_INFO = "users/update/";
        static final String UPDATE_PHOTO = "users/picture/mobile";
        /**
         * The :id segment is a placeholder the caller fills in with the member id.
         */
        static final String GET_MEMBER = "members/get/:id/";
        static final String SEARCH_USER_BY_EMAIL = "users/";
        static final String RESET_USER_PASSWORD = "users/password/change/";
        static final String RESET_PASSWORD = "users/resetPassword";
        static final String UPDATE_MEMBER = "members/update";
        static final String AGREE_TOS = "users/agreeTOS/";
        static final String REQUEST_ACCESS = "members/mobile/requestAccess/";
        static final String COMPLETE_REGISTRATION = "users/registration/complete/";
        static final String GET_USER_STATUS_BY_EMAIL = "members/mobile/lookup/";
        static final String SEARCH_MEMBERS = "members/";
        static final String USER_UPDATE_DEVICE_INFORMATION = "/users/devices/store/";
        static final String GET_NOTIFICATION_SETTINGS = "users/notifications/getSettings/";

        static final String SET_NOTIFICATION_SETTING = "users/notifications/set/";
        /**
         * Invoice, invoice email and autopayment routes come in member and organization pairs that
         * differ only in their prefix.
         */
        static final String GET_INVOICE_DETAIL = "members/invoices/details/";
        static final String GET_INVOICE_DETAIL_ORGANIZATION = "organizations/invoices/details/";
        static final String GET_USER_INVOICES_MEMBER = "members/invoices/get/";
        static final String GET_USER_INVOICES_ORGANIZATION = "organizations/invoices/get/";
        static final String SEND_USER_INVOICE_EMAIL = "members/invoices/send/";
        static final String SEND_ORGANIZATION_INVOICE_EMAIL = "organizations/invoices/send/";

        static final String SET_AUTOPAYMENT_MEMBER = "members/setAutoPayment/";
        static final String SET_AUTOPAYMENT_ORGANIZATION = "organizations/setAutoPayment/";
        static final String TIMELINE_ACTIVITIES = "members/mobile/timeline/";
        static final String USER_PROFILE_UPDATE = "users/update/";

        static final String USER_GET_PUBLIC_DETAILS = "users/get/";
        /**
         * This path already carries its query string (scope=verification), so it is a path plus
         * query rather than a bare path.
         */
        static final String USER_GET_PHONE_VERIFICATION = "users/me/?scope=verification";
        static final String SOCIAL_LOGIN = "auth/mobile/social/";
        static final String USER_EMAIL_VERIFY = "users/verify/email/";
    }

    public final class Messaging {
        static final String SEND_MESSAGE = "messages/create";
    }

    /**
     * Booking routes; BOOKINGS is the bare "bookings/" base used on its own.
     */
    public final class Booking {
        static final String BOOKINGS = "bookings/";
        /**
         * A plans route kept under Booking; its :id segment is a placeholder to be replaced by the
         * caller.
         */
        static final String GET_PLAN = "plans/get/:id/";
        static final String FREE_BUSY = "scheduler/bookings/freeBusy/";
        static final String ADD_INVITEE = "bookings/participants/add/";
        static final String REMOVE_INVITEE = "bookings/participants/delete/";
        static final String INVITE_INVITEE = "bookings/participants/invite/";
        static final String MEMBER_PLANS = "scheduler/getMemberPlans/";
    }

    /**
     * General payment-method routes. Payment_Stripe has a PAY_INVOICE with a different path, so
     * always qualify the name with its class.
     */
    public final class Payment {
        static final String GET_PAYMENT_LIST = "payments/getPaymentMethods/";
        static final String ADD_PAYMENT = "payments/add/";
        static final String UPDATE_PAYMENT = "payments/update/";
        static final String REMOVE_PAYMENT = "payments/delete/";
        static final String PAY_INVOICE = "invoices/pay/";
    }

    /**
     * Card and invoice routes under the stripe/ prefix, plus the organization payment-method list
     * that sits under organizations/.
     */
    public final class Payment_Stripe {
        static final String ADD_CARD = "stripe/cards/add/";
        static final String REMOVE_CARD = "stripe/cards/delete/";
        static final String GET_CARDS_MEMBER = "stripe/cards/getList/";
        static final String GET_CARDS_ORG = "organizations/paymentMethods/get/";
        static final String PAY_INVOICE = "stripe/invoice/pay/";
        static final String SET_DEFAULT_CARD = "stripe/cards/setMain/";
    }

    public final class Workspace {
        static final String ADD_BEACON_TO_VENUE = "workspaces/beacons/add/";
        static final String WORKSPACE_SCHEDULE = "workspaces/availability/meeting/";
    }

    /**
     * Team routes all address organizations/ endpoints, except ADD_TEAM, which is under venues/.
     */
    public final class Team {
        /**
         * The :id segment is a placeholder for the organization id.
         */
        static final String GET_TEAM = "organizations/get/:id/";
        static final String GET_TEAM_MEMBER = "organizations/people/organization/";
        static final String ADD_TEAM_MEMBER = "organizations/people/invite/";
        static final String ADD_TEAM = "venues/organizations/create/";
        static final String UPDATE_TEAM = "organizations/update/";
        static final String DELETE_TEAM = "organizations/delete/";

        static final String SET_TEAM_ADMIN = "organizations/admins/add/";
        static final String REVOKE_TEAM_ADMIN = "organizations/admins/revoke/";
        static final String REMOVE_TEAM_MEMBER = "organizations/people/delete/";
        /**
         * APIService.requestJson checks whether the URL contains this exact string and, if it
         * does, sends a multipart POST instead of JSON. Changing it changes which requests get
         * that treatment.
         */
        static final String SET_TEAM_LOGO= "organizations/upload/logo/";

        static final String GET_TEAM_PLAN = "plans/organizations/get/";
        static final String ACCEPT_TEAM_PLAN = "plans/organizations/accept/";
        static final String DECLINE_TEAM_PLAN = "plans/organizations/decline/";

    }

    /**
     * The add and delete paths here are the same strings as User.ADD_FAVOURITE_WORKSPACE and
     * User.DELETE_FAVOURITE_WORKSPACE.
     */
    public final class Favourite {
        static final String ADD_FAVOURITE_WORKSPACE = "users/favourites/add/";
        static final String GET_FAVOURITE_WORKSPACE = "users/favourites/get/";
        /**
         * Carries its own query string (scope=favourites) rather than being a bare path.
         */
        static final String GET_USER_FAVOURITES = "users/me/?scope=favourites";
        static final String DELETE_FAVOURITE_WORKSPACE = "users/favourites/delete/";
    }
}
