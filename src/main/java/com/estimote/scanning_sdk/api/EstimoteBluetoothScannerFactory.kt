/*
 * Builds a BluetoothScanner whose packet provider comes either from a foreground service started
 * with the given notification, or directly from the injected provider. Both paths fill the
 * injected fields first, then wrap the provider source in a supplier.
 */
package com.estimote.scanning_sdk.api

import android.app.Notification
import android.content.Context

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.scanning_sdk.dagger.Dagger
import com.estimote.scanning_sdk.packet_provider.PacketProvider
import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperServiceHelper

import io.reactivex.Observable

import javax.inject.Inject

class EstimoteBluetoothScannerFactory(private val applicationContext: Context) {

    @Inject
    internal lateinit var packetProvider: PacketProvider
    @Inject
    internal lateinit var packetProviderServiceHelper: PacketProviderWrapperServiceHelper

    fun createScannerWithForegroundService(
        notification: Notification
    ): BluetoothScanner {
        // Injection must run before any supplier below reads the lateinit fields, or that read
        // throws UninitializedPropertyAccessException.
        Dagger.create(applicationContext)
        Dagger.injectInTo(this)
        // The service is started and bound only when this supplier is invoked, not when the
        // scanner is created.
        return EstimoteBluetoothScanner {
            packetProviderServiceHelper.startAndBind(applicationContext, notification)
        }
    }

    fun createSimpleScanner(): BluetoothScanner {
        Dagger.create(applicationContext)
        Dagger.injectInTo(this)
        return EstimoteBluetoothScanner {
            // Wraps the provider in a single-item Observable to match the service path's supplier
            // type.
            Observable.just(packetProvider)
        }
    }
}
