/*
 * Keeps one value per key with the time it was last stored or read, so an entry lives while it
 * keeps being accessed within the policy's window. get first purges stale entries, then re-stamps
 * and returns a live value or builds and stores a new one through the loader.
 */
package com.estimote.scanning_sdk.packet_provider.rssi_smoothers

import com.estimote.scanning_sdk.packet_provider.use_cases.ExpirationCache

internal class TimeExpirationCache<KEY, VALUE>(
    private val timer: Timer,
    private val loader: (KEY) -> VALUE,
    private val expirationPolicy: ExpirationPolicy
) : ExpirationCache<KEY, VALUE> {

    private val map = mutableMapOf<KEY, Pair<Long, VALUE>>()

    override fun get(key: KEY): VALUE {
        removeExpiredValues()

        val value = map[key]
        // With a 1000 ms window, a value stored at 0 and read at 900 is re-stamped and lives until
        // 1900.
        return if (value != null && !expirationPolicy.hasExpired(value.first)) updateTimestampForKey(key, value.second)
        else loadNewValueForKey(key)
    }

    private fun loadNewValueForKey(key: KEY): VALUE {
        return loader(key).also { put(key, it) }
    }

    private fun updateTimestampForKey(key: KEY, value: VALUE): VALUE {
        put(key, value)
        return value
    }

    override fun put(key: KEY, value: VALUE) {
        map[key] = timer.currentTimeMillis to value
    }

    override fun removeExpiredValues() {
        // The iterator's own remove is used so entries can be dropped while the map is being
        // walked.
        val iterator = map.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (expirationPolicy.hasExpired(entry.value.first)) {
                iterator.remove()
            }
        }
    }

    /**
     * Checks presence only, so an expired entry not yet purged still counts as contained.
     */
    override fun contains(key: KEY): Boolean {
        return map.containsKey(key)
    }
}
