/*
 * Extends a booking in the background when the user taps an extend action on a notification, then
 * reports the outcome with a new notification. getIntent packs the notification id, booking id and
 * extension minutes as extras, and onStartCommand reads them back. extendBooking fetches the
 * booking and requests a longer duration; on either outcome it cancels the action notification,
 * stops the service and posts a result notification. The repositories are injected in onCreate,
 * which must run before any start command uses them.
 */
package prilatia.net.optixapp.notifications

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.support.v4.app.TaskStackBuilder

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.MainActivity
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.BookingExtendedEvent
import prilatia.net.optixapp.bookings.model.BookingInfos
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.venue.VenueRepository

import timber.log.Timber

/**
 * A [Service] subclass for handling asynchronous booking extend through the notification action.
 */
class NotificationBookingExtendService : Service() {
    @Inject
    lateinit var bookingRepository: BookingsRepository

    @Inject
    lateinit var venueRepository: VenueRepository

    override fun onCreate() {
        super.onCreate()
        PrilatiaApplication.appComponent(this).inject(this)
    }

    override fun onBind(intent: Intent): IBinder? {
        // Binding always throws; the service works only as a started service.
        throw IllegalArgumentException("Not possible to bind.")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing extra or a null intent yields -1 for each value, and that -1 is still passed
        // on to extendBooking.
        val notificationId = intent?.getIntExtra("notification_id", -1) ?: -1
        val extendMin = intent?.getIntExtra("extending_min", -1) ?: -1
        val bookingId = intent?.getIntExtra("booking_id", -1) ?: -1
        extendBooking(notificationId, bookingId, extendMin)
        return super.onStartCommand(intent, flags, startId)
    }

    private fun extendBooking(notificationId: Int, bookingId: Int, extendingMin: Int) {
        bookingRepository
                .getBooking(bookingId)
                .flatMap { b ->
                    bookingRepository.extendBooking(bookingId, (b.durationAs(TimeUnit.SECONDS).toInt() + (extendingMin * 60)))
                }
                .subscribe({
                    Timber.i("Extended booking " + bookingId)
                    RxBus.instance().send(BookingExtendedEvent())
                    bookingRepository.invalidateMemory()
                    // The action notification is cancelled before the result is posted, and the
                    // result uses a booking id as its notification id rather than the action's
                    // notification id.
                    finishService(notificationId)
                    showConfirmationNotification(it)
                }, {
                    Timber.i("Error while extending booking")
                    finishService(notificationId)
                    showFailureNotification(bookingId)
                })
    }

    private fun finishService(notificationId: Int) {
        NotificationUtils.cancelNotification(this, notificationId)
        stopSelf()
    }

    private fun showConfirmationNotification(bookings: BookingInfos) {
        // Only the first booking is used, and nothing is posted if first() gives null. The end
        // time shown is checkoutTime turned into minutes of the day, then formatted.
        val booking = bookings.first()
        booking?.let {
            val bookingEndTime = AppUtil.timeString(this, AppUtil.getDayMinutes(this, it.checkoutTime))
            val intent = Intent(this, MainActivity::class.java)
            val pendingIntent = TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(intent)
                    .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
            val extendedNotificationId = it.bookingId
            NotificationUtils.notifyWithDefault(this, "Booking successfully extended", "Booking extended to $bookingEndTime", pendingIntent, extendedNotificationId)
        }
    }

    private fun showFailureNotification(bookingId: Int) {
        val intent = Intent(this, MainActivity::class.java)
        val pendingIntent = TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(intent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        // The booking id serves as the notification id, matching how the confirmation picks its
        // id.
        val extendedNotificationId = bookingId
        NotificationUtils.notifyWithDefault(this, "Something went wrong", "Sorry, we're unable to extend your booking", pendingIntent, extendedNotificationId)

    }

    companion object {
        @JvmStatic
        fun getIntent(context: Context, notificationId: Int, bookingId: Int, extendingMin: Int): Intent {
            return Intent(context, NotificationBookingExtendService::class.java).apply {
                putExtra("notification_id", notificationId)
                putExtra("extending_min", extendingMin)
                putExtra("booking_id", bookingId)
            }
        }
    }
}
