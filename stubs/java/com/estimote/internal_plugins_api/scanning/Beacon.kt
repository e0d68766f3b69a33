// Stands in for the scanning plug-in API's iBeacon packet.
package com.estimote.internal_plugins_api.scanning

import java.util.UUID

interface Beacon {
    val proximityUUID: UUID
    val major: Int
    val minor: Int
    val macAddress: MacAddress
    val measuredPower: Int
    val rssi: Int
    val timestamp: Long
}
