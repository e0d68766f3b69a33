package prilatia.net.optixapp.bookings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.schedule.ScheduleCreateActivity;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.ScheduleBookingInfo;
import prilatia.net.optixapp.utilities.AppUtil;

/** A meeting scheduled at a time recommended from the free/busy calendars. */
public class ScheduleMeetingTest extends BookingScreens {

    @Test
    public void scheduleMeetingAtRecommendedTime() {
        Activity confirm = confirmFirstRecommendation("Roadmap sync");
        click(confirm.findViewById(R.id.scheduleConfirmationNextButton));
        booked("Roadmap sync");
    }

    /** The member's own invoice, taken in the plan choice, stays when the room pager is dragged a little and springs back. */
    @Test
    public void chosenPaymentStaysWhenRoomPagerSpringsBack() {
        Activity confirm = confirmFirstRecommendation("Budget review");
        ListView costs = confirm.findViewById(R.id.scheduleConfirmation_cost_list_view);
        shownRow(costs, "Meeting Hours 20");
        costs.performItemClick(costs.getChildAt(0), 0, 0);
        Intent planIntent = started("PlanSelectionActivity");
        Activity plans = open(planIntent).get();
        ListView planList = plans.findViewById(R.id.selectionListView);
        View planRow = shownRow(planList, "Add to my invoice");
        planList.performItemClick(planRow, planList.indexOfChild(planRow), 0);
        shadowOf(confirm).receiveResult(planIntent, Activity.RESULT_OK, shadowOf(plans).getResultIntent());
        settle();

        ViewPager rooms = confirm.findViewById(R.id.scheduleConfirmation_viewpager);
        rooms.beginFakeDrag();
        rooms.fakeDragBy(-20);
        rooms.endFakeDrag();
        // The pager springs back over the frames it draws.
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            ((View) rooms.getParent()).draw(frame);
        }
        settle();
        assertEquals(0, rooms.getCurrentItem());
        click(confirm.findViewById(R.id.scheduleConfirmationNextButton));
        assertEquals(-1, booked("Budget review").planId);
    }

    /** On a day the venue is closed, "Earliest available" still offers the hour, as other days are open. */
    @Test
    public void earliestAvailableWhenTheVenueIsClosedToday() throws Exception {
        String today = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
        restartServerWith("\"day\": \"" + today + "\", \"open\": 1", "\"day\": \"" + today + "\", \"open\": 0");
        homeAs("member@example.com");
        menu.scheduleRoom();
        ScheduleCreateActivity create = (ScheduleCreateActivity) open(started("ScheduleCreateActivity")).get();
        ListView options = create.findViewById(R.id.itemsListView);
        String hour = AppUtil.durationLongStringOneDigit(create, 60);
        shownRow(options, hour);

        // The "When" row's picker opens on "Earliest available", and OK keeps it.
        options.performItemClick(options.getChildAt(2), 2, 0);
        settle();
        click(create.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.dialogOKButton));
        assertNotNull(rowWith(options, "Earliest available"));
        assertNotNull(rowWith(options, hour));
    }

    /** A meeting with the title, from the schedule screen to the confirmation of its first recommended time. */
    private Activity confirmFirstRecommendation(String title) {
        homeAs("member@example.com");
        menu.scheduleRoom();
        Activity create = open(started("ScheduleCreateActivity")).get();
        ((TextView) create.findViewById(R.id.scheduleCreateEditText)).setText(title);
        click(create.findViewById(R.id.scheduleCreateNextButton));

        // The first recommendation is taken.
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
        return confirm;
    }

    /** The room booking with the title, once the server holds it. */
    private BookingInfo booked(String title) {
        BookingInfo[] found = new BookingInfo[1];
        waitUntil(() -> {
            for (BookingInfo b : roomBookings()) {
                if (title.equals(b.bookingTitle)) {
                    found[0] = b;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
