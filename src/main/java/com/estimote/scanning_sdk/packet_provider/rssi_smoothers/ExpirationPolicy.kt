/*
 * Decides from an entry's stored timestamp whether that entry counts as expired.
 */
package com.estimote.scanning_sdk.packet_provider.rssi_smoothers

internal interface ExpirationPolicy {
    fun hasExpired(timestamp: Long): Boolean
}
