package prilatia.net.optixapp.bookings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import prilatia.net.optixapp.R;

/** A desk booked from the listing, and several desks of a group booked together. */
public class DeskBookingTest extends BookingScreens {

    @Test
    public void bookSingleDesk() {
        Activity listing = bookFromMenu(false);
        pickWeekdayAhead(listing);
        click(shownRow(listing.findViewById(R.id.pager), "Hot desks"));
        Activity confirm = open(started("SingleDeskBookingConfirmationActivity")).get();
        waitUntil(() -> confirm.findViewById(R.id.confirmButton).isEnabled());
        click(confirm.findViewById(R.id.confirmButton));
        waitUntil(() -> deskBookings().size() == 1);
        assertEquals("Hot desks", deskBookings().get(0).wsName);
    }

    @Test
    public void bookSeveralDesksTogether() {
        // The listing's desk group leads to the choice of several desks, booked together.
        Activity listing = bookFromMenu(false);
        pickWeekdayAhead(listing);
        click(shownRow(listing.findViewById(R.id.pager), "Open Space"));
        Activity group = open(started("SingleDeskBookingConfirmationActivity")).get();
        click(group.findViewById(R.id.editButton));
        Activity selection = open(started("MultiDeskSelectionActivity")).get();
        RecyclerView desks = selection.findViewById(R.id.desksRecyclerView);
        // The group's free desks come selected; leaving out the first one keeps the other two.
        click(shownRow(desks, "Desk A1"));
        click(selection.findViewById(R.id.confirmButton));
        Activity multi = open(started("MultiDeskBookingConfirmationActivity")).get();
        settle();
        click(multi.findViewById(R.id.confirmButton));
        waitUntil(() -> deskBookings().size() == 2);
        assertEquals("Desk A2", deskBookings().get(0).wsName);
        assertEquals("Desk A3", deskBookings().get(1).wsName);
    }
}
