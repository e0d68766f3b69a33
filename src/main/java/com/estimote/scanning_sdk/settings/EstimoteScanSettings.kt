/*
 * Common settings contract: each scan type carries a power mode and accepts visitors.
 */
package com.estimote.scanning_sdk.settings

interface EstimoteScanSettings : VisitableScanSettings {
    val powerMode: ScanPowerMode

    enum class ScanPowerMode {
        LOW_POWER,
        BALANCED,
        LOW_LATENCY
    }
}
