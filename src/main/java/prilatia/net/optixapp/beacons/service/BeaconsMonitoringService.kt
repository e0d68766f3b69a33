/*
 * Runs beacon-region monitoring once location settings, Bluetooth and permissions are ready,
 * stopping itself after the first region transition. onStartCommand runs the readiness check, and
 * if it succeeds an AltBeacon delegate is built for the stored region UUID and connected. After
 * connection, onBeaconServiceConnect subscribes to the delegate's region events. Two subscriptions
 * are held, settingsDisposable for the readiness check and disposable for region events, and both
 * are released in onDestroy. onCreate must inject storage and create locationProvider before any
 * start command uses them.
 */
package prilatia.net.optixapp.beacons.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import io.reactivex.Maybe
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import kotlin.jvm.JvmStatic

import org.altbeacon.beacon.BeaconConsumer

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.beacons.BeaconsMachine
import prilatia.net.optixapp.beacons.events.RegionEvent
import prilatia.net.optixapp.beacons.monitoring.AltBeaconDelegate
import prilatia.net.optixapp.beacons.monitoring.BeaconDelegate
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics
import prilatia.net.optixapp.beacons.monitoring.EstimoteConfiguration
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage
import prilatia.net.optixapp.beacons.utils.BeaconsLog
import prilatia.net.optixapp.notifications.NotificationUtils
import prilatia.net.optixapp.utilities.isLocationReady
import prilatia.net.optixapp.utilities.rx.RxLocationProvider
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.utilities.rx.onNewThread

/**
 * This Service monitors beacon regions. On entering a region it restarts beacon ranging,
 * on exiting a region it clears the last known ranging event; in both cases the service stops.
 * On Android O and above it runs as a foreground service.
 */
class BeaconsMonitoringService : Service(), BeaconConsumer {

    private lateinit var locationProvider: RxLocationProvider
    private var disposable: Disposable? = null
    private var settingsDisposable: Disposable? = null
    private lateinit var config: EstimoteConfiguration

    /**
     * Set only by startMonitoring. While it is null, onBeaconServiceConnect subscribes to nothing
     * and onDestroy has nothing to stop.
     */
    private var usedDelegate: BeaconDelegate? = null

    @Inject
    lateinit var storage: MeasurementsStorage

    companion object {

        /**
         * Identifier passed to the foreground notification built in onCreate.
         */
        const val ONGOING_NOTIFICATION_ID = 10000

        @JvmStatic
        fun start(context: Context) {
            try {
                // From Android O onward the service is started in foreground mode, which is why
                // onCreate builds a notification on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(Intent(
                            context, BeaconsMonitoringService::class.java
                    ))
                } else context.startService(
                        Intent(context, BeaconsMonitoringService::class.java
                        ))
            } catch (e: Exception) {
                // A failure to start is only logged, so the caller never sees the exception.
                BeaconsLog.e("Crashed beacon monitoring service")
            }
        }

        @JvmStatic
        fun stop(context: Context) {
            try {
                BeaconsLog.d("Stopped beacon monitoring service")
                // Stops the ranging service as well, not just this one.
                context.stopService(Intent(context, BeaconsRangingService::class.java))
                context.stopService(Intent(context, BeaconsMonitoringService::class.java))
            } catch (e: Exception) {
                BeaconsLog.e("Crashed beacon monitoring service")
            }
        }
    }

    /**
     * BeaconConsumer callback. Any earlier region subscription was disposed by startMonitoring
     * before the delegate connected.
     */
    override fun onBeaconServiceConnect() {
        BeaconsLog.d("Beacon delegate connected to service")
        usedDelegate?.let {
            disposable = it.monitor()
                    .onNewThread()
                    .subscribe(
                            { regionEvent: RegionEvent ->
                                if (regionEvent.inRegion) {
                                    BeaconsLog.i("Entered beacons region")
                                    BeaconsMachine.restartBeaconsRanging(this)
                                    BeaconsMonitoringService.stop(this)
                                } else {
                                    BeaconsLog.i("Exited beacons region")
                                    BeaconsMonitoringService.stop(this)
                                    //make measurements stale on region exit
                                    storage.setLastKnownRangingEvent(null)
                                }

                            },
                            { t: Throwable ->
                                BeaconsLog.e("Error occur while monitoring beacon regions, %s",
                                        t.message)
                                // Only the region subscription is dropped, and the service itself
                                // keeps running.
                                dispose()
                            }
                    )
        }

    }

    override fun onCreate() {
        super.onCreate()
        // Injection has to happen first because storage is used by the region callbacks.
        PrilatiaApplication.appComponent(this).inject(this)
        locationProvider = RxLocationProvider(this)
        config = EstimoteConfiguration.getInstance(this)

        //run as a foreground service on Android O and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.buildForegroundNotification(this,
                    "optixapp.BEACON_MONITORING",
                    "Bluetooth beacon notification",
                    "Using beacons for location",
                    "Bluetooth beacons improve location accuracy",
                    ONGOING_NOTIFICATION_ID)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the delegate's monitoring before the event subscription is disposed.
        usedDelegate?.stopAllMonitoring()
        BeaconsLog.d("Beacons monitoring service destroyed.")
        dispose()
        RxUtils.disposeIfNot(settingsDisposable)
        settingsDisposable = null
    }

    override fun onBind(intent: Intent?): IBinder {
        // Binding is rejected, so the service can only be used through start and stop.
        throw IllegalArgumentException("No binding")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        checkSettingsAndStart()
        // START_STICKY lets the system recreate the service after it is killed, and each restart
        // reruns the readiness check.
        return START_STICKY
    }

    private fun checkSettingsAndStart() {
        BeaconsLog.d("Beacons monitoring stared.")
        // Cancels any readiness check still pending, so repeated start commands never race to
        // install delegates.
        RxUtils.disposeIfNot(settingsDisposable)
        // Each filter drops the settings result when its condition fails. In that case no delegate
        // is built, neither callback fires and the service stays idle.
        settingsDisposable = locationProvider
                .checkLocationSettings()
                .filter { it.isLocationReady() }
                .filter { DeviceMetrics.isBluetoothEnabled() }
                .filter { DeviceMetrics.isBluetoothPermissionGranted(this) }
                .filter { DeviceMetrics.hasAnyLocationPermissionGranted(this) }
                .subscribeOn(Schedulers.computation())
                .flatMap { getDelegate() }
                .subscribe(
                        { delegate: AltBeaconDelegate ->
                            startMonitoring(delegate)
                        },
                        {
                            BeaconsLog.e(it,"Error while starting monitoring")
                            // Any error, including a missing region UUID, stops the service.
                            stopSelf()
                        }
                )
    }

    /**
     * Replaces any previous delegate so that only one monitors at a time. usedDelegate is assigned
     * before connect() because onBeaconServiceConnect reads it.
     */
    private fun startMonitoring(delegate: BeaconDelegate) {
        usedDelegate?.stopAllMonitoring()
        dispose()
        usedDelegate = delegate
        delegate.connect()
    }

    private fun dispose() {
        RxUtils.disposeIfNot(disposable)
        disposable = null
    }

    private fun getDelegate() : Maybe<AltBeaconDelegate> {
        val regionUUID = BeaconsMachine.getRegionUUID(this)
        // A missing UUID becomes an error, which reaches the error callback in
        // checkSettingsAndStart.
        return if (regionUUID == null) {
            Maybe.error(IllegalStateException(
                    "Fatal error. Trying to monitor regions without UUID."))
        } else {
            Maybe.just(AltBeaconDelegate.create(applicationContext, this,
                    regionUUID.toString()))
        }
    }


}
