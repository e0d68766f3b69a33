package prilatia.net.optixapp.bookings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import java.util.Collections;

import org.junit.Test;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.bookings.resource.ResourceListingTabPagerAdapter;
import prilatia.net.optixapp.dataModels.BookingInfo;

/** A meeting room booked from the listing, through the scheduler, the plan choice and the confirmation. */
public class RoomBookingTest extends BookingScreens {

    @Test
    public void bookRoomFromListingThroughSchedulerAndPlan() {
        // A cost row opens the plan choice, which offers Mia's plan; she takes her own invoice instead of it.
        Activity confirm = confirmFirstFreeHour();
        ListView costs = confirm.findViewById(R.id.booking_confirmation_cost_list_view);
        costs.performItemClick(costs.getChildAt(0), 0, 0);
        Intent planIntent = started("PlanSelectionActivity");
        Activity plans = open(planIntent).get();
        ListView planList = plans.findViewById(R.id.selectionListView);
        shownRow(planList, "Meeting Hours 20");
        View planRow = shownRow(planList, "Add to my invoice");
        planList.performItemClick(planRow, planList.indexOfChild(planRow), 0);
        shadowOf(confirm).receiveResult(planIntent, Activity.RESULT_OK, shadowOf(plans).getResultIntent());
        waitUntil(() -> "$33.00".equals(text(confirm, R.id.paymentTotalTextView)));

        BookingInfo held = book(confirm);
        assertEquals(3600, held.checkoutTime - held.checkinTime);
        assertEquals(33.0, held.costTotal, 0.001);
    }

    /** The scheduler's validation picks Mia's plan; the booking draws its hour from the plan. */
    @Test
    public void roomBookedOnTheMembersPlan() {
        BookingInfo held = book(confirmFirstFreeHour());
        assertEquals(2, held.planId);
        assertEquals(0, held.costTotal, 0.001);
        assertEquals(4, get(repo().validateBooking(Collections.singletonList(11), held.checkinTime + 7 * 86400, null, 3600,
                null, null, null, 1)).getBestMemberPlan().creditUsed, 0.001);
    }

    /** On a Sunday, when Downtown is closed, the time filter offers no duration. */
    @Test
    public void timeFilterOfAClosedDay() {
        Activity listing = bookFromMenu(true);
        pickDayAhead(listing, true);
        // The date tab's chips: Clear, then Time.
        ViewGroup chips = ((ResourceListingTabPagerAdapter) ((ViewPager) listing.findViewById(R.id.pager)).getAdapter())
                .getFragmentAtPosition(2).getView().findViewById(R.id.flexboxLayout);
        waitUntil(() -> chips.getChildCount() > 1);
        click(chips.getChildAt(1).findViewById(R.id.chip_background));
        View filter = ((FragmentActivity) listing).getSupportFragmentManager().findFragmentByTag("time_filter_dialog_fragment").getView();
        assertArrayEquals(new String[]{"Unavailable"}, ((NumberPicker) filter.findViewById(R.id.durationPicker)).getDisplayedValues());
    }

    /** The first free hour of the Lighthouse Room on a weekday ahead, validated by the scheduler's Next. */
    private Activity confirmFirstFreeHour() {
        Activity listing = bookFromMenu(true);
        pickWeekdayAhead(listing);
        click(shownRow(listing.findViewById(R.id.pager), "Lighthouse Room"));
        Activity scheduler = open(started("BookingSchedulerActivity")).get();
        drawScheduler(scheduler);
        click(scheduler.findViewById(R.id.next_button));
        Activity confirm = open(started("RoomBookingConfirmationActivity")).get();
        shownRow(confirm.findViewById(R.id.booking_confirmation_cost_list_view), "Meeting Hours 20");
        return confirm;
    }

    private BookingInfo book(Activity confirm) {
        click(confirm.findViewById(R.id.booking_confirmation_book_button));
        BookingInfo shown = started("RoomBookingDetailActivity").getParcelableExtra("booking");
        assertEquals("Lighthouse Room", shown.wsName);
        BookingInfo held = only(roomBookings(), shown.bookingId);
        assertEquals(shown.checkinTime, held.checkinTime);
        return held;
    }
}
