/*
 * Holds the strings that push payloads carry in their "type" entry, plus checks for which types
 * come with an action. The constants are package-private, so only this package compares against
 * them.
 */
package prilatia.net.optixapp.notifications;

public final class PushTypes {

    static final String NOTIFICATION_TYPE_COMMENT = "new-comment";
    static final String NOTIFICATION_TYPE_CHAT_MESSAGE = "new-message";
    static final String NOTIFICATION_TYPE_NEW_FEED = "new-post";
    static final String NOTIFICATION_TYPE_ARRIVED_AT_LOCATION = "arrived-at-location";
    static final String NOTIFICATION_TYPE_CHECK_IN = "check-in";
    static final String NOTIFICATION_TYPE_WAKE_UP = "wakey-wakey";
    static final String NOTIFICATION_TYPE_GENERIC = "generic";
    static final String NOTIFICATION_TYPE_BOOKING_CANCELLED = "booking-cancelled";
    static final String NOTIFICATION_TYPE_BOOKING_ENDING = "booking-ending";

    private PushTypes() {
        // prevent instantiation
    }

    /**
     * The match ignores case. A null notifyType throws NullPointerException, so check the nullable
     * PushMessage.getType() result before calling this.
     */
    public static boolean hasCheckInAction(String notifyType) {
        return notifyType.equalsIgnoreCase(NOTIFICATION_TYPE_ARRIVED_AT_LOCATION);
    }

    public static boolean hasBookingEndingAction(String notifyType) {
        return notifyType.equalsIgnoreCase(NOTIFICATION_TYPE_BOOKING_ENDING);
    }


}
