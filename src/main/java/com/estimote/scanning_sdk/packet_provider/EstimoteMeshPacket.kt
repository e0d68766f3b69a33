/*
 * Carries one mesh reading, including report hash, mesh id and settings version, as an immutable
 * value implementing EstimoteMesh.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.EstimoteMesh
import com.estimote.internal_plugins_api.scanning.MacAddress

/**
 * Generated equality and hashing cover all nine fields, rssi and timestamp included.
 */
data class EstimoteMeshPacket(
    override val deviceId: String,
    override val meshReportHash: String,
    override val meshId: Int,
    override val settingsVersion: Int,
    override val appVersion: String,
    override val bootloaderVersion: String,
    override val macAddress: MacAddress,
    override val rssi: Int,
    override val timestamp: Long,
) : EstimoteMesh
