package prilatia.net.optixapp.bookings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity;
import prilatia.net.optixapp.dataModels.BookingInfo;

/** An invitation answered, the member's bookings listed, one opened and cancelled. */
public class MyBookingsTest extends BookingScreens {

    @Test
    public void answerInvitationThenListOpenAndCancelBooking() {
        // Leo answers Mia's invitation to the kick-off from its detail screen.
        homeAs("leo@example.com");
        Activity detail = openDetail(booking(552));
        click(detail.findViewById(R.id.goingButton));
        waitUntil(() -> booking(552).invitationStatus == 2);

        // Mia's past review shows what it cost; she finds the kick-off among her room bookings, opens it and cancels it.
        menu = null;
        homeAs("member@example.com");
        assertEquals("$22.50", text(openDetail(booking(551)), R.id.booking_detail_total_textview));
        Activity mine = open(MyRoomBookingsActivity.getStartingIntent(app, "room")).get();
        ListView list = mine.findViewById(R.id.bookingInfoListView);
        View row = shownRow(list, "Lighthouse Room");
        list.performItemClick(row, list.indexOfChild(row), 0);
        BookingInfo shown = started("RoomBookingDetailActivity").getParcelableExtra("booking");
        assertEquals(552, shown.bookingId);
        Activity own = openDetail(shown);
        click(own.findViewById(R.id.booking_detail_cancel_booking_button));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil(own::isFinishing);
        for (BookingInfo b : roomBookings()) {
            assertTrue(b.bookingId != 552);
        }
    }
}
