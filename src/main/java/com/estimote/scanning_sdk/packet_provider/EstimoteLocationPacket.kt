/*
 * Carries one location reading (channel, protocol version, measured power, signal strength,
 * timestamp) as an immutable value implementing EstimoteLocation.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.internal_plugins_api.scanning.MacAddress

data class EstimoteLocationPacket(
    override val deviceId: String,
    override val channel: Int,
    override val protocolVersion: Int,
    override val measuredPower: Int,
    override val macAddress: MacAddress,
    override val rssi: Int,
    override val timestamp: Long,
) : EstimoteLocation
