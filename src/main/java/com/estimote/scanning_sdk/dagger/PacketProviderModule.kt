/*
 * Binds the PacketProvider interface to an EstimotePacketProvider that combines six scan use
 * cases, one each for iBeacon, Eddystone UID, Estimote location, mesh, connectivity and nearable
 * packets. Dagger resolves each use case from other bindings and passes it in here.
 */
package com.estimote.scanning_sdk.dagger

import com.estimote.scanning_sdk.packet_provider.EstimotePacketProvider
import com.estimote.scanning_sdk.packet_provider.PacketProvider
import com.estimote.scanning_sdk.packet_provider.use_cases.EddystoneUidScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteConnectivityScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteLocationScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteMeshScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteNearableScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.IBeaconScanUseCase
import dagger.Module
import dagger.Provides

@Module
internal class PacketProviderModule {

    @EstimoteScanningSdkScope
    @Provides
    fun providesPacketProvider(
        iBeaconScanUseCase: IBeaconScanUseCase,
        eddystoneUidScanUseCase: EddystoneUidScanUseCase,
        estimoteLocationScanUseCase: EstimoteLocationScanUseCase,
        estimoteMeshScanUseCase: EstimoteMeshScanUseCase,
        estimoteConnectivityScanUseCase: EstimoteConnectivityScanUseCase,
        estimoteNearableScanUseCase: EstimoteNearableScanUseCase
    ): PacketProvider {
        return EstimotePacketProvider(
            iBeaconScanUseCase,
            eddystoneUidScanUseCase,
            estimoteLocationScanUseCase,
            estimoteMeshScanUseCase,
            estimoteConnectivityScanUseCase,
            estimoteNearableScanUseCase
        )
    }
}
