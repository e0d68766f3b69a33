/*
 * Drives Android's BLE scanner on API 24 and up and forwards what it finds to a scheduler
 * callback. start builds filters and scan settings from the given parameters and registers one
 * shared ScanCallback. stop flushes batched results and then unregisters that same callback.
 * Single results and batched results both reach callback.onLeScan with a repackaged scan record
 * and a millisecond timestamp, and each batch ends with onScanCycleCompleted. start and stop are
 * synchronized on the adapter instance.
 */
package com.estimote.coresdk.scanning.bluetooth.adapters

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Build
import android.os.SystemClock

import com.estimote.coresdk.common.internal.time.SystemTime
import com.estimote.coresdk.common.internal.utils.L
import com.estimote.coresdk.scanning.bluetooth.filters.FilterList
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams
import com.estimote.coresdk.scanning.internal.DeviceUtils
import com.estimote.coresdk.scanning.scheduling.BluetoothScanScheduler

import java.util.concurrent.TimeUnit

@TargetApi(Build.VERSION_CODES.N)
internal class NougatBluetoothAdapter(
        private val bluetoothAdapter: BluetoothAdapter,
        private val bluetoothLeScanner: BluetoothLeScanner,
        private val timer: SystemTime,
        private val callback: BluetoothScanScheduler.ScannerCallback
) : BluetoothScannerAdapter {

    /**
     * Recorded on every start call, including calls that find Bluetooth off.
     */
    private var lastScanParameters: EstimoteScanParams? = null
    /**
     * Created once so that startScan, flushPendingScanResults and stopScan all receive the same
     * object, which Android uses to identify the scan.
     */
    private val androidScanCallback = createScanCallback()
    private var DBG = false

    private val TOO_MANY_FILTERS_ERROR = -99

    /**
     * Time of the last scan, in sinceBoot time, ie from [android.os.SystemClock.elapsedRealtime]
     */
    private var lastBatchScanTime: Long = timer.elapsedRealtime

    /**
     * Hardware filters are passed only when Bluetooth is on, the chip supports offloaded filtering
     * and DeviceUtils allows it. Otherwise the empty list means Android applies no filtering.
     */
    private fun createFiltersIfPossible(filterList: FilterList): List<ScanFilter> {
        return if (!isBtAdapterOff &&
                bluetoothAdapter.isOffloadedFilteringSupported &&
                DeviceUtils.canUseHardwareFilters()
        ) {
            filterList.filters
        } else {
            emptyList()
        }
    }

    override fun flushBatchScan() {
        // Flushing makes Android deliver queued results through onBatchScanResults, which only
        // applies when the chip batches results.
        if (isBatchScanAvailable() && androidScanCallback != null) {
            L.d("Flushing pending batch scan.")
            bluetoothLeScanner.flushPendingScanResults(androidScanCallback)
        }
    }

    override fun isBatchScanAvailable(): Boolean {
        return bluetoothAdapter.isOffloadedScanBatchingSupported
    }

    @Synchronized
    override fun start(scanParams: EstimoteScanParams): Boolean {
        // Becomes true only once startScan returns without throwing. An exception is reported to
        // the callback as error code -1 and is not rethrown.
        var started = false
        lastScanParameters = scanParams
        if (isBtAdapterOff) {
            L.d("Bluetooth is off, not starting scanning")
        } else {
            try {
                val filterList = scanParams.filterList
                val androidFilters = createFiltersIfPossible(filterList)
                val settings = scanParams.createScanSettings(isBatchScanAvailable())

                L.d(DBG, "Starting scan with " + androidFilters.size + " filters and " + scanParams.toString())

                bluetoothLeScanner.startScan(androidFilters, settings, androidScanCallback)
                L.d(DBG, "Started BLE scan.")
                started = true
            } catch (e: Exception) {
                L.e("Bluetooth is off, not starting scanning", e)
                callback.onError(-1)
            }
        }
        return started
    }

    @Synchronized
    override fun stop() {
        try {
            // stopScan is only attempted while the adapter reports STATE_ON. Pending batch results
            // are flushed first so they reach the callback before it is unregistered.
            if (!isBtAdapterOff && bluetoothAdapter.state == BluetoothAdapter.STATE_ON) {
                flushBatchScan()
                bluetoothLeScanner.stopScan(androidScanCallback)
                L.d(DBG, "Stopped BLE scan")
            }
        } catch (e: Exception) {
            L.wtf("BluetoothAdapter throws unexpected exception", e)
        }
    }

    override fun destroy() {
        stop()
        L.d(DBG, "Destroyed.")
    }

    private fun createScanCallback(): ScanCallback {
        return object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                // Results without a scan record are dropped, since the repackaged record is parsed
                // from that record's bytes.
                if (result.scanRecord == null) return
                // timestampNanos counts from boot, so the millisecond value is on the
                // elapsedRealtime clock. For example, 5_000_000_000 ns becomes 5000 ms.
                callback.onLeScan(
                        result.device,
                        result.rssi,
                        result.scanRecord!!.wrap(),
                        TimeUnit.NANOSECONDS.toMillis(result.timestampNanos)
                )
            }

            override fun onBatchScanResults(results: List<ScanResult>) {
                L.d(
                        DBG,
                        "BluetoothAdapter => onBatchScanResults: results = "
                                + results.size
                                + " elapsed time = "
                                + (SystemClock.elapsedRealtime() - lastBatchScanTime)
                )
                // Reset after logging so the next batch logs the gap since this one.
                lastBatchScanTime = timer.elapsedRealtime

                for (result in results.filter { it.scanRecord != null }) {
                    callback.onLeScan(
                            result.device,
                            result.rssi,
                            result.scanRecord!!.wrap(),
                            TimeUnit.NANOSECONDS.toMillis(result.timestampNanos)
                    )
                }
                callback.onScanCycleCompleted()
            }

            override fun onScanFailed(errorCode: Int) {
                L.d(DBG, "BluetoothAdapter => onScanFailed: $errorCode")
                callback.onError(errorCode)
            }
        }
    }

    /**
     * Reads as off when the adapter is disabled or not in STATE_ON. If querying it throws, it
     * reads as on, so start and stop go on to try the scanner call.
     */
    private val isBtAdapterOff: Boolean
        get() {
            return try {
                bluetoothAdapter == null
                        || !bluetoothAdapter.isEnabled
                        || bluetoothAdapter.state != BluetoothAdapter.STATE_ON
            } catch (e: Exception) {
                false
            }
        }

    private fun ScanRecord.wrap(): com.estimote.coresdk.repackaged.android_21.ScanRecord =
            com.estimote.coresdk.repackaged.android_21.ScanRecord.parseFromBytes(this.bytes)
}
