/*
 * Hands out one scan launcher per packet type, and every launcher is built the same way. A
 * ScanUseCase receives the shared packet-provider supplier plus a lambda that, given a provider
 * and scan settings, calls the provider method for that packet type. This class never invokes the
 * supplier itself; it only passes it on, so how the provider is obtained is set entirely by
 * whoever constructs the scanner. Adding a packet type means adding a launcher built with the
 * matching provider method.
 */
package com.estimote.scanning_sdk.api

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.scanning_sdk.api.scan_launchers.SimpleBeaconScanLauncher
import com.estimote.scanning_sdk.api.scan_launchers.SimpleEddystoneUidScanLauncher
import com.estimote.scanning_sdk.api.scan_launchers.SimpleEstimoteConnectivityScanLauncher
import com.estimote.scanning_sdk.api.scan_launchers.SimpleEstimoteLocationScanLauncher
import com.estimote.scanning_sdk.api.scan_launchers.SimpleEstimoteMeshScanLauncher
import com.estimote.scanning_sdk.api.scan_launchers.SimpleEstimoteNearableScanLauncher
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.packet_provider.PacketProvider

import io.reactivex.Observable

/**
 * The internal constructor keeps creation inside this module, for example through
 * EstimoteBluetoothScannerFactory, which decides where the provider comes from.
 */
class EstimoteBluetoothScanner internal constructor(
    private val packetProvider: () -> Observable<PacketProvider>
) :
    BluetoothScanner {

    override fun beaconScan() = SimpleBeaconScanLauncher(
        ScanUseCase(packetProvider) { packetProvider, settings -> packetProvider.provideIBeacon(settings) }
    )

    override fun estimoteLocationScan() = SimpleEstimoteLocationScanLauncher(
        ScanUseCase(packetProvider) { packetProvider, settings -> packetProvider.provideEstimoteLocation(settings) }
    )

    override fun eddystoneUidScan() = SimpleEddystoneUidScanLauncher(
        ScanUseCase(packetProvider) { packetProvider, settings -> packetProvider.provideEddystoneUid(settings) }
    )

    override fun estimoteMeshScan() = SimpleEstimoteMeshScanLauncher(
        ScanUseCase(packetProvider) { packetProvider, settings -> packetProvider.provideEstimoteMesh(settings) }
    )

    override fun estimoteConnectivityScan() = SimpleEstimoteConnectivityScanLauncher(
        ScanUseCase(packetProvider) { packetProvider, settings -> packetProvider.provideConnectivity(settings) }
    )

    /**
     * Here the return type is declared as the interface's launcher type, while the other methods
     * expose their concrete launcher types through inference.
     */
    override fun estimoteNearableScan(): BluetoothScanner.EstimoteNearablesScanLauncher = SimpleEstimoteNearableScanLauncher(
        ScanUseCase(packetProvider) { packetProvider, settings -> packetProvider.provideNearable(settings) }
    )
}
