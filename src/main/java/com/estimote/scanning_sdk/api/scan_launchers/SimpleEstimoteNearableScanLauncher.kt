/*
 * Sets up nearable scans: the launcher takes the shared launch flow from BaseScanLauncher and only
 * defines how its scan settings are built.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteNearable
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.NearableScanSettings

internal class SimpleEstimoteNearableScanLauncher(useCase: ScanUseCase<in NearableScanSettings, out EstimoteNearable>) :
    BaseScanLauncher<NearableScanSettings, EstimoteNearable, SimpleEstimoteNearableScanLauncher>(useCase),
    BluetoothScanner.EstimoteNearablesScanLauncher {

    /**
     * Receives the launcher itself and copies its current power mode into NearableScanSettings,
     * which carries no other option.
     */
    override val buildSettings = { launcher: SimpleEstimoteNearableScanLauncher ->
        NearableScanSettings(launcher.powerMode)
    }
}
