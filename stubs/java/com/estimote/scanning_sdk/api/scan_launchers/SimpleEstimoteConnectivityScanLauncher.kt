// Stands in for the scanning SDK's launcher of a scan for connectivity packets.
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.ConnectivityScanSettings

class SimpleEstimoteConnectivityScanLauncher internal constructor(useCase: ScanUseCase<in ConnectivityScanSettings, out EstimoteConnectivity>) :
    BaseScanLauncher<ConnectivityScanSettings, EstimoteConnectivity, SimpleEstimoteConnectivityScanLauncher>(useCase) {
    override val buildSettings = { launcher: SimpleEstimoteConnectivityScanLauncher -> ConnectivityScanSettings(launcher.powerMode) }
}
