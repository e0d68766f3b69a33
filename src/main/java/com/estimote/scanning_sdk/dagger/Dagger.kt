/*
 * Holds the single process-wide Dagger component for the scanning SDK and injects its dependencies
 * into the scanner factory and the packet provider service. create must run before either
 * injectInTo call, which otherwise throws IllegalStateException. The component is built in init
 * from all five modules, and the scanner module is given the running device's SDK level and
 * manufacturer.
 */
package com.estimote.scanning_sdk.dagger

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import com.estimote.scanning_sdk.api.EstimoteBluetoothScannerFactory
import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperService

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class Dagger private constructor(private val applicationContext: Context) {

    private val scanningSdkComponent : EstimoteScanningSdkComponent

    companion object {

        private lateinit var instance: Dagger

        private fun getDAGGER(): Dagger {
            if (!Companion::instance.isInitialized) throw IllegalStateException("Dagger needs to be initialized first!")
            return instance
        }

        /**
         * Each call replaces the stored instance with a new one built from this context, so later
         * injections use the newest component.
         */
        fun create(applicationContext: Context) : Dagger {
            instance = Dagger(applicationContext)
            return instance
        }

        fun injectInTo(bluetoothScannerFactory: EstimoteBluetoothScannerFactory) {
            getDAGGER().scanningSdkComponent.inject(bluetoothScannerFactory)
        }

        fun injectInTo(packetProviderWrapperService: PacketProviderWrapperService) {
            getDAGGER().scanningSdkComponent.inject(packetProviderWrapperService)
        }
    }

    init {
        val builder =
            DaggerEstimoteScanningSdkComponent.builder()
                .estimoteScanningSdkModule(EstimoteScanningSdkModule())
                .bluetoothModule(BluetoothModule(applicationContext))
                .packetProviderModule(PacketProviderModule())

        val androidVersion = Build.VERSION.SDK_INT
        val manufacturerId = Build.MANUFACTURER

        scanningSdkComponent = builder.scannerModule(ScannerModule(androidVersion, manufacturerId))
            .useCaseModule(UseCaseModule())
            .build()
    }
}
