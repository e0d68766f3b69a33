// Stands in for the scanning plug-in API's nearable packet.
package com.estimote.internal_plugins_api.scanning

/**
 * Nearable identity, sensor readings, motion durations and radio settings.
 */
interface EstimoteNearable {
    val deviceId: String
    val hardwareVersion: String
    val softwareVersion: String
    val temperature: Double
    val batteryVoltage: Double
    val isMoving: Boolean
    val xAcceleration: Double
    val yAcceleration: Double
    val zAcceleration: Double
    val currentMotionStateSeconds: Int
    val previousMotionStateSeconds: Int
    val txPower: Byte
    val advertisingChannel: Byte
    val macAddress: MacAddress
    val rssi: Int
    val timestamp: Long
}
