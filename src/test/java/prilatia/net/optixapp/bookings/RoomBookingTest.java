package prilatia.net.optixapp.bookings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.BookingInfo;

/** C.16: a meeting room booked from the listing, through the scheduler, the plan choice and the confirmation. */
public class RoomBookingTest extends BookingScreens {

    @Test
    public void bookRoomFromListingThroughSchedulerAndPlan() {
        Activity listing = bookFromMenu(true);
        pickWeekdayAhead(listing);
        click(shownRow(listing.findViewById(R.id.pager), "Lighthouse Room"));

        // The scheduler offers the first free hour; Next validates it with the server.
        Activity scheduler = open(started("BookingSchedulerActivity")).get();
        drawScheduler(scheduler);
        click(scheduler.findViewById(R.id.next_button));
        Activity confirm = open(started("RoomBookingConfirmationActivity")).get();
        waitUntil(() -> "$33.00".equals(text(confirm, R.id.paymentTotalTextView)));

        // A cost row opens the plan choice: the member's own invoice instead of the team's.
        ListView costs = confirm.findViewById(R.id.booking_confirmation_cost_list_view);
        costs.performItemClick(costs.getChildAt(0), 0, 0);
        Intent planIntent = started("PlanSelectionActivity");
        Activity plans = open(planIntent).get();
        ListView planList = plans.findViewById(R.id.selectionListView);
        View planRow = shownRow(planList, "Add to my invoice");
        planList.performItemClick(planRow, planList.indexOfChild(planRow), 0);
        shadowOf(confirm).receiveResult(planIntent, Activity.RESULT_OK, shadowOf(plans).getResultIntent());
        settle();

        click(confirm.findViewById(R.id.booking_confirmation_book_button));
        BookingInfo shown = started("RoomBookingDetailActivity").getParcelableExtra("booking");
        assertEquals("Lighthouse Room", shown.wsName);

        BookingInfo held = only(roomBookings(), shown.bookingId);
        assertEquals(shown.checkinTime, held.checkinTime);
        assertEquals(3600, held.checkoutTime - held.checkinTime);
        assertEquals(33.0, held.costTotal, 0.001);
    }
}
