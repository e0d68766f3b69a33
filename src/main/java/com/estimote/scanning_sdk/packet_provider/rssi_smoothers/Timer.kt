/*
 * Gives current time in milliseconds, so time-based code can take any clock.
 */
package com.estimote.scanning_sdk.packet_provider.rssi_smoothers

interface Timer {
    val currentTimeMillis: Long
}
