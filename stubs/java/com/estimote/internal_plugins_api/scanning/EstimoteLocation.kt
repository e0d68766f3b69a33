// Stands in for the scanning plug-in API's Estimote Location packet.
package com.estimote.internal_plugins_api.scanning

interface EstimoteLocation {
    val deviceId: String
    val channel: Int
    val protocolVersion: Int
    val measuredPower: Int
    val macAddress: MacAddress
    val rssi: Int
    val timestamp: Long
}
