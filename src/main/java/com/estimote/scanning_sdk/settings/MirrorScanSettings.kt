/*
 * Holds the power mode for mirror scans and routes visitors to their MirrorScanSettings overload.
 */
package com.estimote.scanning_sdk.settings

class MirrorScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode
) : EstimoteScanSettings {
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<T>): T =
        scanSettingsVisitor.visit(this)
}
