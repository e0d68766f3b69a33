/*
 * Wraps Google Play services location calls in RxJava streams. Both public streams first run
 * checkLocationSettings, then either read the cached last location or request one fresh fix,
 * delivered on a dedicated HandlerThread. Errors from permissions, settings or lookups are
 * dropped, so callers get at most one location or an empty completion.
 */
package prilatia.net.optixapp.utilities.rx

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.HandlerThread
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics
import prilatia.net.optixapp.utilities.isLocationReady
import timber.log.Timber

class RxLocationProvider(private val context: Context) {

    companion object {

        /**
         * Priority used only for the settings check; LOCATION_REQUEST sets its own high-accuracy
         * priority for the actual fix.
         */
        private var LOCATION_UPDATE_PRIORITY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY

        /**
         * Built once on first use and shared by every instance. Zero intervals with numUpdates = 1
         * ask for a single fix as soon as possible.
         */
        private val LOCATION_REQUEST: LocationRequest by lazy {
            LocationRequest
                    .create()
                    .apply {
                        this.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                        this.fastestInterval = 0
                        this.interval = 0
                        this.numUpdates = 1
                    }
        }
    }

    /**
     * Emits the cached location once, or logs the error and completes empty, including when
     * nothing is cached.
     */
    fun getLastKnownLocation(): Flowable<Location> =
            checkLocationSettings()
                    .flatMap { getLastKnownLocationObservable() }
                    .doOnError { Timber.e(it) }
                    .toFlowable()
                    .onErrorResumeNext(Flowable.empty())

    /**
     * Emits at most one fresh location; errors from the settings check are replaced by an empty
     * stream without logging.
     */
    fun getUpdatedGPS(): Flowable<Location> =
            checkLocationSettings()
                    .toFlowable()
                    .flatMap { requestLocationUpdates(it) }
                    .onErrorResumeNext(Flowable.empty<Location>())

    @SuppressLint("MissingPermission")
    fun checkLocationSettings(): Single<LocationSettingsResponse> =
            Single.create { emitter ->
                val request = LocationRequest().setPriority(LOCATION_UPDATE_PRIORITY)
                val builder = LocationSettingsRequest.Builder().addLocationRequest(request)
                LocationServices.getSettingsClient(context)
                        .checkLocationSettings(builder.build())
                        .apply {
                            // Bridges the task into the Single: success emits the response, and
                            // failure, such as settings that don't meet the request, becomes an
                            // error.
                            addOnSuccessListener { emitter.onSuccess(it) }
                            addOnFailureListener { emitter.onError(it) }
                        }
            }

    @SuppressLint("MissingPermission")
    private fun getLastKnownLocationObservable(): Single<Location> =
            Single.create { emitter ->
                if (!DeviceMetrics.checkAllLocationPermission(context)) {
                    // Fails before the fused client is touched; return@create skips the rest of
                    // the lambda.
                    emitter.onError(Exception("Insufficient location permissions."))
                    return@create
                }

                LocationServices.getFusedLocationProviderClient(context)
                        .lastLocation
                        .apply {
                            addOnSuccessListener {
                                // lastLocation can succeed with null when no location is cached,
                                // so that case becomes an error instead of a null emission.
                                if (it != null) {
                                    emitter.onSuccess(it)
                                } else {
                                    emitter.onError(Exception("No location found"))
                                }
                            }
                            addOnFailureListener { emitter.onError(it) }
                        }
            }

    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates(settings: LocationSettingsResponse): Flowable<Location> =
            Flowable.create<Location>({ emitter ->
                if (DeviceMetrics.checkAllLocationPermission(context)
                        && settings.isLocationReady()) {

                    // Callbacks run on this thread's looper, so delivery doesn't depend on the
                    // subscribing thread having one; it is quit on completion or cancellation.
                    val thread: HandlerThread =
                            HandlerThread("LocationRequestThread")
                                    .apply { start() }

                    val client = LocationServices.getFusedLocationProviderClient(context)
                    client
                            .requestLocationUpdates(
                                    LOCATION_REQUEST,
                                    object : LocationCallback() {
                                        // Registers cleanup as soon as the callback exists, so
                                        // disposing before a fix arrives removes the updates and
                                        // stops the thread.
                                        init {
                                            val callback = this
                                            emitter.setCancellable {
                                                client.removeLocationUpdates(callback)
                                                thread.quit()
                                            }
                                        }

                                        // Emits the newest location when present, then quits the
                                        // thread and completes, so a null result ends the stream
                                        // empty.
                                        override fun onLocationResult(result: LocationResult?) {
                                            if (result != null) {
                                                emitter.onNext(result.lastLocation)
                                            }
                                            thread.quit()
                                            emitter.onComplete()
                                        }
                                    },
                                    thread.looper
                            )
                } else {
                    // Without permissions or a ready settings result the stream completes empty
                    // rather than failing.
                    emitter.onComplete()
                }

            }, BackpressureStrategy.BUFFER)
}
