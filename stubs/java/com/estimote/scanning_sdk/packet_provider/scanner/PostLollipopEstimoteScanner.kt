// Stands in for the scanning SDK's BLE scanner (a device): runs the platform's LE scan and hands on what it reports.
package com.estimote.scanning_sdk.packet_provider.scanner

import android.annotation.TargetApi
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.DefaultScanFiltersTransformer
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner
import com.estimote.scanning_sdk.settings.EstimoteScanSettings
import com.estimote.scanning_sdk.settings.ScanSettingsVisitor
import io.reactivex.Observable

@TargetApi(21)
internal class PostLollipopEstimoteScanner(
    private val bluetoothLeScanner: BluetoothLeScanner,
    private val scanSettingsTransformer: ScanSettingsVisitor<ScanSettings>,
    private val scanFiltersTransformer: DefaultScanFiltersTransformer
) : EstimoteScanner {
    override fun scan(scanSettings: EstimoteScanSettings): Observable<EstimoteScanResult> =
        Observable.create { emitter ->
            val callback = object : ScanCallback() {
                override fun onScanResult(callbackType: Int, result: ScanResult) {
                    val record = result.scanRecord ?: return
                    emitter.onNext(EstimoteScanResult(result.device, result.rssi, result.timestampNanos, record))
                }

                override fun onBatchScanResults(results: MutableList<ScanResult>) {
                    results.forEach { onScanResult(0, it) }
                }

                override fun onScanFailed(errorCode: Int) {
                    emitter.onError(IllegalStateException("Bluetooth LE scan failed with code $errorCode"))
                }
            }
            // scanFiltersTransformer is never used here: Android gets null filters, which asks it
            // for every advertisement it hears.
            bluetoothLeScanner.startScan(null, scanSettings.accept(scanSettingsTransformer), callback)
            emitter.setCancellable { bluetoothLeScanner.stopScan(callback) }
        }
}
