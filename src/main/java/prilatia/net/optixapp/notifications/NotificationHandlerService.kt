/*
 * Turns an incoming FCM message into a system notification through a scheduled job. handleMessage
 * parses the data payload and flattens the typed message into a PersistableBundle, with keys that
 * mark feed, booking or generic messages, then schedules a job that runs almost at once.
 * onStartJob rebuilds the typed message from those keys into the pushMessage field and waits for
 * venue info to load. processPushMessage then schedules any follow-up job and posts a notification
 * whose actions depend on the message type. The bundle keys written in handleMessage and read in
 * onStartJob must stay in step.
 */
package prilatia.net.optixapp.notifications

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle

import java.util.Calendar

import com.google.firebase.messaging.RemoteMessage

import javax.inject.Inject

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.venue.VenueRepository

class NotificationHandlerService : JobService() {
    /**
     * Set in onStartJob and read only inside its venue-info callback.
     */
    private var pushMessage: PushMessage? = null

    @Inject internal lateinit var venueRepository: VenueRepository

    override fun onStartJob(jobParameters: JobParameters): Boolean {
        PrilatiaApplication.appComponent(this).inject(this)
        var handled = false
        val bundle = jobParameters.extras
        bundle?.let {
            // post_id is written only for feed messages, booking_id only for booking messages and
            // deeplink only for generic ones; without them a plain PushMessage is rebuilt. A post id
            // of 0 still counts as feed.
            val postId = bundle.getInt("post_id", -1)
            pushMessage = if (postId > -1){
                FeedPushMessage(bundle.getInt("msg_venue_id"), bundle.getString("msg_title"),
                        bundle.getString("msg_body"), bundle.getString("msg_type"), "$postId")
            } else if (bundle.containsKey("booking_id")) {
                BookingPushMessage(bundle.getInt("msg_venue_id"), bundle.getString("msg_title"),
                        bundle.getString("msg_body"), bundle.getString("msg_type"), bundle.getInt("booking_id"),
                        if (bundle.containsKey("booking_start")) Calendar.getInstance().apply { timeInMillis = bundle.getLong("booking_start") } else null,
                        if (bundle.containsKey("booking_end")) Calendar.getInstance().apply { timeInMillis = bundle.getLong("booking_end") } else null)
            } else if (bundle.containsKey("deeplink")) {
                // Title, body and type are asserted non-null here, so a generic message missing
                // any of them throws a NullPointerException.
                GenericPushMessage(bundle.getInt("msg_venue_id"), bundle.getString("msg_title")!!,
                        bundle.getString("msg_body")!!, bundle.getString("msg_type")!!, bundle.getString("onclick"), bundle.getString("deeplink"))
            } else {
                // The fallback is the only branch that passes msg_location_id on.
                PushMessage(bundle.getInt("msg_venue_id"), bundle.getString("msg_title"),
                        bundle.getString("msg_body"), bundle.getString("msg_type"), bundle.getInt("msg_location_id"))
            }
            // Venue info is loaded before the message is handled. On failure the message is
            // dropped and the job finishes.
            venueRepository
                    .getFullVenueInfo(true)
                    .subscribe({
                        pushMessage?.let { processPushMessage(pushMessage) }
                        jobFinished(jobParameters, false)
                    },{
                        jobFinished(jobParameters, false)
                    })
            // Returning true tells the scheduler the work goes on asynchronously until jobFinished
            // is called; with no extras the method returns false and the job ends at once.
            handled = true
        }
        return handled
    }

    override fun onStopJob(jobParameters: JobParameters): Boolean {
        // Returning false means a job stopped by the system is not rescheduled.
        return false
    }

    private fun processPushMessage(msg: PushMessage?) {
        msg?.let {
            NotificationUtils.maybeScheduleJob(this, msg)
            if (NotificationUtils.shouldDisplaySystemNotification(this, msg)){
                val pendingIntent = NotificationUtils.notificationPendingIntent(this, msg)
                // The id is the type's hash, or 0 without a type, so a new message of the same
                // type replaces the earlier notification.
                val notificationId = if (msg.type == null) 0 else msg.type.hashCode()
                if (PushTypes.hasCheckInAction(msg.type)){
                    val actions = NotificationUtils.getCheckInActions(this, notificationId, msg.locationId)
                    NotificationUtils.notifyWithAction(this, msg.title, msg.body, actions, notificationId)
                }
                else if(PushTypes.hasBookingEndingAction(msg.type)){
                    // A booking-ending type on a message that is not a BookingPushMessage shows no
                    // notification at all.
                    if(msg is BookingPushMessage){
                        val actions = NotificationUtils.getBookingExtendActions(this, notificationId, msg.bookingId, msg.availabilityInMin)
                        NotificationUtils.notifyWithAction(this, msg.title, msg.body, actions, notificationId)
                    }
                }
                else {
                    NotificationUtils.notifyWithDefault(this, msg.title, msg.body, pendingIntent, notificationId)
                }
            }
        }
    }

    companion object {
        /**
         * Every message is scheduled under this one id, and JobScheduler replaces any job already
         * scheduled with the same id, so a message that arrives before the previous job runs
         * supersedes it.
         */
        internal var JOB_ID = 1007

        fun handleMessage(context: Context, remoteMessage: RemoteMessage) {
            val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val builder = JobInfo.Builder(JOB_ID, ComponentName(context, NotificationHandlerService::class.java))
                    .setMinimumLatency(1)
                    .setOverrideDeadline(1)
            // With an empty data payload the job is still scheduled, but without extras.
            if(remoteMessage.data.size > 0){
                val msg = PushMessage.fromFCMDataPayload(remoteMessage.data)
                val bundle = PersistableBundle()
                bundle.putInt("msg_venue_id", msg.venueId)
                bundle.putString("msg_title", msg.title)
                bundle.putString("msg_body", msg.body)
                bundle.putString("msg_type", msg.type)
                // The base fields are written for every message type, and the type-specific keys
                // follow.
                bundle.putInt("msg_location_id", msg.locationId)
                if (msg is FeedPushMessage) {
                    bundle.putInt("post_id", msg.postId)
                }
                if (msg is BookingPushMessage) {
                    // A booking message keeps its id and availability, the dates as epoch
                    // milliseconds, left out when null.
                    bundle.putInt("booking_id", msg.bookingId)
                    msg.startDate?.let { bundle.putLong("booking_start", it.timeInMillis) }
                    msg.endDate?.let { bundle.putLong("booking_end", it.timeInMillis) }
                }
                if (msg is GenericPushMessage) {
                    // A generic message keeps what its tap opens; deeplink is written even when null.
                    bundle.putString("onclick", msg.onClickType)
                    bundle.putString("deeplink", msg.deepLink)
                }
                builder.setExtras(bundle)
            }
            scheduler.schedule(builder.build())
        }
    }
}
