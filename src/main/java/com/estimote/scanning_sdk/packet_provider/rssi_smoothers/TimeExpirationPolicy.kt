/*
 * Expires a timestamp once the window has fully elapsed; with 1000 ms, one stamped at 0 expires at
 * 1000.
 */
package com.estimote.scanning_sdk.packet_provider.rssi_smoothers

internal class TimeExpirationPolicy(
    private val expirationTimeMillis: Long,
    private val timer: Timer
) : ExpirationPolicy {

    override fun hasExpired(timestamp: Long): Boolean = timer.currentTimeMillis - timestamp >= expirationTimeMillis
}
