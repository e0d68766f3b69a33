package prilatia.net.optixapp.beacons.geofence

import android.app.NotificationManager
import android.content.Context
import android.location.Location
import android.media.AudioManager
import android.os.Build
import prilatia.net.optixapp.beacons.utils.BeaconsLog
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

/**
 * Utils related to location.
 */
class LocationUtils {

    companion object {
        /**
         * Loops trough list of venue locations and checks if measuredLocation is within any of them.
         * @param measuredLocation Location measured by android system.
         * @param locations List of locations to be checked.
         * @return Venue location in which measured location is, null if measured location is not inside any venue location.
         */
        @JvmStatic
        fun withinAnyVenueRange(measuredLocation: Location, locations: List<VenueLocation>): VenueLocation? {
            // Venues are checked in list order and the first match wins, so with overlapping
            // venues the earlier entry is returned. An empty list gives null.
            locations.forEach { location ->
                val locationForComparison = Location("fused")
                locationForComparison.latitude = location.latitude
                locationForComparison.longitude = location.longitude

                if (isWithinRange(locationForComparison, location.radius.toDouble(), measuredLocation)) {
                    return location
                }
            }
            return null
        }

        /**
         * Method for checking location's distance to point
         * @param center Center location
         * @param radius The radius of the circle
         * @param point Point that represents measured location.
         * @return true if point is not further from center than radius.
         */
        private fun isWithinRange(center: Location, radius: Double, point: Location): Boolean {
            // distanceTo gives metres, so radius must be in metres too. The check is inclusive:
            // with radius 50.0, a point 50.0 m away counts as inside.
            return center.distanceTo(point) <= radius
        }

        /**
         * Changes the interruption filter or the ringer mode of the phone
         * @param context Application context
         * @param inVenue boolean is user in the venue so called method
         */
        @JvmStatic
        fun turnSilentModeOn(context: Context, inVenue: Boolean) {
            // Nothing changes unless the user has granted silent mode in stored preferences. This
            // applies when leaving a venue as well as entering one.
            if (PersistenceUtil.getSilentModePermission(context)) {
                val manager: NotificationManager? = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without notification policy access, setInterruptionFilter throws
                    // SecurityException. Here the call is skipped instead, so the filter stays
                    // unchanged.
                    if (manager != null && manager.isNotificationPolicyAccessGranted) {
                        if (inVenue) {
                            BeaconsLog.d("geolocation INTERRUPTION_FILTER_NONE")
                            manager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE)
                        } else {
                            BeaconsLog.d("geolocation INTERRUPTION_FILTER_ALL")
                            manager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
                        }
                    }
                } else {
                    // Before M there is no interruption filter, so the ringer mode is switched
                    // instead. A null AudioManager makes this a no-op.
                    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
                    audioManager?.let {
                        if (inVenue) {
                            BeaconsLog.d("geolocation RINGER_MODE_VIBRATE")
                            audioManager.ringerMode = AudioManager.RINGER_MODE_SILENT
                        } else {
                            BeaconsLog.d("geolocation RINGER_MODE_NORMAL")
                            audioManager.ringerMode = AudioManager.RINGER_MODE_NORMAL
                        }
                    }
                }
            }
        }
    }

}
