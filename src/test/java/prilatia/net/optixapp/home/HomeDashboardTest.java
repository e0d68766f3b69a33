/*
 * Checks the Home dashboard, the home screen's first tab: the greeting, the location name, the
 * action cards and upcoming bookings it shows, the screen and extras each card starts, and the
 * reload after the toolbar's location picker returns a choice. chooseLocation stands in for the
 * picker by handing a result intent with venue and location ids straight to the home activity.
 */
package prilatia.net.optixapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity;
import prilatia.net.optixapp.activities.bookings.RoomBookingDetailActivity;
import prilatia.net.optixapp.activities.bookings.RoomListingActivity;
import prilatia.net.optixapp.activities.schedule.ScheduleCreateActivity;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionActivity;

/** The Home dashboard tab: what it shows from members/mobile/home, and where its cards lead. */
public class HomeDashboardTest extends HomeScreenTest {

    @Test
    public void showsTheHomepageOfTheSelectedLocation() {
        openHome();

        // Waiting for the greeting shows the homepage data has arrived before the other texts are
        // checked.
        waitForText("Welcome, Mia");
        assertTrue(screenTexts().containsAll(java.util.Arrays.asList("Harbour Works Downtown", "Harbour Works",
                "Check in", "Book a room", "Book a desk", "Schedule a meeting", "Your bookings", "Client kick-off")));
        // The past booking of the member is not among the coming ones.
        assertFalse(screenTexts().contains("Design review"));

        tap("Book a room");
        Intent listing = started(RoomListingActivity.class);
        // Booking a room and booking a desk share RoomListingActivity and differ only by the
        // booking-type extra.
        assertEquals("room", listing.getStringExtra(RoomListingActivity.Companion.getEXTRA_BOOKING_TYPE()));
    }

    @Test
    public void eachCardAndLinkOpensItsScreen() {
        openHome();

        tap("Book a desk");
        assertEquals("desk", started(RoomListingActivity.class)
                .getStringExtra(RoomListingActivity.Companion.getEXTRA_BOOKING_TYPE()));
        tap("Schedule a meeting");
        started(ScheduleCreateActivity.class);
        tap("See all");
        started(MyRoomBookingsActivity.class);
        tap("Client kick-off");
        // The booking card passes its BookingInfo as the booking parcelable; 552 is the fixture id
        // the test expects for Client kick-off.
        BookingInfo booking = started(RoomBookingDetailActivity.class).getParcelableExtra("booking");
        assertEquals(552, booking.bookingId);
    }

    @Test
    public void anotherLocationReloadsTheHomepage() {
        openHome();
        waitForText("Client kick-off");

        // Venue 14368 with location 2, as opposed to the next test's venue 14369; the homepage
        // then names Riverside and drops Downtown's booking while the bookings section stays.
        chooseLocation(14368, 2);

        waitForText("Harbour Works Riverside");
        waitUntil(() -> !screenTexts().contains("Client kick-off"));
        assertTrue(screenTexts().contains("Your bookings"));
    }

    /** A location of another venue is selected even when Home is left while that venue loads. */
    @Test
    public void anotherVenuesLocationIsSelectedAfterHomeIsLeft() {
        openHome();
        waitForText("Client kick-off");
        chooseLocation(14369, 2);
        // Pausing right after choosing covers leaving Home while the other venue loads; the choice
        // must still be stored.
        home.pause();

        // The stored location id is polled, since the venue's loading ends after the pause.
        waitUntil(() -> PersistenceUtil.getSelectedVenueLocationId(app) == 2);
    }

    /** The toolbar opens the location picker, which hands back the member's choice. */
    private void chooseLocation(int venueId, int locationId) {
        // Tapping the toolbar starts the picker; its intent is kept so receiveResult can match the
        // result to that request.
        home.get().findViewById(R.id.toolbar).performClick();
        Intent picker = started(VenueLocationSelectionActivity.class);
        // The extras selected_venue_id and selected_location_id carry the choice the picker would
        // hand back.
        Intent choice = new Intent().putExtra("selected_venue_id", venueId).putExtra("selected_location_id", locationId);
        org.robolectric.Shadows.shadowOf(home.get()).receiveResult(picker, Activity.RESULT_OK, choice);
    }
}
