/*
 * Holds one notification setting: its type and group ids, display name, on/off state and hidden
 * flag, with the integer states from JSON turned into an enum and a boolean. The constants are the
 * type ids used as keys in the notification settings JSON.
 */
package prilatia.net.optixapp.dataModels;

public class NotificationSettingItem {
    public enum NotificationStatus {UNKNOWN, ON, OFF}

    private final int type_id;
    private final int group_id;
    private final String name;
    private final boolean hidden;
    private NotificationStatus status;

    public NotificationSettingItem(int type_id, int group_id, String name, int status, int hidden) {
        this.type_id = type_id;
        this.group_id = group_id;
        this.name = name;
        // Negative status, including the -1 default for a missing value, gives UNKNOWN; 0 gives
        // OFF; any positive value gives ON.
        this.status = status < 0 ? NotificationStatus.UNKNOWN : status == 0 ? NotificationStatus.OFF : NotificationStatus.ON;
        // Only a positive value marks the item hidden, so the -1 default for a missing value
        // counts as visible.
        this.hidden = hidden > 0;
    }

    public int getType_id() {
        return type_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public String getName() {
        return name;
    }

    public NotificationStatus getStatus() {
        return status;
    }

    public boolean getHidden() {
        return false; // settings are always shown, regardless of the parsed hidden flag
    }

    public static final int BOOKING_CONFIRMATION = 19;
    public static final int BOOKING_CANCELLATION = 20;
    public static final int BOOKING_CHANGE = 21;
    public static final int BOOKING_CANCELLATION_PUSH = 23;
    public static final int BOOKING_REMINDER_PUSH = 24;
    public static final int CHECK_IN_CONFIRMATION_PUSH = 26;
    public static final int CHECK_IN_REMINDER_PUSH = 27;
    public static final int POST_COMMENTED_PUSH = 30;
    public static final int BOOKING_ENDING_PUSH = 32;
    public static final int FEED_POST_PUSH = 33;
}
