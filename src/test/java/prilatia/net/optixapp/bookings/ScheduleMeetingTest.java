package prilatia.net.optixapp.bookings;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.ScheduleBookingInfo;

/** A meeting scheduled at a time recommended from the free/busy calendars. */
public class ScheduleMeetingTest extends BookingScreens {

    @Test
    public void scheduleMeetingAtRecommendedTime() {
        homeAs("member@example.com");
        menu.scheduleRoom();
        Activity create = open(started("ScheduleCreateActivity")).get();
        ((TextView) create.findViewById(R.id.scheduleCreateEditText)).setText("Roadmap sync");
        click(create.findViewById(R.id.scheduleCreateNextButton));

        // The first recommendation is taken and booked.
        Activity recommend = open(started("ScheduleRecommendationActivity")).get();
        ListView times = recommend.findViewById(R.id.itemsListView);
        waitUntil(() -> times.getAdapter() != null && times.getAdapter().getCount() > 0);
        int first = 0;
        while (!(times.getAdapter().getItem(first) instanceof ScheduleBookingInfo)) {
            first++;
        }
        times.performItemClick(times.getChildAt(first), first, 0);
        Activity confirm = open(started("ScheduleConfirmationActivity")).get();
        settle();
        click(confirm.findViewById(R.id.scheduleConfirmationNextButton));
        waitUntil(() -> {
            for (BookingInfo b : roomBookings()) {
                if ("Roadmap sync".equals(b.bookingTitle)) {
                    return true;
                }
            }
            return false;
        });
    }
}
