// Stands in for the scanning plug-in API's Eddystone-URL packet.
package com.estimote.internal_plugins_api.scanning

interface EddystoneUrl {
    val url: String
    val macAddress: MacAddress
    val rssi: Int
    val timestamp: Long
}
