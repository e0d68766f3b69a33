// Stands in for the scanning SDK's launcher of a scan for IBeacon packets.
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.Beacon
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.IBeaconScanSettings

class SimpleBeaconScanLauncher internal constructor(useCase: ScanUseCase<in IBeaconScanSettings, out Beacon>) :
    BaseScanLauncher<IBeaconScanSettings, Beacon, SimpleBeaconScanLauncher>(useCase) {
    override val buildSettings = { launcher: SimpleBeaconScanLauncher -> IBeaconScanSettings(launcher.powerMode) }
}
