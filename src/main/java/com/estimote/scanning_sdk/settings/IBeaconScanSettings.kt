/*
 * Holds iBeacon scan options. The uuid, major and minor values default to null when not given, and
 * as a data class it compares by value.
 */
package com.estimote.scanning_sdk.settings

import java.util.UUID

data class IBeaconScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    val uuid: UUID? = null,
    val major: Short? = null,
    val minor: Short? = null
) : EstimoteScanSettings {
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<T>): T =
        scanSettingsVisitor.visit(this)
}
