package com.estimote.scanning_sdk.packet_provider.use_cases

/**
 * The scan use cases call only get, never put or contains, and rely on it returning a value.
 */
interface ExpirationCache<KEY, VALUE> {
    /**
     * Adds a new value to the cache
     */
    fun put(key: KEY, value: VALUE)

    /**
     * Returns a value for a given key
     */
    fun get(key: KEY): VALUE

    /**
     * Checks if there is value in cache for given key
     */
    fun contains(key: KEY): Boolean

    /**
     * Removes all expired values
     */
    fun removeExpiredValues()
}
