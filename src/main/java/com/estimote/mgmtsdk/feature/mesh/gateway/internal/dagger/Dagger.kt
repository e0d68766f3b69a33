/*
 * Holds one process-wide MeshGatewayComponent and uses it to fill a MeshGateway's injected
 * members. create must run before injectInTo. Each call to create builds a fresh component, and so
 * fresh scoped objects, and replaces the stored one.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger

import android.content.Context
import com.estimote.coresdk.service.BeaconManager
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGateway

internal class Dagger private constructor(
        applicationContext: Context,
        beaconManager: BeaconManager,
        connectionProvider: DeviceConnectionProvider,
        bluetoothScanner: BluetoothScanner
) {

    companion object {

        /**
         * Null until create runs, and overwritten, not merged, by each later create.
         */
        private var instance: Dagger? = null

        /**
         * Fails fast with IllegalStateException when injectInTo runs before create.
         */
        private val dagger: Dagger
            get() = instance ?: throw IllegalStateException(
                    "Dagger needs to be initialized first!"
            )

        fun create(
                applicationContext: Context,
                beaconManager: BeaconManager,
                connectionProvider: DeviceConnectionProvider,
                bluetoothScanner: BluetoothScanner
        ): Dagger = Dagger(
                applicationContext,
                beaconManager,
                connectionProvider,
                bluetoothScanner
        ).also { instance = it }

        fun injectInTo(meshGateway: MeshGateway) = dagger.meshGatewayComponent.inject(meshGateway)
    }

    /**
     * Built during construction; the constructor arguments reach only this module and are not kept
     * as fields.
     */
    private val meshGatewayComponent: MeshGatewayComponent = DaggerMeshGatewayComponent.builder()
            .meshGatewayModule(
                    MeshGatewayModule(
                            applicationContext,
                            beaconManager,
                            connectionProvider,
                            bluetoothScanner
                    )
            )
            .build()
}
