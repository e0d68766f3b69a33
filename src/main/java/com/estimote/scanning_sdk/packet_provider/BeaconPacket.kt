/*
 * Immutable value for one received advertisement holding proximity UUID, major, minor, sender MAC,
 * measured power, RSSI and timestamp, exposed through the plugin API's Beacon interface.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.Beacon
import com.estimote.internal_plugins_api.scanning.MacAddress

import java.util.UUID

data class BeaconPacket(
    override val proximityUUID: UUID,
    override val major: Int,
    override val minor: Int,
    override val macAddress: MacAddress,
    override val measuredPower: Int,
    override val rssi: Int,
    override val timestamp: Long
) : Beacon
