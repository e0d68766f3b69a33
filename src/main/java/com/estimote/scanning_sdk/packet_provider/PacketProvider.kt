/*
 * Declares the contract for supplying streams of decoded advertising packets, with one RxJava
 * Observable per packet family and each configured by its own settings type. Callers pick the
 * method for the packet kind they want and subscribe to it. The `out` projections let an
 * implementation return an Observable of any subtype of the listed result type. How emission,
 * filtering and errors behave is left to implementations.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.Beacon
import com.estimote.internal_plugins_api.scanning.EddystoneUid
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.internal_plugins_api.scanning.EstimoteMesh
import com.estimote.internal_plugins_api.scanning.EstimoteNearable
import com.estimote.scanning_sdk.settings.ConnectivityScanSettings
import com.estimote.scanning_sdk.settings.EddystoneScanSettings
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings
import com.estimote.scanning_sdk.settings.IBeaconScanSettings
import com.estimote.scanning_sdk.settings.NearableScanSettings
import io.reactivex.Observable

interface PacketProvider {

    fun provideEstimoteLocation(scanSettings: EstimoteLocationScanSettings): Observable<out EstimoteLocation>
    fun provideEstimoteMesh(scanSettings: EstimoteMeshScanSettings): Observable<out EstimoteMesh>
    fun provideConnectivity(scanSettings: ConnectivityScanSettings): Observable<out EstimoteConnectivity>
    fun provideNearable(scanSettings: NearableScanSettings): Observable<out EstimoteNearable>
    /**
     * Unlike the other methods, the iBeacon stream is typed by the general Beacon type rather than
     * a dedicated packet type.
     */
    fun provideIBeacon(scanSettings: IBeaconScanSettings): Observable<out Beacon>
    fun provideEddystoneUid(scanSettings: EddystoneScanSettings): Observable<out EddystoneUid>
}
