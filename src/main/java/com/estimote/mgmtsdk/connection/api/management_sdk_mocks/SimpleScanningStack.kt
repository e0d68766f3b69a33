/*
 * Reports one fixed discovery result, the ConfigurableDevice given at construction after the
 * adapter converts it, without scanning.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.ScanningStack
import io.reactivex.Single

class SimpleScanningStack(
    private val configurableDevice: ConfigurableDevice,
    private val packetAdapter: ConfigurableDeviceAdapter
) : ScanningStack {
    /**
     * The conversion runs when this method is called, not on subscription, because Single.just
     * takes an already built value.
     */
    override fun discoveryConfigurableDevices(): Single<Collection<EstimoteConnectivity>> =
        Single.just(listOf(packetAdapter.toEstimoteConnectivity(configurableDevice)))
}
