// Stands in for the scanning plug-in API's Eddystone-UID packet.
package com.estimote.internal_plugins_api.scanning

interface EddystoneUid {
    val namespace: String
    val instance: String
    val macAddress: MacAddress
    val rssi: Int
    val timestamp: Long
}
