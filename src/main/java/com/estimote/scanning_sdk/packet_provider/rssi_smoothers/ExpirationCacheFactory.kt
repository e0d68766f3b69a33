/*
 * Abstracts how an ExpirationCache is built, so callers request one without naming its
 * implementation.
 */
package com.estimote.scanning_sdk.packet_provider.rssi_smoothers

import com.estimote.scanning_sdk.packet_provider.use_cases.ExpirationCache

internal interface ExpirationCacheFactory<KEY, VALUE> {
    fun create(): ExpirationCache<KEY, VALUE>
}
