// Stands in for the scanning SDK's launcher base: collects the callbacks and power mode, then runs the scan use case.
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EstimoteScanSettings

abstract class BaseScanLauncher<SETTINGS, PACKET, SELF : BaseScanLauncher<SETTINGS, PACKET, SELF>> internal constructor(
    private val useCase: ScanUseCase<in SETTINGS, out PACKET>
) : BluetoothScanner.ScanLauncher<PACKET> {
    var powerMode: EstimoteScanSettings.ScanPowerMode = EstimoteScanSettings.ScanPowerMode.BALANCED
    private var onPacketFound: (PACKET) -> Unit = {}
    private var onScanError: (Throwable) -> Unit = {}

    abstract val buildSettings: (SELF) -> SETTINGS

    @Suppress("UNCHECKED_CAST")
    private fun self() = this as SELF

    override fun withOnPacketFoundAction(action: (PACKET) -> Unit): SELF = self().also { onPacketFound = action }

    override fun withOnScanErrorAction(action: (Throwable) -> Unit): SELF = self().also { onScanError = action }

    override fun start(): BluetoothScanner.ScanHandler = useCase.run(buildSettings(self()), onPacketFound, onScanError)
}
