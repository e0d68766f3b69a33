/*
 * Holds the power mode for Eddystone scans and routes visitors to their EddystoneScanSettings
 * overload.
 */
package com.estimote.scanning_sdk.settings

class EddystoneScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode
) : EstimoteScanSettings {
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<T>): T =
        scanSettingsVisitor.visit(this)
}
