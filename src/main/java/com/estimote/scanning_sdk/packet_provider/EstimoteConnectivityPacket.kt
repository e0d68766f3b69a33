/*
 * Holds one connectivity reading as an immutable value implementing EstimoteConnectivity, with
 * every field set through the constructor.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.DeviceType
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.MacAddress

/**
 * Generated equality compares all nine fields, so readings that differ only in rssi or timestamp
 * are distinct values.
 */
data class EstimoteConnectivityPacket(
    override val deviceId: String,
    override val deviceType: DeviceType,
    override val bootloaderVersion: String,
    override val appVersion: String,
    override val shakeToConnect: Boolean,
    override val nearToConnect: Boolean,
    override val macAddress: MacAddress,
    override val rssi: Int,
    override val timestamp: Long,
) : EstimoteConnectivity
