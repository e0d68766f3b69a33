/*
 * Schedules an alarm that fires this receiver, and handles that alarm when it fires. On receive,
 * it injects authManager from the application component before reading it. It then checks the
 * beacons feature flag and the login state, and when both hold it only logs.
 */
package prilatia.net.optixapp.beacons.monitoring

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import javax.inject.Inject
import prilatia.net.optixapp.Features
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.beacons.utils.BeaconsLog
import prilatia.net.optixapp.services.AlarmScheduler
import prilatia.net.optixapp.user.AuthManager

/**
 * Alarm receiver for beacons monitoring.
 */
class BeaconsMonitoringAlarm: BroadcastReceiver() {

    /**
     * Filled by the inject call in onReceive. Reading it earlier throws because it is lateinit.
     */
    @Inject
    lateinit var authManager: AuthManager

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context skips all work, including injection.
        context?.let { it ->
            PrilatiaApplication.appComponent(it).inject(this)
            val hasFeature = Features.with(it).hasFeature("feature.beacons")
            if (hasFeature) {
                if (authManager.isLoggedIn()) {
                    BeaconsLog.i("Starting beacon monitoring from beacon monitoring alarm.")
                }
            }
        }
    }

    companion object {

        /**
         * Sets the beacons monitoring alarm.
         * @param context Application context.
         * @param interval Alarm interval in milliseconds.
         */
        @JvmStatic
        fun set(context: Context, interval: Long) {
            // A fixed request code of 0 and the same explicit intent match any existing
            // PendingIntent, so FLAG_UPDATE_CURRENT updates it instead of creating another.
            val alarmIntent = PendingIntent.getBroadcast(
                    context, 0, Intent(context, BeaconsMonitoringAlarm::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT)
            AlarmScheduler.setAlarm(context, interval, alarmIntent)
        }
    }

}
