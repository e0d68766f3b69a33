package prilatia.net.optixapp.bookings;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity;
import prilatia.net.optixapp.dataModels.BookingInfo;

/** The running booking in the booking tray, extended and ended. */
public class ActiveBookingTest extends BookingScreens {

    @Test
    public void activeBookingIsShownExtendedAndEnded() {
        homeAs("member@example.com");
        BookingInfo running = bookNow("Night Studio", 2, 3600);

        // Any screen with the booking tray shows the running booking; a choice of the extend dialog lengthens it.
        Activity screen = open(MyRoomBookingsActivity.getStartingIntent(app, "room")).get();
        waitUntil(() -> screen.findViewById(R.id.extendBookingButton) != null && "Night Studio".equals(text(screen, R.id.wsName)));
        click(screen.findViewById(R.id.extendBookingButton));
        RecyclerView options = ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("extendBooking").getView().findViewById(R.id.extend_booking_list_layout);
        waitUntil(() -> options.getChildCount() > 0 && options.getChildAt(0).isEnabled());
        click(options.getChildAt(0));
        waitUntil(() -> booking(running.bookingId).checkoutTime > running.checkoutTime);

        // Ending it now closes it on the server.
        click(screen.findViewById(R.id.endBookingButton));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> booking(running.bookingId).checkoutTime <= System.currentTimeMillis() / 1000);
    }

    /** Turning the device while the extend dialog is open keeps the dialog and its choices. */
    @Test
    public void extendDialogSurvivesRotation() {
        homeAs("member@example.com");
        bookNow("Night Studio", 2, 3600);
        ActivityController<? extends Activity> screen = open(MyRoomBookingsActivity.getStartingIntent(app, "room"));
        waitUntil(() -> screen.get().findViewById(R.id.extendBookingButton) != null && "Night Studio".equals(text(screen.get(), R.id.wsName)));
        click(screen.get().findViewById(R.id.extendBookingButton));
        screen.recreate();
        RecyclerView options = ((FragmentActivity) screen.get()).getSupportFragmentManager()
                .findFragmentByTag("extendBooking").getView().findViewById(R.id.extend_booking_list_layout);
        waitUntil(() -> options.getChildCount() > 0 && options.getChildAt(0).isEnabled());
    }
}
