/*
 * Turns a push data payload (a string map) into an immutable message object. fromFCMDataPayload
 * reads the venue id, falling back to a fixed default, and then picks the class. A "location_id"
 * key is checked first. Next come the feed, generic and booking-ending types. Any other payload
 * becomes a plain PushMessage. Getters expose the parsed fields.
 */
package prilatia.net.optixapp.notifications;

import android.support.annotation.Nullable;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import prilatia.net.optixapp.utilities.AppUtil;

public class PushMessage {
    private final String title;
    private final String body;
    private final int locationId;
    private final String type;
    private final int venueId;

    /**
     * Messages built without a location get -1 as their locationId.
     */
    PushMessage(int venueId, String title, String body, String type) {
        this(venueId, title, body, type, -1);
    }

    PushMessage(int venueId, String title, String body, String type, int locationId) {
        this.venueId = venueId;
        this.title = title;
        this.body = body;
        this.type = type;
        this.locationId = locationId;
    }

    public static PushMessage fromFCMDataPayload(Map<String, String> data) {

        String type = data.get("type");
        // Fallback venue id. It is used when "venue_id" is missing or not an integer, because
        // Integer.parseInt throws on null or non-numeric text and the empty catch swallows that.
        int venueID = 14368;
        try {
            venueID = Integer.parseInt(data.get("venue_id"));
        } catch (Exception e) {

        }
        PushMessage message;

        // The location check runs before any type check. So a "new-comment" payload that carries
        // "location_id" becomes a plain PushMessage, not a FeedPushMessage.
        if (data.containsKey("location_id")) {
            message = new PushMessage(venueID, data.get("title"), data.get("body"), type, AppUtil.parseStringToInt(data.get("location_id")));
        } else if (Objects.equals(type, PushTypes.NOTIFICATION_TYPE_COMMENT) || Objects.equals(type, PushTypes.NOTIFICATION_TYPE_NEW_FEED)) {
            message = new FeedPushMessage(venueID, data.get("title"), data.get("body"), type, data.get("post_id"));
        } else if (Objects.equals(type, PushTypes.NOTIFICATION_TYPE_GENERIC)) {
            message = new GenericPushMessage(venueID, data.get("title"), data.get("body"), type, data.get("onclick"), data.get("deeplink"));
        } else if (Objects.equals(type, PushTypes.NOTIFICATION_TYPE_BOOKING_ENDING)) {

            // "availability" is a JSON object string with "start" and "end" entries. A missing
            // entry is passed on as "" to parseAvailabilityDate.
            String availabilityRaw = data.get("availability");
            if (availabilityRaw == null) {
                message = new BookingPushMessage(venueID, data.get("title"), data.get("body"), type, AppUtil.parseStringToInt(data.get("booking_id")), null, null);
            } else {
                try {
                    JSONObject availabilityObj = new JSONObject(availabilityRaw);
                    String startDateRaw = availabilityObj.optString("start", "");
                    String endDateRaw = availabilityObj.optString("end", "");
                    message = new BookingPushMessage(venueID, data.get("title"), data.get("body"), type, AppUtil.parseStringToInt(data.get("booking_id")), BookingPushMessage.parseAvailabilityDate(startDateRaw), BookingPushMessage.parseAvailabilityDate(endDateRaw));
                } catch (Throwable t) {
                    // Any failure, from malformed JSON or from date parsing, still yields a
                    // booking message with the same booking id but null dates.
                    message = new BookingPushMessage(venueID, data.get("title"), data.get("body"), type, AppUtil.parseStringToInt(data.get("booking_id")), null, null);
                }
            }

        } else {
            message = new PushMessage(venueID, data.get("title"), data.get("body"), type);
        }

        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public int getLocationId() {
        return locationId;
    }

    /**
     * This is null when the payload has no "type" entry.
     */
    @Nullable
    public String getType() {
        return type;
    }

    public int getVenueId() {
        return venueId;
    }
}
