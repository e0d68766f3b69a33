/*
 * Double dispatch over the nine settings types: each settings class calls the overload for its own
 * type from accept, so a visitor returns one result per type without casts.
 */
package com.estimote.scanning_sdk.settings

/**
 * T is covariant, so a visitor yielding a subtype can stand where a supertype visitor is expected.
 */
interface ScanSettingsVisitor<out T> {
    fun visit(connectivityScanSettings: ConnectivityScanSettings): T
    fun visit(eddystoneScanSettings: EddystoneScanSettings): T
    fun visit(estimoteLocationScanSettings: EstimoteLocationScanSettings): T
    fun visit(estimoteMeshScanSettings: EstimoteMeshScanSettings): T
    fun visit(telemetryScanSettings: EstimoteTelemetryScanSettings): T
    fun visit(iBeaconScanSettings: IBeaconScanSettings): T
    fun visit(mirrorScanSettings: MirrorScanSettings): T
    fun visit(nearableScanSettings: NearableScanSettings): T
    fun visit(uwbScanSettings: UwbScanSettings): T
}
