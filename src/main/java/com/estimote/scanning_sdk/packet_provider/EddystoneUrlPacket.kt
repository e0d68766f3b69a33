/*
 * Data class value for one Eddystone-URL frame: the URL string, sender MAC, RSSI and timestamp,
 * exposed through the EddystoneUrl interface.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.EddystoneUrl
import com.estimote.internal_plugins_api.scanning.MacAddress

data class EddystoneUrlPacket(
    override val url: String,
    override val macAddress: MacAddress,
    override val rssi: Int,
    override val timestamp: Long
) : EddystoneUrl
