/*
 * Wraps a device identifier and an optional attachment JSON object so callers can ask which keys
 * and key/value pairs it holds. A null identifier reads as an empty string, and a null object
 * makes every query report nothing.
 */
package com.estimote.cloud_plugin.proximity.model

import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.google.gson.JsonObject

class EstimoteProximityAttachment(
        private val deviceId: String?,
        private val json: JsonObject?
) : ProximityAttachment {

    override fun getDeviceId(): String = deviceId.orEmpty()

    override fun getKeys(): List<String> = json?.entrySet()?.map { it.key }.orEmpty()

    override fun hasPair(key: String, value: String?): Boolean =
            when (value) {
                null -> hasKey(key)
                else -> hasKeyAndValue(key, value)
            }

    override fun hasAttachment(): Boolean = json != null

    private fun hasKey(key: String): Boolean {
        return json?.run { has(key) } ?: false
    }

    private fun hasKeyAndValue(key: String, value: String): Boolean {
        return json?.run {
            // If the value is not a plain string, such as a nested object, asString throws, and
            // that counts as no match.
            try {
                get(key)?.asString == value
            } catch (e: RuntimeException) {
                false
            }
        } ?: false
    }
}
