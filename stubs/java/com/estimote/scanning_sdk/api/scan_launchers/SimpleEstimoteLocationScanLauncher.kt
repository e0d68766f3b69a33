// Stands in for the scanning SDK's launcher of a scan for Estimote Location packets.
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings

class SimpleEstimoteLocationScanLauncher internal constructor(useCase: ScanUseCase<in EstimoteLocationScanSettings, out EstimoteLocation>) :
    BaseScanLauncher<EstimoteLocationScanSettings, EstimoteLocation, SimpleEstimoteLocationScanLauncher>(useCase) {
    override val buildSettings = { launcher: SimpleEstimoteLocationScanLauncher -> EstimoteLocationScanSettings(launcher.powerMode) }
}
