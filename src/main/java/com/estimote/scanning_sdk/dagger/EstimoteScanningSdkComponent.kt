/*
 * Declares the Dagger component built from the five SDK modules. Its two inject methods fill the
 * injectable fields of the scanner factory and of the packet provider service.
 */
package com.estimote.scanning_sdk.dagger

import com.estimote.scanning_sdk.api.EstimoteBluetoothScannerFactory
import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperService
import dagger.Component

@Component(modules = [EstimoteScanningSdkModule::class, BluetoothModule::class, ScannerModule::class, UseCaseModule::class, PacketProviderModule::class])
@EstimoteScanningSdkScope
internal interface EstimoteScanningSdkComponent {
    fun inject(bluetoothScannerFactory: EstimoteBluetoothScannerFactory)
    fun inject(packetProviderWrapperService: PacketProviderWrapperService)
}
