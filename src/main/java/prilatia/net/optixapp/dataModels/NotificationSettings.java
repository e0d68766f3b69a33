/*
 * Reads a user's member notification settings from a JSON object of the form notifications →
 * member → { "<type id>": {item} } and keeps one NotificationSettingItem per known type id. The
 * constructor sends each key to the matching field through NotificationSettingItem's id constants.
 * getSettingById reads a field back by the same id, and getSettingsByGroup returns the member
 * fields as a fixed-order list. Fields whose ids are absent from the JSON stay null, so both
 * readers can hand back nulls.
 */
package prilatia.net.optixapp.dataModels;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class NotificationSettings {

    /**
     * Only MEMBER is handled by getSettingsByGroup; HOST and GENERAL give an empty list.
     */
    public enum NotificationSettingsGroup{HOST, GENERAL, MEMBER}

    private NotificationSettingItem bookingConfirmation;            //19
    private NotificationSettingItem bookingCancellation;            //20
    private NotificationSettingItem bookingChanged;                 //21

    private NotificationSettingItem bookingCancelledPushNotification;   //23
    private NotificationSettingItem checkInConfirmationPushNotification;    //26
    private NotificationSettingItem checkInReminderPushNotification;    //27
    private NotificationSettingItem bookingReminderPushNotification;    //24
    private NotificationSettingItem postCommentedPushNotification;  //30
    private NotificationSettingItem bookingEndingPushNotification;  //32
    private NotificationSettingItem feedPostPushNotification;   //33

    /**
     * A missing "notifications" or "member" object leaves every setting null rather than throwing.
     */
    public NotificationSettings(JSONObject aNotificationSettings) {
        JSONObject jNotifications = aNotificationSettings.optJSONObject("notifications");
        if (jNotifications != null) {
            JSONObject jMember = jNotifications.optJSONObject("member");
            if (jMember != null) {
                Iterator<String> iterator = jMember.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject jItem = jMember.optJSONObject(key);
                    if (jItem != null) {
                        // Keys must be numeric strings, because Integer.valueOf throws
                        // NumberFormatException on any other key. Numeric ids with no matching
                        // case, and values that are not JSON objects, are skipped.
                        switch (Integer.valueOf(key)) {
                            case NotificationSettingItem.BOOKING_CONFIRMATION:
                                this.bookingConfirmation = parseSettingItem(jItem);
                                break;
                            case NotificationSettingItem.BOOKING_CANCELLATION:
                                this.bookingCancellation = parseSettingItem(jItem);
                                break;
                            case NotificationSettingItem.BOOKING_CHANGE:
                                this.bookingChanged = parseSettingItem(jItem);
                                break;
                            case NotificationSettingItem.BOOKING_CANCELLATION_PUSH:
                                this.bookingCancelledPushNotification = parseSettingItem(jItem);
                                break;
                            case NotificationSettingItem.BOOKING_REMINDER_PUSH:
                                this.bookingReminderPushNotification = parseSettingItem(jItem);
                                break;
                            case NotificationSettingItem.CHECK_IN_CONFIRMATION_PUSH:
                                this.checkInConfirmationPushNotification = parseSettingItem(jItem);
                                break;
                            case NotificationSettingItem.CHECK_IN_REMINDER_PUSH:
                                this.checkInReminderPushNotification = parseSettingItem(jItem);
                                break;
                            case NotificationSettingItem.POST_COMMENTED_PUSH:
                                this.postCommentedPushNotification = parseSettingItem(jItem);
                                break;
                            case NotificationSettingItem.BOOKING_ENDING_PUSH:
                                this.bookingEndingPushNotification = parseSettingItem(jItem);
                                break;
                            case NotificationSettingItem.FEED_POST_PUSH:
                                this.feedPostPushNotification = parseSettingItem(jItem);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Missing fields fall back to -1 or "", which NotificationSettingItem reads as UNKNOWN status
     * and not hidden.
     */
    private NotificationSettingItem parseSettingItem(JSONObject jItem) {
        NotificationSettingItem item = new NotificationSettingItem(
                jItem.optInt("type_id", -1), jItem.optInt("group_id", -1), jItem.optString("name", ""),
                jItem.optInt("status", -1), jItem.optInt("hidden", -1));
        return item;
    }

    /**
     * Returns null both for ids that have no field here and for known ids that were absent from
     * the JSON.
     */
    @Nullable
    public NotificationSettingItem getSettingById(int notificationTypeId) {
        NotificationSettingItem item = null;
        switch (notificationTypeId) {
            case NotificationSettingItem.BOOKING_CONFIRMATION:
                item = this.bookingConfirmation;
                break;
            case NotificationSettingItem.BOOKING_CANCELLATION:
                item = this.bookingCancellation;
                break;
            case NotificationSettingItem.BOOKING_CHANGE:
                item = this.bookingChanged;
                break;
            case NotificationSettingItem.BOOKING_CANCELLATION_PUSH:
                item = this.bookingCancelledPushNotification;
                break;
            case NotificationSettingItem.BOOKING_REMINDER_PUSH:
                item = this.bookingReminderPushNotification;
                break;
            case NotificationSettingItem.CHECK_IN_CONFIRMATION_PUSH:
                item = this.checkInConfirmationPushNotification;
                break;
            case NotificationSettingItem.CHECK_IN_REMINDER_PUSH:
                item = this.checkInReminderPushNotification;
                break;
            case NotificationSettingItem.POST_COMMENTED_PUSH:
                item = this.postCommentedPushNotification;
                break;
            case NotificationSettingItem.BOOKING_ENDING_PUSH:
                item = this.bookingEndingPushNotification;
                break;
            case NotificationSettingItem.FEED_POST_PUSH:
                item = this.feedPostPushNotification;
                break;
        }
        return item;
    }


    /**
     * The list always has ten entries for MEMBER, in field order rather than id order, and any of
     * them may be null when the JSON lacked that id.
     */
    private ArrayList<NotificationSettingItem> getSettingsByGroup(NotificationSettingsGroup aGroup) {
        ArrayList<NotificationSettingItem> items = new ArrayList<>();
        switch (aGroup) {
            case MEMBER:
                items.add(this.bookingConfirmation);
                items.add(this.bookingCancellation);
                items.add(this.bookingChanged);
                items.add(this.bookingCancelledPushNotification);
                items.add(this.checkInConfirmationPushNotification);
                items.add(this.checkInReminderPushNotification);
                items.add(this.bookingReminderPushNotification);
                items.add(this.postCommentedPushNotification);
                items.add(this.bookingEndingPushNotification);
                items.add(this.feedPostPushNotification);
                break;
        }
        return items;
    }

}
