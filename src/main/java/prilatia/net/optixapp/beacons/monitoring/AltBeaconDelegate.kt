package prilatia.net.optixapp.beacons.monitoring

import android.content.Context
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region
import prilatia.net.optixapp.beacons.events.RangingEvent
import prilatia.net.optixapp.beacons.events.RegionEvent
import prilatia.net.optixapp.beacons.service.BeaconsMonitoringService
import prilatia.net.optixapp.beacons.utils.BeaconsLog
import prilatia.net.optixapp.notifications.NotificationUtils
import prilatia.net.optixapp.utilities.AppUtil
import java.util.UUID

/**
 * Uses AltBeacon for beacon detection
 */
class AltBeaconDelegate
/**
 * Private ctor. Use [create] instead.
 *
 * @param context platform context to be used for scanning beacons
 */
private constructor(
        val context: Context,
        private val beaconConsumer: BeaconConsumer,
        regionUUID: String)
    : BeaconDelegate {

    // Only id1 (the UUID) is set, so any major and minor match. UUID.fromString throws
    // IllegalArgumentException for a malformed regionUUID, so construction fails rather than
    // scanning a wrong region.
    private val region = Region(
            "prilatia.net.optixapp.samplevenue",
            Identifier.fromUuid(UUID.fromString(regionUUID)),
            null,
            null
    )

    // This is the application-wide manager. Bindings and notifiers registered here are shared with
    // every other user of it.
    private val beaconManager = BeaconManager.getInstanceForApplication(context)

    /**
     * Binds the beacon consumer to the [BeaconManager] and registers the iBeacon layout parser.
     */
    private fun connectObservable() {
        BeaconsLog.i("AltBeacon binding")

        // This runs only while scheduled scan jobs are still on. It sits before bind() so that
        // foreground scanning is configured before any consumer is bound.
        if (beaconManager.scheduledScanJobsEnabled) {
            BeaconsLog.i("AltBeacon making notification")
            if (AppUtil.isOreoAndAbove()) {
                // The second argument is the notification id used for the foreground service
                // notification.
                beaconManager.enableForegroundServiceScanning(
                        NotificationUtils.buildBeaconForegroundNotification(context),
                        BeaconsMonitoringService.ONGOING_NOTIFICATION_ID)
            }
            // scanning runs without scheduled scan jobs from here on
            beaconManager.setEnableScheduledScanJobs(false)
        }

        beaconManager.bind(beaconConsumer)
        // In this iBeacon layout, id1 is the 16-byte UUID that the region filters on, and id2 and
        // id3 are major and minor.
        beaconManager.beaconParsers.add(BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"))
        BeaconsLog.i("AltBeacon bound")
    }

    /**
     * Get the Flowable which will signal when ranging is started and return all beacons
     * detected on range.
     *
     * @return Flowable<RangingEvent> which emits the beacons detected on every ranging,
     * and completes once the consumer is no longer bound.
     */
    private fun rangeObservable(): Flowable<RangingEvent> {
        // Each subscription registers its own notifier and starts ranging. The notifier is
        // removed when the subscription ends. LATEST keeps only the newest ranging
        // result when the subscriber falls behind.
        return Flowable.create({ e: FlowableEmitter<RangingEvent> ->
            val listener = object: RangeNotifier {
                override fun didRangeBeaconsInRegion(detectedBeacons: MutableCollection<Beacon>?, beaconRegion: Region?) {
                    // The timestamp is in whole seconds, e.g. 12_345_678 ms becomes 12_345.
                    val timestamp = (System.currentTimeMillis() / 1000).toInt()
                    // A null collection still produces an event, with an empty beacon list.
                    val beacons = detectedBeacons?.toList() ?: emptyList()
                    BeaconsLog.i("Ranging finished")
                    // Completion happens only on a ranging callback that arrives after unbinding.
                    // Until then the stream stays open.
                    if (beaconManager.isBound(beaconConsumer)) {
                        e.onNext(RangingEvent.fromAltBeaconRangingEvent(region, beacons, timestamp))
                    } else {
                        BeaconsLog.i("Ranging consumer not bound, ranged beacons: " + detectedBeacons?.size)
                        e.onComplete()
                    }
                }
            }
            BeaconsLog.i("Started ranging")
            beaconManager.addRangeNotifier(listener)
            e.setCancellable { beaconManager.removeRangeNotifier(listener) }
            beaconManager.startRangingBeaconsInRegion(region)

        }, BackpressureStrategy.LATEST)
    }

    /**
     * Get the Flowable which will signal when monitoring is started
     * and emit a RegionEvent every time the region is entered or exited.
     *
     * @return Flowable<RegionEvent> which emits a RegionEvent
     * every time the region is entered or exited.
     */
    private fun monitorFlowable(): Flowable<RegionEvent> {
        return Flowable.create({ e: FlowableEmitter<RegionEvent> ->
            val listener = object: MonitorNotifier {
                // State changes are only logged. Only enter and exit emit events.
                override fun didDetermineStateForRegion(state: Int, beaconRegion: Region?) {
                    BeaconsLog.i("Altbeacon monitoring state chage: " + beaconRegion)
                }

                override fun didEnterRegion(beaconRegion: Region?) {
                    BeaconsLog.i("Altbeacon monitoring enter region: " + beaconRegion)
                    val now = (System.currentTimeMillis() / 1000).toInt()
                    // true marks an entry and false marks an exit.
                    e.onNext(RegionEvent(true, now))
                }

                override fun didExitRegion(beaconRegion: Region?) {
                    BeaconsLog.i("Altbeacon monitoring exit region: " + beaconRegion)
                    val now = (System.currentTimeMillis() / 1000).toInt()
                    e.onNext(RegionEvent(false, now))
                }
            }
            beaconManager.addMonitorNotifier(listener)
            e.setCancellable { beaconManager.removeMonitorNotifier(listener) }
            beaconManager.startMonitoringBeaconsInRegion(region)
        }, BackpressureStrategy.LATEST)

    }

    override fun connect() {
        BeaconsLog.i("AltBeacon about to connect")
        return connectObservable()
    }

    override fun range(): Flowable<RangingEvent> {
        BeaconsLog.i("AltBeacon about to range")
        return rangeObservable()
    }

    override fun monitor(): Flowable<RegionEvent> {
        BeaconsLog.i("AltBeacon about to monitor")
        return monitorFlowable()
    }

    override fun stopAllRanging() {
        try {
            // Ranging is stopped before its notifiers are removed, and the consumer is unbound
            // last. Any exception is logged and swallowed, so callers never see a failure.
            beaconManager.stopRangingBeaconsInRegion(region)
            beaconManager.removeAllRangeNotifiers()

            BeaconsLog.d("Beacons delegate ranging stopped.")

            if (beaconManager.isBound(beaconConsumer)) {
                BeaconsLog.d("Beacons delegate removed.")
                beaconManager.unbind(beaconConsumer)
            } else {
                BeaconsLog.d("Beacons delegate can't be sopped, it's not bound to consumer.")
            }
        } catch (e: Exception) {
            BeaconsLog.d("Beacons delegate stopping error beacon manger not bound")
        }
    }

    override fun stopAllMonitoring() {
        try {
            // Ranging is stopped here too, so neither stream is fed after this call.
            beaconManager.stopRangingBeaconsInRegion(region)
            beaconManager.stopMonitoringBeaconsInRegion(region)
            beaconManager.removeAllRangeNotifiers()
            beaconManager.removeAllMonitorNotifiers()

            BeaconsLog.d("Beacons delegate monitoring and ranging stopped.")

            if (beaconManager.isBound(beaconConsumer)) {
                BeaconsLog.d("Beacons delegate removed.")
                beaconManager.unbind(beaconConsumer)
            } else {
                BeaconsLog.d("Beacons delegate can't be stopped, it's not bound to consumer.")
            }
        } catch (e: Exception) {
            BeaconsLog.d("Beacons delegate stopping error beacon manger not bound")
        }
    }

    companion object {
        @Suppress("MemberVisibilityCanBePrivate", "unused")
        @JvmStatic
        fun create(context: Context, beaconConsumer: BeaconConsumer, regionUUID: String): AltBeaconDelegate = AltBeaconDelegate(context, beaconConsumer, regionUUID)
    }
}
