/*
 * Checks the user in to a location in the background when a notification's check-in action is
 * tapped. getIntent packs the notification and location ids, and onStartCommand reads them and
 * subscribes to the repository check-in. That subscription broadcasts a CheckInEvent for each
 * success emission; on error or completion it cancels the notification and stops the service.
 */
package prilatia.net.optixapp.notifications

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import javax.inject.Inject

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.user.model.CheckInEvent
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.venue.VenueRepository

import timber.log.Timber

/**
 * A [Service] subclass for handling asynchronous check in through the notification action.
 */
class NotificationCheckInService : Service() {
    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var venueRepository: VenueRepository

    override fun onCreate() {
        super.onCreate()
        PrilatiaApplication.appComponent(this).inject(this)
    }

    override fun onBind(intent: Intent): IBinder? {
        throw IllegalArgumentException("Not possible to bind.")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Missing extras or a null intent give -1, which is still sent to checkIn.
        val notificationId = intent?.getIntExtra("notification_id", -1) ?: -1
        val locationId = intent?.getIntExtra("location_id", -1) ?: -1
        checkIn(notificationId, locationId)
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed.
        return Service.START_NOT_STICKY
    }

    private fun checkIn(notificationId: Int, locationId: Int) {
        userRepository
                .checkIn(locationId)
                .subscribe({
                    RxBus.instance().send(CheckInEvent())
                    Timber.i("Checked in to venue")
                }, {
                    Timber.i("Error while checking in to venue")
                    finishService(notificationId)
                }, {
                    Timber.i("Completed check in service")
                    finishService(notificationId)
                })
    }

    private fun finishService(notificationId: Int) {
        NotificationUtils.cancelNotification(this, notificationId)
        stopSelf()
    }

    companion object {
        @JvmStatic
        fun getIntent(context: Context, notificationId: Int, locationId: Int): Intent {
            return Intent(context, NotificationCheckInService::class.java).apply {
                putExtra("notification_id", notificationId)
                putExtra("location_id", locationId)
            }
        }
    }
}
