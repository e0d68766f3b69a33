// Stands in for the scanning SDK's launcher of a scan for Eddystone-UID packets.
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.EddystoneUid
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EddystoneScanSettings

class SimpleEddystoneUidScanLauncher internal constructor(useCase: ScanUseCase<in EddystoneScanSettings, out EddystoneUid>) :
    BaseScanLauncher<EddystoneScanSettings, EddystoneUid, SimpleEddystoneUidScanLauncher>(useCase) {
    override val buildSettings = { launcher: SimpleEddystoneUidScanLauncher -> EddystoneScanSettings(launcher.powerMode) }
}
