// Stands in for the scanning SDK's launcher of a scan for mesh packets.
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.EstimoteMesh
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings

class SimpleEstimoteMeshScanLauncher internal constructor(useCase: ScanUseCase<in EstimoteMeshScanSettings, out EstimoteMesh>) :
    BaseScanLauncher<EstimoteMeshScanSettings, EstimoteMesh, SimpleEstimoteMeshScanLauncher>(useCase) {
    override val buildSettings = { launcher: SimpleEstimoteMeshScanLauncher -> EstimoteMeshScanSettings(launcher.powerMode) }
}
