/*
 * Supplies the current system wall-clock time in milliseconds to Timer users.
 */
package com.estimote.scanning_sdk.packet_provider.rssi_smoothers

internal class AndroidTimer : Timer {
    override val currentTimeMillis: Long
        get() = System.currentTimeMillis()
}
