// Stands in for the scanning plug-in API's connectivity packet of a device that accepts connections.
package com.estimote.internal_plugins_api.scanning

interface EstimoteConnectivity {
    val deviceId: String
    val deviceType: DeviceType
    val bootloaderVersion: String
    val appVersion: String
    val shakeToConnect: Boolean
    val nearToConnect: Boolean
    val macAddress: MacAddress
    val rssi: Int
    val timestamp: Long
}
