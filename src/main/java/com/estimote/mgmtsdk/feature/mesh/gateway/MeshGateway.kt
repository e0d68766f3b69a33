/*
 * Builds and starts a mesh gateway. Callers may swap in their own BeaconManager or
 * DeviceConnectionProvider through the chainable with-methods, then call one start method. Each
 * start method passes those dependencies and a new Bluetooth scanner to Dagger.create, has
 * Dagger.injectInTo set estimoteMeshGateway, and returns the handler from starting it.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway

import android.app.Notification
import android.content.Context
import com.estimote.coresdk.service.BeaconManager
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.EstimoteMeshGateway
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger.Dagger
import com.estimote.scanning_sdk.api.EstimoteBluetoothScannerFactory
import javax.inject.Inject

class MeshGateway(
        private val applicationContext: Context
) {

    /**
     * Both defaults are built from the application context when the gateway is constructed, even
     * if a with-method replaces them later.
     */
    private var beaconManager: BeaconManager = BeaconManager(applicationContext)
    private var connectionProvider: DeviceConnectionProvider = DeviceConnectionProvider(applicationContext)

    /**
     * Returns this so calls chain; the replacement only takes effect if this is called before a
     * start method.
     */
    fun withBeaconManager(beaconManager: BeaconManager): MeshGateway {
        this.beaconManager = beaconManager
        return this
    }

    fun withDeviceConnectionProvider(connectionProvider: DeviceConnectionProvider): MeshGateway {
        this.connectionProvider = connectionProvider
        return this
    }

    /**
     * Differs from startWithForegroundScanner only in the scanner passed to Dagger.create.
     */
    fun startWithSimpleScanner(): MeshGatewayHandler {
        Dagger.create(
                applicationContext = applicationContext,
                beaconManager = beaconManager,
                connectionProvider = connectionProvider,
                bluetoothScanner = EstimoteBluetoothScannerFactory(applicationContext).createSimpleScanner()
        )
        // Must follow Dagger.create, because the next line reads the lateinit field and throws
        // UninitializedPropertyAccessException if it was never set.
        Dagger.injectInTo(this)
        return this.estimoteMeshGateway.start()
    }

    /**
     * The notification goes to the scanner factory, which builds a scanner that runs with a
     * foreground service.
     */
    fun startWithForegroundScanner(notification: Notification): MeshGatewayHandler {
        Dagger.create(
                applicationContext = applicationContext,
                beaconManager = beaconManager,
                connectionProvider = connectionProvider,
                bluetoothScanner = EstimoteBluetoothScannerFactory(applicationContext).createScannerWithForegroundService(notification)
        )
        Dagger.injectInTo(this)
        return this.estimoteMeshGateway.start()
    }

    @Inject
    internal lateinit var estimoteMeshGateway: EstimoteMeshGateway

    /**
     * Returned by both start methods; stop ends what that start began.
     */
    interface MeshGatewayHandler {
        fun stop()
    }
}
