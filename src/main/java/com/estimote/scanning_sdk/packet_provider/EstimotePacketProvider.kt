/*
 * Exposes one RxJava stream per beacon packet type by passing the caller's scan settings to the
 * matching injected use case and returning that use case's observable, in some cases narrowed to
 * the expected interface. Each use case is supplied once through the constructor and shared by
 * every call of its method, and the provider keeps no other state.
 */
package com.estimote.scanning_sdk.packet_provider

import android.annotation.TargetApi

import com.estimote.internal_plugins_api.scanning.Beacon
import com.estimote.internal_plugins_api.scanning.EddystoneUid
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.internal_plugins_api.scanning.EstimoteMesh
import com.estimote.internal_plugins_api.scanning.EstimoteNearable
import com.estimote.scanning_sdk.packet_provider.use_cases.EddystoneUidScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteConnectivityScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteLocationScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteMeshScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteNearableScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.IBeaconScanUseCase
import com.estimote.scanning_sdk.settings.ConnectivityScanSettings
import com.estimote.scanning_sdk.settings.EddystoneScanSettings
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings
import com.estimote.scanning_sdk.settings.IBeaconScanSettings
import com.estimote.scanning_sdk.settings.NearableScanSettings

import io.reactivex.Observable

class EstimotePacketProvider(
  private val iBeaconScanUseCase: IBeaconScanUseCase,
  private val eddystoneUidScanUseCase: EddystoneUidScanUseCase,
  private val estimoteLocationScanUseCase: EstimoteLocationScanUseCase,
  private val estimoteMeshScanUseCase: EstimoteMeshScanUseCase,
  private val estimoteConnectivityScanUseCase: EstimoteConnectivityScanUseCase,
  private val estimoteNearableScanUseCase: EstimoteNearableScanUseCase
) : PacketProvider {

  @TargetApi(21)
  override fun provideIBeacon(scanSettings: IBeaconScanSettings): Observable<out Beacon> =
    iBeaconScanUseCase.run(scanSettings)

  /**
   * No cast is needed here because the use case's element type already fits Observable<out
   * EddystoneUid>.
   */
  @TargetApi(21)
  override fun provideEddystoneUid(scanSettings: EddystoneScanSettings): Observable<out EddystoneUid> =
    eddystoneUidScanUseCase.run(scanSettings)

  /**
   * The map casts each emitted item to EstimoteLocation. An item of another type throws
   * ClassCastException inside map, and RxJava turns that into onError, which ends this stream.
   */
  @TargetApi(21)
  override fun provideEstimoteLocation(scanSettings: EstimoteLocationScanSettings): Observable<out EstimoteLocation> =
    estimoteLocationScanUseCase.run(scanSettings).map { it as EstimoteLocation }

  /**
   * Uses the same narrowing cast, here to EstimoteMesh, so a non-matching item terminates the
   * stream with an error.
   */
  @TargetApi(21)
  override fun provideEstimoteMesh(scanSettings: EstimoteMeshScanSettings): Observable<out EstimoteMesh> =
    estimoteMeshScanUseCase.run(scanSettings).map { it as EstimoteMesh }

  /**
   * Casts each item to EstimoteConnectivity, and a mismatch surfaces as onError.
   */
  @TargetApi(21)
  override fun provideConnectivity(scanSettings: ConnectivityScanSettings): Observable<out EstimoteConnectivity> =
    estimoteConnectivityScanUseCase.run(scanSettings).map { it as EstimoteConnectivity }

  /**
   * Casts each item to EstimoteNearable, such as EstimoteNearablePacket, and a mismatch surfaces
   * as onError.
   */
  @TargetApi(21)
  override fun provideNearable(scanSettings: NearableScanSettings): Observable<out EstimoteNearable> =
    estimoteNearableScanUseCase.run(scanSettings).map { it as EstimoteNearable }
}
