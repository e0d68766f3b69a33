/*
 * Builds location and beacon-ranging snapshots for measurements. The last ranging event is cached
 * in memory, written by callers and read when a snapshot is built. Each snapshot zips a filtered
 * last-known location with that cached event and passes both to Measurements.create.
 */
package prilatia.net.optixapp.beacons.monitoring

import android.content.Context
import android.location.Location

import io.reactivex.Single
import io.reactivex.functions.BiFunction

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import prilatia.net.optixapp.beacons.events.RangingEvent
import prilatia.net.optixapp.beacons.model.Measurements
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.TimeSource
import prilatia.net.optixapp.utilities.rx.RxLocationProvider

class MeasurementsStorage @Inject constructor(private val context: Context,
                                              private val timeSrc: TimeSource,
                                              private val locationProvider: RxLocationProvider) {

    //kept in memory only
    @Volatile
    private var lastRanging: RangingEvent? = null

    /**
     * A cached location older than one hour since boot is rejected.
     */
    private val LAST_LOCATION_TIMEOUT = TimeUnit.HOURS.toNanos(1)

    /**
     * Caches last known ranging event from the venue.
     */
    fun setLastKnownRangingEvent(lastKnownRangingEvent: RangingEvent?) {
        lastRanging = lastKnownRangingEvent
    }

    fun getLastRanging(): RangingEvent? {
        return lastRanging
    }

    /**
     * A fix is accepted only if latitude, longitude and accuracy are all non-zero and its
     * timestamp is strictly before now and less than an hour old. For example, a fix taken 30
     * minutes ago passes, while one taken 2 hours ago fails.
     */
    private fun isValidForMeasuring(location: Location): Boolean {
        val sinceBoot = timeSrc.elapsedNanos()
        val validDiff = sinceBoot > location.elapsedRealtimeNanos
        val validTime = (sinceBoot - location.elapsedRealtimeNanos) < LAST_LOCATION_TIMEOUT
        return (location.latitude != 0.0 && (location.longitude != 0.0) && location.accuracy != 0f
                && validDiff && validTime)
    }

    /**
     * Takes the first emitted location that passes validation. If nothing valid is emitted, or the
     * provider fails, the result is an empty Optional, so this Single never errors.
     */
    fun getLastKnownLocation(): Single<Optional<Location>> {

        return locationProvider
                .getLastKnownLocation()
                .map { t: Location -> Optional.of(t)
                }
                .filter { t: Optional<Location> ->
                    t.get()?.let { isValidForMeasuring(it) } ?: false
                }
                .first(Optional.empty())
                .onErrorReturn { Optional.empty() }
    }

    /**
     * Wraps the cached event as it stands at subscription time, which may be null after a region
     * exit.
     */
    private fun getLastRangingEvent(): Single<Optional<RangingEvent>> {
        return Single.just(Optional.of(lastRanging))
    }

    /**
     * Method zips last known location and last known ranging event and maps them to a
     * Measurements object.
     */
    fun createMeasurements(): Single<Measurements> {
        // Because the location source never errors, the zipped Single fails only if
        // Measurements.create throws.
        return Single.zip(getLastKnownLocation(), getLastRangingEvent(),
                BiFunction { location, ranging -> Measurements.create(
                    context, location, ranging)})
    }
}
