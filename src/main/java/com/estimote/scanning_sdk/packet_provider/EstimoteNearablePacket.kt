/*
 * Holds one decoded nearable advertisement as an immutable value. Every property overrides
 * EstimoteNearable, so code typed against that interface can read it, while the data class adds
 * equals, copy and toString over all sixteen fields.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.EstimoteNearable
import com.estimote.internal_plugins_api.scanning.MacAddress

/**
 * Equality compares every field, so two packets with identical readings but a different rssi or
 * timestamp are unequal.
 */
data class EstimoteNearablePacket(
  override val deviceId: String,
  override val hardwareVersion: String,
  override val softwareVersion: String,
  override val temperature: Double,
  override val batteryVoltage: Double,
  override val isMoving: Boolean,
  override val xAcceleration: Double,
  override val yAcceleration: Double,
  override val zAcceleration: Double,
  override val currentMotionStateSeconds: Int,
  override val previousMotionStateSeconds: Int,
  override val txPower: Byte,
  override val advertisingChannel: Byte,
  override val macAddress: MacAddress,
  override val rssi: Int,
  override val timestamp: Long
) : EstimoteNearable
