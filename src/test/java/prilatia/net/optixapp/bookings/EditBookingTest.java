package prilatia.net.optixapp.bookings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.bookings.BookingEditActivity;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment;

/** A booking's notes changed, and new times that the server refuses. */
public class EditBookingTest extends BookingScreens {

    @Test
    public void editBookingNotes() {
        homeAs("member@example.com");
        Activity edit = open(new Intent(app, BookingEditActivity.class).putExtra("bookingInfo", booking(552))).get();
        settle();
        // the booking's cost is shown, and Save waits for a change
        assertEquals(View.VISIBLE, edit.findViewById(R.id.booking_confirmation_cost_section_layout).getVisibility());
        assertFalse(edit.findViewById(R.id.room_booking_edit_save_button).isEnabled());
        ((TextInputDialogFragment.TextInputDialogInterface) edit).onReturnText(null, 1, "Bring the printed deck.");
        click(edit.findViewById(R.id.room_booking_edit_save_button));
        waitUntil(() -> "Bring the printed deck.".equals(booking(552).notes));
    }

    /** The server refuses a new time that overlaps another booking or leaves the opening hours; the edit screen shows why. */
    @Test
    public void editRefusesOverlapAndOutsideHours() {
        homeAs("member@example.com");
        BookingInfo kickOff = booking(552);
        book("Lighthouse Room", 1, kickOff.checkinTime + 7200, 3600);
        Activity edit = open(new Intent(app, BookingEditActivity.class).putExtra("bookingInfo", kickOff)).get();
        settle();

        assertTrue(pickTime(edit, kickOff.checkinTime + 9000, kickOff.checkinTime + 12600).contains("Lighthouse Room is already booked at this time."));
        // 19:30 to 20:30 on a Thursday, past the 8 PM closing
        assertTrue(pickTime(edit, kickOff.checkinTime + 34200, kickOff.checkinTime + 37800).contains("The location is closed at part of this time."));
        assertEquals(kickOff.checkinTime, booking(552).checkinTime);
    }

    /** The time row opens the scheduler, whose pick comes back as the result; returns the dialog shown. */
    private String pickTime(Activity edit, int start, int end) {
        click(edit.findViewById(R.id.room_booking_edit_datetime_row));
        Intent scheduler = started("MyRoomBookingsSchedulerActivity");
        shadowOf(edit).receiveResult(scheduler, Activity.RESULT_OK,
                new Intent().putExtra("selectedStartTime", start).putExtra("selectedEndTime", end));
        settle();
        String shown = dialogText();
        ShadowDialog.getLatestDialog().dismiss();
        return shown;
    }
}
