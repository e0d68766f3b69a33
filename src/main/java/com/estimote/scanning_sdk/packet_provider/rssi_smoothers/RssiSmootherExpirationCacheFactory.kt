/*
 * Builds a cache giving each string key its own new FastPredictiveVarianceRssiSmoother, which is
 * dropped once the key goes 1000 milliseconds without being read or stored.
 */
package com.estimote.scanning_sdk.packet_provider.rssi_smoothers

import com.estimote.scanning_sdk.packet_provider.use_cases.ExpirationCache

class RssiSmootherExpirationCacheFactory(
    private val timer: Timer
) : ExpirationCacheFactory<String, RssiSmoother> {

    override fun create(): ExpirationCache<String, RssiSmoother> =
        TimeExpirationCache(
            timer = timer,
            loader = { _: String -> FastPredictiveVarianceRssiSmoother() },
            expirationPolicy = TimeExpirationPolicy(1000, timer)
        )
}
