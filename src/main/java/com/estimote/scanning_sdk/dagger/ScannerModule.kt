/*
 * Creates the EstimoteScanner from a factory that wraps the system LE scanner, and keeps one of
 * each per component.
 */
package com.estimote.scanning_sdk.dagger

import android.bluetooth.le.BluetoothLeScanner
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScannerFactory
import com.estimote.scanning_sdk.packet_provider.scanner.ScannerFactory
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner
import dagger.Module
import dagger.Provides

@Module
internal class ScannerModule(private val androidVersion: Int, private val manufacturerId: String) {

    @EstimoteScanningSdkScope
    @Provides
    fun provideScannerFactory(bluetoothLeScanner: BluetoothLeScanner): ScannerFactory {
        return EstimoteScannerFactory(bluetoothLeScanner)
    }

    @EstimoteScanningSdkScope
    @Provides
    fun provideScanner(scannerFactory: ScannerFactory): EstimoteScanner {
        // Passes the factory the device's Android version and manufacturer, which were fixed when
        // Dagger built this module, so the scanner that is created depends on the device.
        return scannerFactory.create(androidVersion, manufacturerId)
    }
}
