/*
 * Turns a core-SDK ConfigurableDevice into the EstimoteConnectivity form that the scanning plugin
 * API expects. It hex-encodes the MAC address and device id, and maps the device type through two
 * private extension helpers.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.internal_plugins_api.scanning.DeviceType
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.MacAddress
import com.estimote.coresdk.recognition.packets.DeviceType as CoreDeviceType

class ConfigurableDeviceAdapter {
    fun toEstimoteConnectivity(configurableDevice: ConfigurableDevice) = object : EstimoteConnectivity {

        override val macAddress = configurableDevice.adaptMacAddress()
        // Reads the stored rssiValue on each access. If the device reported a null rssi, the !!
        // makes this getter throw instead of returning a default.
        override val rssi: Int
            get() = rssiValue!!

        override val timestamp: Long = configurableDevice.timestamp.time
        override val deviceId: String = configurableDevice.deviceId.toHexString()
        override val deviceType: DeviceType = configurableDevice.adaptDeviceType()
        override val bootloaderVersion: String = configurableDevice.bootloaderVersion
        override val appVersion: String = configurableDevice.appVersion
        override val shakeToConnect: Boolean = configurableDevice.isShaken
        override val nearToConnect: Boolean = configurableDevice.isClose

        // This is read only through the rssi getter, so declaring it last does not leave it unset
        // for callers.
        private val rssiValue: Int? = configurableDevice.rssi
    }

    private fun ConfigurableDevice.adaptMacAddress() = object : MacAddress {
        override val address: String = this@adaptMacAddress.macAddress.toHexString()
    }

    /**
     * A null core type maps to UNKNOWN, and each listed core type maps to the plugin constant of
     * the same name.
     */
    private fun ConfigurableDevice.adaptDeviceType(): DeviceType = when (type) {
        CoreDeviceType.LOCATION_BEACON -> DeviceType.LOCATION_BEACON
        CoreDeviceType.PROXIMITY_BEACON -> DeviceType.PROXIMITY_BEACON
        CoreDeviceType.NEARABLE -> DeviceType.NEARABLE
        CoreDeviceType.MIRROR -> DeviceType.MIRROR
        null -> DeviceType.UNKNOWN
    }

}
