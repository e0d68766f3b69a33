/*
 * Three tests run on a signed-in member with a booking started through the inherited
 * BookingScreens helpers. The first extends the booking from the tray on the room bookings screen
 * and then ends it, checking the server's copy. The second sends a booking-ending push through
 * NotificationHandlerService. It runs the queued job by hand and waits for a notification offering
 * an extension. The third recreates the screen while the extend dialog is open and expects its
 * choices to load again.
 */
package prilatia.net.optixapp.bookings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.notifications.NotificationHandlerService;

/** The running booking in the booking tray, extended and ended. */
public class ActiveBookingTest extends BookingScreens {

    @Test
    public void activeBookingIsShownExtendedAndEnded() {
        homeAs("member@example.com");
        // running keeps the booking as it was first stored, so its checkout time is the baseline
        // that the extension must pass.
        BookingInfo running = bookNow("Night Studio", 2, 3600);

        // Any screen with the booking tray shows the running booking; a choice of the extend dialog lengthens it.
        Activity screen = open(MyRoomBookingsActivity.getStartingIntent(app, "room")).get();
        // The tray fills only after the booking loads, so the test waits for both the button and
        // the workspace name before clicking.
        waitUntil(() -> screen.findViewById(R.id.extendBookingButton) != null && "Night Studio".equals(text(screen, R.id.wsName)));
        click(screen.findViewById(R.id.extendBookingButton));
        // The extend choices live in the fragment tagged extendBooking, which exists only after
        // the extend button is clicked.
        RecyclerView options = ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("extendBooking").getView().findViewById(R.id.extend_booking_list_layout);
        // The first choice must be enabled before it is clicked, since the list can be drawn
        // before its choices can be picked.
        waitUntil(() -> options.getChildCount() > 0 && options.getChildAt(0).isEnabled());
        click(options.getChildAt(0));
        // booking is read again on every poll; a later checkout time than the original shows the
        // extension reached the server.
        waitUntil(() -> booking(running.bookingId).checkoutTime > running.checkoutTime);

        // Ending it now closes it on the server.
        click(screen.findViewById(R.id.endBookingButton));
        // The positive button of the confirmation dialog is what sends the end request.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Checkout times are in seconds, so the current time in milliseconds is divided by 1000
        // before comparing.
        waitUntil(() -> booking(running.bookingId).checkoutTime <= System.currentTimeMillis() / 1000);
    }

    /** The push that the running booking is ending, handled by the notification job, offers to extend it. */
    @Test
    public void bookingEndingPushFromTheJobOffersToExtend() {
        homeAs("member@example.com");
        BookingInfo running = bookNow("Night Studio", 2, 3600);
        // handleMessage only queues the work: the job with id 1007 is then read from the
        // JobScheduler, and its extras carry the message.
        NotificationHandlerService.Companion.handleMessage(app, new RemoteMessage.Builder("optix@fcm.googleapis.com")
                .addData("type", "booking-ending").addData("title", "Night Studio ends soon").addData("body", "Extend it?")
                .addData("booking_id", String.valueOf(running.bookingId))
                .addData("availability", "{\"start\": \"2030-01-01T10:00:00+0000\", \"end\": \"2030-01-01T11:00:00+0000\"}").build());
        JobInfo queued = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1007);
        // The service is built under Robolectric and onStartJob is called directly with the queued
        // job's id and extras, as the scheduler would do.
        Robolectric.buildService(NotificationHandlerService.class).create().get()
                .onStartJob(jobParameters(1007, queued.getExtras()));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first action of some shown notification must be titled Extend 15 Min; notifications
        // without actions are skipped.
        waitUntil(() -> shadowOf(manager).getAllNotifications().stream()
                .anyMatch(shown -> shown.actions != null && "Extend 15 Min".equals(shown.actions[0].title.toString())));
    }

    /** Turning the device while the extend dialog is open keeps the dialog and its choices. */
    @Test
    public void extendDialogSurvivesRotation() {
        homeAs("member@example.com");
        bookNow("Night Studio", 2, 3600);
        ActivityController<? extends Activity> screen = open(MyRoomBookingsActivity.getStartingIntent(app, "room"));
        waitUntil(() -> screen.get().findViewById(R.id.extendBookingButton) != null && "Night Studio".equals(text(screen.get(), R.id.wsName)));
        click(screen.get().findViewById(R.id.extendBookingButton));
        // recreate destroys the activity and builds a new one, as a rotation does.
        screen.recreate();
        // screen.get() now returns the new activity, so the fragment found here is the one
        // restored after the rotation.
        RecyclerView options = ((FragmentActivity) screen.get()).getSupportFragmentManager()
                .findFragmentByTag("extendBooking").getView().findViewById(R.id.extend_booking_list_layout);
        waitUntil(() -> options.getChildCount() > 0 && options.getChildAt(0).isEnabled());
    }
}
