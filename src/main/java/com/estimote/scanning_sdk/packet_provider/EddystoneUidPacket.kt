/*
 * Data class value for one Eddystone-UID frame, giving namespace and instance as strings plus
 * sender MAC, RSSI and timestamp.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.EddystoneUid
import com.estimote.internal_plugins_api.scanning.MacAddress

data class EddystoneUidPacket(
    override val namespace: String,
    override val instance: String,
    override val macAddress: MacAddress,
    override val rssi: Int,
    override val timestamp: Long
) : EddystoneUid
