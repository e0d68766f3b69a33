package prilatia.net.optixapp.notifications;

import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import prilatia.net.optixapp.utilities.AppUtil;

/**
 * Push message carrying a booking id and an optional start and end time.
 */
public class BookingPushMessage extends PushMessage {

    int bookingId = -1;

    @Nullable
    Calendar startDate;

    @Nullable
    Calendar endDate;

    BookingPushMessage(
            int venueId,
            String title,
            String body,
            String type,
            int bookingId,
            @Nullable Calendar startDate,
            @Nullable Calendar endDate) {
        super(venueId,title,body,type);
        this.startDate = startDate;
        this.endDate = endDate;
        this.bookingId = bookingId;
    }

    public int getBookingId() {
        return bookingId;
    }

    /**
     * Whole minutes between start and end, with seconds truncated first: 16:00 to 17:30 gives 5400
     * s, so 90. If either date is null the result is 0.
     */
    public int getAvailabilityInMin() {
        return startDate != null && endDate != null ?
                ((int) (endDate.getTimeInMillis() / 1000 - startDate.getTimeInMillis() / 1000) / 60)
                : 0;
    }

    /**
     * Parses a date such as 2017-11-16T16:00:00-0800; returns null if the value is empty or unparseable.
     */
    @Nullable
    public static Calendar parseAvailabilityDate(String givenDate) {
        //Specifying date format that matches the given date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        // The Calendar uses the device default zone; only its instant comes from the parsed value,
        // offset included.
        Calendar date = Calendar.getInstance();
        if (AppUtil.isNull(givenDate)) {
            date = null;
        } else {
            //Now parsing the String which represents a Date format and storing output to Date
            try {
                Date parsedDate = sdf.parse(givenDate);
                date.setTime(parsedDate);
            } catch (ParseException e) {
                date = null;
            }

        }
        return date;
    }

}
