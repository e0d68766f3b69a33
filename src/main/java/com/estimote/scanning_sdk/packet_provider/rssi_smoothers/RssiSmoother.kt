/*
 * Turns a raw RSSI reading and its time in seconds into a smoothed value.
 */
package com.estimote.scanning_sdk.packet_provider.rssi_smoothers

interface RssiSmoother {
    fun smooth(rssi: Int, timestampSeconds: Double): Double
}
