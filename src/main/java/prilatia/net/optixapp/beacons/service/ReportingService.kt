/*
 * Reports beacon measurements to the repository one at a time and stops the service once none are
 * left. Each start command builds measurements from storage and pushes them onto the head of a
 * shared queue on the main thread. Reports always take the tail, so the oldest pending
 * measurements go first. Only one report subscription is held in disposable at a time. A start
 * that arrives while that subscription is active only fills the queue, and each finished report
 * removes the tail and chains to the next.
 */
package prilatia.net.optixapp.beacons.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.LinkedList

import javax.inject.Inject

import prilatia.net.optixapp.Features
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.beacons.BeaconsRepository
import prilatia.net.optixapp.beacons.events.PresenceReportEvent
import prilatia.net.optixapp.beacons.model.Measurements
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage
import prilatia.net.optixapp.beacons.monitoring.ReportErrorHandlingStrategy
import prilatia.net.optixapp.beacons.utils.BeaconsLog
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.utilities.rx.RxUtils

import timber.log.Timber

/**
 * A service that reports the user's presence through the beacons repository. The service
 * stops itself unless the location reporting feature is turned on.
 */
class ReportingService : Service() {

    @Inject
    lateinit var beaconsRepository: BeaconsRepository

    @Inject
    lateinit var measurementsStorage: MeasurementsStorage

    private var disposable: Disposable? = null

    private lateinit var queue: LinkedList<Measurements>

    companion object {

        @JvmStatic
        fun start(context: Context) {
            // Any exception from startService is logged and swallowed, so callers never see it.
            try {
                context.startService(Intent(context, ReportingService::class.java))
            } catch (e: Exception) {
                BeaconsLog.e("Crashed reporting service")
            }
        }

        @JvmStatic
        fun stop(context: Context) {
            try {
                context.stopService(Intent(context, ReportingService::class.java))
            } catch (e: Exception) {
                BeaconsLog.e("Crashed stopping reporting service")
            }
        }
    }

    /**
     * The service is only started, never bound, so any bind attempt throws.
     */
    override fun onBind(intent: Intent): IBinder? {
        throw IllegalArgumentException("Not implemented.")
    }

    override fun onCreate() {
        super.onCreate()
        BeaconsLog.d("Presence reporting service has started.")
        // Injection has to happen before onStartCommand touches beaconsRepository or
        // measurementsStorage.
        PrilatiaApplication.appComponent(this).inject(this)
        queue = LinkedList()
    }

    override fun onDestroy() {
        RxUtils.disposeIfNot(disposable)
        BeaconsLog.d("Presence reporting service has ended.")
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Without the feature the service stops itself, and START_NOT_STICKY keeps the system from
        // recreating it.
        if (!Features.with(this).hasFeature("feature.location_reporting")) {
            BeaconsLog.w("Location reporting feature not turned on in venue prilatia.net.optixapp.samplevenue")
            stopSelf()
            return START_NOT_STICKY
        }

        // With no chain yet, or a finished one, the incoming measurements start a new chain. While
        // a chain is still running they are only queued, and doAfterReport picks them up later.
        if (disposable != null && disposable!!.isDisposed) {
            enqueueAndRun(getIncoming())
        } else if (disposable == null) {
            enqueueAndRun(getIncoming())
        } else {
            enqueue(getIncoming())
        }

        return START_STICKY
    }

    private fun enqueueAndRun(measurements: Single<Measurements>) {

        // Disposing first keeps a single report chain alive at a time.
        RxUtils.disposeIfNot(disposable)

        // Set once measurements reach the repository call, so the error handler can tell a failed
        // report from a failed measurement creation.
        var created = false
        disposable = measurements
            .observeOn(Schedulers.io())
            .flatMap({ measurements ->
                created = true
                beaconsRepository.report(measurements)
            })
            .compose(ReportErrorHandlingStrategy())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                doAfterReport()
            }, {
                // A failed report still counts as handled and moves on. A failed creation queued
                // nothing, so the service either stops or retries from the queue tail.
                if (created) doAfterReport() else if (queue.isEmpty()) stopSelf() else enqueueAndRun(getQueued())
            })
    }

    private fun enqueue(measurements: Single<Measurements>) {
        // Subscribing only triggers the doOnSuccess in getIncoming, which queues the measurements
        // for a later doAfterReport.
        measurements.subscribe({

        }, {
            Timber.e(it)
        })
    }

    private fun doAfterReport() {
        // Drops the tail entry that was just reported. With queue [B, A], A is reported and
        // removed, then B is reported and removed, and the queue is empty, so the service stops.
        queue.removeLast()
        RxBus.instance().send(PresenceReportEvent())
        if (!queue.isEmpty()) {
            enqueueAndRun(getQueued())
        } else {
            stopSelf()
        }
    }

    private fun getQueued(): Single<Measurements> {
        // Reads the oldest pending entry without removing it; removal waits until its report ends.
        return Single.just(queue.peekLast())
    }

    private fun getIncoming(): Single<Measurements> {

        return measurementsStorage.createMeasurements()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                // The observeOn above puts this on the main thread, where doAfterReport also
                // changes the queue.
                queue.addFirst(it)
                BeaconsLog.d("Adding new request to queue. Current request pool size: ${queue.size}")
            }
            .doOnError {
                BeaconsLog.d("Error in beacon reporting service. Error: ${it.toString()}")
            }
    }
}
