// Stands in for the management SDK's conversion of a connectivity packet back to a ConfigurableDevice.
package com.estimote.managemet_sdk.configuration_manager.internals

import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.coresdk.recognition.utils.DeviceId
import com.estimote.coresdk.recognition.utils.MacAddress
import com.estimote.internal_plugins_api.scanning.DeviceType
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.coresdk.recognition.packets.DeviceType as CoreDeviceType

/**
 * Copies the packet's fields into a ConfigurableDevice; UNKNOWN maps to proximity beacon, and the
 * two trailing arguments are null.
 */
class EstimoteConnectivityAdapter {
    fun toConfigurableDevice(packet: EstimoteConnectivity): ConfigurableDevice = ConfigurableDevice(
        when (packet.deviceType) {
            DeviceType.LOCATION_BEACON -> CoreDeviceType.LOCATION_BEACON
            DeviceType.NEARABLE -> CoreDeviceType.NEARABLE
            DeviceType.MIRROR -> CoreDeviceType.MIRROR
            else -> CoreDeviceType.PROXIMITY_BEACON
        },
        DeviceId.fromString(packet.deviceId),
        MacAddress.fromString(packet.macAddress.address),
        packet.appVersion,
        packet.bootloaderVersion,
        packet.shakeToConnect,
        packet.nearToConnect,
        packet.rssi,
        null,
        null
    )
}
