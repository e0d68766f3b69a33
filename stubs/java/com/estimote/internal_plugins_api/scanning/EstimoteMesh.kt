// Stands in for the scanning plug-in API's mesh packet.
package com.estimote.internal_plugins_api.scanning

interface EstimoteMesh {
    val deviceId: String
    val meshReportHash: String
    val meshId: Int
    val settingsVersion: Int
    val appVersion: String
    val bootloaderVersion: String
    val macAddress: MacAddress
    val rssi: Int
    val timestamp: Long
}
